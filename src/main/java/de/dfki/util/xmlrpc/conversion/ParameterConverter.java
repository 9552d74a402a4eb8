package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.XmlRpc;

/**
 * Converts values of the API class U to and from their XML-RPC representation X.
 */
public interface ParameterConverter<U, X>
{
    /**
     * @return the XML-RPC type of the representation
     */
    XmlRpc.Type getXmlRpcRepresentationType();

    U createFrom(X xmlRpcRepresentation) throws TypeConversionException;

    X toXmlRpc(U param) throws TypeConversionException;
}
