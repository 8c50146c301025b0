/*
 * Enum definition with ordered values; getEnumValueByName matches names case-insensitively through
 * an index built from values on the first call and never rebuilt afterwards.
 */
package com.norrovan.app.services.metadata;

import java.util.ArrayList;
import java.util.HashMap;

public class EnumMetadata {
	public String name;
	public ArrayList<EnumValue> values;
	public String label;
	private HashMap<String, EnumValue> mapByName;
	public EnumValue getEnumValueByName(String name) {
		if (mapByName == null) {
			mapByName = new HashMap<String, EnumValue>();
			for (EnumValue value: values)
				mapByName.put(value.name.toLowerCase(), value);
		}
		return mapByName.get(name.toLowerCase());
	}
}
