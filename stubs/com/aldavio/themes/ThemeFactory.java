// Stand-in for the platform's themes: the table's row colours, from the look and feel.
package com.aldavio.themes;

import java.awt.Color;

import javax.swing.UIManager;

public class ThemeFactory {

	public static class ThemeManager {

		public Color getTableEvenRowBackgroundColor() {
			return UIManager.getColor("Table.background");
		}

		public Color getTableOddRowBackgroundColor() {
			Color even = getTableEvenRowBackgroundColor();
			return new Color(Math.max(0, even.getRed() - 16), Math.max(0, even.getGreen() - 16), even.getBlue());
		}
	}

	private static final ThemeManager THEME_MANAGER = new ThemeManager();

	public static ThemeManager getThemeManager() {
		return THEME_MANAGER;
	}
}
