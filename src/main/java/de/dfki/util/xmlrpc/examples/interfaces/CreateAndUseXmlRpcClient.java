/*
 * Runs the interfaces example in one process. It starts the server, calls each Api method through
 * a proxy, prints the returned Param values and stops the server.
 */
package de.dfki.util.xmlrpc.examples.interfaces;

import de.dfki.util.xmlrpc.examples.StartXmlRpcServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class CreateAndUseXmlRpcClient
{

	public static void main(String[] args) throws IOException
	{ 
		StartXmlRpcServer.startXmlRpcServer(new ApiHandler());
		
		Api api = StartXmlRpcServer.<Api>createClient(Api.class);

		Param p1 = api.returnMyParam();
		System.out.println(p1);
		Map<String, Param> mapOfMyParam = api.returnMyParamInMap();
		System.out.println(mapOfMyParam);
		api.passParamAsParameter(new ParamImpl("some content"));
		// The casts fix the element type as Param, so the result is the List<Param> that
		// passManyParams requires.
		api.passManyParams(Arrays.asList((Param)new ParamImpl("lots"), (Param)new ParamImpl("of"), (Param)new ParamImpl("content")));
	
		StartXmlRpcServer.finish();
	}

}
