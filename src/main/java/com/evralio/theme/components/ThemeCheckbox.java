package com.evralio.theme.components;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;

import javax.swing.JCheckBox;

public class ThemeCheckbox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public ThemeCheckbox(String text) {
		super(text);
		// Transparent, so it shows the panel it sits on.
		setOpaque(false);
		setFocusPainted(false);
		setFont(ThemeFonts.getFont12());
		setForeground(ThemeColors.getInstance().getTextColor());
	}
}
