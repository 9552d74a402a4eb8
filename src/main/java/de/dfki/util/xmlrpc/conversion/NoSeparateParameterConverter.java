/*
 * Converter that passes values through unchanged both ways; the registry's
 * getParameterConverterInstance returns null for this class rather than creating it.
 */
package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.XmlRpc;

/**
 * Marks that {@link de.dfki.util.xmlrpc.annotation.XmlRpc#converter()} is not given.
 */
public final class NoSeparateParameterConverter implements ParameterConverter<Object, Object>
{
    /**
     * Private, since the annotation default uses the class object and not an instance.
     */
    private NoSeparateParameterConverter()
    {
    }

    public XmlRpc.Type getXmlRpcRepresentationType()
    {
        return XmlRpc.Type.NONE;
    }

    public Object createFrom(Object xmlRpcRepresentation)
    {
        return xmlRpcRepresentation;
    }

    public Object toXmlRpc(Object param)
    {
        return param;
    }
}
