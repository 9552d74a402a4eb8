package de.dfki.util.xmlrpc.client;

import de.dfki.util.xmlrpc.common.MethodSignature;
import de.dfki.util.xmlrpc.common.XmlRpcConnection;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.io.IOException;

import org.apache.xmlrpc.XmlRpcException;

/**
 * A client that calls methods of one remote handler over a connection. Proxies created by
 * {@link de.dfki.util.xmlrpc.XmlRpc#createClient} implement it beside their API.
 */
public interface XmlRpcClient
{
    void setConnection(XmlRpcConnection c);

    XmlRpcConnection getConnection();

    boolean isConnected();

    void setHandlerName(String handlerName);

    String getHandlerName();

    /**
     * Sends the call and returns its result in the API representation.
     */
    <T> T invoke(MethodCall methodCall)
            throws XmlRpcException, Exception, IOException,
            MethodCallParameterException, TypeConversionException;

    /**
     * @return a call of the method on this client's handler
     */
    MethodCall prepareCall(MethodSignature sig);
}
