// Stand-in for JIDE's list combo box (JIDE Grids is not to be had): a plain JComboBox.
package com.jidesoft.combobox;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ListExComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public ListExComboBox(ComboBoxModel<?> model) {
		super((ComboBoxModel<Object>) model);
	}
}
