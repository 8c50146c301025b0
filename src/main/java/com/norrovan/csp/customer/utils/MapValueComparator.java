/*
 * Orders map entries with string values by only the first character of each value.
 */
package com.norrovan.csp.customer.utils;

import java.util.Comparator;
import java.util.Map;

public class MapValueComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareFirstCharOfValue((Map.Entry<String, String>)arg0, (Map.Entry<String, String>)arg1);
	}

	public int compareFirstCharOfValue(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
		// Values sharing a first character compare equal; an empty value throws
		// StringIndexOutOfBoundsException.
		return entry1.getValue().substring(0, 1).compareTo(entry2.getValue().substring(0, 1));
	}  
}
