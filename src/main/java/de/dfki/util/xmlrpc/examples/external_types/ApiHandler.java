/*
 * Implements the external_types Api on the server. The return methods build ExternalParam values
 * through its factory, and the mapped converter turns them into structs. The pass methods print
 * what was decoded, one line per element for collections.
 */
package de.dfki.util.xmlrpc.examples.external_types;

import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ApiHandler implements Api
{
	@Override
	public void passManyParams(Collection<ExternalParam> p)
	{
		System.out.println("Method passManyParams()");
		System.out.println("passed parameters:");
		for (ExternalParam ep : p)
			System.out.println(ep);
	}

	@Override
	public void passParamAsParameter(ExternalParam p, URL url)
	{
		System.out.println("Method passParamAsParameter()");
		System.out.println("passed parameters:");
		System.out.println("ExternalParam:" + p);
		System.out.println("URL:" + url);
	}

	@Override
	public ExternalParam returnMyParam()
	{
		return ExternalParam.create(-345345, "aValue");
	}

	@Override
	public Map<String, ExternalParam> returnMyParamInMap()
	{
		// The keys are sorted, and ids 1 and 2 are stored as doubles, so toString shows them as
		// 1.0 and 2.0.
		Map<String, ExternalParam> map = new TreeMap<String, ExternalParam>();
		map.put("key1", ExternalParam.create(1, this.getClass().getName()));
		map.put("key2", ExternalParam.create(2 ,this.getClass().toString()));
		return map;
	}
}
