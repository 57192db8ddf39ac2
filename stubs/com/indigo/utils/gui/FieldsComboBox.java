// Stand-in for the platform's combo box of {logical, display} pairs: it shows the display names,
// getSelectedValue gives the logical name of the selection, and setSelectedItem takes a logical name.
package com.indigo.utils.gui;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FieldsComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	private String[][] data;

	public FieldsComboBox(String[][] data) {
		setData(data);
	}

	public void setData(String[][] data) {
		this.data = data;
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (String[] field : data) {
			model.addElement(field[1]);
		}
		setModel(model);
	}

	public String getSelectedValue() {
		int index = getSelectedIndex();
		return index < 0 ? null : data[index][0];
	}

	@Override
	public void setSelectedItem(Object item) {
		for (String[] field : data) {
			if (field[0].equals(item)) {
				item = field[1];
			}
		}
		super.setSelectedItem(item);
	}
}
