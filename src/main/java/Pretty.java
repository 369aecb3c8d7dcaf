/*
 * Reads a Java source file line by line, splits each line into source, comment, string and
 * character fragments, and writes it re-indented to a new file, optionally as colored HTML. The
 * constructor opens the input and output, then syntax runs a small state machine that hands each
 * fragment and its state to a HandleSource callback. HandleSource re-indents source text using the
 * column and newline fields, which carry over from line to line, and then prints the fragment or
 * passes it to printHTML. printHTML and the HTML header written by open share the color field, so
 * font tags change only when a fragment's color differs. main parses the command-line flags before
 * any of this runs.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Arrays;

import parser.Option;
import parser.Parser;
import parser.ParserException;

/**
 * Holds the option flags notabs, nocomment, strings and html, which the constructor sets once. It
 * also holds the output writer and the indentation state that the callback and the HTML writer
 * share.
 */
public class Pretty
{   boolean notabs, nocomment, strings, html;
    PrintWriter out = null;
    /**
     * True while the next fragment starts a new output line, so only that fragment is re-indented;
     * println sets it and print clears it.
     */
    boolean newline;
    /**
     * Current brace nesting depth, carried across lines; each level adds one tab, or four blanks
     * with notabs.
     */
    int column;
    /**
     * A run of 1000 blanks that is sliced for blank indentation, enough for 250 levels at four
     * blanks each.
     */
    final String blanks = new blanks().generate(1000);
    /**
     * Font color currently open in the HTML output; open sets it and printHTML updates it.
     */
    String color;
    final boolean testmode = false;
    
    private class blanks
    {   String generate(int _width)
        {   String s = "";
            for (int i = 0; i < _width; i++) s+= " ";
            return s;
        }
    }
    
    /**
     * Callback that re-indents source fragments and writes every fragment to out, either as plain
     * text or through printHTML.
     */
    private class HandleSource implements callback
    {   public void print (String s, State state)
        {   StringBuffer sb = new StringBuffer();
            String s2;
            // Empty fragments, such as a blank line or the source before a comment at column zero,
            // print nothing and leave newline unchanged.
            if (s.length() == 0) return;
            if (state == State.SOURCE)
            {   if (newline)
                {   s2 = removeLeadingChars(s);
                    // A line that starts with a closing brace is dedented before it is written; at
                    // column 2, "    }" is written after one tab and column becomes 1.
                    if (s2.length() > 0 && s2.charAt(0) == '}') column--;
                    if (notabs)
                        sb.append(blanks.substring(0, column * 4));
                    else for (int i = 0; i < column; i++) sb.append("\t");
                    sb.append(s2);
                    // Braces in the fragment set the depth for later lines; "{ }" on one line
                    // leaves column unchanged.
                    for (int i = 0; i < s2.length(); i++)
                    {   if (s2.charAt(i) == '{') column++;
                        // The leading brace at index 0 was already counted above, so only later
                        // closing braces lower column here.
                        if (i > 0 && s2.charAt(i) == '}') column--;
                    }
                }
                else
                {   sb.append(s);
                    // Later fragments on the same line are written as they are, but their braces
                    // still count.
                    for (int i = 0; i < s.length(); i++)
                    {   if (s.charAt(i) == '{') column++;
                        if (s.charAt(i) == '}') column--;
                    }
                }
            }
            else
            {   if (!nocomment) sb.append(s);
                else if (state != State.COMMENT) sb.append(s);
            }
            // Comments, strings and character literals are never re-indented or scanned for
            // braces. With nocomment, COMMENT fragments were left out of sb; these include line
            // comments, because syntax passes them as COMMENT.
            if (html) printHTML(sb, state); else out.print(sb);
            // Once any non-empty fragment is written, the rest of the line is no longer indented.
            newline = false;
        }
        
        public void println (String s, State state)
        {   print(s, state);
            // The line break goes straight to out, and newline is set so that the next source
            // fragment is re-indented.
            out.println();
            newline = true;
        }
    }
    
