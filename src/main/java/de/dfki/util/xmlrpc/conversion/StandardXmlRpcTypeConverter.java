/*
 * Converts parameter values between their Java API form and their XML-RPC wire form, and maps Java
 * classes to XML-RPC types. Outgoing values first pass through a separate ParameterConverter or a
 * Convertible. Containers are then rebuilt recursively as Vector or Hashtable, checked against the
 * declared type with areCompatible, and STRINGasBASE64 and FLOAT values are adjusted for the wire.
 * Incoming values take the reverse path: float narrowing and base64 decoding come first, then
 * containers are rebuilt into the declared array, collection or map class, and last a converter or
 * a convertible constructor builds the API value. Element descriptions come from the parameter's
 * container content, which falls back to an Object description.
 */
package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.ApiParameter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.xmlrpc.Base64;

/**
 *
 * Supported XML-RPC types are:
 * <ol>
 * <li>boolean</li>
 * <li>int</li>
 * <li>string</li>
 * <li>double</li>
 * <li>float (are converted to and from double)</li>
 * <li>date</li>
 * <li>struct</li>
 * <li>array</li>
 * <li>base64</li>
 * </ol>
 *
 * Supported "standard"
 * Java-types for XML-RPC use are:
 * <ol>
 * <li>boolean / java.lang.Boolean</li>
 * <li>int / java.lang.Integer</li>
 * <li>float / java.lang.Float</li>
 * <li>double / java.lang.Double</li>
 * </ol>
 *
 */
@SuppressWarnings("unchecked")
public class StandardXmlRpcTypeConverter implements TypeConverter {

    /**
     * Returns the appropriate XML-RPC type, for any given compatible Java class.
     *
     * @param theInstantiatedXmlRpcBeanClass the Java class to map.
     * @return A fitting XML-RPC type, which is appropriate to represent
     *         instances of theIntantiatedXmlRpcBeanClass in the
     *         XML-RPC representation.
     */
    public static XmlRpc.Type mapJavaTypeToXmlRpcType(Class<?> theInstantiatedXmlRpcBeanClass) {
        // A null class maps to NONE rather than to null, so convertToXmlRpcRepresentationClass
        // does not throw for it, and the equals call there is never reached with null.
        if (theInstantiatedXmlRpcBeanClass == null) {
            return XmlRpc.Type.NONE;
        }
        if (theInstantiatedXmlRpcBeanClass instanceof Class<?> == false) {
            return null;
        }
        /*
         * If you want to add new types, this can be done via the each type's
         * java mapping class.
         */
        for (XmlRpc.Type type : XmlRpc.Type.values()) {
            // The order of Type.values() decides the result: the first type whose base type is the
            // class or a supertype of it wins. A primitive such as int.class is never assignable
            // to a wrapper base type, so it can only match through the primitive check below.
            if (type.getCorrespondingBaseType().isAssignableFrom(theInstantiatedXmlRpcBeanClass)) {
                return type;
            } else if (type.getCorrespondingPrimitiveType() != null &&
                    type.getCorrespondingPrimitiveType().equals(theInstantiatedXmlRpcBeanClass)) {
                return type;
            }
        }
        // No type fits; convertToXmlRpcRepresentationClass turns this into a
        // TypeConversionException unless the class is void.
        return null;
    }

