// Stand-in for the platform's mutable combo box model.
package com.indigo.ui;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class SimpleComboBoxModel extends DefaultComboBoxModel<Object> {

	private static final long serialVersionUID = 1L;

	public SimpleComboBoxModel() {
	}

	public SimpleComboBoxModel(List<?> items) {
		super(items.toArray());
	}

	public void clear() {
		removeAllElements();
	}
}
