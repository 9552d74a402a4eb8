package de.dfki.util.datafield;

/**
 * The FieldSignature defines the set of allowed and mandatory fields
 * of a {@link DataField}.
 */
public class FieldSignature implements FieldDefinition {
	private static final long serialVersionUID = 7686118771642088987L;
	
	private final Fields mMandatoryContentFields;
	private final Fields mOptionalContentFields;

	/**
	 * Create a FieldSignature with typed fields. If 
	 * one of the arguments is null, it is treated like an empty set. 
	 * 
	 * @param mandatoryFields the mandatory fields
	 * @param optionalFields the optional fields  
	 */
	public FieldSignature (String[] mandatoryFields, String[] optionalFields) {
		// A null array becomes an empty Fields, because Fields turns a null name array into an
		// empty list.
		this (new Fields(mandatoryFields), new Fields(optionalFields));
	}
	
	/**
	 * Create a FieldSignature with typed fields.
	 * 
	 * @param mandatoryFields the mandatory fields
	 * @param optionalFields the optional fields (you can use {@link AnyField})  
	 */
	public FieldSignature (String[] mandatoryFields, Fields optionalFields) {
		this (new Fields(mandatoryFields), optionalFields);
		
	}
	
	/**
	 * Create a FieldSignature with typed fields.
	 * 
	 * @param mandatoryFields the mandatory fields
	 * @param optionalFields the optional fields  
	 */
	public FieldSignature (Fields mandatoryFields, String[] optionalFields) {
		this (mandatoryFields, new Fields(optionalFields));
		
	}
	
	/**
	 * Create a FieldSignature with typed fields.
	 * 
	 * @param mandatoryFields the mandatory fields
	 * @param optionalFields the optional fields (you can use {@link AnyField}) 
	 */
	public FieldSignature (Fields mandatoryFields, Fields optionalFields) {
		// ANY may only be optional, since a mandatory ANY part would have no fixed field list to
		// check; a null mandatoryFields throws a NullPointerException here.
		if (mandatoryFields.isAnyField()) {
			throw new RuntimeException ("ANY fields cannot be mandatory");
		}
		mMandatoryContentFields = mandatoryFields;
		mOptionalContentFields = optionalFields;		
	}
	
	/**
	 * Copy constructor implementation
	 * 
	 * @param fd
	 */
	protected FieldSignature(FieldDefinition fd) {
		super();
		// The Fields objects of fd are shared, not copied, and the ANY check of the public
		// constructors is not repeated.
		mMandatoryContentFields = fd.getMandatoryContentFields();
		mOptionalContentFields = fd.getOptionalContentFields();
	}

	/**
	 * @see de.dfki.util.datafield.FieldDefinition#getMandatoryContentFields()
	 */
	public Fields getMandatoryContentFields() {
		return mMandatoryContentFields;
	}
	
	/**
	 * @see de.dfki.util.datafield.FieldDefinition#getOptionalContentFields()
	 */
	public Fields getOptionalContentFields() {
		return mOptionalContentFields;
	}
	
	/**
	 * @see de.dfki.util.datafield.FieldDefinition#getField(java.lang.String)
	 */
	public Field getField (String fieldName) {
		// Mandatory fields are searched first, so a name in both parts returns the mandatory
		// Field.
		Field f =  mMandatoryContentFields.getField (fieldName);
		if (f == null) {
			f = mOptionalContentFields.getField (fieldName);
		}
		return f;
	}

	/**
	 * Because an ANY Fields equals any Fields, two definitions whose optional parts are both ANY
	 * are equal once their mandatory parts match.
	 */
	public boolean equals (Object o) {
		if (!(o instanceof FieldDefinition)) {
			return false;
		}
		FieldDefinition other = (FieldDefinition) o;
		return
			getMandatoryContentFields().equals (other.getMandatoryContentFields()) &&
			getOptionalContentFields().equals (other.getOptionalContentFields());
	}

	/**
	 * @see de.dfki.util.datafield.FieldDefinition#isGeneric()
	 */
	public boolean isGeneric() {
		// Through the public constructors only the optional part can be ANY.
		return	
			mOptionalContentFields.isAnyField() || 
			mMandatoryContentFields.isAnyField();
	}

	/**
	 * @see de.dfki.util.datafield.FieldDefinition#isValidFieldName(java.lang.String)
	 */
	public boolean isValidFieldName (String fieldName) {
		// With an ANY optional part every name is valid.
		return isMandatoryField (fieldName) || isOptionalField (fieldName);
	}
	
	/**
	 * @see de.dfki.util.datafield.FieldDefinition#isMandatoryField(java.lang.String)
	 */
	public boolean isMandatoryField (String fieldName) {
		return getMandatoryContentFields().contains(fieldName);
	}
	
	/**
	 * @see de.dfki.util.datafield.FieldDefinition#isOptionalField(java.lang.String)
	 */
	public boolean isOptionalField (String fieldName) {
		return getOptionalContentFields().contains(fieldName);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		if (isGeneric()) {
			return "GENERIC";
		} else {
			return "mand: " + getMandatoryContentFields() + " opt: " + getOptionalContentFields();
		}
	}
}
