package de.dfki.util.map;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Class BijectiveMap.
 */
public class BijectiveMap<K,V>
{
	/** The m_map key to value. */
	private Map<K,V> m_mapKey2Value;
	
	/** The m_map value to key. */
	private Map<V,K> m_mapValue2Key;
	
	/**
	 * Creates the map.
	 *
	 * @return the map< x, y>
	 */
	protected <X,Y> Map<X,Y> createMap()   
	{
		// Called from the constructor, so an override runs before any subclass field is
		// initialised and must not rely on subclass state.
		return new HashMap<X,Y>();
	}
	
	/**
	 * Instantiates a new bijective map.
	 */
	public BijectiveMap() 
	{
		// Both directions hold the same pairs; every mutator keeps them in step so that
		// getKey(getValue(k)) returns k.
		m_mapKey2Value = createMap();
		m_mapValue2Key = createMap();
	}
	
	/**
	 * Put.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void put( K key, V value )
	{
		// Both old partners are read before anything is removed; after the removals the lookups
		// would return null.
		V oldValueForNewKey = m_mapKey2Value.get( key );
		K oldKeyForNewValue = m_mapValue2Key.get( value );
		m_mapKey2Value.remove( key );
		// The value's previous key is dropped entirely. Example: with a<->1 and b<->2, put(a, 2)
		// leaves only a<->2, and b disappears.
		m_mapKey2Value.remove( oldKeyForNewValue );
		m_mapKey2Value.put( key, value );
		m_mapValue2Key.remove( value );
		// Frees the key's previous value. In the same example, 1 no longer maps back to a.
		m_mapValue2Key.remove( oldValueForNewKey );
		m_mapValue2Key.put( value, key );
	}
	
	/**
	 * Gets the value.
	 *
	 * @param key the key
	 * @return the value
	 */
	public V getValue( Object key )
	{
		return m_mapKey2Value.get( key );
	}
	
	/**
	 * Gets the key.
	 *
	 * @param value the value
	 * @return the key
	 */
	public K getKey( Object value )
	{
		return m_mapValue2Key.get( value );
	}
	
	/**
	 * Removes the key.
	 *
	 * @param key the key
	 * @return the removed value
	 */
	public V removeKey( Object key )
	{
		V value = m_mapKey2Value.get( key );
		// An absent key returns null and leaves both maps untouched.
		if( value == null )
			return null;
		m_mapKey2Value.remove( key );
		m_mapValue2Key.remove( value );
		return value;
	}
	
	/**
	 * Removes the value.
	 *
	 * @param value the value
	 * @return the removed key
	 */
	public K removeValue( Object value )
	{
		K key = m_mapValue2Key.get( value );
		// An absent value returns null and leaves both maps untouched.
		if( key == null )
			return null;
		m_mapValue2Key.remove( value );
		m_mapKey2Value.remove( key );
		return key;
	}
	
	/**
	 * Keys.
	 *
	 * @return the set of keys
	 */
	public Set<K> keys()
	{
		// This is the live key view of the forward map. Change entries only through put or remove
		// so the reverse map stays in step.
		return m_mapKey2Value.keySet();
	}
	
	/**
	 * Values.
	 *
	 * @return the set of values
	 */
	public Set<V> values()
	{
		return m_mapValue2Key.keySet();
	}
	
	/**
	 * Size.
	 *
	 * @return the int
	 */
	public int size()
	{
		// The two maps always hold the same number of pairs, so one size is enough.
		return m_mapKey2Value.size();
	}


	/**
	 * Gets the key2 value map.
	 *
	 * @return the key2 value map
	 */
	public Map<K, V> getKey2ValueMap() {
		return m_mapKey2Value;
	}


	/**
	 * Gets the value2 key map.
	 *
	 * @return the value2 key map
	 */
	public Map<V, K> getValue2KeyMap() {
		return m_mapValue2Key;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("[ ");
		for( Iterator<K> it=m_mapKey2Value.keySet().iterator(); it.hasNext(); )
		{
			K key = it.next();
			V value = m_mapKey2Value.get( key );
			sb.append( key.toString() + " <-> " + value.toString() );
			if( it.hasNext() )
				sb.append( ", " );
		}
		sb.append( " ]" );
		// Prints the reverse direction too, so the two maps can be checked against each other.
		sb.append( "  ==  [ " );
		for( Iterator<V> it=m_mapValue2Key.keySet().iterator(); it.hasNext(); )
		{
			V key = it.next();
			K value = m_mapValue2Key.get( key );
			sb.append( key.toString() + " <-> " + value.toString() );
			if( it.hasNext() )
				sb.append( ", " );
		}
		sb.append( " ]" );
		return sb.toString();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object other )
	{
		if( ! ( other instanceof BijectiveMap) )
			return false;
		
		BijectiveMap<?,?> otherMap = (BijectiveMap<?,?>)other;
		return m_mapKey2Value.equals( otherMap.m_mapKey2Value ) && m_mapValue2Key.equals( otherMap.m_mapValue2Key );
	}

	public int hashCode()
	{
		return m_mapKey2Value.hashCode();
	}


    
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
    public static void main( String[] args )
    {
        BijectiveMap<String,Integer> map = new BijectiveMap<String,Integer>();
        System.out.println( map );
        System.out.println( "\nmap.put( a, 1 ); map.put( b, 2 );" );
        map.put( "a", 1 ); map.put( "b", 2 );
        System.out.println( map );
        System.out.println( "\nmap.put( a, 3 );" );
        // Replaces a's value: 1 is unbound and the map becomes a<->3, b<->2.
        map.put( "a" , 3 );
        System.out.println( map );
        System.out.println( "\nmap.put( c, 2 );" );
        // Value 2 moves from b to c, so b is removed as a key.
        map.put( "c", 2 );
        System.out.println( map );
        System.out.println( "keys   : " + map.keys() );
        System.out.println( "values : " + map.values() );
    }
}
