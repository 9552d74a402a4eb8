/*
 * Runs the concrete_types example end to end in one process. It starts the server with ApiHandler,
 * calls each Api method through a client proxy, prints the results and then shuts the server down.
 */
package de.dfki.util.xmlrpc.examples.concrete_types;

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

		ConcreteParam p1 = api.returnConcreteParam();
		System.out.println(p1);
		Map<String, ConcreteParam> mapOfMyParam = api.returnMyParamInMap();
		System.out.println(mapOfMyParam);
		api.passParamAsParameter(new ConcreteParam("some", "content"));
		api.passManyParams(Arrays.asList(new ConcreteParam("lots"), new ConcreteParam("of"), new ConcreteParam("co", "nt", "ent")));
	
		StartXmlRpcServer.finish();
	}

}
