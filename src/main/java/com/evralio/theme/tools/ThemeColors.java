package com.evralio.theme.tools;

import com.evralio.theme.ThemeController;
import com.evralio.theme.ThemeProperties;

import java.awt.Color;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The current theme's colours, cached until reset().
 */
public class ThemeColors {

	private static ThemeColors instance;

	private final ConcurrentHashMap<String, Color> colors = new ConcurrentHashMap<String, Color>();

	public static ThemeColors getInstance() {
		if (instance == null) {
			instance = new ThemeColors();
		}
		return instance;
	}

	/**
	 * Call it when the template changes.
	 */
	public void reset() {
		colors.clear();
	}

	/**
	 * Null when the theme has no colour for the key.
	 */
	public Color getThemeColor(String key) {
		return colors.computeIfAbsent(key, k -> ThemeController.getThemeConfiguration().getComponentColor(k));
	}

	public Color getColor(String key) {
		return getThemeColor(key);
	}

	public Color getTextColor() {
		return getThemeColor(ThemeProperties.TextBlockForeground);
	}

	public Color getTextDisabledColor() {
		return getThemeColor(ThemeProperties.TextBlockDisabledForeground);
	}

	public Color getTextBrighterColor() {
		return getThemeColor(ThemeProperties.TextBlockH2Foreground);
	}

	public Color getTextSelectionColor() {
		return getThemeColor(ThemeProperties.TextBoxSelectionBrush);
	}

	public Color getSelectionColor() {
		return getThemeColor(ThemeProperties.ListBoxSelectedBackground);
	}

	public Color getSelectedRowTextColor() {
		return getThemeColor(ThemeProperties.DataGridRowSelectedForeground);
	}

	public Color getAppBorderColor() {
		return getThemeColor(ThemeProperties.SeparatorBackground);
	}

	public Color getTitleHeaderBackground() {
		return getThemeColor(ThemeProperties.TitleHeaderBackground);
	}

	public Color getTitleHeaderForeground() {
		return getThemeColor(ThemeProperties.TitleHeaderForeground);
	}

	public Color getSideMenuForegroundColor() {
		return getThemeColor(ThemeProperties.SideMenuForeground);
	}

	public Color getSideMenuBackgroundColor() {
		return getThemeColor(ThemeProperties.SideMenuBackground);
	}

	public Color getAccentColor() {
		return getThemeColor(ThemeProperties.AccentBrush);
	}

	public Color getComponentDisabledColor() {
		return getThemeColor(ThemeProperties.ComponentDisabledBrush);
	}

	public Color getErrorColor() {
		return getThemeColor(ThemeProperties.ErrorTextBrush);
	}

	/**
	 * The placeholder text colour of the text fields.
	 */
	public Color getGrayColor() {
		return getThemeColor(ThemeProperties.TextBoxAdornerForeground);
	}

	public Color getGreenColor() {
		return getThemeColor(ThemeProperties.GreenColor);
	}

	public Color getProgressBarColor() {
		return getThemeColor(ThemeProperties.ProgressPercentageFill);
	}

	public Color getTransparentColor() {
		return new Color(0, 0, 0, 0);
	}

	/**
	 * "#rrggbb", without the alpha.
	 */
	public String getHexColor(Color color) {
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}
}
