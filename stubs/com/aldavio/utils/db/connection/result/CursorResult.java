// Stand-in for the platform's cursor row: column values by column number.
package com.aldavio.utils.db.connection.result;

import java.util.HashMap;
import java.util.Map;

public class CursorResult {

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();

	public void put(int column, Object value) {
		values.put(column, value);
	}

	public Object get(int column) {
		return values.get(column);
	}

	public String getString(int column) {
		Object value = values.get(column);
		return value == null ? null : value.toString();
	}
}
