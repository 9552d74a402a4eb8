/*
 * Runs each example client's main method and checks its captured standard output for expected
 * fragments. Before each run it waits until the server port at StartXmlRpcServer's host can be
 * bound, then swaps System.out for an in-memory buffer and restores it afterwards.
 */
package de.dfki.util.xmlrpc.examples;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class ExamplesTest {

	/**
	 * A stopped WebServer closes its socket only when its listener wakes up, so each example waits
	 * for the port of the one before.
	 */
	private static void awaitFreePort() throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds in all; if the port stays busy the
		// loop ends without error and the example runs anyway.
		for (int i = 0; i < 100; i++) {
			// Binding and at once closing the probe shows the port is free; a BindException means
			// an earlier server still holds it.
			try (ServerSocket probe = new ServerSocket(StartXmlRpcServer.PORT, 0, InetAddress.getByName(StartXmlRpcServer.HOST))) {
				return;
			} catch (BindException busy) {
				Thread.sleep(100);
			}
		}
	}

	private static String run(Class<?> example) throws Exception {
		awaitFreePort();
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// The cast to Object passes the empty array as main's single String[] argument instead
			// of spreading it as invoke's varargs.
			example.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			// Restoring in finally keeps a failing example from leaving System.out captured for
			// later tests.
			System.setOut(original);
		}
		return out.toString();
	}

	private static void assertContains(String printed, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in:\n" + printed, printed.contains(part));
		}
	}

	@Test
	public void concreteTypesExampleRunsToTheEnd() throws Exception {
		// Each fragment is matched as a substring, so its order relative to the others and any
		// extra output do not matter.
		assertContains(run(de.dfki.util.xmlrpc.examples.concrete_types.CreateAndUseXmlRpcClient.class),
				"[a, b, c]\n",
				"key1=[1:, de.dfki.util.xmlrpc.examples.concrete_types.ApiHandler], key2=[]",
				"Method passParamAsParameter()\npassed parameter:\n[some, content]\n",
				"Method passManyParams()\npassed parameter:\n[[lots], [of], [co, nt, ent]]\n");
	}

	@Test
	public void externalTypesExampleRunsToTheEnd() throws Exception {
		assertContains(run(de.dfki.util.xmlrpc.examples.external_types.CreateAndUseXmlRpcClient.class),
				"id:-345345.0, value:'aValue'\n",
				"key1=id:1.0, value:'de.dfki.util.xmlrpc.examples.external_types.ApiHandler'",
				"key2=id:2.0, value:'class de.dfki.util.xmlrpc.examples.external_types.ApiHandler'",
				"ExternalParam:id:-133.0, value:'some content'\nURL:http://super.toll.de\n",
				"id:0.0, value:'lots'\nid:1.0, value:'of'\nid:2.0, value:'content'\n");
	}

	@Test
	public void interfacesExampleRunsToTheEnd() throws Exception {
		assertContains(run(de.dfki.util.xmlrpc.examples.interfaces.CreateAndUseXmlRpcClient.class),
				"ParamImpl([de.dfki.util.xmlrpc.examples.interfaces.ApiHandler])\n",
				"key2=ParamImpl([2:de.dfki.util.xmlrpc.examples.interfaces.ApiHandler])",
				"passed parameter:\nParamImpl([some content])\n",
				"ParamImpl([lots])\nParamImpl([of])\nParamImpl([content])\n");
	}
}
