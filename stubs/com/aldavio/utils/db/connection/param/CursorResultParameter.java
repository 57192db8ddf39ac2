// Stand-in for the platform's cursor description: the columns to read from it.
package com.aldavio.utils.db.connection.param;

import java.util.ArrayList;
import java.util.List;

public class CursorResultParameter {

	private final List<Integer> columns = new ArrayList<Integer>();

	public void add(int column) {
		columns.add(column);
	}

	public List<Integer> getColumns() {
		return columns;
	}
}
