/*
 * Checks the formatter end to end by writing a source file into a JUnit temporary folder, running
 * Pretty.main on it through run, and reading back the .new or .html file it produces. The run
 * method captures standard output and error into the out and err fields. SOURCE mixes misindented
 * lines, a line comment, a block comment and braces inside string and char literals. The expected
 * outputs therefore show that only braces outside literals and comments change the depth. JUnit
 * builds a fresh instance and folder for each test, so no state carries over between cases.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Pretty.main as a user does, on small files in a temporary folder.
 */
public class PrettyTest
{   static final String SOURCE =
        "class A\n" +
        "{\n" +
        "  int format; // counter\n" +
        "      /* block\n" +
        "   comment */\n" +
        "void f()\n" +
        "      {   if (format < 9 && format > 0)\n" +
        "  {   s = \"a{\" + '}';\n" +
        "format--;\n" +
        "        }\n" +
        "   }\n" +
        "}\n";

    /**
     * The rule creates the folder before each test and deletes it afterwards, so names like A.java
     * can be reused in every test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled by run with everything Pretty.main printed, and a later run overwrites both.
     */
    String out, err;
    
    /**
     * Writes the text as UTF-8, replacing any file of that name, and returns the file so its path
     * can be passed to run.
     */
    File write (String _name, String _text) throws IOException
    {   File f = new File(folder.getRoot(), _name);
        Files.write(f.toPath(), _text.getBytes("UTF-8"));
        return f;
    }
    
    String read (File _f) throws IOException
    {   return new String(Files.readAllBytes(_f.toPath()), "UTF-8");
    }
    
    /**
     * Swaps in autoflushing in-memory streams to capture the output, and the finally block
     * restores the real streams even if main throws, so later tests and JUnit itself do not print
     * into a dropped buffer.
     */
    void run (String... _args) throws Exception
    {   PrintStream stdout = System.out, stderr = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try
        {   Pretty.main(_args);
        }
        finally
        {   System.setOut(stdout);
            System.setErr(stderr);
        }
        // Skipped if main threw, in which case out and err keep the previous run's text.
        out = o.toString();
        err = e.toString();
    }
    
    /**
     * The default run writes <name>.new, with leading whitespace replaced by one tab per open
     * brace. A line starting with a closing brace takes the depth after it closes, and the block
     * comment's second line is left as is. Braces inside "a{" and '}' are not counted.
     */
    @Test public void reindentsByBraceDepthWithTabs () throws Exception
    {   File a = write("A.java", SOURCE);
        run(a.getPath());
        File result = new File(a.getPath() + ".new");
        assertEquals(
            "class A\n" +
            "{\n" +
            "\tint format; // counter\n" +
            "\t/* block\n" +
            "   comment */\n" +
            "\tvoid f()\n" +
            "\t{   if (format < 9 && format > 0)\n" +
            "\t\t{   s = \"a{\" + '}';\n" +
            "\t\t\tformat--;\n" +
            "\t\t}\n" +
            "\t}\n" +
            "}\n", read(result));
        // Confirms that only whitespace changed between input and result.
        assertTrue(Pretty.lazyCompare(a, result));
        assertEquals("", err);
    }
    
    /**
     * With -notabs each level is four blanks, so depth 2 gives eight and depth 3 gives twelve.
     */
    @Test public void notabsIndentsFourBlanksALevel () throws Exception
    {   File a = write("A.java", SOURCE);
        run("-notabs", a.getPath());
        String result = read(new File(a.getPath() + ".new"));
        assertTrue(result.contains("\n        {   s = \"a{\" + '}';\n            format--;\n"));
        assertFalse(result.contains("\t"));
    }
    
    @Test public void nocommentDropsBlockAndLineComments () throws Exception
    {   File a = write("A.java", SOURCE);
        run("-nocomment", a.getPath());
        String result = read(new File(a.getPath() + ".new"));
        // The blank before the removed line comment stays, so only the comment text itself is cut.
        assertTrue(result.contains("\tint format; \n"));
        assertFalse(result.contains("counter"));
        assertFalse(result.contains("block"));
        assertFalse(result.contains("comment */"));
        
        File b = write("B.java", "a = 4 /*/ c *//* d */ / 2; /**/\n");
        run("-nocomment", b.getPath());
        assertEquals("a = 4  / 2; \n", read(new File(b.getPath() + ".new")));
    }
    
