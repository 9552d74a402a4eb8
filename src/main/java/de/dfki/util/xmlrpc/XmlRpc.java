package de.dfki.util.xmlrpc;

import de.dfki.util.xmlrpc.client.ClientInvocationHandler;
import de.dfki.util.xmlrpc.client.StandardXmlRpcClient;
import de.dfki.util.xmlrpc.common.XmlRpcConnection;
import de.dfki.util.xmlrpc.conversion.ParameterConverterRegistry;
import de.dfki.util.xmlrpc.conversion.StandardXmlRpcTypeConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;
import de.dfki.util.xmlrpc.conversion.TypeConverter;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Entry point of the XML-RPC framework: the XML-RPC data types, the shared type converter and
 * the creation of clients for an API interface.
 */
public class XmlRpc
{
    /**
     * The XML-RPC data types. Each names the Java class it is based on, the primitive class that
     * maps to it, if any, and the class its values arrive as from the XML-RPC library.
     */
    public enum Type
    {
        BOOLEAN(Boolean.class, boolean.class, Boolean.class),
        INT(Integer.class, int.class, Integer.class),
        STRING(String.class, null, String.class),
        DOUBLE(Double.class, double.class, Double.class),
        // floats travel as XML-RPC doubles
        FLOAT(Float.class, float.class, Double.class),
        DATE(Date.class, null, Date.class),
        STRUCT(Map.class, null, Hashtable.class),
        ARRAY(Collection.class, null, Vector.class),
        BASE64(byte[].class, null, byte[].class),
        STRINGasBASE64(String.class, null, String.class),
        NONE(Void.class, void.class, Void.class);

        private final Class<?> mBaseType;
        private final Class<?> mPrimitiveType;
        private final Class<?> mParameterType;

        private Type(Class<?> baseType, Class<?> primitiveType, Class<?> parameterType)
        {
            mBaseType = baseType;
            mPrimitiveType = primitiveType;
            mParameterType = parameterType;
        }

        public Class<?> getCorrespondingBaseType()
        {
            return mBaseType;
        }

        /**
         * @return the primitive class mapped to this type, or null if there is none
         */
        public Class<?> getCorrespondingPrimitiveType()
        {
            return mPrimitiveType;
        }

        /**
         * @return the class in which values of this type arrive from the XML-RPC library
         */
        public Class<?> getCorrespondingParameterType()
        {
            return mParameterType;
        }
    }

    private static final TypeConverter mTypeConverter = new StandardXmlRpcTypeConverter();

    /**
     * @return the type converter used for all conversions
     */
    public static TypeConverter getTypeConverter()
    {
        return mTypeConverter;
    }

    /**
     * Creates a client for the API interface. Each call of an API method becomes the remote call
     * <tt>handlerName.methodName</tt> over the connection. The returned proxy also implements
     * {@link de.dfki.util.xmlrpc.client.XmlRpcClient}.
     *
     * @throws IllegalArgumentException if a converter mapping of the API cannot be used
     */
    @SuppressWarnings("unchecked")
    public static <T> T createClient(Class<T> api, String handlerName, XmlRpcConnection conn)
    {
        try
        {
            ParameterConverterRegistry.readParameterConverterMappingsFromApiClass(api);
        }
        catch (TypeConversionException e)
        {
            throw new IllegalArgumentException("Cannot read converter mappings of " + api, e);
        }
        StandardXmlRpcClient client = new StandardXmlRpcClient(conn);
        client.setHandlerName(handlerName);
        return (T) Proxy.newProxyInstance(api.getClassLoader(),
                new Class<?>[] { api, de.dfki.util.xmlrpc.client.XmlRpcClient.class },
                new ClientInvocationHandler(client));
    }

    private XmlRpc()
    {
    }
}
