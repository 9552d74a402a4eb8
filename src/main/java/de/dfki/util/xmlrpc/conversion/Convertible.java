package de.dfki.util.xmlrpc.conversion;

/**
 * A class that converts itself into its XML-RPC representation X. It is built back with its
 * public constructor that takes X, as found by {@link ConversionUtils#findConvertableConstructor}.
 */
public interface Convertible<X>
{
    X toXmlRpc();
}
