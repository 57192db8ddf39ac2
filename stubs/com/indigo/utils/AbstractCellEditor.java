// Stand-in for the platform's table cell editor base. The editors built on it show a cell's value
// without changing it, so the value they hand back is none.
package com.indigo.utils;

import javax.swing.table.TableCellEditor;

public abstract class AbstractCellEditor extends javax.swing.AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getCellEditorValue() {
		return null;
	}
}
