// Stand-in for JIDE's sortable table (JIDE Grids is not to be had): a JTable that shows each
// cell's value as its text, with row backgrounds from its style provider.
package com.jidesoft.grid;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

	private static final long serialVersionUID = 1L;

	private RowStripeTableStyleProvider tableStyleProvider;
	private boolean variousRowHeights;
	private boolean selectInsertedRows = true;

	public SortableTable(TableModel model) {
		super(model);
		setDefaultRenderer(Date.class, getDefaultRenderer(Object.class));
	}

	public void setTableStyleProvider(RowStripeTableStyleProvider tableStyleProvider) {
		this.tableStyleProvider = tableStyleProvider;
	}

	public void setVariousRowHeights(boolean variousRowHeights) {
		this.variousRowHeights = variousRowHeights;
	}

	public void setSelectInsertedRows(boolean selectInsertedRows) {
		this.selectInsertedRows = selectInsertedRows;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		if (tableStyleProvider != null && !isRowSelected(row)) {
			component.setBackground(tableStyleProvider.getBackground(row));
		}
		return component;
	}
}
