/*
 * Checked exception that parse throws when an option's value is missing.
 */
package parser;

public class ParserException extends Exception
{   private static final long serialVersionUID = 1154606045128880502L;

    public ParserException (String _error)
    {   super(_error);
    }
}
