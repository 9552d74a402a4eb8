package de.dfki.util.xmlrpc.common;

import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.lang.reflect.Method;

/**
 * The name of a method and the descriptions of its parameters and its return value.
 */
public class MethodSignature
{
    /**
     * Describes each parameter from its annotations, generic type and class.
     */
    public static MethodSignature createFromMethod(Method m) throws TypeConversionException
    {
        Class<?>[] classes = m.getParameterTypes();
        java.lang.reflect.Type[] types = m.getGenericParameterTypes();
        ApiParameter[] params = new ApiParameter[classes.length];
        for (int i = 0; i < classes.length; i++)
        {
            params[i] = ApiParameter.createFrom(m.getParameterAnnotations()[i], types[i], classes[i]);
        }
        return new MethodSignature(m.getName(), params, ApiParameter.createReturnParameter(m));
    }

    private MethodSignature(String name, ApiParameter[] params, ApiParameter returnParameter)
    {
        mName = name;
        mParameters = params;
        mReturnParameter = returnParameter;
    }

    /**
     * The same signature under the remote name <tt>handlerName.methodName</tt>; an empty handler
     * name keeps the method name.
     */
    public MethodSignature(String handlerName, MethodSignature sig)
    {
        this(handlerName == null || handlerName.length() == 0 ? sig.getName() : handlerName + "." + sig.getName(),
                sig.mParameters, sig.mReturnParameter);
    }

    public String getName()
    {
        return mName;
    }

    public int getParameterCount()
    {
        return mParameters.length;
    }

    public ApiParameter getParameterAt(int i)
    {
        return mParameters[i];
    }

    public ApiParameter getReturnParameter()
    {
        return mReturnParameter;
    }

    private final String mName;
    private final ApiParameter[] mParameters;
    private final ApiParameter mReturnParameter;
}
