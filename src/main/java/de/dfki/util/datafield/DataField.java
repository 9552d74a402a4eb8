package de.dfki.util.datafield;

import java.io.Serializable;
import java.util.Collection;

/**
 * A DataField is used to exchange data between Interractions.
 * If no data (via {@link #put(String, Object) put()}
 * is needed, it is better to use
 * the DataField singleton {@link #EMPTY_FIELD}.
 * More generally, we define here the interface functionality which 
 * has also to be supported by {@link SignatureMarkedDataField}.
 */
public interface DataField extends Cloneable, Serializable {
	
	/** 
	 * Simple empty datafield which can be used 
	 * as statics content for all datafields in need of an
	 * emtpy datafield. 
	 */
	static DataField EMPTY_FIELD = new SimpleDataField();

	/**
	 * Returns a Object value.
     * If the value does not exist, null is returned.
     * 
	 * @param id the id of the field
	 * @return the value
	 */
    <T> T get (String id);

	/** 
	 * Returns an object value
     * 
	 * @param id the id of the name field
	 * @return an <code>Object</code> value
	 */
    Object getAsObject (String id);

	/** 
     * 
     * @param id the id of the name field
     * @return a <code>String</code> value. The value is calculated by calling
     * 	toString() on the object.
     */
    String getAsString (String id);

    /**
     * Returns the value as a collection.
     * 
     * @param id the id of the name field
     * @return the values
     */
    <T> Collection<T> getAsCollection(String id);


	/**
	 * Puts a value on this datafield.
     * 
	 * @param id  the id of the field
	 * @param val the value
	 */
	void put (String id, Object val);

	/** 
	 * 
	 * @param id the id of the field
	 */
    void remove (String id);

	/** 
	 * @return all 'names' (ids)
	 */
    Collection<String> ids ();

	/** 
	 * @param id the id of the field
	 * @return true if the field is available
	 */
    boolean contains (String id);

    /**
     * Redeclared so implementations define equality by content; AbstractDataField compares only
     * its stored id-to-value maps, ignoring any field definition a subclass holds.
     */
    boolean equals (Object o);
    
    /**
     * Copies all values from the given datafield to this datafield.
     * 
     * @param df
     */
	void readFrom (DataField df);
	
	/**
     * Return a copy of this datafield.
     * 
     * @return a copy
     */
	Object clone ();	
}
