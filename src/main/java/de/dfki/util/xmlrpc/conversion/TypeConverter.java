package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.ApiParameter;

/**
 * Converts values between their API representation and their XML-RPC representation.
 */
public interface TypeConverter
{
    /**
     * @return true if the value can be sent as the XML-RPC type
     */
    boolean areCompatible(XmlRpc.Type type, Object objectOfSameTypeThanType);

    Object convertToUserRepresentation(ApiParameter parameterInTargetRepresentation, Object parameterValueInXmlRpcRep)
            throws TypeConversionException;

    Object convertToXmlRpcRepresentation(ApiParameter parameterInUserRep, Object parameterValueInUserRep)
            throws TypeConversionException;

    XmlRpc.Type convertToXmlRpcRepresentationClass(Class<?> userRepClass) throws TypeConversionException;
}
