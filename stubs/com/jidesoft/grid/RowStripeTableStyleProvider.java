// Stand-in for JIDE's row stripes (JIDE Grids is not to be had): alternating row backgrounds.
package com.jidesoft.grid;

import java.awt.Color;

public class RowStripeTableStyleProvider {

	private final Color[] colors;

	public RowStripeTableStyleProvider(Color[] colors) {
		this.colors = colors;
	}

	public Color getBackground(int row) {
		return colors[row % colors.length];
	}
}
