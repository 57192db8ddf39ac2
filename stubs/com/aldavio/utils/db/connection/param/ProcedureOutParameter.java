// Stand-in for the platform's procedure out-parameters: SQL types by index, and the cursors with the
// columns to read from each.
package com.aldavio.utils.db.connection.param;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProcedureOutParameter {

	private final Map<Integer, Integer> types = new TreeMap<Integer, Integer>();
	private final Map<Integer, List<Integer>> cursors = new TreeMap<Integer, List<Integer>>();

	public void add(int index, int sqlType) {
		types.put(index, sqlType);
	}

	public void addCursor(int index, CursorResultParameter cursor) {
		cursors.put(index, cursor.getColumns());
	}

	public Map<Integer, Integer> getTypes() {
		return types;
	}

	public Map<Integer, List<Integer>> getCursors() {
		return cursors;
	}
}
