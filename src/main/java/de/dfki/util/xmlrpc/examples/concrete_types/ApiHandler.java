/*
 * Implements the concrete_types Api on the server. The pass methods print whatever the server
 * decoded, and the return methods build fresh ConcreteParam values for the client to rebuild.
 */
package de.dfki.util.xmlrpc.examples.concrete_types;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ApiHandler implements Api
{
	@Override
	public void passManyParams(Collection<ConcreteParam> p)
	{
		System.out.println("Method passManyParams()");
		System.out.println("passed parameter:");
		System.out.println(p);
	}

	@Override
	public void passParamAsParameter(ConcreteParam p)
	{
		System.out.println("Method passParamAsParameter()");
		System.out.println("passed parameter:");
		System.out.println(p);
	}

	@Override
	public ConcreteParam returnConcreteParam()
	{
		return new ConcreteParam("a", "b", "c");
	}

	@Override
	public Map<String, ConcreteParam> returnMyParamInMap()
	{
		// A TreeMap keeps the keys sorted, so key1 prints before key2. The second entry uses the
		// varargs constructor with no arguments, which gives an empty list.
		Map<String, ConcreteParam> map = new TreeMap<String, ConcreteParam>();
		map.put("key1", new ConcreteParam("1:", this.getClass().getName()));
		map.put("key2", new ConcreteParam());
		return map;
	}
}
