/*
 * Param implementation that encodes to an XML-RPC array through toXmlRpc and is rebuilt from a
 * decoded Vector through its public constructor.
 */
package de.dfki.util.xmlrpc.examples.interfaces;

import de.dfki.util.xmlrpc.conversion.Convertible;

import java.util.Vector;

public class ParamImpl implements Param, Convertible<Vector<String>>
{
	private Vector<String> mContent;

	/**
	 * Keeps the decoded vector exactly as it is passed in.
	 */
	public ParamImpl(Vector<String> xmlRpcRepresentation)
	{
		processXmlRpc(xmlRpcRepresentation);
	}

	/**
	 * Package-private, so only code in this package builds these one-element params.
	 */
	ParamImpl(String c)
	{
		mContent = new Vector<String>();
		mContent.add(c);
	}

	@Override
	public Vector<String> toXmlRpc()
	{
		return mContent;
	}

	private void processXmlRpc(Vector<String> xmlRpcRep)
	{
		mContent = xmlRpcRep;
	}

	@Override
	public String getContent()
	{
		// Returns the vector's text, for example [x] for a single element x.
		return mContent.toString();
	}

	@Override
	public String toString()
	{
		return "ParamImpl(" + mContent + ")";
	}
}
