// Stand-in for JIDE's column chooser menu entry (JIDE Grids is not to be had): one check item per
// column of the table; unchecking one hides that column, checking it shows it again in its place.
package com.jidesoft.grid;

import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableColumnChooserPopupMenuCustomizer {

	// every column of the table in its first order, the hidden ones included
	private List<TableColumn> columns;

	void customizePopupMenu(JTable table, JPopupMenu menu) {
		if (columns == null) {
			columns = Collections.list(table.getColumnModel().getColumns());
		}
		for (TableColumn column : columns) {
			boolean shown = isShown(table, column);
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(column.getHeaderValue()), shown);
			// the last column shown stays, so that the header remains to click on
			item.setEnabled(!shown || table.getColumnCount() > 1);
			item.addActionListener(e -> {
				if (item.isSelected()) {
					table.addColumn(column);
					int place = 0;
					for (TableColumn before : columns.subList(0, columns.indexOf(column))) {
						place += isShown(table, before) ? 1 : 0;
					}
					table.moveColumn(table.getColumnCount() - 1, place);
				} else {
					table.removeColumn(column);
				}
			});
			menu.add(item);
		}
	}

	private static boolean isShown(JTable table, TableColumn column) {
		return Collections.list(table.getColumnModel().getColumns()).contains(column);
	}
}
