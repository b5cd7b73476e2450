package com.evralio.theme.components;

import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.JTextFieldLimit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * A text field in the theme's TextBox colours and borders, with a placeholder shown while it is
 * empty and an optional length limit.
 */
public class ThemeTextField extends JTextField implements FocusListener {
	private static final long serialVersionUID = 1L;
	private Color backgroundColor, backgroundFocusedColor;
	private Color foregroundColor, foregroundFocusedColor;
	private Border border, borderFocused;
	private String placeholder;

	/**
	 * A negative limit means no limit.
	 */
	public ThemeTextField(String value, String placeholder, int limit) {
		if (limit >= 0)
			setDocument(new JTextFieldLimit(limit));
		setText(value);
		this.placeholder = placeholder;
		backgroundColor = ThemeController.getThemeConfiguration().getComponentColor("TextBoxBackground");
		foregroundColor = ThemeController.getThemeConfiguration().getComponentColor("TextBoxForeground");
		backgroundFocusedColor = ThemeController.getThemeConfiguration().getComponentColor("TextBoxHighlightBackground");
		foregroundFocusedColor = ThemeController.getThemeConfiguration().getComponentColor("TextBoxHighlightForeground");
		// The same padding inside both borders, so the text does not move when the focus changes.
		border = BorderFactory.createCompoundBorder(ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("TextBoxBorder")),
				BorderFactory.createEmptyBorder(5, 10, 5, 5));
		borderFocused = BorderFactory.createCompoundBorder(ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("TextBoxHighlightBorder")),
				BorderFactory.createEmptyBorder(5, 10, 5, 5));
		setSelectionColor(ThemeColors.getInstance().getTextSelectionColor());
		setSelectedTextColor(foregroundFocusedColor);
		setCaretColor(foregroundColor);
		setFont(ThemeFonts.getFont12());
		focusLost(null);
		addFocusListener(this);
	}

	public ThemeTextField() {
		this(null, null, -1);
	}

	public ThemeTextField(int limit) {
		this(null, null, limit);
	}

	public ThemeTextField(String value, String placeholder) {
		this(value, placeholder, -1);
	}

	/**
	 * The text, "" when empty.
	 */
	public String getValue() {
		return getText();
	}

	/**
	 * The theme's background, for callers that mark the field with another colour for a while.
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (placeholder != null && !placeholder.isEmpty() && getDocument().getLength() == 0) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(ThemeColors.getInstance().getGrayColor());
			g2.setFont(ThemeFonts.getFont12Italic());
			// The baseline sits 5 px below the middle, like the password field's placeholder.
			g2.drawString(placeholder, getInsets().left + 2, getHeight() / 2 + 5);
			g2.dispose();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		setBackground(backgroundFocusedColor);
		setForeground(foregroundFocusedColor);
		setBorder(borderFocused);
	}

	@Override
	public void focusLost(FocusEvent e) {
		setBackground(backgroundColor);
		setForeground(foregroundColor);
		setBorder(border);
	}
}
