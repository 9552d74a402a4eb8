/*
 * Keeps field values in a map sorted by id and gives the DataField operations one shared
 * implementation, leaving only clone to subclasses. Values enter through put, which drops nulls,
 * so a stored id never maps to null. readFrom and the copy constructor also go through put, so
 * overrides of put or readFrom decide what a copy keeps.
 */
package de.dfki.util.datafield;

import de.dfki.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractDataField implements DataField {

	/**
	 * A TreeMap keeps the ids in ascending order, so ids() and toString list them in that order.
	 */
	private Map<String,Object> mContent = new TreeMap<String, Object>();

	protected AbstractDataField () {
	}

	protected AbstractDataField (DataField other) {
		// readFrom can be overridden, and an override runs here before the subclass constructor
		// body.
		readFrom (other);
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#get(java.lang.String)
	public <T> T get (String id) {
		// Unchecked cast: a wrong T at the call site shows up as a ClassCastException where the
		// caller assigns the result.
		return (T) mContent.get (id);
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#getAsObject(java.lang.String)
	public Object getAsObject (String id) {
		return get (id);
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#getAsString(java.lang.String)
	public String getAsString (String id) {
		Object o = get (id);
		if (o == null) {
			return null;
		} else {
			return o.toString();
		}
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#getAsCollection(java.lang.String)
	public <T> Collection<T> getAsCollection (String id) {
		T obj = (T) mContent.get (id);
		Collection<T> c;
		// A stored List or Collection comes back as a read-only view of the stored object, not a
		// copy. Any other value is wrapped in a new one-element list, so a stored "x" gives [x]
		// and an absent id gives [].
		if (obj instanceof List) {
			c = Collections.unmodifiableList ((List)obj);
		} else if (obj instanceof Collection) {
			c = Collections.unmodifiableCollection ((Collection)obj);
		} else {
			c = new LinkedList<T>();
			if (obj != null) {
				c.add (obj);
			}
		}
		return c;
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#put(java.lang.String, java.lang.Object)
	public void put (String id, Object val) {
		// Nulls are ignored, so put("a", null) after put("a", 1) leaves 1 in place; use remove to
		// clear a value.
		if (val == null) {
			return;
		}
		mContent.put (id, val);
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#ids()
	public Collection<String> ids () {
		return mContent.keySet();
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#remove(java.lang.String)
	public void remove (String key) {
		mContent.remove (key);
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#contains(java.lang.String)
	public boolean contains (String id) {
		return mContent.containsKey (id);
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#equals(java.lang.Object)
	public boolean equals (Object o) {
		// Only the content maps are compared, so the runtime classes of the two fields play no
		// part.
		if (!(o instanceof AbstractDataField)) {
			return false;
		}
		return mContent.equals (((AbstractDataField)o).mContent);
	}

	public int hashCode () {
		return mContent.hashCode();
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#readFrom(de.dfki.util.datafield.DataField)
	public void readFrom (DataField df) {
		for (String id : df.ids()) {
			put (id, df.get (id));
		}
	}

	// (non-Javadoc)
	// @see de.dfki.util.datafield.DataField#clone()
	@Override
	public abstract Object clone ();

	public String toString () {
		return Strings.from (mContent, "[", "]", "=", ", ");
	}
}
