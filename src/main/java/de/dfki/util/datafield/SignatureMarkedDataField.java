package de.dfki.util.datafield;

/**
 * A {@link DataField} bound to a {@link FieldDefinition}.
 */
public interface SignatureMarkedDataField extends DataField {

	FieldDefinition getFieldDefinition();

	/**
	 * @throws SignatureViolationException if a field is not allowed or a mandatory one is missing
	 */
	void checkSignatureCompliance() throws SignatureViolationException;
}
