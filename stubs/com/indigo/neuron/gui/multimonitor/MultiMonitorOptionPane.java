// Stand-in for the platform's multi-monitor dialogs: a JOptionPane message.
package com.indigo.neuron.gui.multimonitor;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MultiMonitorOptionPane {

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}
}
