package de.dfki.util.xmlrpc.server;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.MethodSignature;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.lang.reflect.Method;
import java.util.logging.Logger;

import org.apache.xmlrpc.XmlRpcException;

/**
 *
 * Default invocation interceptor for XML-RPC server calls. A method called remotely
 * is looked up by its name and the number of parameters provided by the caller of the
 * service.
 *
 *
 */
public class DefaultInvocationInterceptor implements InvocationInterceptor {
    /*
     * ============================================================================
     * CLASS/STATIC MEMBERS
     * ============================================================================
     */

    private static Logger mLog = Logger.getLogger(DefaultInvocationInterceptor.class.getName());

    /*
     * ============================================================================
     * METHODS
     * ============================================================================
     */

    /*
     * Logging helper function.
     */
    public static Logger log() {
        return mLog;
    }

    @Override
    public Object invokeMethod(Object delegate, String methodName, Class<?>[] xmlRpcSignature, Object[] args) throws Throwable {
        assert xmlRpcSignature != null;
        // XXX: There might be several methods with same name,
        // we have to filter on parameter count. Be aware of method resolution!!!
        log().fine("Calling method '" + methodName + "'");
        Method method = lookupMethod(delegate, methodName, xmlRpcSignature);
        // Keeps methods inherited from Object, such as wait or notify, from being called remotely.
        if (method.getDeclaringClass() == Object.class) {
            throw new XmlRpcException(0, "Can't call methods defined in java.lang.Object");
        }
        // Create method signature in the XML-RPC type compliant form!
        MethodSignature methodSig = MethodSignature.createFromMethod(method);
        Object[] adaptedParameters = adaptParameters(methodSig, args);
        Object result = method.invoke(delegate, adaptedParameters);

        result = XmlRpc.getTypeConverter().convertToXmlRpcRepresentation(methodSig.getReturnParameter(), result);
        // A null result is accepted only from void methods. A non-void method returning null is
        // rejected, since null converts to null.
        if (result == null && methodSig.getReturnParameter().getApiRepresentationClass().equals(void.class) == false) {
            throw new XmlRpcException(0, "Method '" + method + "' must not return <null>");
        }
        return result;
    }

    protected Method lookupMethod(Object delegate, String methodName, Class<?>[] xmlRpcSignature) throws NoSuchMethodException {
        assert delegate != null;
        for (Method m : delegate.getClass().getMethods()) {
            // The first public method, inherited ones included, with matching name and parameter
            // count is used. getMethods has no defined order, so overloads with the same count are
            // ambiguous.
            if (m.getName().equals(methodName) && m.getParameterTypes().length == xmlRpcSignature.length) {
                return m;
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    protected Object[] adaptParameters(MethodSignature methodSig, Object[] xmlRpcParams) throws TypeConversionException {
        // converts the parameters in place
        for (int i = 0; i < xmlRpcParams.length; i++) {
            Object elt = xmlRpcParams[i];
            // Overwrites the caller's args array. The returned array is that same instance, and
            // parameter i is taken from the signature at position i.
            xmlRpcParams[i] = XmlRpc.getTypeConverter().convertToUserRepresentation(methodSig.getParameterAt(i), elt);
        }
        return xmlRpcParams;
    }
}
