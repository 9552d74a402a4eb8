/*
 * Runs the external_types example in one process. It starts the server, calls the four Api methods
 * through a proxy set up from the converter mappings on Api, prints what comes back and stops the
 * server.
 */
package de.dfki.util.xmlrpc.examples.external_types;

import de.dfki.util.xmlrpc.examples.StartXmlRpcServer;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public class CreateAndUseXmlRpcClient
{

	public static void main(String[] args) throws IOException
	{
		StartXmlRpcServer.startXmlRpcServer(new ApiHandler());

		Api api = StartXmlRpcServer.<Api>createClient(Api.class);

		ExternalParam p1 = api.returnMyParam();
		System.out.println(p1);
		Map<String, ExternalParam> mapOfMyParam = api.returnMyParamInMap();
		System.out.println(mapOfMyParam);
		// The URL constructor only parses its argument and opens no connection; URLConverter
		// carries the value across.
		api.passParamAsParameter(ExternalParam.create(-133, "some content"), new URL("http://super.toll.de"));
		api.passManyParams(Arrays.asList(
			ExternalParam.create(0, "lots"),
			ExternalParam.create(1, "of"),
			ExternalParam.create(2, "content")
		));

		StartXmlRpcServer.finish();
	}

}
