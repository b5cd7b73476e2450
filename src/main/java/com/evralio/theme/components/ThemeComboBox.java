package com.evralio.theme.components;

import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A combo box in the theme's TextBox colours.
 */
public class ThemeComboBox extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;

	public ThemeComboBox() {
		setFont(ThemeFonts.getFont12());
		setBackground(ThemeController.getThemeConfiguration().getComponentColor("TextBoxBackground"));
		setForeground(ThemeController.getThemeConfiguration().getComponentColor("TextBoxForeground"));
	}

	public ThemeComboBox(Object[] items) {
		this();
		for (Object item : items)
			addItem(item);
	}

	/**
	 * For an editable box: while the text is empty, the icon and the placeholder stand in for it.
	 */
	public ThemeComboBox(final String placeholder, final ImageIcon icon) {
		this();
		setEditor(new BasicComboBoxEditor() {
			@Override
			protected JTextField createEditorComponent() {
				JTextField field = new JTextField() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void paintComponent(Graphics g) {
						super.paintComponent(g);
						if (getDocument().getLength() == 0) {
							Graphics2D g2 = (Graphics2D) g.create();
							g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
							int x = getInsets().left;
							icon.paintIcon(this, g2, x, (getHeight() - icon.getIconHeight()) / 2);
							g2.setColor(ThemeColors.getInstance().getGrayColor());
							g2.setFont(ThemeFonts.getFont12Italic());
							g2.drawString(placeholder, x + icon.getIconWidth() + 5, getHeight() / 2 + 5);
							g2.dispose();
						}
					}
				};
				field.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
				return field;
			}
		});
	}

	/**
	 * The text in the editor, "" when empty.
	 */
	public String getValue() {
		return ((JTextField) getEditor().getEditorComponent()).getText();
	}
}
