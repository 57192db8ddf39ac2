// Stand-in for JIDE's sortable model (JIDE Grids is not to be had): the rows of the wrapped model
// in sorted order, following the wrapped model's changes.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SortableTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final TableModel model;
	private final List<Integer> rows = new ArrayList<Integer>();
	private int sortedColumn = -1;
	private boolean reverse;

	public SortableTableModel(TableModel model) {
		this.model = model;
		model.addTableModelListener(e -> {
			sortRows();
			fireTableDataChanged();
		});
		sortRows();
	}

	/** Sorts by the text of a column; reset drops any earlier sort, reverse sorts descending. */
	public void sortColumn(int column, boolean reset, boolean reverse) {
		this.sortedColumn = column;
		this.reverse = reverse;
		sortRows();
		fireTableDataChanged();
	}

	private void sortRows() {
		rows.clear();
		for (int i = 0; i < model.getRowCount(); i++) {
			rows.add(i);
		}
		if (sortedColumn >= 0) {
			Comparator<Integer> byText = Comparator.comparing(row -> String.valueOf(model.getValueAt(row, sortedColumn)));
			rows.sort(reverse ? byText.reversed() : byText);
		}
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(rows.get(row), column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(rows.get(row), column);
	}
}
