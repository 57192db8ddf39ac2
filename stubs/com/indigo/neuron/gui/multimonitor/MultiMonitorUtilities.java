// Stand-in for the platform's multi-monitor helpers: centres a window on the screen.
package com.indigo.neuron.gui.multimonitor;

import java.awt.Component;

public class MultiMonitorUtilities {

	public static void centerComponent(Component component) {
		component.setSize(component.getPreferredSize());
		component.setLocation(Math.max(0, (component.getToolkit().getScreenSize().width - component.getWidth()) / 2),
				Math.max(0, (component.getToolkit().getScreenSize().height - component.getHeight()) / 2));
	}
}
