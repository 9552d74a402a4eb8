/*
 * Runs an Apache XML-RPC WebServer on localhost, with a handler that XmlRpcHandlerFactory builds
 * from Handler. The tests call it through client proxies that XmlRpc.createClient makes from
 * interfaces. They cover round trips of primitives, dates, byte arrays, lists, arrays, maps with
 * varargs, annotated beans, enums, and a Convertible sent as base64. They also cover how remote
 * failures and type mismatches arrive as causes of UndeclaredThrowableException, the rejection of
 * unusable @XmlRpc annotations, and the mapping from Java types to XML-RPC types. One server
 * serves the whole class: it is started before the first test and shut down after the last.
 */
package de.dfki.util.xmlrpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.dfki.util.xmlrpc.annotation.AnnotationException;
import de.dfki.util.xmlrpc.annotation.XmlRpcBean;
import de.dfki.util.xmlrpc.client.MethodCallParameterException;
import de.dfki.util.xmlrpc.client.XmlRpcClient;
import de.dfki.util.xmlrpc.common.ApiParameter;
import de.dfki.util.xmlrpc.common.InvalidConverterException;
import de.dfki.util.xmlrpc.common.XmlRpcConnection;
import de.dfki.util.xmlrpc.conversion.Convertible;
import de.dfki.util.xmlrpc.conversion.StandardXmlRpcTypeConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;
import de.dfki.util.xmlrpc.converters.URLConverter;
import de.dfki.util.xmlrpc.server.XmlRpcHandlerFactory;

public class XmlRpcTest {

	private static final int PORT = 19990;

	public enum Color {
		RED, GREEN, BLUE
	}

	/**
	 * Marked so a Bean can be passed and returned. The grow test checks that name, size and tags
	 * survive the trip both ways.
	 */
	@XmlRpcBean
	public static class Bean {
		private String mName;
		private float mSize;
		private List<String> mTags;

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			mName = name;
		}

		public float getSize() {
			return mSize;
		}

		public void setSize(float size) {
			mSize = size;
		}

		public List<String> getTags() {
			return mTags;
		}

