/*
 * Marked as an XML-RPC array, with ParamImpl named as the concrete class used for decoding.
 */
package de.dfki.util.xmlrpc.examples.interfaces;

import de.dfki.util.xmlrpc.annotation.XmlRpc;

@XmlRpc(type=de.dfki.util.xmlrpc.XmlRpc.Type.ARRAY, concrete=ParamImpl.class)
public interface Param
{
	String getContent();
}
