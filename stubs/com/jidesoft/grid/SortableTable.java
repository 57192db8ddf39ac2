// Stand-in for JIDE's sortable table (JIDE Grids is not to be had): a JTable that shows each
// cell's value as its text, with row backgrounds from its style provider; a click on a column's
// header sorts the rows by that column through its SortableTableModel, a second click reverses it.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

	private static final long serialVersionUID = 1L;

	private RowStripeTableStyleProvider tableStyleProvider;
	private boolean variousRowHeights;
	private boolean selectInsertedRows = true;

	public SortableTable(TableModel model) {
		super(model);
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
	public void setTableHeader(JTableHeader header) {
		super.setTableHeader(header);
		if (header != null) {
			header.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int column = header.columnAtPoint(e.getPoint());
					// a click that the header used itself (its filter mark) does not sort
					if (!e.isConsumed() && SwingUtilities.isLeftMouseButton(e) && column >= 0
							&& getModel() instanceof SortableTableModel) {
						SortableTableModel model = (SortableTableModel) getModel();
						int modelColumn = convertColumnIndexToModel(column);
						model.sortColumn(modelColumn, true, model.getSortedColumn() == modelColumn && !model.isSortedReverse());
					}
				}
			});
		}
	}

	/** An open editor stands on a row that sorting or filtering may move, so it is closed first. */
	@Override
	public void tableChanged(TableModelEvent e) {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		super.tableChanged(e);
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
