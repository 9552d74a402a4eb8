package de.dfki.util.datafield;

/**
 * A {@link FieldDefinition} with a name.
 */
public interface NamedFieldDefinition extends FieldDefinition {

	String getName();
}
