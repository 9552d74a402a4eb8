package de.dfki.util.xmlrpc.server;

import de.dfki.util.xmlrpc.conversion.ParameterConverterRegistry;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcHandler;

/**
 * Creates the XML-RPC handlers that serve the methods of a delegate object.
 */
public class XmlRpcHandlerFactory
{
    /**
     * Answer of a void method: XML-RPC has no null, and the client drops the value.
     */
    public static final Boolean VOID_RESULT = Boolean.TRUE;

    /**
     * Reads the converter mappings of the delegate's class, its interfaces and superclasses, and
     * returns a handler that calls the delegate's methods through a
     * {@link DefaultInvocationInterceptor}. An exception thrown by the method becomes the call's
     * fault.
     *
     * @throws IllegalArgumentException if a converter mapping cannot be used
     */
    public static XmlRpcHandler createHandlerFor(final Object delegate)
    {
        try
        {
            ParameterConverterRegistry.readParameterConverterMappingsFromApiClass(delegate.getClass());
        }
        catch (TypeConversionException e)
        {
            throw new IllegalArgumentException("Cannot read converter mappings of " + delegate.getClass(), e);
        }
        final InvocationInterceptor interceptor = new DefaultInvocationInterceptor();
        return new XmlRpcHandler()
        {
            public Object execute(String method, @SuppressWarnings("rawtypes") Vector params) throws Exception
            {
                // the library passes "handler.method"
                String methodName = method.substring(method.lastIndexOf('.') + 1);
                Object[] args = params.toArray();
                Class<?>[] signature = new Class<?>[args.length];
                for (int i = 0; i < args.length; i++)
                {
                    signature[i] = args[i].getClass();
                }
                try
                {
                    Object result = interceptor.invokeMethod(delegate, methodName, signature, args);
                    return result == null ? VOID_RESULT : result;
                }
                catch (Throwable t)
                {
                    if (t instanceof InvocationTargetException)
                    {
                        t = t.getCause();
                    }
                    if (t instanceof Exception)
                    {
                        throw (Exception) t;
                    }
                    throw new Exception(t);
                }
            }
        };
    }

    private XmlRpcHandlerFactory()
    {
    }
}
