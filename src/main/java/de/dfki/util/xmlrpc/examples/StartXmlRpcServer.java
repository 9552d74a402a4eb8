/*
 * Starts an XML-RPC web server on a fixed local host and port, with one handler registered under a
 * fixed name, and builds typed client proxies aimed at that same host, port and handler. The
 * server sits in a static field, so startXmlRpcServer has to run before finish.
 */
package de.dfki.util.xmlrpc.examples;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.XmlRpcConnection;
import de.dfki.util.xmlrpc.server.XmlRpcHandlerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.LogManager;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;

public class StartXmlRpcServer
{
	public static final String HOST = "localhost";
	public static final int PORT = 19989;

	public static final String HANDLER_NAME = "MyHandler";

	/**
	 * Assigned by startXmlRpcServer and read by finish; calling finish before any start throws a
	 * NullPointerException.
	 */
	private static WebServer server;

	public static void startXmlRpcServer(Object handler) throws IOException
	{
		StartXmlRpcServer.server = new WebServer(PORT, InetAddress.getByName(HOST));
		XmlRpcHandler h = XmlRpcHandlerFactory.createHandlerFor(handler);
		StartXmlRpcServer.server.addHandler(HANDLER_NAME, h);
		StartXmlRpcServer.server.start();
		// start() opens the port in the server's own thread, so wait until it takes connections.
		for (int tries = 1; ; tries++)
		{
			try
			{
				// Any HTTP answer, even an error, shows that the port is open.
				((HttpURLConnection) new URL("http", HOST, PORT, "/").openConnection()).getResponseCode();
				break;
			}
			catch (IOException notYetListening)
			{
				// With 50 tries and a 0.1 second pause between them, the server gets about five
				// seconds before the last failure is rethrown.
				if (tries == 50)
					throw notYetListening;
				LockSupport.parkNanos(100000000L);
			}
		}
		// An optional logging configuration next to this class replaces the JDK logging setup;
		// when the resource is absent the defaults stay in place.
		try (InputStream is =
			StartXmlRpcServer.class.getResourceAsStream("logging.properties"))
		{
			if (is != null)
			{
				LogManager.getLogManager().readConfiguration(is);
			}
		}
	}

	private static XmlRpcConnection getConnection()
	{
		return XmlRpcConnection.create(HOST, PORT);
	}

	public static <T> T createClient(Class<T> api)
	{
		return XmlRpc.createClient(api, HANDLER_NAME, getConnection());
	}

	public static void finish()
	{
		server.shutdown();
	}
}
