package de.dfki.util.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class CounterMap.
 *
 * @param <K> the key type
 */
public class CounterMap<K>
{
	/** The m_the map. */
	private Map<K,Integer> m_theMap;
	
	/**
	 * Instantiates a new counter map.
	 */
	public CounterMap()
	{
		m_theMap = createTheMap();
	}
	
	/**
	 * Adds a count for the given key.
	 *
	 * @param key the key to count
	 */
	public void addCount( K key )
	{
		int iCount = getCount( key );
		// An absent key counts as 0, so the first call stores 1. Counts are only ever raised from
		// there, so every stored count is at least 1.
		m_theMap.put( key, new Integer( iCount+1) );
	}
	
	/**
	 * Returns the count for the given key.
	 *
	 * @param key the key to ask for
	 * @return the count within the map
	 */
	public int getCount( Object key )
	{
		Integer intCount = m_theMap.get( key );
		if( intCount == null )
			return 0;
		return intCount;
	}
	
	/**
	 * Returns key set.
	 *
	 * @return the set of keys within the map 
	 */
	public Set<K> keySet()
	{
		return m_theMap.keySet();
	}

	
	/**
	 * Clears the map.
	 */
	public void clear()
	{
		m_theMap.clear();
	}
	
	/**
	 * Checks if the map is empty.
	 *
	 * @return true, if is empty
	 */
	public boolean isEmpty()
	{
		return m_theMap.isEmpty();
	}
	
	/**
	 * Returns the minimum count within this map.
	 *
	 * @return the min count
	 */
	public int minCount()
	{
		// Returns -1 for an empty map. The -1 start works as "unset" only because stored counts
		// are never negative.
		int iMinCount = -1;
		for( Iterator<Integer> it=m_theMap.values().iterator(); it.hasNext(); )
		{
			Integer intCount = it.next();
			if( iMinCount < 0 )
				iMinCount = intCount;
			else
				iMinCount = Math.min( iMinCount, intCount );
		}
		return iMinCount;		
	}
	
	/**
	 * Returns the maximum count within this map.
	 *
	 * @return the max count
	 */
	public int maxCount()
	{
		// Returns -1 for an empty map, using the same "unset" convention as minCount.
		int iMaxCount = -1;
		for( Iterator<Integer> it=m_theMap.values().iterator(); it.hasNext(); )
		{
			Integer intCount = it.next();
			if( iMaxCount < 0 )
				iMaxCount = intCount;
			else
				iMaxCount = Math.max( iMaxCount, intCount );
		}
		return iMaxCount;
	}

	
	/**
	 * Creates the the map.
	 *
	 * @return the map <key, integer>
	 */
	protected <KEY> Map<KEY,Integer> createTheMap()
	{
		return new HashMap<KEY,Integer>();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		List<K> lstKeys = sortedKeySet();
		return toString( lstKeys );
	}
	
	
	
	/**
	 * Sorted key set.
	 *
	 * @return the list< k>
	 */
	public List<K> sortedKeySet()
	{
		LinkedList<K> lstKeys = new LinkedList<K>();
		// Lists keys by count, highest first. Keys with equal counts follow hash order. Example:
		// a(3), b(1), c(3) gives a, c, b or c, a, b. Each count from max down to min costs a full
		// key scan, so counts 1 and 1000 mean 1000 scans. On an empty map the loop runs once at -1
		// and returns an empty list.
		for( int i=maxCount(); i>=minCount(); i-- )
		{
			for( Iterator<K> it=m_theMap.keySet().iterator(); it.hasNext(); )
			{
				K key = it.next();
				if( getCount( key ) == i )
					lstKeys.add( key );
			}
		}
		return lstKeys;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object other )
	{
		if( !( other instanceof CounterMap ) )
			return false;
		CounterMap<?> otherMap = (CounterMap<?>)other;

		// Equal key sets are checked first; after that, comparing counts for this map's keys is
		// enough.
		if( !this.keySet().equals( otherMap.keySet() ) )
			return false;
		for( Iterator<K> it = this.keySet().iterator(); it.hasNext(); )
		{
			Object key = it.next();
			if( this.getCount( key ) != otherMap.getCount( key ) )
				return false;
		}
		return true;
	}

	public int hashCode()
	{
		return m_theMap.hashCode();
	}
	

	/**
	 * To string.
	 *
	 * @param lstOrderedKeys the ordered key list
	 * @return String representation based on the ordered key list 
	 */
	public String toString( List<K> lstOrderedKeys )
	{
		StringBuffer sb = new StringBuffer( "[" );
		for( Iterator<K> it = lstOrderedKeys.iterator(); it.hasNext(); )
		{
			K key = it.next();
			// A listed key that is absent from the map prints with count 0.
			sb.append( " " + key + "(" + getCount( key ) + ")" );
		}
		sb.append( " ]" );
		return sb.toString();
	}

	
	/**
	 * Returns the intersection of this and the given counter map.
	 *
	 * @param other
	 * @return map containing the minimum count of the both individual maps
	 */
	public CounterMap<K> intersect( CounterMap<K> other )
	{
		CounterMap<K> intermap = new CounterMap<K>();
		Collection<K> collKeys = new LinkedList<K>( m_theMap.keySet() );
		for( Iterator<K> it = collKeys.iterator(); it.hasNext(); )
		{
			K key = it.next();
			// Only keys present in both maps survive. Example: {a:3, b:1} intersected with {a:2,
			// c:5} gives {a:2}.
			if( !other.m_theMap.containsKey( key ) )
				continue;
			Integer i1 = m_theMap.get( key );
			Integer i2 = other.m_theMap.get( key );
			int minvalue = Math.min( i1.intValue(), i2.intValue() );
			// Storing only positive minima keeps the rule that every stored count is at least 1.
			if( minvalue > 0 )
				intermap.m_theMap.put( key, new Integer( minvalue ) );
		}
		return intermap;
	}
}
