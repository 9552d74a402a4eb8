/*
 * A signature-marked data field whose name is read from its NamedFieldDefinition. The name can't
 * be set, and toString puts it before the content listing.
 */
package de.dfki.util.datafield;

public abstract class AbstractNamedSignatureMarkedDataField extends AbstractSignatureMarkedDataField
		implements NamedSignatureMarkedDataField {

protected AbstractNamedSignatureMarkedDataField (NamedFieldDefinition fd) {
	super (fd);
}

protected AbstractNamedSignatureMarkedDataField (NamedSignatureMarkedDataField nsmdf) {
	super (nsmdf);
}

public void setName (String name) {
	throw new UnsupportedOperationException ("write datafield name not allowed");
}

public String getName () {
	return getNamedFieldDefinition().getName();
}

public NamedFieldDefinition getNamedFieldDefinition () {
	// Throws ClassCastException if setSignature installed a definition that is not a
	// NamedFieldDefinition.
	return (NamedFieldDefinition)getFieldDefinition();
}

public String toString () {
	return getName() + super.toString();
}

}