    /**
     * Runs the whole conversion: it picks the output name, opens both files, scans the input,
     * closes the output and reports the elapsed time. I/O errors, including unterminated string or
     * char literals, are printed to standard error rather than thrown.
     */
    Pretty (String[] argv, boolean notabs, boolean nocomment, boolean strings,
            boolean html)
    {   this.notabs = notabs;
        this.nocomment = nocomment;
        this.strings = strings;
        this.html = html;
        // Sorted in place because printHTML looks words up with Arrays.binarySearch, which needs
        // sorted order.
        Arrays.sort(Java.keywords);
        newline = true;
        column = 0;
        try
        {   String output_file_name = null;
            // An explicit second argument wins; otherwise the input name gets .html or .new
            // appended, so with -html, A.java becomes A.java.html.
            if (argv.length == 2)
            {   output_file_name = argv[1];
            }
            else if (this.html)
            {   output_file_name = argv[0] + ".html";
            }
            else output_file_name = argv[0] + ".new";
            LineNumberReader in = new LineNumberReader(new FileReader
                (argv[0]));
            long l_start = System.currentTimeMillis();
            out = open(output_file_name, argv[0]);
            syntax(in, new HandleSource());
            close(out);
            System.out.println("Elapsed time (ms): " + (System.currentTimeMillis() - l_start));
        }
        catch (IOException e)
        {   System.err.println(e.toString());
            // After a failure, the output is closed without the HTML footer.
            if (out != null) out.close();
        }    
    }
    
    /**
     * Splits each line into fragments and hands them to cb with their state. Block comments may
     * span lines, but a string or char literal must close on its own line. Each line's remaining
     * text goes to cb.println.
     */
    void syntax (LineNumberReader in, callback cb) throws IOException
    {   String s;
        State state = State.SOURCE;
        char c;
        while ((s = in.readLine()) != null)
        {   int from = 0;
            // a line comment consumes the rest of the line, so scanning stops there
            scan:
            for (int i = 0; i < s.length(); i++)
            switch (state)
            {   case SOURCE:
                    if (s.startsWith("//", i))
                    {   cb.print(s.substring(from, i), state);
                        state = State.SHORT_COMMENT;
                        from = i;
                        break scan;
                    }
                    else
                    if (s.startsWith("/*", i))
                    {   cb.print(s.substring(from, i), state);
                        state = State.COMMENT;
                        from = i;
                        // Skips the '*', so "/*/" does not also close the comment.
                        i++;
                        break;
                    }
                    else
                    if ((c = s.charAt(i)) == '"')
                    {   cb.print(s.substring(from, i), state);
                        state = State.STRING;
                        from = i;
                    }
                    else
                    if (c == '\'')
                    {   cb.print(s.substring(from, i), state);
                        state = State.CHAR;
                        from = i;
                    }
                    break;
                case STRING:
                    if ((c = s.charAt(i)) == '"')
                    {   cb.print(s.substring(from, i + 1), state);
                        // With strings set, each complete literal, quotes included, is also echoed
                        // to standard output.
                        if (strings) System.out.println(s.substring(from, i + 1));
                        state = State.SOURCE;
                        // Both quotes stay in the string fragment; the next source fragment starts
                        // after the closing quote.
                        from = i + 1;
                    }
                    // A backslash skips the next character, so in "a\"b" the escaped quote does
                    // not end the string.
                    if (c == '\\') i++;
                    break;
                case COMMENT:
                    if (s.startsWith("*/", i))
                    {   cb.print(s.substring(from, i + 2), state);
                        state = State.SOURCE;
                        from = i + 2;
                        // Skips the '/', so it cannot open a new comment.
                        i++;
                    }
                    break;
                case SHORT_COMMENT:
                    // A line comment ends the scan loop at once, and its state is reset at the end
                    // of the line, so this case is never reached.
                    throw new RuntimeException ("Assert failed");
                case CHAR:
                    if ((c = s.charAt(i)) == '\'')
                    {   cb.print(s.substring(from, i + 1), State.STRING);
                        state = State.SOURCE;
                        from = i + 1;
                    }
                    // Skips the escaped character, so '\'' closes only at its last quote.
                    if (c == '\\') i++;
                    break;
            }
            // Handles the rest of the line after scanning; only the COMMENT state carries over
            // into the next line.
            switch (state)
            {   case STRING:
                    in.close();
                    // getLineNumber counts the lines read so far, which here is the line just
                    // scanned.
                    throw new IOException("Wrong syntax: string not terminated correctly at line " + in.getLineNumber());
                case COMMENT:
                    cb.println(s.substring(from), State.COMMENT);
                    break;
                case SHORT_COMMENT:
                    // The line comment is passed as COMMENT, so nocomment and HTML coloring treat
                    // it like a block comment.
                    cb.println(s.substring(from), State.COMMENT);
                    state = State.SOURCE;
                    break;
                case CHAR:
                    in.close();
                    throw new IOException("Wrong syntax: char not terminated correctly at line " + in.getLineNumber());
                case SOURCE:
                    cb.println(s.substring(from), state);
                    break;
            }
        }
        in.close();
    }
    
