package de.dfki.util.xmlrpc.client;

/**
 * Thrown when the arguments of a call do not fit its method signature.
 */
public class MethodCallParameterException extends Exception
{
    private static final long serialVersionUID = -3541807712646004619L;

    public MethodCallParameterException(String message)
    {
        super(message);
    }
}
