/*
 * Sends prepared XML-RPC calls through a held XmlRpcConnection and turns each reply into the API's
 * Java form. A caller first obtains a MethodCall from prepareCall, which joins the current handler
 * name with the method signature, fills in its parameters, and passes it to invoke. invoke
 * forwards the call to the connection, logs the raw reply, and converts it with the call's own
 * return conversion. The connection and handler name are mutable state shared by every later call.
 */
package de.dfki.util.xmlrpc.client;

import de.dfki.util.xmlrpc.common.MethodSignature;
import de.dfki.util.xmlrpc.common.XmlRpcConnection;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlrpc.XmlRpcException;

public class StandardXmlRpcClient implements XmlRpcClient
{
    private static Logger mLog = Logger.getLogger(StandardXmlRpcClient.class.getName());

    public static Logger log()
    {
        return mLog;
    }

    public StandardXmlRpcClient()
    {
        // The connection starts out null, so setConnection must be called before invoke, which
        // calls the connection directly.
        this(null);
    }

    public StandardXmlRpcClient(XmlRpcConnection conn)
    {
        setConnection(conn);
    }

    @Override
    public void setConnection(XmlRpcConnection c)
    {
        mConnection = c;
    }

    @Override
    public XmlRpcConnection getConnection()
    {
        return mConnection;
    }

    @Override
    public boolean isConnected()
    {
        // Only checks that a connection object is set; it does not check that the remote end can
        // be reached.
        return getConnection() != null;
    }

    @Override
    public void setHandlerName(String handlerName)
    {
        // A null name is stored as the empty string, the same as the field's default, so
        // getHandlerName never returns null.
        if (handlerName == null)
        {
            mHandlerName = "";
            return;
        }
        mHandlerName = handlerName;
    }

    @Override
    public String getHandlerName()
    {
        return mHandlerName;
    }

    @SuppressWarnings(
    { "unchecked" })
    @Override
    public <T> T invoke(MethodCall methodCall)
            throws XmlRpcException, Exception, IOException,
            MethodCallParameterException, TypeConversionException
    {
        // The isLoggable guards skip building the message strings when the level is off; FINER
        // also prints the whole parameter vector.
        if (log().isLoggable(Level.FINE))
        {
            log().fine("Invoking XML-RPC method " + methodCall.getName());
        }

        if (log().isLoggable(Level.FINER))
        {
            log().finer(
                    "Sending method arguments: " + methodCall.getParameters());
        }

        Object result = getConnection().invoke(methodCall);

        if (log().isLoggable(Level.FINE))
        {
            log().fine(
                    "Received '"
                            + result
                            + "'"
                            + (result != null ? "("
                                    + result.getClass().getName() + ")" : "")
                            + " from XML-RPC method " + methodCall.getName());
        }

        // The connection returns the raw XML-RPC value, and the MethodCall supplies the conversion
        // back to the API type.
        result = methodCall.convertReturnValueToUserRepresentation(result);

        if (log().isLoggable(Level.FINE))
        {
            log().fine(
                    "Returned '"
                            + result
                            + "'"
                            + (result != null ? "("
                                    + result.getClass().getName() + ")" : "")
                            + " from XML-RPC method call.");
        }

        // The cast to T is unchecked, so a mismatch only appears as a ClassCastException where the
        // caller assigns the result.
        return (T) result;
    }

    @Override
    public MethodCall prepareCall(MethodSignature sig)
    {
        // The handler name is read now, so calling setHandlerName later changes only calls
        // prepared after that.
        MethodSignature tmpSig = new MethodSignature(getHandlerName(), sig);
        return new MethodCall(tmpSig);
    }

    private XmlRpcConnection mConnection;

    private String mHandlerName = "";
}
