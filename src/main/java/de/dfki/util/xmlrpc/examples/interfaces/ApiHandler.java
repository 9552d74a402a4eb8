/*
 * Implements the interfaces Api on the server. Returned values are ParamImpl instances behind the
 * Param type, and the pass methods print the decoded Param objects, one line per element for
 * collections.
 */
package de.dfki.util.xmlrpc.examples.interfaces;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ApiHandler implements Api
{
	@Override
	public Param returnMyParam()
	{
		return new ParamImpl(this.getClass().getName());
	}

	@Override
	public void passParamAsParameter(Param p)
	{
		System.out.println("Method passParamAsParameter()");
		System.out.println("passed parameter:");
		System.out.println(p);
	}

	@Override
	public Map<String, Param> returnMyParamInMap()
	{
		// The TreeMap sorts key1 before key2, and each entry wraps a single string prefixed with
		// its number.
		Map<String, Param> map = new TreeMap<String, Param>();
		map.put("key1", new ParamImpl("1:" + this.getClass().getName()));
		map.put("key2", new ParamImpl("2:" + this.getClass().getName()));
		return map;
	}

	@Override
	public void passManyParams(Collection<Param> p)
	{
		System.out.println("Method passManyParams()");
		System.out.println("passed parameters:");
		for (Param param : p)
			System.out.println(param);
	}
}
