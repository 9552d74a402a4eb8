package de.dfki.util.datafield;

import java.io.Serializable;

/**
 * Defines the mandatory and optional fields of a {@link DataField}.
 */
public interface FieldDefinition extends Serializable {

	/**
	 * The definition that accepts every field: no mandatory fields and an ANY optional part.
	 */
	FieldDefinition GENERIC = new FieldSignature(new String[0], new AnyField());

	Fields getMandatoryContentFields();

	Fields getOptionalContentFields();

	/**
	 * @return the field with the given name, or null
	 */
	Field getField(String fieldName);

	/**
	 * @return true if any field is accepted
	 */
	boolean isGeneric();

	boolean isValidFieldName(String fieldName);

	boolean isMandatoryField(String fieldName);

	boolean isOptionalField(String fieldName);
}
