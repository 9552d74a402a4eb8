package de.dfki.util.xmlrpc.client;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.MethodSignature;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.util.Vector;

/**
 * One remote call: the signature and the arguments in their XML-RPC representation.
 */
public class MethodCall
{
    public MethodCall(MethodSignature sig)
    {
        mSignature = sig;
    }

    /**
     * Converts each argument with the type converter, following the signature's parameters.
     */
    public void addParameters(Object[] args) throws TypeConversionException
    {
        for (int i = 0; i < args.length; i++)
        {
            mParameters.add(XmlRpc.getTypeConverter().convertToXmlRpcRepresentation(
                    mSignature.getParameterAt(i), args[i]));
        }
    }

    public String getName()
    {
        return mSignature.getName();
    }

    public Vector<Object> getParameters()
    {
        return mParameters;
    }

    /**
     * @throws MethodCallParameterException if the number of arguments differs from the
     *         signature's or an argument is null, which XML-RPC cannot send
     */
    public void validateCall() throws MethodCallParameterException
    {
        if (mParameters.size() != mSignature.getParameterCount())
        {
            throw new MethodCallParameterException(getName() + " takes " + mSignature.getParameterCount()
                    + " arguments, not " + mParameters.size());
        }
        for (int i = 0; i < mParameters.size(); i++)
        {
            if (mParameters.get(i) == null)
            {
                throw new MethodCallParameterException("Argument " + i + " of " + getName()
                        + " is null, which XML-RPC cannot send");
            }
        }
    }

    /**
     * @return the returned value in the API representation; null for a void method
     */
    public Object convertReturnValueToUserRepresentation(Object result) throws TypeConversionException
    {
        if (mSignature.getReturnParameter().getXmlRpcType() == XmlRpc.Type.NONE)
        {
            return null;
        }
        return XmlRpc.getTypeConverter().convertToUserRepresentation(mSignature.getReturnParameter(), result);
    }

    private final MethodSignature mSignature;
    private final Vector<Object> mParameters = new Vector<Object>();
}
