package de.dfki.util.datafield;

/**
 * A {@link SignatureMarkedDataField} with a name.
 */
public interface NamedSignatureMarkedDataField extends SignatureMarkedDataField {

	void setName(String name);

	String getName();

	NamedFieldDefinition getNamedFieldDefinition();
}
