/*
 * Remote interface whose parameter types have no XML-RPC form of their own. The ConverterMappings
 * annotation pairs ExternalParam and URL each with a converter, so that values of both types can
 * be sent and returned.
 */
package de.dfki.util.xmlrpc.examples.external_types;

import de.dfki.util.xmlrpc.annotation.ConverterMappings;
import de.dfki.util.xmlrpc.annotation.Mapping;
import de.dfki.util.xmlrpc.converters.URLConverter;

import java.net.URL;
import java.util.Collection;
import java.util.Map;

@ConverterMappings(
{
	@Mapping(type=ExternalParam.class, converter=ExternaParamConverter.class),
	@Mapping(type=URL.class, converter=URLConverter.class)
})
public interface Api
{
	ExternalParam returnMyParam();
	void passParamAsParameter(ExternalParam p, URL url);
	Map<String, ExternalParam> returnMyParamInMap();
	void passManyParams(Collection<ExternalParam> p);
}
