package de.dfki.util.datafield;

import de.dfki.util.Strings;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * An immutable collection of {@link Field}s.
 */
public class Fields implements Serializable {
	private static final long serialVersionUID = -1737306485865492740L;
	
	/**
	 * All fields.
	 */
	private final Collection<Field> mFields;

	/**
	 * Create a constant-size fixed instance with given fields. 
	 * 
	 * @param fields
	 */
	public Fields (String... fields) {
		// Each name becomes a Field of type Object; a null array gives an empty collection.
		this (toFields(fields));
	}

	/**
	 * Create a constant-size fixed instance with given fields. 
	 * 
	 * @param fields
	 */
	public Fields (Field... fields) {
		if (fields != null) {
			// Arrays.asList gives a fixed-size list backed by the caller's array, so later writes
			// to that array show through.
			mFields = Arrays.asList (fields);
		} else {
			mFields = Collections.emptyList();
		}
	}

	/**
	 * Create a constant-size fixed instance with given fields. 
	 * 
	 * @param fields
	 */
	public Fields (List<Field> fields) {
		if (fields == null || fields.size()==0) {
			mFields = Collections.emptyList();
		} else {
			// An unmodifiable view of the given list: changes the caller makes to that list still
			// show here.
			mFields = Collections.unmodifiableList (fields);
		}
	}

	/**
	 * @param fieldNames
	 * @return a field of type Object for each name
	 */
	public static List<Field> toFields (String... fieldNames) {
		List<Field> result = new LinkedList<Field>();
		if (fieldNames != null) {
			for (String fieldName : fieldNames) {
				result.add (new Field(fieldName));
			}
		}
		return result;
	}

	/**
	 * @param name the name of the field
	 * @return true if a field with the given name in included in this field collection
	 */
	public boolean contains (String name) {
    	// The temporary Field has type Object, so matching is by name alone, since Field.equals
    	// ignores the type.
    	return mFields.contains(new Field(name));
	}

	/**
	 * @param field the field
	 * @return true if a field with the given field is included in this field collection
	 */
	public boolean contains (Field field) {
		return mFields.contains (field);
	}

	/**
	 * By default, we have fixed {@link Fields}.
	 * A {@link Fields} instance is a ANY (all) field,
	 * if this method returns true.
	 * 
	 * @return false
	 */
	public boolean isAnyField () {
		return false;
	}

	/**
	 * Returns all fields
	 * 
	 * @return all fields
	 */
	public Collection<Field> fields() {
		return mFields;
	}

	/**
	 * @return 0 for ANY field
	 */
	public int fieldCount() {
		// An ANY instance reports 0 whatever its list holds.
		if (isAnyField()) {
			return 0;
		} else {
			return fields().size();
		}
	}
	
	/**
	 * Returns the field with given name from 
	 * this field collection, otherwise <code>null</code>
	 * 
	 * @param fieldName the name of the field
	 * @return the field or null
	 */
	public Field getField (String fieldName) {
		for (Field f : mFields) {
			// Uses Field.equals(String), so matching is by name; the first match in construction
			// order wins.
			if (f.equals(fieldName)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * An instance is equal to another {@link Fields} instance iff
	 * they have the same constant content. All ANY fields are equal.
	 */
	@Override
	public boolean equals (Object o) {
		// ANY equals anything, even null or objects that are not Fields, so this relation is not
		// symmetric.
		if (isAnyField()) {
			return true;
		}
		if (o instanceof Fields) {
			Fields other = (Fields) o;
			return other.isAnyField() || fields().equals (other.fields());
		}
		if (o instanceof Collection) {
			// The stored collection is always a List, so only a List holding equal Fields in the
			// same order matches.
			return fields().equals (o);
		}
		return false;
	}

	/**
	 * @return writes the names separated by ", "
	 */
	@Override
	public String toString() {
		if (isAnyField()) {
			return "ANY";
		} else {
			return Strings.from(fields());
		}
	}
}