    /**
     * Strips only leading blanks and tabs; an all-blank string gives an empty one.
     */
    String removeLeadingChars (String _s)
    {   int i;
        for (i = 0; i < _s.length(); i++)
        {   if (!(_s.charAt(i) == ' ' || _s.charAt(i) == '\t')) break;
        }
        return _s.substring(i);
    }
    
    /**
     * Creates the output writer. In HTML mode it also writes the document header and opens a black
     * font, recording that color for printHTML.
     */
    PrintWriter open (String _output_file_name, String _title) throws IOException
    {   PrintWriter out = new PrintWriter (new FileWriter(new File(_output_file_name)));
        if (html)
        {   out.println();
            out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
            out.println("<html>");
            out.println("<head>");
            out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">");
            out.println("<meta name=\"description\" content=\"Programmi Java\">");
            // The input file name becomes the title, escaped like the body text.
            out.println("<title>" + encodeHTML(new StringBuffer(_title)) + "</title>");
            out.println("</head>");
            out.println("<body><pre><font color=\"#000000\">");
            color = "#000000";
        }
        return out;
    }
    
    /**
     * Writes the matching footer in HTML mode, then closes the writer.
     */
    void close (PrintWriter _out)
    {   if (html)
        {   _out.println("</font></pre></body>");
            _out.println("</html>");
        }
        _out.close();
    }
    
    /**
     * Only ASCII letters count, so in HTML output an identifier containing other letters is split
     * into separate words.
     */
    boolean testAlfa (char _c)
    {   return (_c >= 'a' && _c <= 'z' || _c >= 'A' && _c <= 'Z');
    }
    
    boolean testDigit (char _c)
    {   return (_c >= '0' && _c <= '9');
    }
    
    /**
     * Writes one fragment as HTML. It switches the font color when the state's color differs from
     * the open one, then escapes the text and bolds any keywords found in source fragments.
     */
    void printHTML (StringBuffer sb, State state)
    {   String color = this.color;
        
        switch (state)
        {   case SOURCE: this.color = "#000000"; break;
            case COMMENT: this.color = "#339966"; break;
            // STRING fragments, and CHAR fragments, which arrive as STRING, take this blue.
            default: this.color = "#0033CC";
        }
        if (!this.color.equals(color))
            out.print("</font><font color=\"" + this.color + "\">");
        if (state == State.SOURCE)
        {   for (int i = 0; i < sb.length(); i++)
            {   char c = sb.charAt(i);
                // A word starts with a letter, underscore or dollar sign and may go on with
                // digits; "int x1;" yields the words "int" and "x1", and only a keyword match is
                // bolded.
                if (testAlfa(c) || c == '_' || c == '$')
                {   StringBuffer s = new StringBuffer();
                    for (;;)
                    {   s.append(c);
                        i++;
                        if (i >= sb.length()) break;
                        c = sb.charAt(i);
                        if (!(testAlfa(c) || c == '_' || c == '$' ||
                            testDigit(c))) break;
                    }
                    if (Arrays.binarySearch (Java.keywords, s.toString())
                        >= 0)
                        out.print("<b>" + encodeHTML (s) + "</b>");
                    else
                        out.print(encodeHTML (s));
                }
                // After a word, i already points at the first non-word character, which is written
                // below.
                if (i >= sb.length()) break;
                out.print(encodeHTML(new StringBuffer(sb.substring(i, i + 1))));
            }
        }
        else out.print(encodeHTML (sb));
    }

    /**
     * Returns a new buffer with HTML-special and non-ASCII characters escaped, leaving the input
     * buffer as it was.
     */
    public StringBuffer encodeHTML (StringBuffer sb)
    {   StringBuffer out = new StringBuffer();
        for (int i = 0; i < sb.length(); i++)
        {   char c = sb.charAt(i);
            // Non-ASCII characters, quotes and angle brackets become numeric references; for
            // example, '<' becomes &#60;.
            if (c > 127 || c == '"' || c == '<' || c == '>')
            {   out.append("&#"+(int) c+";"); continue;
            }
            if (c == '"') { out.append("&quot;"); continue; }
            if (c == '<') { out.append("&lt;"); continue; }
            if (c == '>') { out.append("&gt;"); continue; }
            // Ampersands become &amp;, so source text such as &lt; is displayed literally.
            if (c == '&') { out.append("&amp;"); continue; }
            out.append(c);
        }
        return out;
    }
    
    /**
     * Compares two files byte by byte while skipping blanks, tabs, carriage returns and line feeds
     * in both; for example, "a b" and "ab\n" compare equal.
     */
    public static boolean lazyCompare (File f1, File f2) throws IOException
    {   InputStream is1 = new BufferedInputStream(new FileInputStream(f1));
        InputStream is2 = new BufferedInputStream(new FileInputStream(f2));
        // The finally block closes both streams whether the comparison returns or throws.
        try
        {   int c1 = is1.read(), c2 = is2.read();
            
            for (;;)
            {   if (-1 != c1 && " \t\n\r".indexOf(c1) != -1)
                {   c1 = is1.read(); continue;
                }
                while (-1 != c2 && " \t\n\r".indexOf(c2) != -1)
                    c2 = is2.read();
                // Whitespace in the second file was skipped just above, so once the first file
                // ends the files match only if the second has nothing else left.
                if (c1 == -1) return -1 == c2;
                if (c1 != c2) return false;
                c1 = is1.read(); c2 = is2.read();
            }
        }
        finally
        {   is1.close();
            is2.close();
        }
    }
    
    /**
     * Registers the flag options, strips them from the arguments, and expects one or two names to
     * remain: the input file and an optional output file.
     */
    public static void main (String[] args) throws ParserException
    {   Parser p = new Parser();
        Option _notabs = p.addOption
            (
                "-notabs",
                false,
                null,
                "use blanks instead of tabs"
            );
        Option _nocomment = p.addOption
            (
                "-nocomment",
                false,
                null,
                "remove every comment"
            );
        Option _strings = p.addOption
            (
                "-strings",
                false,
                null,
                "print-out strings"
            );
        Option _html = p.addOption
            (
                "-html",
                false,
                null,
                "convert java to html"
            );
        // -help is removed from the arguments like the other flags, so when no file name is left
        // the usage text below is printed.
        p.addOption
            (
                "-help",
                false,
                null,
                "print this help message"
            );
        args = p.parse(args);
        if (args.length > 0 && args.length < 3)
        {   File f = new File(args[0]);
            // A directory is rejected before the constructor tries to read it.
            if (f.isDirectory())
                System.err.println("Error: " + args[0] + " is a directory!");
            else
                new Pretty
                (
                    args,
                    p.hasOption(_notabs),
                    p.hasOption(_nocomment),
                    p.hasOption(_strings),
                    p.hasOption(_html)
                );
        }
        else
        {   System.err.println("Usage: java Pretty" +
            p.getUsage ("<filename> [<outfile>]"));
        }
    }
}
