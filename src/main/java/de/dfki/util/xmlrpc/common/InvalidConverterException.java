package de.dfki.util.xmlrpc.common;

import de.dfki.util.xmlrpc.conversion.TypeConversionException;

/**
 * Thrown for a convertible or converter class that cannot be used.
 */
public class InvalidConverterException extends TypeConversionException
{
    private static final long serialVersionUID = 6080463960934474329L;

    public InvalidConverterException(String message)
    {
        super(message);
    }

    public InvalidConverterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
