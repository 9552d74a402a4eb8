package de.dfki.util.xmlrpc.server;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.MethodSignature;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Logger;

import org.apache.xmlrpc.XmlRpcException;

/**
 * The default invocation interceptor.
 * <p/>
 * The default invoker looks for a method with the same name and the same
 * number of arguments. If no such method is found, than an
 * {@link NoSuchMethodException} gets thrown. Otherwise it calls that methods.<br/>
 * An interceptor which want to call the originally method can use this class to
 * do so. It provides all utility methods to call the method.
 * 
 *
 */
public class DefaultInvocationInterceptor implements InvocationInterceptor {

  private static Logger mLog = Logger.getLogger(DefaultInvocationInterceptor.class.getName());

  public static Logger log() {
    return mLog;
  }
  
  /**
   * Invoke the matching method.
   * 
   * @param delegate the object which will get the method to invokte
   * @param methodName the method's name, should match the name inside signature
   * @param xmlRpcSignature the signature of the method inside the XML-RPC
   *        context
   * @param args the arguments the methods should be called with
   * @return the returned object. <code>null</code> is only allowed for void methods
   * @throws Throwable if any exception occurs during invoking the method
   * @see InvocationInterceptor#invokeMethod
   */
  public Object invokeMethod(Object delegate, String methodName,
      Class<?>[] xmlRpcSignature, Object[] args) throws Throwable {
    
    // Asserts run only when assertions are enabled with -ea.
    assert xmlRpcSignature != null;
    //the last failure is rethrown if no candidate method can be invoked
    Exception prevException = null;
   Object result = null;

    log().fine("Calling method '" + methodName + "'");

    /* getMethods returns only public methods */
    Collection<Method> methods = lookupMethods(delegate, methodName, xmlRpcSignature);
    // Candidates are tried in getMethods() order, which is unspecified. The first one that takes
    // the arguments runs, and its result or failure is the call's.
    for (Method method : methods) {
    
        //invoking methods defined in java.lang.Object should not be allowed
        if (method.getDeclaringClass() == Object.class) {
          // This aborts the whole call instead of trying the next candidate. An override declared
          // in the delegate's class has a different declaring class and is allowed.
          throw new XmlRpcException(0, "Can't call methods defined in java.lang.Object");
        }
        
        //we do a lazy execution of the method objects
        //first we always try invoking the right messages for the parameters
        //on any conversion error, we should be able to try to invoke with another method object
        //if there are more than one
        
        
        MethodSignature methodSig;
        // A failure before the method runs (argument conversion, or arguments the method does not
        // take) moves on to the next candidate; once it has run, its failure ends the call.
        boolean invoked = false;
        try {
        //get the signature 
        methodSig = MethodSignature.createFromMethod(method);
        //adapt the parameters to method signature
        Object[] adaptedParameters = adaptParameters(methodSig, args);
        // force the method to be invoked
        method.setAccessible(true);
        //invoke the method now
        result = method.invoke(delegate, adaptedParameters);
        invoked = true;
        //if no return type possible throws typeconversionexception
        result = XmlRpc.getTypeConverter().convertToXmlRpcRepresentation(methodSig.getReturnParameter(), result);
        } catch (Exception e) {
                       
            // An exception thrown by the target method itself arrives here wrapped in
            // InvocationTargetException.
            if (invoked || e instanceof InvocationTargetException) {
                throw e;
            }
            prevException = e;
            continue;
        }
        //invoke no exception occured: check == null
        if (result == null 
                && !methodSig.getReturnParameter().getApiRepresentationClass()
                                                  .equals(void.class)) {
            throw new XmlRpcException(0, "Method '" + method +
            "' must not return <null>");
        }
        //all ok: return the result
        return result;
    }
    //no method was successfull to invoke and set the result
    //let's rethrow the last exception
    throw prevException;
  }

  
    /**
   * Lookup a single method.
   * 
   * @param delegate the object from which the method should be looked up
   * @param methodName the name of the method which should be looked up
   * @param xmlRpcSignature the XML-RPC specific signature of the method
   * @return the looked up method
   * @throws NoSuchMethodException if no method could be found to forward the
   *         invocation to
   * @see #adaptParameters(MethodSignature, java.lang.Object[])
   */
  protected Method lookupMethod(Object delegate, String methodName,
      Class<?>[] xmlRpcSignature) throws NoSuchMethodException {
    //check args
    assert delegate != null;
    // Returns only the first method with a matching name and arity. invokeMethod uses
    // lookupMethods instead.
    for (Method m : delegate.getClass().getMethods()) {
      if (m.getName().equals(methodName)) {
        if (m.getParameterTypes().length == xmlRpcSignature.length) {
          return m;
        }
      }
    }
    //no method has been found
    throw new NoSuchMethodException(methodName);
  }
  
  /**
   * Lookup a list of methods.
   * 
   * @param delegate the object from which the method should be looked up
   * @param methodName the name of the method which should be looked up
   * @param xmlRpcSignature the XML-RPC specific signature of the method
   * @return the looked up methods
   * @throws NoSuchMethodException if no method could be found to forward the
   *         invocation to
   * @see #adaptParameters(MethodSignature, java.lang.Object[])
   */
  protected Collection<Method> lookupMethods(Object delegate, String methodName,
          Class<?>[] xmlRpcSignature) throws NoSuchMethodException {
    //check args
    assert delegate != null;
    Collection<Method> methods = new LinkedList<Method>();
    for (Method m : delegate.getClass().getMethods()) {
      if (m.getName().equals(methodName)) {
        if (m.getParameterTypes().length == xmlRpcSignature.length) {
          methods.add(m);
        }
      }
    }
    // Guarantees at least one candidate, so the loop in invokeMethod either returns or sets
    // prevException.
    if (methods.size() == 0) {
        throw new NoSuchMethodException(methodName);    
    }
    return methods;
  }

  /**
   * Adapt the given parameters to the given signature.
   * <p/>
   * During adaptation all parameters get converted from XML-RPC defined types
   * to Java types using the registered type converter.
   * 
   * @param methodSig the method signature which the parameters should be
   *        adapted to
   * @param xmlRpcParams the XML-RPC defined parameters which should be adapted
   *        to the given signature
   * @return the adapted parameter
   * @throws TypeConversionException if the given parameters could not be
   *         converted to the signature
   */
  protected Object[] adaptParameters(MethodSignature methodSig,
      Object[] xmlRpcParams) throws TypeConversionException {

    // One converted value per incoming argument. getParameterAt(i) assumes the candidate's arity
    // matches the argument count.
    Object[] adapted = new Object[xmlRpcParams.length];
    for (int i = 0; i < xmlRpcParams.length; i++) {
      Object elt = xmlRpcParams[i];
      adapted[i] = XmlRpc.getTypeConverter()
            .convertToUserRepresentation(methodSig.getParameterAt(i), elt);
    }

    return adapted;
  }

}
