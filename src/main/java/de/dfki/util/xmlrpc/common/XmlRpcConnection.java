package de.dfki.util.xmlrpc.common;

import de.dfki.util.xmlrpc.client.MethodCall;
import de.dfki.util.xmlrpc.client.MethodCallParameterException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

public class XmlRpcConnection
{
    /**
     * Equality, hash code and ordering all depend on host, port and path only.
     */
    public static class Id implements Comparable<Id>
    {
        public Id(String host, int port)
        {
            this(host, port, null);
        }

        public Id(String host, int port, String path)
        {
            if (host == null)
            {
                throw new IllegalArgumentException("host must not be <null>");
            }
            mHost = host;
            mPort = port;
            mPath = path == null ? "RPC2" : path;
        }

        public String getHost()
        {
            return mHost;
        }

        public int getPort()
        {
            return mPort;
        }

        public String getPath()
        {
            return mPath;
        }

        public String asString()
        {
            return getHost() + ":" + getPort() + "/" + getPath();
        }

        public String asStringUrl()
        {
            return "http://" + asString();
        }

        @Override
        public int compareTo(Id o)
        {
            // Ids are ordered by comparing their strings, not their numbers, so "h:10000/RPC2"
            // sorts before "h:9000/RPC2" because '1' comes before '9'.
            return asString().compareTo(o.asString());
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // The constructor rejects a null host and replaces a null path, so the null branches
            // here and in equals never apply to a constructed Id.
            result = prime * result + ((mHost == null) ? 0 : mHost.hashCode());
            result = prime * result + ((mPath == null) ? 0 : mPath.hashCode());
            result = prime * result + mPort;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Id other = (Id) obj;
            if (mHost == null)
            {
                if (other.mHost != null)
                    return false;
            }
            else if (!mHost.equals(other.mHost))
                return false;
            if (mPath == null)
            {
                if (other.mPath != null)
                    return false;
            }
            else if (!mPath.equals(other.mPath))
                return false;
            if (mPort != other.mPort)
                return false;
            return true;
        }

        private final String mHost;
        private final int mPort;
        final String mPath;
    }

    /**
     * This does the same as create(Id); the connect methods are deprecated duplicates.
     */
    @Deprecated
    public static XmlRpcConnection connect(Id connId)
    {
        try
        {
            URL url = new URL(connId.asStringUrl());
            return connect(url);
        }
        catch (MalformedURLException shouldNotHappen)
        {
            // The checked MalformedURLException is printed to stderr and rethrown unchecked, so
            // callers of the Id-based factories need not handle it.
            shouldNotHappen.printStackTrace(System.err);
            throw new RuntimeException(shouldNotHappen);
        }
    }

    @Deprecated
    public static XmlRpcConnection connect(String host, int port)
    {
        return connect(host, port, null);
    }

    @Deprecated
    public static XmlRpcConnection connect(String host, int port, String path)
    {
        Id id = new Id(host, port, path);
        return XmlRpcConnection.connect(id);
    }

    @Deprecated
    public static XmlRpcConnection connect(String urlAsString)
            throws MalformedURLException
    {
        return connect(new URL(urlAsString));
    }

    @Deprecated
    public static XmlRpcConnection connect(URL url)
    {
        XmlRpcClient connClient = new XmlRpcClient(url);
        return new XmlRpcConnection(connClient);
    }

    public static XmlRpcConnection create(Id connId)
    {
        try
        {
            URL url = new URL(connId.asStringUrl());
            return create(url);
        }
        catch (MalformedURLException shouldNotHappen)
        {
            shouldNotHappen.printStackTrace(System.err);
            throw new RuntimeException(shouldNotHappen);
        }
    }

    public static XmlRpcConnection create(String host, int port)
    {
        return create(host, port, null);
    }

    public static XmlRpcConnection create(String host, int port, String path)
    {
        Id id = new Id(host, port, path);
        return XmlRpcConnection.create(id);
    }

    public static XmlRpcConnection create(String urlAsString)
            throws MalformedURLException
    {
        // Unlike the Id-based factories, this passes a bad URL string to the caller as
        // MalformedURLException.
        return create(new URL(urlAsString));
    }

    public static XmlRpcConnection create(URL url)
    {
        // Each call builds a new Apache client; connections are not cached or shared by endpoint.
        XmlRpcClient connClient = new XmlRpcClient(url);
        return new XmlRpcConnection(connClient);
    }

    /**
     * The constructor is protected, so callers outside the package get instances from the static
     * factories or from subclasses.
     */
    protected XmlRpcConnection(XmlRpcClient conn)
    {
        mConnection = conn;
    }

    public Object invoke(MethodCall methodCall)
            throws Exception, IOException, MethodCallParameterException
    {
        String name = methodCall.getName();
        // The parameters come as a Vector, the form the Apache client's execute method takes.
        Vector<?> params = methodCall.getParameters();

        // this may throw an exception
        methodCall.validateCall();

        // Validation runs before execute, so a call that fails validation throws before any
        // request is sent; the result is returned raw, and conversion is left to the caller.
        Object result = mConnection.execute(name, params);
        return result;
    }

    private final XmlRpcClient mConnection;
}
