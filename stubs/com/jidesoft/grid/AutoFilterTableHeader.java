// Stand-in for JIDE's filtering table header (JIDE Grids is not to be had): when auto filter is
// enabled, each header cell shows a filter mark at its right end; a click on it offers "(All)" and
// the distinct values of that column in the rows shown, and the choice filters the table's
// SortableTableModel.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class AutoFilterTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	private static final int MARK_WIDTH = 12;

	private boolean autoFilterEnabled;
	private boolean useNativeHeaderRenderer;

	public AutoFilterTableHeader(JTable table) {
		super(table.getColumnModel());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				if (isFiltering() && SwingUtilities.isLeftMouseButton(e) && column >= 0
						&& e.getX() >= getHeaderRect(column).x + getHeaderRect(column).width - MARK_WIDTH) {
					e.consume();
					showFilterMenu(column);
				}
			}
		});
	}

	public void setAutoFilterEnabled(boolean autoFilterEnabled) {
		this.autoFilterEnabled = autoFilterEnabled;
		repaint();
	}

	public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
		this.useNativeHeaderRenderer = useNativeHeaderRenderer;
	}

	private boolean isFiltering() {
		return autoFilterEnabled && getTable() != null && getTable().getModel() instanceof SortableTableModel;
	}

	private void showFilterMenu(int column) {
		SortableTableModel model = (SortableTableModel) getTable().getModel();
		int modelColumn = getTable().convertColumnIndexToModel(column);
		Set<String> values = new TreeSet<String>();
		for (int row = 0; row < model.getRowCount(); row++) {
			values.add(String.valueOf(model.getValueAt(row, modelColumn)));
		}
		JPopupMenu menu = new JPopupMenu();
		menu.add("(All)").addActionListener(e -> filter(model, modelColumn, null));
		for (String value : values) {
			menu.add(value).addActionListener(e -> filter(model, modelColumn, value));
		}
		Rectangle cell = getHeaderRect(column);
		menu.show(this, cell.x + cell.width - MARK_WIDTH, cell.y + cell.height);
	}

	private void filter(SortableTableModel model, int modelColumn, String value) {
		model.filterColumn(modelColumn, value);
		repaint();
	}

	/** The filter marks, drawn over the header cells; a filtered column's mark is blue. */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isFiltering()) {
			SortableTableModel model = (SortableTableModel) getTable().getModel();
			for (int column = 0; column < getColumnModel().getColumnCount(); column++) {
				Rectangle cell = getHeaderRect(column);
				int x = cell.x + cell.width - MARK_WIDTH + 2;
				int y = cell.y + cell.height / 2 - 2;
				g.setColor(model.isColumnFiltered(getTable().convertColumnIndexToModel(column)) ? Color.BLUE : Color.DARK_GRAY);
				g.fillPolygon(new int[] { x, x + 7, x + 3 }, new int[] { y, y, y + 4 }, 3);
			}
		}
	}
}
