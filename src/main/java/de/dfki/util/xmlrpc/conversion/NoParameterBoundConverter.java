package de.dfki.util.xmlrpc.conversion;

/**
 * Marks that {@link de.dfki.util.xmlrpc.annotation.XmlRpc#concrete()} is not given.
 */
public final class NoParameterBoundConverter implements Convertible<Object>
{
    private NoParameterBoundConverter()
    {
    }

    public Object toXmlRpc()
    {
        return null;
    }
}
