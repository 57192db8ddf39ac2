// Stand-in for the platform's procedure in-parameters: values by index; a later add at the same
// index replaces the earlier one.
package com.aldavio.utils.db.connection.param;

import java.util.Map;
import java.util.TreeMap;

public class InParameter {

	private final Map<Integer, Object> values = new TreeMap<Integer, Object>();

	public void add(int index, Object value) {
		values.put(index, value);
	}

	public Map<Integer, Object> getValues() {
		return values;
	}
}
