// Stand-in for JIDE's sortable model (JIDE Grids is not to be had): the rows of the wrapped model
// that pass the column filters, in sorted order, following the wrapped model's changes.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SortableTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final TableModel model;
	private final List<Integer> rows = new ArrayList<Integer>();
	private int sortedColumn = -1;
	private boolean reverse;
	// column -> the text that the column's value must have for a row to be shown
	private final Map<Integer, String> filters = new HashMap<Integer, String>();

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

	public int getSortedColumn() {
		return sortedColumn;
	}

	public boolean isSortedReverse() {
		return reverse;
	}

	/** Shows only the rows whose column has the text; null shows them all again. */
	public void filterColumn(int column, String text) {
		if (text == null) {
			filters.remove(column);
		} else {
			filters.put(column, text);
		}
		sortRows();
		fireTableDataChanged();
	}

	public boolean isColumnFiltered(int column) {
		return filters.containsKey(column);
	}

	private void sortRows() {
		rows.clear();
		for (int i = 0; i < model.getRowCount(); i++) {
			int row = i;
			if (filters.entrySet().stream()
					.allMatch(filter -> filter.getValue().equals(String.valueOf(model.getValueAt(row, filter.getKey()))))) {
				rows.add(row);
			}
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