    @Override
    public boolean areCompatible(XmlRpc.Type type, Object objectOfSameTypeThanType) {
        boolean isOk = false;
        // Each case is an exact instanceof test, so a null value passes only for NONE. A constant
        // without a case leaves isOk false.
        switch (type) {
        case BOOLEAN:
            isOk = objectOfSameTypeThanType instanceof Boolean;
            break;
        case INT:
            isOk = objectOfSameTypeThanType instanceof Integer;
            break;
        case STRING:
            isOk = objectOfSameTypeThanType instanceof String;
            break;
        case DOUBLE:
            isOk = objectOfSameTypeThanType instanceof Double;
            break;
        case FLOAT:
            isOk = objectOfSameTypeThanType instanceof Float;
            break;
        case DATE:
            isOk = objectOfSameTypeThanType instanceof Date;
            break;
        case STRUCT:
            isOk = objectOfSameTypeThanType instanceof Map<?, ?>;
            break;
        case ARRAY:
            // Java arrays never reach this check as arrays, because convertToXmlRpcRepresentation
            // turns them into a Vector first.
            isOk = objectOfSameTypeThanType instanceof Collection<?>;
            break;
        case BASE64:
            isOk = objectOfSameTypeThanType instanceof byte[];
            break;
        case STRINGasBASE64:
            // Any String passes here as well as for STRING; the base64 encoding is applied only
            // after this check.
            isOk = objectOfSameTypeThanType instanceof String;
            break;
        case NONE:
            isOk = objectOfSameTypeThanType == null;
            break;
        }

        return isOk;
    }

