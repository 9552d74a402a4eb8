/*
 * Converts URLs to their external-form strings and back, so a URL leaves as text and is parsed
 * again by createFrom on arrival.
 */
package de.dfki.util.xmlrpc.converters;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This {@link ParameterConverter converter} converts instances of the class
 * {@link URL java.net.URL} to XML-RPC strings.
 */
public class URLConverter implements ParameterConverter<URL,String> {

  public XmlRpc.Type getXmlRpcRepresentationType() {
    return XmlRpc.Type.STRING;
  }
  
    @Override
    public URL createFrom(String xmlRepresentation) throws TypeConversionException {
        try {
            // A string the URL constructor cannot parse, such as one with an unknown protocol,
            // raises MalformedURLException, which is wrapped in TypeConversionException.
            return new URL(xmlRepresentation);
        } catch (MalformedURLException e) {
            throw new TypeConversionException(e);
        }
    }

    @Override
    public String toXmlRpc(URL param) throws TypeConversionException {
        return param.toExternalForm();
    }


}
