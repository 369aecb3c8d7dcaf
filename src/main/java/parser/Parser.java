/*
 * Matches command-line arguments against registered options by exact string, records on each
 * Option whether it appeared and its value, and returns the other arguments. addOption must be
 * called before parse, and hasOption and getValue read what the last parse left on each Option.
 * getUsage builds help text from the same list.
 */
package parser;

import java.util.ArrayList;

public class Parser
{   ArrayList<Option> options = new ArrayList<Option>();
    
    public Option addOption (String _o, boolean _hasValue, String
        _nameValue, String _description)
    {   Option _op = new Option(_o, _hasValue, _nameValue, _description);
        options.add(_op);
        return _op;
    }
    
    /**
     * Builds a one-line synopsis and then one line per option. Names shorter than the blanks
     * string are padded to its width before the description; longer names put the description on
     * the next line, indented by that width.
     */
    public String getUsage (String _argsUsage)
    {   String s = "";
        String blanks = "            ";
        
        for (int i = 0; i < options.size(); i++)
        {   Option _op = options.get(i);
            s += " [" + _op.match + (_op.hasValue ? " " + _op.nameValue : "") +
                "]";
        }
        if (_argsUsage != null) s += " " + _argsUsage;
        // Lines end with CRLF, and each option line begins with a line break, which leaves a blank
        // line after the synopsis.
        s += "\r\n";
        for (int i = 0; i < options.size(); i++)
        {   Option _op = options.get(i);
            String s2 = _op.match +
                (_op.hasValue ? " " + _op.nameValue : "");
            if (s2.length() < blanks.length())
            {   s += "\r\n" + s2 + blanks.substring(s2.length()) +
                    _op.description;
            }
            else
            {   s += "\r\n" + s2 + "\r\n" + blanks + _op.description;
            }
        }
        return s;
    }
    
    /**
     * Returns the arguments that matched no option, in their original order. An option that takes
     * a value consumes the following argument, and a missing value throws ParserException.
     */
    public String[] parse (String[] _argv) throws ParserException
    {   ArrayList _res = new ArrayList();
        // Every option is cleared first, so results from an earlier parse do not carry over.
        for (int i = 0; i < options.size(); i++)
        {   Option op = options.get(i);
            op.present = false;
            op.value = null;
        }
        for (int i = 0; i < _argv.length; i++)
        {   boolean _argv_in = false;
            for (int j = 0; j < options.size(); j++)
            {   if (options.get(j).match.equals(_argv[i]))
                {   Option _op = options.get(j);
                    _op.present = true;
                    _argv_in = true;
                    if (_op.hasValue)
                    {   i++;
                        // If an option appears twice, the later value replaces the earlier one.
                        if (i < _argv.length)
                        {   _op.value = _argv[i];
                        }
                        else throw new ParserException ("Value is missing" +
                        " for parameter " + _op.match);
                    }
                    // One option per argument, so a value just taken is not matched against
                    // later options.
                    break;
                }
            }
            if (!_argv_in) _res.add(_argv[i]);
        }
        String[] rv = new String[_res.size()];
        for (int i = 0; i < rv.length; i++)
            rv[i] = (String) _res.get(i);
        return rv;
    }
    
    public boolean hasOption (Option _option)
    {   return _option.present;
    }
    
    public String getValue (Option _option)
    {   return _option.value;
    }
}
