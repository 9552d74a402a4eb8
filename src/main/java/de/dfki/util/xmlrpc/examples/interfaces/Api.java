/*
 * Remote methods typed by the Param interface rather than by a concrete class.
 */
package de.dfki.util.xmlrpc.examples.interfaces;

import java.util.Collection;
import java.util.Map;

public interface Api
{
	Param returnMyParam();
	void passParamAsParameter(Param p);
	Map<String, Param> returnMyParamInMap();
	void passManyParams(Collection<Param> p);
}
