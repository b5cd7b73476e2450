package com.evralio.theme.components;

import com.evralio.theme.ThemeProperties;
import com.evralio.theme.tools.ThemeColors;

import javax.swing.JPanel;

/**
 * A panel in the theme's window background.
 */
public class ThemePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public ThemePanel() {
		updateBackground();
	}

	/**
	 * Takes the colour of the current template again, after the template has changed.
	 */
	public void updateBackground() {
		setBackground(ThemeColors.getInstance().getThemeColor(ThemeProperties.WindowBackground));
	}
}
