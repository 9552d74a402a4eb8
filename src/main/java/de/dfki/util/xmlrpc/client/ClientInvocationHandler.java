package de.dfki.util.xmlrpc.client;

import de.dfki.util.xmlrpc.common.MethodSignature;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ClientInvocationHandler implements InvocationHandler
{
	public ClientInvocationHandler(XmlRpcClient client)
	{
		mClient = client;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable
	{
		Class<?> cls = method.getDeclaringClass();
		// Methods declared by XmlRpcClient or by Object run on the client instance itself and
		// never become remote calls. This keeps toString, equals and hashCode on the proxy local,
		// while an API interface that extends XmlRpcClient still calls its own methods remotely.
		if (cls.isAssignableFrom(XmlRpcClient.class))
		{
			return method.invoke(getClient(), args);
		}
		else if (Object.class.equals(cls))
		{
			return method.invoke(getClient(), args);
		}
		else
		{
			MethodSignature sig = MethodSignature.createFromMethod(method);
			MethodCall call = getClient().prepareCall(sig);
			// Reflection passes null, not an empty array, for a method without arguments.
			// addParameters always gets an array.
			if (args == null)
			{
				args = new Object[0];
			}
			call.addParameters(args);
			Object result = getClient().invoke(call);

			return result;
		}
	}

	protected XmlRpcClient getClient()
	{
		return mClient;
	}

	final XmlRpcClient mClient;

}
