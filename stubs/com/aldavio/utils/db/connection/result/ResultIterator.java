// Stand-in for the platform's iterator over a cursor's rows.
package com.aldavio.utils.db.connection.result;

import java.util.Iterator;

public class ResultIterator<T> {

	private final Iterator<T> rows;

	ResultIterator(Iterator<T> rows) {
		this.rows = rows;
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public T next() {
		return rows.next();
	}
}
