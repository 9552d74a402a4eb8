package de.dfki.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * String building helpers.
 */
public class Strings {

	/**
	 * Separator between the entries of arrays and collections.
	 */
	public static final String SEPARATOR = ", ";

	private Strings() {
	}

	/**
	 * Quotes each entry and writes them in brackets: {"a", "b"} gives "['a', 'b']".
	 */
	public static String from(String[] values) {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(SEPARATOR);
			sb.append("'").append(values[i]).append("'");
		}
		return sb.append("]").toString();
	}

	/**
	 * Writes the entries separated by ", ".
	 */
	public static String from(Collection<?> values) {
		StringBuffer sb = new StringBuffer();
		for (Iterator<?> i = values.iterator(); i.hasNext();) {
			sb.append(i.next());
			if (i.hasNext()) sb.append(SEPARATOR);
		}
		return sb.toString();
	}

	/**
	 * Writes the entries between open and close, each key and value joined by keyValueSeparator
	 * and the entries separated by entrySeparator: "[", "]", "=", ", " gives "[a=1, b=2]".
	 */
	public static String from(Map<?, ?> map, String open, String close,
			String keyValueSeparator, String entrySeparator) {
		StringBuffer sb = new StringBuffer(open);
		for (Iterator<? extends Map.Entry<?, ?>> i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry<?, ?> entry = i.next();
			sb.append(entry.getKey()).append(keyValueSeparator).append(entry.getValue());
			if (i.hasNext()) sb.append(entrySeparator);
		}
		return sb.append(close).toString();
	}
}
