// Stand-in for JIDE's column chooser menu entry (JIDE Grids is not to be had).
package com.jidesoft.grid;

public class TableColumnChooserPopupMenuCustomizer {
}
