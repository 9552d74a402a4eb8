/*
 * Value with a double id and a string, created only through create because the constructor is
 * private, and it has no setters.
 */
package de.dfki.util.xmlrpc.examples.external_types;

public final class ExternalParam
{
	private String mValue;
	private double mId;

	public static ExternalParam create(double id, String value)
	{
		return new ExternalParam(id, value);
	}

	private ExternalParam(double id, String value)
	{
		mId = id;
		mValue = value;
	}

	public double id()
	{
		return mId;
	}

	public String value()
	{
		return mValue;
	}

	@Override
	public String toString()
	{
		// For id 2 and value x this yields id:2.0, value:'x'.
		return "id:" + id() + ", value:'" + value() + "'";
	}
}
