package com.evralio.theme.components;

import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button in the theme's Button colours and borders, following its state: normal, Highlight
 * (pointer over it), Pressed and Disabled.
 */
public class ThemeButton extends JButton {
	private static final long serialVersionUID = 1L;

	public ThemeButton(String text) {
		super(text);
		setFont(ThemeFonts.getFont12());
		setFocusPainted(false);
		setContentAreaFilled(false);
		setOpaque(true);
		setRolloverEnabled(true);
		setCursor(ThemeTools.getHandCursor());
		getModel().addChangeListener(e -> updateState());
		updateState();
	}

	private void updateState() {
		String state = !isEnabled() ? "Disabled" : getModel().isPressed() ? "Pressed" : getModel().isRollover() ? "Highlight" : "";
		setBackground(ThemeColors.getInstance().getThemeColor("Button" + state + "Background"));
		setForeground(ThemeColors.getInstance().getThemeColor("Button" + state + "Foreground"));
		setBorder(BorderFactory.createCompoundBorder(
				ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("Button" + state + "Border")),
				BorderFactory.createEmptyBorder(4, 10, 4, 10)));
	}
}