    @Override
    public Object convertToUserRepresentation(ApiParameter parameterInTargetRepresentation, Object parameterValueInXmlRpcRep)
            throws TypeConversionException {
        assert parameterInTargetRepresentation != null;

        // unfortunately some of the type conversions which have to take place here are lossy.
        if (parameterInTargetRepresentation.getXmlRpcType() == XmlRpc.Type.FLOAT) {
            // XML-RPC carries floats as double, so the value must be a Double here. For example,
            // the double 0.1 becomes 0.1f, which loses precision.
            parameterValueInXmlRpcRep = ((Double) parameterValueInXmlRpcRep).floatValue();
        }
        // STRINGasBASE64 values travel as base64 text.
        if (parameterInTargetRepresentation.getXmlRpcType() == XmlRpc.Type.STRINGasBASE64 && parameterValueInXmlRpcRep instanceof String) {
            // Undoes the encoding done in convertToXmlRpcRepresentation, using the platform
            // default charset in both directions.
            parameterValueInXmlRpcRep = new String(Base64.decode(((String) parameterValueInXmlRpcRep).getBytes()));
        }

        // Container content is converted element by element into the declared container.
        Class<?> apiClass = parameterInTargetRepresentation.getApiRepresentationClass();
        // One content description is used for every element or map value of the container.
        ApiParameter content = getContent(parameterInTargetRepresentation);
        if (parameterValueInXmlRpcRep instanceof Collection<?> && apiClass.isArray()) {
            Collection<?> elements = (Collection<?>) parameterValueInXmlRpcRep;
            // The array is sized from the collection. Array.set unboxes each converted element
            // when the component type is primitive, such as int[].
            Object array = Array.newInstance(apiClass.getComponentType(), elements.size());
            int i = 0;
            for (Object element : elements) {
                Array.set(array, i++, convertToUserRepresentation(content, element));
            }
            parameterValueInXmlRpcRep = array;
        } else if (parameterValueInXmlRpcRep instanceof Collection<?> && Collection.class.isAssignableFrom(apiClass)) {
            // A concrete declared class is instantiated directly. Otherwise the first fitting
            // default is used: List gets ArrayList, Set gets HashSet, SortedSet gets TreeSet, and
            // Collection itself gets ArrayList.
            Collection<Object> collection = (Collection<Object>) createContainer(apiClass, ArrayList.class, HashSet.class, TreeSet.class);
            for (Object element : (Collection<?>) parameterValueInXmlRpcRep) {
                collection.add(convertToUserRepresentation(content, element));
            }
            parameterValueInXmlRpcRep = collection;
        } else if (parameterValueInXmlRpcRep instanceof Map<?, ?> && Map.class.isAssignableFrom(apiClass)) {
            // Map keys are copied unchanged; only the values are converted. A Map gets HashMap and
            // a SortedMap gets TreeMap.
            Map<Object, Object> map = (Map<Object, Object>) createContainer(apiClass, HashMap.class, TreeMap.class);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) parameterValueInXmlRpcRep).entrySet()) {
                map.put(entry.getKey(), convertToUserRepresentation(content, entry.getValue()));
            }
            parameterValueInXmlRpcRep = map;
        }

        // Then the separate converter or the convertible class builds the API value.
        ParameterConverter<Object, Object> converter = (ParameterConverter<Object, Object>) parameterInTargetRepresentation.getSeparateParameterConverter();
        // A separate converter takes precedence over the convertible class. It runs after the
        // container rebuild, so it sees already-converted elements.
        if (converter != null) {
            parameterValueInXmlRpcRep = converter.createFrom(parameterValueInXmlRpcRep);
        } else if (parameterInTargetRepresentation.usesConvertable() && parameterValueInXmlRpcRep != null) {
            Class<?> convertableCls = parameterInTargetRepresentation.getConvertableClass();
            // The constructor is looked up by the declared XML-RPC type, not by the runtime class
            // of the value.
            Constructor<?> ctor = ConversionUtils.findConvertableConstructor(convertableCls, parameterInTargetRepresentation.getXmlRpcType());
            if (ctor == null) {
                throw new TypeConversionException(convertableCls + " has no constructor taking " + parameterValueInXmlRpcRep.getClass());
            }
            try {
                parameterValueInXmlRpcRep = ctor.newInstance(parameterValueInXmlRpcRep);
            } catch (InvocationTargetException e) {
                // The wrapper is unwrapped so that the constructor's own exception becomes the
                // cause.
                throw new TypeConversionException("Creating " + convertableCls + " failed", e.getCause());
            } catch (Exception e) {
                throw new TypeConversionException("Creating " + convertableCls + " failed", e);
            }
        }
        return parameterValueInXmlRpcRep;
    }

    @Override
    public Object convertToXmlRpcRepresentation(ApiParameter parameterInUserRep, Object parameterValueInUserRep)
            throws TypeConversionException {

        assert parameterInUserRep != null;

        /*
         *
         * ============================================================================
         * Process null values.
         * ============================================================================
         */
        if (parameterValueInUserRep == null) {
            // Returning early means a converter or Convertible is never called with null.
            return null;
        }

        /*
         * ============================================================================
         * Converters, convertibles and containers.
         * ============================================================================
         */
        ParameterConverter<Object, Object> converter = (ParameterConverter<Object, Object>) parameterInUserRep.getSeparateParameterConverter();
        if (converter != null) {
            // The Convertible path is taken only when no separate converter is set.
            parameterValueInUserRep = converter.toXmlRpc(parameterValueInUserRep);
        } else if (parameterValueInUserRep instanceof Convertible<?>) {
            parameterValueInUserRep = ((Convertible<?>) parameterValueInUserRep).toXmlRpc();
        }
        ApiParameter content = getContent(parameterInUserRep);
        if (parameterValueInUserRep instanceof Collection<?>
                || (parameterValueInUserRep != null && parameterValueInUserRep.getClass().isArray() && !(parameterValueInUserRep instanceof byte[]))) {
            Vector<Object> vector = new Vector<Object>();
            if (parameterValueInUserRep instanceof Collection<?>) {
                for (Object element : (Collection<?>) parameterValueInUserRep) {
                    // A null element comes back as null and is kept in the Vector, unlike null map
                    // values below.
                    vector.add(convertToXmlRpcRepresentation(content, element));
                }
            } else {
                for (int i = 0; i < Array.getLength(parameterValueInUserRep); i++) {
                    vector.add(convertToXmlRpcRepresentation(content, Array.get(parameterValueInUserRep, i)));
                }
            }
            parameterValueInUserRep = vector;
        } else if (parameterValueInUserRep instanceof Map<?, ?>) {
            Hashtable<Object, Object> struct = new Hashtable<Object, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) parameterValueInUserRep).entrySet()) {
                Object value = convertToXmlRpcRepresentation(content, entry.getValue());
                // XML-RPC has no null, so an entry without a value is left out.
                if (value != null) {
                    // Hashtable rejects null values, so this filter is required; a null key would
                    // still throw a NullPointerException.
                    struct.put(entry.getKey(), value);
                }
            }
            parameterValueInUserRep = struct;
        }

        // A converter or toXmlRpc call may itself return null.
        if (parameterValueInUserRep == null) {
            return null;
        } else if (parameterInUserRep.getXmlRpcType() == null && Object.class.equals(parameterInUserRep.getApiRepresentationClass())) {
            /*
             * Parameters declared as Object without an XML-RPC type are passed through unchanged.
             */
            return parameterValueInUserRep;
        } else if (areCompatible(parameterInUserRep.getXmlRpcType(), parameterValueInUserRep) == false) {
            // The check runs after container conversion, so a List or array declared as ARRAY
            // passes as a Vector, and a Map declared as STRUCT passes as a Hashtable.
            throw new TypeConversionException("Cannot convert " + parameterValueInUserRep + " into XML-RPC representation "
                    + parameterInUserRep.getXmlRpcType());
        }

        /*
         * ============================================================================
         * Standard types.
         * ============================================================================
         */
        if (parameterValueInUserRep.getClass().equals(String.class) && parameterInUserRep.getXmlRpcType() == XmlRpc.Type.STRINGasBASE64) {
            // Uses the platform default charset. Only an exact String class is encoded, which
            // areCompatible already guarantees for STRINGasBASE64.
            byte[] bytes = Base64.encode(((String) parameterValueInUserRep).getBytes());
            parameterValueInUserRep = new String(bytes);
        }

        // float values are transported as double.
        if (parameterInUserRep.getXmlRpcType() == XmlRpc.Type.FLOAT) {
            // The FLOAT compatibility check guarantees a Float here, so the cast cannot fail; for
            // example, 1.5f is sent as 1.5.
            parameterValueInUserRep = ((Float) parameterValueInUserRep).doubleValue();
        }

        return parameterValueInUserRep;
    }

    /**
     * The description of a container's elements; undescribed elements are taken as Object.
     */
    private static ApiParameter getContent(ApiParameter container) {
        ApiParameter content = container.getContainerContent();
        // Elements without a description are treated as Object, which
        // convertToXmlRpcRepresentation passes through unchanged when no XML-RPC type is set.
        return content != null ? content : ApiParameter.OBJECT_API_PARAMETER;
    }

    /**
     * A new instance of the declared container class, or of the first default that fits an
     * interface or abstract class.
     */
    private static Object createContainer(Class<?> declared, Class<?>... defaults) throws TypeConversionException {
        try {
            if (!declared.isInterface() && !Modifier.isAbstract(declared.getModifiers())) {
                // getConstructor finds only a public no-argument constructor; without one the
                // resulting exception is wrapped below.
                return declared.getConstructor().newInstance();
            }
            // Defaults are tried in the order given, so callers list the most general fit first.
            for (Class<?> cls : defaults) {
                if (declared.isAssignableFrom(cls)) {
                    return cls.getConstructor().newInstance();
                }
            }
        } catch (Exception e) {
            // Reflection failures, such as an inaccessible constructor or an exception thrown by
            // it, are wrapped with the declared class in the message.
            throw new TypeConversionException("Cannot create a container of " + declared, e);
        }
        // Reached when the declared class is abstract or an interface and none of the defaults is
        // a subtype of it.
        throw new TypeConversionException("Cannot create a container of " + declared);
    }

    @Override
    public XmlRpc.Type convertToXmlRpcRepresentationClass(Class<?> userRepClass) throws TypeConversionException {
        XmlRpc.Type type = mapJavaTypeToXmlRpcType(userRepClass);
        // void.class is exempt, so a method without a result gets whatever mapJavaTypeToXmlRpcType
        // returns for it, possibly null, instead of an exception.
        if (type == null && userRepClass.equals(void.class) == false) {
            throw new TypeConversionException("Cannot find a XML-RPC compliant type for class " + userRepClass);
        }
        return type;
    }
}
