/*
 * Remote methods shared by the client proxy and ApiHandler, passing ConcreteParam singly, in maps
 * and in collections.
 */
package de.dfki.util.xmlrpc.examples.concrete_types;

import java.util.Collection;
import java.util.Map;

public interface Api
{
	ConcreteParam returnConcreteParam();
	void passParamAsParameter(ConcreteParam p);
	Map<String, ConcreteParam> returnMyParamInMap();
	void passManyParams(Collection<ConcreteParam> p);
}
