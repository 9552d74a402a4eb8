package de.dfki.util.datafield;

import java.io.Serializable;

/**
 * A Field hosts the name and type of a field of a {@link DataField}.
 * 
 * @see FieldDefinition 
 * @see Fields
 * @see DataField
 */
public class Field implements Comparable<Field>, Serializable {
	private static final long serialVersionUID = -3785084685036675887L;
	
	/**
	 * Field name
	 */
	private final String mName;
	
	/**
	 * Field type
	 */
	private Class<?> mType;
	
	/**
	 * Instantiates a new field with given name and {@link Object} as
	 * type.
	 * 
	 * @param name
	 */
	public Field (String name) {
		this(name, Object.class);
	}
	
	/**
	 * @param name
	 * @param type
	 */
	public Field (String name, Class<?> type) {
		mName = name;
		mType = type;
	}
	
	/**
	 * @return the field name
	 */
	public String getName () {
		return mName;
	}

	/**
	 * @return the field type
	 */
	public Class<?> getType () {
		return mType;
	}

	/**
	 * @param type
	 */
	public void setType (Class<?> type) {
		this.mType = type;
	}

	/**
	 * Equality uses the name only, never the type. A String with the same name also matches, but
	 * String.equals(Field) is false, so the Field must be on the left.
	 */
	@Override
	/**
	 * Objects are equal iff
	 * they have the same name. 
	 */
	public boolean equals (Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof String) {
			return getName().equals(other);
		}
		if (!(other instanceof Field)) {
			return false;
		}
		return getName().equals(((Field)other).getName());
	}

	@Override
	public int hashCode () {
		return getName().hashCode();
	}

	@Override
	/**
	 * Comparison by name
	 */
	public int compareTo (Field o) {
		// Ordering is by name alone, which matches equals for two Fields.
		return getName().compareTo (o.getName());
	}

	/**
	 * @return the nice human readable field representation
	 */
	@Override
	public String toString () {
		String s = getName();
		// The type is shown only when it is not Object, e.g. "id (java.lang.String)" versus "id".
		if (!getType().equals(Object.class)) {
			s = s +" (" + getType().getName() + ")";
		}
		return s;
	}
}
