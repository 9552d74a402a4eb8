/*
 * Converts File objects to their path strings and back. createFrom builds a File from the string
 * without touching the file system, and toXmlRpc returns the path string the File was created
 * with.
 */
package de.dfki.util.xmlrpc.converters;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.io.File;

public class FileConverter implements ParameterConverter<File, String> {

    @Override
    public XmlRpc.Type getXmlRpcRepresentationType() {
        return XmlRpc.Type.STRING;
    }

    @Override
    public File createFrom(String xmlRpcRepresentation) throws TypeConversionException {
        File f = new File(xmlRpcRepresentation);
        return f;        
    }

    @Override
    public String toXmlRpc(File param) throws TypeConversionException {
        return param.toString();
    }

}
