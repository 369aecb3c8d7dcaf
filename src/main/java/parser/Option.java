package parser;

/**
 * One command line option: what Parser.addOption declares and what Parser.parse found for it.
 */
public class Option
{   String match;
    boolean hasValue;
    String nameValue;
    String description;
    boolean present;
    String value;
    
    Option (String _match, boolean _hasValue, String _nameValue, String _description)
    {   match = _match;
        hasValue = _hasValue;
        nameValue = _nameValue;
        description = _description;
    }
}
