package de.dfki.util.xmlrpc.annotation;

import de.dfki.util.xmlrpc.conversion.TypeConversionException;

/**
 * Thrown for an annotation that cannot be used.
 */
public class AnnotationException extends TypeConversionException
{
    private static final long serialVersionUID = -1915733164218457734L;

    public AnnotationException(String message)
    {
        super(message);
    }
}
