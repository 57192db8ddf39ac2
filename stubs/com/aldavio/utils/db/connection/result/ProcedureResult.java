// Stand-in for the platform's procedure result: the out values and the rows of each cursor.
package com.aldavio.utils.db.connection.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps out values and cursor rows by index; a cursor index never put yields an empty iterator.
 */
public class ProcedureResult {

	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
	private final Map<Integer, List<CursorResult>> cursors = new HashMap<Integer, List<CursorResult>>();

	public void put(int index, Object value) {
		values.put(index, value);
	}

	public void putCursor(int index, List<CursorResult> rows) {
		cursors.put(index, rows);
	}

	public Object get(int index) {
		return values.get(index);
	}

	public String getString(int index) {
		Object value = values.get(index);
		return value == null ? null : value.toString();
	}

	public ResultIterator<CursorResult> getCursorResultIterator(int index) {
		return new ResultIterator<CursorResult>(cursors.getOrDefault(index, new ArrayList<CursorResult>()).iterator());
	}
}