    @Test public void stringsPrintsEachLiteralWithItsQuotes () throws Exception
    {   File a = write("A.java", "s = \"x\\\"y\" + 'c' + \"z\";\n");
        run("-strings", a.getPath());
        // Only double-quoted literals are printed, with their quotes and escapes kept, and the
        // char literal is not; the timing line follows them.
        assertTrue(out, out.startsWith("\"x\\\"y\"\n\"z\"\nElapsed time (ms): "));
    }
    
    @Test public void htmlColoursLiteralsAndCommentsAndBoldsKeywords () throws Exception
    {   File a = write("A.java", SOURCE);
        run("-html", a.getPath());
        String html = read(new File(a.getPath() + ".html"));
        assertTrue(html.contains("<title>" + a.getPath() + "</title>"));
        assertTrue(html.contains("<b>class</b> A\n"));
        // A line comment gets its own green span after the preceding black span is closed.
        assertTrue(html.contains("\t<b>int</b> format; </font><font color=\"#339966\">// counter\n"));
        // The characters < and > become numeric character references while & becomes &amp;.
        assertTrue(html.contains("(format &#60; 9 &amp;&amp; format &#62; 0)"));
        assertTrue(html.contains("<font color=\"#0033CC\">&#34;a{&#34;</font>"));
        assertTrue(html.contains("<font color=\"#0033CC\">'}'</font><font color=\"#000000\">;\n"));
        assertTrue(html.endsWith("}\n</font></pre></body>\n</html>\n"));
    }
    
    /**
     * With a second name the result goes there, and no .new file is created.
     */
    @Test public void secondNameIsTheOutputFile () throws Exception
    {   File a = write("A.java", SOURCE);
        File b = new File(folder.getRoot(), "B.txt");
        run(a.getPath(), b.getPath());
        assertTrue(Pretty.lazyCompare(a, b));
        assertFalse(new File(a.getPath() + ".new").exists());
    }
    
    @Test public void usageWhenNoNameOrMoreThanTwoRemain () throws Exception
    {   run("-help");
        // Both -help and three leftover names print usage to err, and the usage line ends with
        // CRLF.
        assertTrue(err.startsWith("Usage: java Pretty [-notabs] [-nocomment] [-strings] [-html]"
            + " [-help] <filename> [<outfile>]\r\n"));
        run("a", "b", "c");
        assertTrue(err.startsWith("Usage: java Pretty"));
    }
    
    @Test public void errorsAreReportedOnStandardError () throws Exception
    {   run(folder.getRoot().getPath());
        // A directory path yields an Error line rather than an exception trace.
        assertEquals("Error: " + folder.getRoot().getPath() + " is a directory!\n", err);
        
        File missing = new File(folder.getRoot(), "Missing.java");
        run(missing.getPath());
        assertTrue(err.startsWith("java.io.FileNotFoundException: " + missing.getPath()));
        // A missing input prints the exception and leaves no .new file behind.
        assertFalse(new File(missing.getPath() + ".new").exists());
        
        run(write("S.java", "a();\ns = \"open;\n").getPath());
        assertEquals("java.io.IOException: Wrong syntax: string not terminated correctly at line 2\n", err);
        run(write("C.java", "c = 'x;\n").getPath());
        assertEquals("java.io.IOException: Wrong syntax: char not terminated correctly at line 1\n", err);
    }
    
    /**
     * Blanks, tabs, CR and LF are skipped on both sides, so "a b\r\n\tc" equals "abc\n". A
     * differing or extra character still fails.
     */
    @Test public void lazyCompareIgnoresOnlyBlanksTabsAndLineEnds () throws Exception
    {   File ab = write("ab", "a b\r\n\tc");
        assertTrue(Pretty.lazyCompare(ab, write("abc", "abc\n")));
        assertFalse(Pretty.lazyCompare(ab, write("abd", "abd")));
        assertFalse(Pretty.lazyCompare(ab, write("abcd", "ab c d")));
    }
}