		public void setTags(List<String> tags) {
			mTags = tags;
		}
	}

	public interface Api {
		int add(int a, int b);

		double half(double d);

		float twice(float f);

		boolean not(boolean b);

		String upper(String s);

		Date nextDay(Date d);

		byte[] reverse(byte[] bytes);

		List<String> sorted(List<String> words);

		String[] backwards(String[] words);

		/**
		 * The varargs words follow the map as one array parameter.
		 */
		Map<String, Integer> lengths(Map<String, Integer> offsets, String... words);

		Bean grow(Bean bean);

		Color next(Color c);

		void fail(String message);

		void record(String s);

		int count(String s);

		String reveal(Secret s);
	}

	/** An API that is its own client as well. */
	public interface ClientApi extends XmlRpcClient {
		int add(int a, int b);
	}

	/**
	 * The string from toXmlRpc travels as base64, so markup characters such as < pass unchanged.
	 * The String constructor rebuilds a Secret from that representation, which the
	 * WithoutConstructor test shows a convertible needs.
	 */
	@de.dfki.util.xmlrpc.annotation.XmlRpc(type = XmlRpc.Type.STRINGasBASE64)
	public static class Secret implements Convertible<String> {
		private final String mText;

		public Secret(String text) {
			mText = text;
		}

		public String toXmlRpc() {
			return mText;
		}
	}

	/** The same handler seen through methods that do not fit it. */
	public interface Mismatch {
		/**
		 * Sends a string but expects a Color back. 'purple' returns as PURPLE, which is no Color
		 * constant, so converting the result fails.
		 */
		Color upper(String s);

		/**
		 * Sends a plain String where the handler expects a Color.
		 */
		void next(String color);

		/**
		 * The handler has no method of this name.
		 */
		void missing();
	}

	public static class Handler implements Api {
		public int add(int a, int b) {
			return a + b;
		}

		public double half(double d) {
			return d / 2;
		}

		public float twice(float f) {
			return f * 2;
		}

		public boolean not(boolean b) {
			return !b;
		}

		public String upper(String s) {
			return s.toUpperCase();
		}

		public Date nextDay(Date d) {
			// Adds one day in milliseconds: 24*3600*1000 = 86,400,000, which fits in an int.
			return new Date(d.getTime() + 24 * 3600 * 1000);
		}

		public byte[] reverse(byte[] bytes) {
			byte[] r = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				r[i] = bytes[bytes.length - 1 - i];
			}
			return r;
		}

		public List<String> sorted(List<String> words) {
			List<String> s = new ArrayList<String>(words);
			java.util.Collections.sort(s);
			return s;
		}

		public String[] backwards(String[] words) {
			String[] r = new String[words.length];
			for (int i = 0; i < words.length; i++) {
				r[i] = new StringBuilder(words[i]).reverse().toString();
			}
			return r;
		}

		public Map<String, Integer> lengths(Map<String, Integer> offsets, String... words) {
			Map<String, Integer> m = new TreeMap<String, Integer>();
			for (String w : words) {
				// Each word maps to its length plus its offset: x gives 1+10=11 and yy gives
				// 2+20=22. A word missing from offsets would unbox null and throw
				// NullPointerException.
				m.put(w, w.length() + offsets.get(w));
			}
			return m;
		}

		public Bean grow(Bean bean) {
			bean.setSize(bean.getSize() * 2);
			bean.setName(bean.getName() + "!");
			return bean;
		}

		public Color next(Color c) {
			// Wraps around: BLUE has ordinal 2, and (2+1)%3 = 0 gives RED.
			return Color.values()[(c.ordinal() + 1) % 3];
		}

		public void fail(String message) {
			throw new IllegalStateException(message);
		}

		/**
		 * Static because the server holds its own Handler instance, not one the test can reach.
		 */
		static String recorded;

		public void record(String s) {
			recorded = s;
		}

		/**
		 * Counts calls so a test can prove the method ran exactly once.
		 */
		static int counted;

		public int count(String s) {
			counted++;
			throw new IllegalStateException("count " + s);
		}

		/**
		 * This overload delegates to count(String). If the server tried it after count(String)
		 * failed, counted would reach 2.
		 */
		public int count(Object o) {
			return count(String.valueOf(o));
		}

		public String reveal(Secret s) {
			return s.toXmlRpc();
		}
	}

	private static WebServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new WebServer(PORT, InetAddress.getByName("localhost"));
		server.addHandler("test", XmlRpcHandlerFactory.createHandlerFor(new Handler()));
		server.start();
		// the server opens its port in its own thread
		for (int i = 0; i < 50; i++) {
			try {
				((HttpURLConnection) new URL("http", "localhost", PORT, "/").openConnection()).getResponseCode();
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.shutdown();
	}

	private static <T> T client(Class<T> api) {
		// Each call builds a new proxy for the handler registered as 'test'.
		return XmlRpc.createClient(api, "test", XmlRpcConnection.create("localhost", PORT));
	}

	@Test
	public void standardValuesRoundTrip() throws Exception {
		Api api = client(Api.class);
		assertEquals(5, api.add(2, 3));
		assertEquals(1.25, api.half(2.5), 0);
		assertEquals(3.0f, api.twice(1.5f), 0);
		assertEquals(true, api.not(false));
		assertEquals("ABC", api.upper("abc"));
		// One day after Date(1000) is 86,400,000 + 1000 ms.
		assertEquals(new Date(86400000L + 1000), api.nextDay(new Date(1000)));
		assertArrayEquals(new byte[] { 3, 2, 1 }, api.reverse(new byte[] { 1, 2, 3 }));
		assertEquals(Arrays.asList("a", "b", "c"), api.sorted(Arrays.asList("c", "a", "b")));
		assertArrayEquals(new String[] { "ba", "dc" }, api.backwards(new String[] { "ab", "cd" }));
		Map<String, Integer> offsets = new HashMap<String, Integer>();
		offsets.put("x", 10);
		offsets.put("yy", 20);
		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put("x", 11);
		expected.put("yy", 22);
		assertEquals(expected, api.lengths(offsets, "x", "yy"));
		api.record("seen");
		assertEquals("seen", Handler.recorded);
		assertEquals("ab<c>", api.reveal(new Secret("ab<c>")));
		// Converts a Secret locally to show its wire form is base64 text; trim drops any
		// surrounding whitespace.
		assertEquals("YWI8Yz4=", ((String) XmlRpc.getTypeConverter().convertToXmlRpcRepresentation(
				ApiParameter.createFrom(Secret.class), new Secret("ab<c>"))).trim());
		assertEquals(5, client(ClientApi.class).add(2, 3));
		assertEquals("test", client(ClientApi.class).getHandlerName());
	}

	@Test
	public void beansAndEnumsRoundTrip() {
		Api api = client(Api.class);
		Bean bean = new Bean();
		bean.setName("b");
		bean.setSize(1.5f);
		bean.setTags(Arrays.asList("t1", "t2"));
		Bean grown = api.grow(bean);
		assertEquals("b!", grown.getName());
		assertEquals(3.0f, grown.getSize(), 0);
		assertEquals(Arrays.asList("t1", "t2"), grown.getTags());
		assertEquals(Color.RED, api.next(Color.BLUE));
	}

	/**
	 * A proxy wraps checked exceptions that the interface method does not declare in
	 * UndeclaredThrowableException. This returns that cause and fails the test if the call
	 * succeeds.
	 */
	private static Throwable cause(Runnable call) {
		try {
			call.run();
		} catch (UndeclaredThrowableException e) {
			return e.getCause();
		}
		throw new AssertionError("the call was expected to fail");
	}

	@Test
	public void remoteFailuresReachTheClient() {
		final Api api = client(Api.class);
		final Mismatch mismatch = client(Mismatch.class);
		Throwable t = cause(new Runnable() {
			public void run() {
				api.fail("broken");
			}
		});
		// The server's exception arrives as an XmlRpcException whose message names the exception
		// class and its text.
		assertTrue(t.toString(), t instanceof XmlRpcException && t.getMessage().contains("IllegalStateException: broken"));
		t = cause(new Runnable() {
			public void run() {
				api.count("once");
			}
		});
		assertTrue(t.toString(), t.getMessage().contains("IllegalStateException: count once"));
		assertEquals("an overload is not tried after the method has run", 1, Handler.counted);
		t = cause(new Runnable() {
			public void run() {
				mismatch.missing();
			}
		});
		assertTrue(t.toString(), t instanceof XmlRpcException && t.getMessage().contains("NoSuchMethodException: missing"));
		t = cause(new Runnable() {
			public void run() {
				mismatch.upper("purple");
			}
		});
		// Unlike the failures above, the cause here is a TypeConversionException, not an
		// XmlRpcException.
		assertTrue(t.toString(), t instanceof TypeConversionException && t.getMessage().contains("Unkown enumeration constant 'PURPLE'"));
		t = cause(new Runnable() {
			public void run() {
				mismatch.next("PURPLE");
			}
		});
		assertTrue(t.toString(), t instanceof XmlRpcException && t.getMessage().contains("Unkown enumeration constant 'PURPLE'"));
		t = cause(new Runnable() {
			public void run() {
				api.upper(null);
			}
		});
		assertTrue(t.toString(), t instanceof MethodCallParameterException);
	}

	/**
	 * Sets both concrete and converter, which createFrom rejects with an AnnotationException.
	 */
	@de.dfki.util.xmlrpc.annotation.XmlRpc(type = XmlRpc.Type.STRING, concrete = WithoutConstructor.class, converter = URLConverter.class)
	public static class Both {
	}

	@de.dfki.util.xmlrpc.annotation.XmlRpc(type = XmlRpc.Type.STRING)
	public static class WithoutConstructor implements Convertible<String> {
		/**
		 * The only constructor takes a Vector, not the String that type STRING needs, so
		 * createFrom rejects the class and names java.lang.String.
		 */
		public WithoutConstructor(Vector<String> wrongRepresentation) {
		}

		public String toXmlRpc() {
			return "";
		}
	}

	@Test
	public void unusableAnnotationsAreRejected() {
		try {
			ApiParameter.createFrom(Both.class);
			fail("concrete and converter together are rejected");
		} catch (TypeConversionException e) {
			assertTrue(e instanceof AnnotationException);
		}
		try {
			ApiParameter.createFrom(WithoutConstructor.class);
			fail("a convertible needs a constructor taking its representation");
		} catch (TypeConversionException e) {
			assertTrue(e.toString(), e instanceof InvalidConverterException && e.getMessage().contains("java.lang.String"));
		}
	}

	@Test
	public void javaTypesMapToTheFirstFittingXmlRpcType() throws Exception {
		assertEquals(XmlRpc.Type.INT, StandardXmlRpcTypeConverter.mapJavaTypeToXmlRpcType(int.class));
		assertEquals(XmlRpc.Type.STRING, StandardXmlRpcTypeConverter.mapJavaTypeToXmlRpcType(String.class));
		assertEquals(XmlRpc.Type.STRUCT, StandardXmlRpcTypeConverter.mapJavaTypeToXmlRpcType(TreeMap.class));
		assertEquals(XmlRpc.Type.ARRAY, StandardXmlRpcTypeConverter.mapJavaTypeToXmlRpcType(ArrayList.class));
		assertEquals(XmlRpc.Type.BASE64, StandardXmlRpcTypeConverter.mapJavaTypeToXmlRpcType(byte[].class));
		assertEquals(XmlRpc.Type.NONE, StandardXmlRpcTypeConverter.mapJavaTypeToXmlRpcType(void.class));
		// Object has no matching XML-RPC type and maps to null. long has none either, so
		// converting it throws.
		assertNull(StandardXmlRpcTypeConverter.mapJavaTypeToXmlRpcType(Object.class));
		try {
			XmlRpc.getTypeConverter().convertToXmlRpcRepresentationClass(long.class);
			fail("long has no XML-RPC type");
		} catch (TypeConversionException expected) {
		}
	}
}
