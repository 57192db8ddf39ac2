// Stand-in for JIDE's filtering table header (JIDE Grids is not to be had): a plain table header
// that keeps its settings; it offers no filter.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class AutoFilterTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	private boolean autoFilterEnabled;
	private boolean useNativeHeaderRenderer;

	public AutoFilterTableHeader(JTable table) {
		super(table.getColumnModel());
	}

	public void setAutoFilterEnabled(boolean autoFilterEnabled) {
		this.autoFilterEnabled = autoFilterEnabled;
	}

	public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
		this.useNativeHeaderRenderer = useNativeHeaderRenderer;
	}
}
