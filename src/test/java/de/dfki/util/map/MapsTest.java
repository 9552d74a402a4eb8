/*
 * Tests three map types. CounterMap counts occurrences per key. MultiValueMap keeps either a set
 * or a list of values per key. BijectiveMap keeps keys and values one-to-one in both directions.
 * The last test captures what BijectiveMap.main prints to standard output.
 */
package de.dfki.util.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MapsTest {

	@Test
	public void counterMapCountsSortsAndIntersects() {
		CounterMap<String> c = new CounterMap<String>();
		// An empty counter reports -1 as its minimum.
		assertEquals(-1, c.minCount());
		for (String s : new String[] { "a", "b", "a", "c", "a", "c" }) {
			c.addCount(s);
		}
		assertEquals(3, c.getCount("a"));
		assertEquals(0, c.getCount("z"));
		// From a,b,a,c,a,c the counts are a=3, c=2, b=1. That gives a minimum of 1, a maximum of
		// 3, and keys ordered by falling count.
		assertEquals(1, c.minCount());
		assertEquals(3, c.maxCount());
		assertEquals(Arrays.asList("a", "c", "b"), c.sortedKeySet());
		assertEquals("[ a(3) c(2) b(1) ]", c.toString());

		CounterMap<String> other = new CounterMap<String>();
		other.addCount("a");
		other.addCount("a");
		other.addCount("d");
		// Only the shared key a survives. It counts 3 here and 2 in other, and the intersection
		// holds 2. The same result comes back when the operands are swapped.
		CounterMap<String> inter = c.intersect(other);
		assertEquals(new HashSet<String>(Arrays.asList("a")), inter.keySet());
		assertEquals(2, inter.getCount("a"));
		assertFalse(inter.equals(c));
		assertTrue(inter.equals(other.intersect(c)));
	}

	@Test
	public void multiValueMapKeepsUniqueOrAllValues() {
		MultiValueMap<String, Integer> unique = new MultiValueMap<String, Integer>();
		unique.put("k", 1);
		unique.put("k", 1);
		unique.putAll("k", Arrays.asList(2, 3));
		// The default map keeps each value once per key: 1, 1, 2, 3 leave 1, 2, 3.
		assertEquals(3, unique.getValues("k").size());
		assertTrue(unique.containsValue("k", 2));
		assertFalse(unique.containsValue("x", 2));
		assertFalse(unique.containsKey("x"));
		assertTrue(unique.isEmpty("x"));
		assertTrue(unique.getValues("x").isEmpty());
		// After isEmpty and getValues are called on the unknown key x, containsKey turns true.
		assertTrue(unique.containsKey("x"));

		// With false, duplicates and insertion order are kept.
		MultiValueMap<String, Integer> all = new MultiValueMap<String, Integer>(false);
		all.put("k", 2);
		all.put("k", 1);
		all.put("k", 2);
		assertEquals(Arrays.asList(2, 1, 2), all.getValues("k"));
		assertEquals("[ k -> [2, 1, 2] ]", all.toString());
	}

	@Test
	public void bijectiveMapKeepsBothDirectionsInStep() {
		BijectiveMap<String, Integer> map = new BijectiveMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 2);
		// Putting a->2 drops both the old pair a->1 and the pair b->2 that held value 2, so one
		// pair remains.
		map.put("a", 2);
		assertEquals(1, map.size());
		assertEquals("a", map.getKey(2));
		assertNull(map.getKey(1));
		assertNull(map.getValue("b"));
		map.put("c", 3);
		assertEquals(Integer.valueOf(3), map.removeKey("c"));
		assertNull(map.getKey(3));
		assertEquals("a", map.removeValue(2));
		assertEquals(0, map.getValue2KeyMap().size());
		// Removing by value also removed its key, so a later removal by key finds nothing.
		assertNull(map.removeKey("a"));
	}

	@Test
	public void bijectiveMapMainShowsMoves() {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush sends main's output straight into the buffer. The finally block restores
		// System.out even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			BijectiveMap.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("map.put( c, 2 );"));
		assertTrue(printed, printed.contains("keys   : [a, c]"));
		assertTrue(printed, printed.contains("values : [2, 3]"));
	}
}
