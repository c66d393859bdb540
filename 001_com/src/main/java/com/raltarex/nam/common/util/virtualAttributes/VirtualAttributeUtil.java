package com.raltarex.nam.common.util.virtualAttributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the values of virtual attributes.
 */
public class VirtualAttributeUtil {

	/**
	 * Converts attribute values to strings: each value of a multi-valued
	 * (array) value becomes one string, a null value stays null and an
	 * attribute without values gets an empty list.
	 * 
	 * @param attrs the values by attribute name
	 * @return the string values by attribute name, in the same order
	 */
	public static Map<String, List<String>> getStringList(Map<String, List<Object>> attrs) {
		Map<String, List<String>> stringAttrs = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<Object>> entry : attrs.entrySet()) {
			List<String> values = new ArrayList<String>();
			if (entry.getValue() != null) {
				for (Object value : entry.getValue()) {
					if (value instanceof Object[]) {
						for (Object element : (Object[]) value) {
							values.add(element == null ? null : element.toString());
						}
					} else {
						values.add(value == null ? null : value.toString());
					}
				}
			}
			stringAttrs.put(entry.getKey(), values);
		}
		return stringAttrs;
	}
}
