/*
 * A value that turns itself into an XML-RPC array of strings through toXmlRpc and is rebuilt from
 * such an array through its Collection constructor.
 */
package de.dfki.util.xmlrpc.examples.concrete_types;

import de.dfki.util.xmlrpc.annotation.XmlRpc;
import de.dfki.util.xmlrpc.conversion.Convertible;

import java.util.Arrays;
import java.util.Collection;

@XmlRpc(type=de.dfki.util.xmlrpc.XmlRpc.Type.ARRAY)
public class ConcreteParam implements Convertible<Collection<String>>
{
	private Collection<String> mContent;

	/**
	 * Receives the decoded array and stores the collection exactly as it is passed in.
	 */
	public ConcreteParam(Collection<String> xmlRpcRepresentation)
	{
		mContent = xmlRpcRepresentation;
	}

	/**
	 * Arrays.asList gives a fixed-size list, so ("a", "b", "c") becomes a three-element list.
	 */
	public ConcreteParam(String ... content)
	{
		mContent = Arrays.asList(content);
	}

	@Override
	public Collection<String> toXmlRpc()
	{
		return mContent;
	}

	@Override
	public String toString()
	{
		return mContent.toString();
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality depends only on the string content, so a decoded copy equals the value that was
		// sent.
		if (!(o instanceof ConcreteParam))
			return false;
		return mContent.equals(((ConcreteParam)o).mContent);
	}
}
