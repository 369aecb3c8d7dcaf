/*
 * Exercises Parser on a fresh instance per test, declaring -o, which takes a value, and -v, a
 * plain flag. The tests show that parse returns the non-option arguments in order and that each
 * parse clears earlier results. They also show that getUsage pads option names to a fixed column
 * and that a value-taking option at the end of the arguments throws ParserException.
 */
package parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ParserTest
{   Parser p = new Parser();
    Option output = p.addOption("-o", true, "<file>", "output file");
    Option verbose = p.addOption("-v", false, null, "verbose");
    
    @Test public void parseTakesOptionsWithAndWithoutValueAndResetsThem () throws Exception
    {   assertArrayEquals(new String[] { "a", "b" }, p.parse(new String[] { "a", "-o", "-v", "-v", "b" }));
        assertTrue(p.hasOption(output));
        assertEquals("-v", p.getValue(output));
        assertTrue(p.hasOption(verbose));
        
        // A second parse clears present and value left by the first.
        assertArrayEquals(new String[] { "c" }, p.parse(new String[] { "c" }));
        assertFalse(p.hasOption(output));
        assertNull(p.getValue(output));
        assertFalse(p.hasOption(verbose));
    }
    
    @Test public void missingValueThrows ()
    {   try
        {   p.parse(new String[] { "a", "-o" });
            // Reached only if parse did not throw.
            fail();
        }
        catch (ParserException e)
        {   assertEquals("Value is missing for parameter -o", e.getMessage());
        }
    }
    
    /**
     * Names are padded to twelve columns, and the twelve-character -longer-name pushes its
     * description to the next line, indented twelve blanks.
     */
    @Test public void usageAlignsDescriptionsAtColumnTwelve ()
    {   p.addOption("-longer-name", false, null, "next line");
        assertEquals(" [-o <file>] [-v] [-longer-name] <in>\r\n" +
            "\r\n-o <file>   output file" +
            "\r\n-v          verbose" +
            "\r\n-longer-name\r\n            next line", p.getUsage("<in>"));
    }
}
