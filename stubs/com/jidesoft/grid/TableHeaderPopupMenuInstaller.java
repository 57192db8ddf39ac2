// Stand-in for JIDE's table header menu installer (JIDE Grids is not to be had): a right-click on
// the table's header opens a menu that each customizer it is given fills.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class TableHeaderPopupMenuInstaller {

	private final JTable table;
	private final List<TableColumnChooserPopupMenuCustomizer> customizers = new ArrayList<TableColumnChooserPopupMenuCustomizer>();

	public TableHeaderPopupMenuInstaller(JTable table) {
		this.table = table;
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showMenu(e);
			}
		});
	}

	public void addTableHeaderPopupMenuCustomizer(TableColumnChooserPopupMenuCustomizer customizer) {
		customizers.add(customizer);
	}

	private void showMenu(MouseEvent e) {
		if (e.isPopupTrigger() && !customizers.isEmpty()) {
			JPopupMenu menu = new JPopupMenu();
			for (TableColumnChooserPopupMenuCustomizer customizer : customizers) {
				customizer.customizePopupMenu(table, menu);
			}
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
