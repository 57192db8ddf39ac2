// Stand-in for the platform's busy indicator: a label whose dots move while it is animated.
package com.indigo.neuron.gui;

import javax.swing.JLabel;
import javax.swing.Timer;

public class ProgressIcon extends JLabel {

	private static final long serialVersionUID = 1L;

	private int step;
	private final Timer timer = new Timer(250, e -> setText(".....".substring(0, ++step % 5 + 1)));

	public void startAnimation() {
		timer.start();
	}

	public void stopAnimation() {
		timer.stop();
		setText("");
	}
}
