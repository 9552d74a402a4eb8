package de.dfki.util.xmlrpc.server;

/**
 * Calls the method of the delegate that an XML-RPC request names.
 */
public interface InvocationInterceptor
{
    /**
     * @param xmlRpcSignature the classes of the arguments as they arrived
     * @param args the arguments in their XML-RPC representation
     * @return the result in its XML-RPC representation, null for a void method
     */
    Object invokeMethod(Object delegate, String methodName, Class<?>[] xmlRpcSignature, Object[] args)
            throws Throwable;
}
