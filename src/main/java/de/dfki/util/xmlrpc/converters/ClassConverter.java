package de.dfki.util.xmlrpc.converters;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

/**
 * A converter for the {@link Class} Object, 
 * converts a Class instance to its name (String) and back again.
 * @see {@link ParameterConverter}
 *
 */
public class ClassConverter implements ParameterConverter<Class<?>, String> {
    
    @Override
    public XmlRpc.Type getXmlRpcRepresentationType() {
        return  XmlRpc.Type.STRING;
    }

    /**
     * create class object from fully qualified className
     * @param xmlRpcRepresentation - a fully qualified className
     * @return  the class object for className
     */
    @Override
    public Class<?> createFrom(String xmlRpcRepresentation) throws TypeConversionException {
        try {
            // initialize=false loads the class without running its static initializers. The name
            // is resolved through this class's loader, so classes visible only to other loaders
            // are not found.
            return Class.forName(xmlRpcRepresentation, false, ClassConverter.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new TypeConversionException("Could not create class object:", e);
        }          
    }

    /**
     * convert a class object to a string representation
     * @param param - the class object to convert
     * @return the string representation of the class object
     */
    @Override
    public String toXmlRpc(Class<?> param) throws TypeConversionException {
        // Returns the binary name, e.g. "java.lang.String" or "[I" for int[], which Class.forName
        // accepts back.
        return param.getName();
    }
}
