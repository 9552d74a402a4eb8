/*
 * Maps enum constants to their declared names as XML-RPC strings and back. The constructor rejects
 * non-enum classes and caches the constant array once. createFrom then searches that array by
 * name, while toXmlRpc reads only the name of the value it is given.
 */
package de.dfki.util.xmlrpc.converters;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

/**
 * Converts typesafe enumerations to XML-RPC string.
 *
 */
@SuppressWarnings("unchecked")
public class EnumConverter implements
        ParameterConverter<Object,String> {

    /**
     * Filled once in the constructor and searched linearly on each createFrom call.
     */
    private Enum<?>[] mEnumConstants;

    private Class<? extends Enum<?>> mEnumClass;

    /**
     * @param cls the enum class
     */
    public EnumConverter(Class<?> cls) throws TypeConversionException {
        if (!cls.isEnum()) {
            throw new TypeConversionException(cls + " is not an enumeration Class");
        }
        mEnumClass = (Class<? extends Enum<?>>)cls;
        mEnumConstants = mEnumClass.getEnumConstants();
    }

    public Class<? extends Enum<?>> getEnumClass() {
        return mEnumClass;
    }

    @Override
    public XmlRpc.Type getXmlRpcRepresentationType() {
        return XmlRpc.Type.STRING;
    }
    
    @Override
    public Object createFrom(String xmlRpcRepresentation) throws TypeConversionException {
        if (xmlRpcRepresentation == null) {
            return null;
        }
        // Matching is exact and case-sensitive: with a constant RED, "RED" returns it, while "red"
        // falls through to the exception rather than returning null.
        for (Enum<?> enm : mEnumConstants) {
            if (enm.name().equals(xmlRpcRepresentation) ) {
                return enm;
            }
        }
        throw new TypeConversionException("Unkown enumeration constant '" +
                xmlRpcRepresentation + "' for Class " + getEnumClass());
    }

    @Override
    public String toXmlRpc(Object param) throws TypeConversionException {
        // null maps to null in both directions.
        if (param == null) {
            return null;
        }
        if (!param.getClass().isEnum()) {
            throw new TypeConversionException("Parameter '" + param +
                    "' is not an enumeration");
        }
        Enum<?> enm = (Enum<?>)param;
        return enm.name();
    }
}
