package de.dfki.util.datafield;

/**
 * A data field bound to a FieldDefinition that limits which ids readFrom copies and which
 * checkSignatureCompliance accepts.
 */
public abstract class AbstractSignatureMarkedDataField extends AbstractDataField implements SignatureMarkedDataField {

private FieldDefinition mFieldDefinition;

public AbstractSignatureMarkedDataField () {
	// The cast selects the FieldDefinition constructor over the copy constructor, since a bare
	// null would be ambiguous.
	this((FieldSignature)null);
}

public AbstractSignatureMarkedDataField (FieldDefinition fs) {
	// A null definition stands for FieldDefinition.GENERIC, so this constructor never leaves it
	// null.
	if (fs == null) {
		fs = FieldDefinition.GENERIC;
	}
	mFieldDefinition = fs;
}

/**
 * Copy constructor.
 */
protected AbstractSignatureMarkedDataField (SignatureMarkedDataField smdf) {
	// The definition is taken first, since readFrom keeps only the ids it allows.
	mFieldDefinition = smdf.getFieldDefinition();
	readFrom (smdf);
}

/** 
 * Set the signature of the datafield.
 */
public void setSignature (FieldDefinition fs) {
	mFieldDefinition = fs;
}

// (non-Javadoc)
// @see de.dfki.util.datafield.SignatureMarkedDataField#getFieldDefinition()
public FieldDefinition getFieldDefinition () {
	return mFieldDefinition;
}

 
/*------------------------------------------------------------
 * DataField
 *------------------------------------------------------------
*/

// (non-Javadoc)
// @see de.dfki.util.datafield.DataField#readFrom(de.dfki.util.datafield.DataField)
public void readFrom (DataField df) {
	FieldDefinition fieldDefinition = getFieldDefinition ();
	for (String id : df.ids()) {
		// Disallowed ids are skipped silently instead of raising an error.
		if (!fieldDefinition.isValidFieldName (id)) {
			continue; // here we drop all data which is not allowed
		}
		put (id, df.get(id));
	}
}

// (non-Javadoc)
// @see de.dfki.util.datafield.SignatureMarkedDataField#checkSignatureCompliance()
public void checkSignatureCompliance () throws SignatureViolationException {
	FieldDefinition signature = getFieldDefinition();
	// A generic definition accepts any content, so nothing is checked.
	if (signature.isGeneric()) {
		return;
	}
	// 1. Check that all field names are valid
	for (String name : ids()) {
		// Invalid names are reported before missing mandatory ones; the first violation found
		// throws.
		if (!signature.isValidFieldName (name)) {
			throw new SignatureViolationException ("'" + name + "' is not a valid field name");
		}
	}
	// 2. Check that mandatory fields are set
	for (Field field : getFieldDefinition().getMandatoryContentFields().fields()) {
		if (!contains (field.getName())) {
			throw new SignatureViolationException ("mandatory field name '"+field + "' is missing");
		}
	}
}
}
