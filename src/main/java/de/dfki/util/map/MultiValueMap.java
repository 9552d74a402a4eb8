package de.dfki.util.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * The Class MultiValueMap.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class MultiValueMap<K,V>
{
	/** The m_the map. */
	private Map<K,Collection<V>> m_theMap;
	
	/** The m_b values unique. */
	private boolean m_bValuesUnique;
	
	/**
	 * Instantiates a new multi value map.
	 */
	public MultiValueMap()
	{
		// By default each key's values form a HashSet, so duplicates collapse and order is not
		// kept.
		this(true);
	}
	
	/**
	 * Instantiates a new multi value map.
	 *
	 * @param bValuesUnique the b values unique
	 */
	public MultiValueMap(boolean bValuesUnique)
	{
		m_bValuesUnique = bValuesUnique;
		m_theMap = createTheMap();
	}
	
	/**
	 * Puts the single value into the multi values belonging the given key.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void put( K key, V value )
	{
		Collection<V> coll = getOrCreateValueCollection( key );
		// A new key gets its collection on first use.
		coll.add( value );
	}
	
	/**
	 * Adds the given collections' values to the multi valued object.
	 *
	 * @param key the key
	 * @param values the values
	 */
	public void putAll( K key, Collection<V> values )
	{
		Collection<V> coll = getOrCreateValueCollection( key );
		// An empty collection still creates the key with an empty value collection.
		coll.addAll( values );
	}
	
	/**
	 * Returns the collection of values for the given key.
	 *
	 * @param key the key
	 * @return the values
	 */
	public Collection<V> getValues( K key )
	{
		// An absent key is stored with a new empty collection, so containsKey and keySet change
		// afterwards. The returned collection is live: adding to it changes the map.
		return getOrCreateValueCollection( key );
	}
	
	/**
	 * Contains value.
	 *
	 * @param key the key
	 * @param value the value
	 * @return true, if successful
	 */
	public boolean containsValue( Object key, Object value )
	{
		// Reads directly so a missing key is not created.
		Collection<V> coll = m_theMap.get( key );
		if( coll == null )
			return false;
		return coll.contains( value );
	}
	
	/**
	 * Contains key.
	 *
	 * @param key the key
	 * @return true, if successful
	 */
	public boolean containsKey( Object key )
	{
		return m_theMap.containsKey( key );
	}
	
	/**
	 * Returns the key set of this map.
	 *
	 * @return the set of keys
	 */
	public Set<K> keySet()
	{
		return m_theMap.keySet();
	}
	
	/**
	 * Removes all elements.
	 */
	public void clear()
	{
		m_theMap.clear();
	}
	
	/**
	 * Checks if is empty.
	 *
	 * @return true, if is empty
	 */
	public boolean isEmpty()
	{
		// A key whose collection is empty still makes the map non-empty.
		return m_theMap.isEmpty();
	}
	
	/**
	 * Checks if is empty.
	 *
	 * @param key the key
	 * @return true, if is empty
	 */
	public boolean isEmpty( Object key )
	{
		Collection<V> coll = m_theMap.get( key );
		if( coll == null )
			return true;
		return coll.isEmpty();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override public String toString()
	{
		StringBuffer sb = new StringBuffer( "[" );
		for( Iterator<K> it=keySet().iterator(); it.hasNext(); )
		{
			K key = it.next();
			// Every key here already exists, so getValues creates nothing and the key set is not
			// changed during iteration.
			sb.append( " " + key + " -> " + getValues( key ) );
			if( it.hasNext() )
				sb.append( ", " );
		}
		sb.append( " ]" );
		return sb.toString();
	}


	/**
	 * Creates the the map.
	 *
	 * @return the map< k, collection< v>>
	 */
	protected Map<K,Collection<V>> createTheMap()
	{
		return new HashMap<K,Collection<V>>();
	}

	/**
	 * Creates the value collection.
	 *
	 * @return the collection< v>
	 */
	protected Collection<V> createValueCollection()
	{
		if( m_bValuesUnique )
			return new HashSet<V>();
		// Non-unique mode keeps duplicates and insertion order.
		return new LinkedList<V>();
	}

	/**
	 * Gets the or create value collection.
	 *
	 * @param key the key
	 * @return the or create value collection
	 */
	private Collection<V> getOrCreateValueCollection( K key )
	{
		Collection<V> coll = m_theMap.get( key );
		if( coll == null )
		{
			coll = createValueCollection();
			m_theMap.put( key, coll );
		}
		return coll;
	}
}
