package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.XmlRpc;

import java.lang.reflect.Constructor;

public class ConversionUtils
{
    /**
     * @return the public one-argument constructor of cls that accepts values of the class in
     *         which the XML-RPC type arrives, or null if there is none
     */
    public static Constructor<?> findConvertableConstructor(Class<?> cls, XmlRpc.Type type)
    {
        Class<?> parameterType = type.getCorrespondingParameterType();
        for (Constructor<?> ctor : cls.getConstructors())
        {
            Class<?>[] params = ctor.getParameterTypes();
            if (params.length == 1 && params[0].isAssignableFrom(parameterType))
            {
                return ctor;
            }
        }
        return null;
    }

    private ConversionUtils()
    {
    }
}
