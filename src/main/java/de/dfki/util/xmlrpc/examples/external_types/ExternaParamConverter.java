/*
 * Maps ExternalParam to and from an XML-RPC struct with the keys id and value. createFrom reverses
 * toXmlRpc, so both sides must use the same keys.
 */
package de.dfki.util.xmlrpc.examples.external_types;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;

import java.util.Map;
import java.util.TreeMap;

public class ExternaParamConverter implements ParameterConverter<ExternalParam, Map<String, Object>>
{
	public static final String ID_KEY = "id";
	public static final String VALUE_KEY = "value";

	@Override
	public ExternalParam createFrom(Map<String, Object> xmlRepresentation)
	{
		// The id comes back as a Double, matching the double that toXmlRpc stores. A missing id
		// key throws a NullPointerException on unboxing, while a missing value key gives null.
		double id = (Double)xmlRepresentation.get(ID_KEY);
		String value = (String)xmlRepresentation.get(VALUE_KEY);
		ExternalParam p = ExternalParam.create(id, value);
		return p;
	}

	@Override
	public Map<String, Object> toXmlRpc(ExternalParam param)
	{
		Map<String, Object> r = new TreeMap<String, Object>();
		r.put(ID_KEY, param.id());
		r.put(VALUE_KEY, param.value());
		return r;
	}

	@Override
	public XmlRpc.Type getXmlRpcRepresentationType()
	{
		return XmlRpc.Type.STRUCT;
	}
}
