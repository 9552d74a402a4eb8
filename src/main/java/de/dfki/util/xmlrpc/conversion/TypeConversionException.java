package de.dfki.util.xmlrpc.conversion;

/**
 * Thrown when a value cannot be converted between its API and its XML-RPC representation.
 */
public class TypeConversionException extends Exception
{
    private static final long serialVersionUID = 2938427113372180455L;

    public TypeConversionException(String message)
    {
        super(message);
    }

    public TypeConversionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TypeConversionException(Throwable cause)
    {
        super(cause);
    }
}
