// Stand-in for JIDE's table header menu installer (JIDE Grids is not to be had): it keeps the
// customizers it is given; it installs no menu.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class TableHeaderPopupMenuInstaller {

	private final JTable table;
	private final List<TableColumnChooserPopupMenuCustomizer> customizers = new ArrayList<TableColumnChooserPopupMenuCustomizer>();

	public TableHeaderPopupMenuInstaller(JTable table) {
		this.table = table;
	}

	public void addTableHeaderPopupMenuCustomizer(TableColumnChooserPopupMenuCustomizer customizer) {
		customizers.add(customizer);
	}
}
