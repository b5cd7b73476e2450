/*
 * Themed password field that keeps its text in a SecureDocument and swaps colors and borders on
 * focus. Every constructor funnels into the three-argument one. getPassword and
 * clearInternalPasswordBuffer work through that document, and paintComponent draws a gray italic
 * placeholder while the document is empty.
 */
package com.evralio.theme.components;

import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.border.MatteBorder;

public class ThemePasswordField extends JPasswordField implements FocusListener {	
	private static final long serialVersionUID = 1L;
	private Color backgroundColor, backgroundFocusedColor;
	private Color foregroundColor, foregroundFocusedColor; 
	private MatteBorder border, borderFocused;
	private String placeholder;
	private SecureDocument secureDocument;
	
	
	public ThemePasswordField(String value, String placeholder, int limit) {
		// The convenience constructors pass -1, which selects the limit-free SecureDocument; 0 or
		// any positive value is passed on as the limit.
		secureDocument = limit>=0?
				new SecureDocument(limit):
				new SecureDocument();		
		
		// Installed before setText so the initial value lands in this document; a null or empty
		// value leaves it empty.
		setDocument(secureDocument);		
		if (value!=null && !value.isEmpty())
			setText(value);
		this.placeholder = placeholder;
		backgroundColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("TextBoxBackground"));
		foregroundColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("TextBoxForeground"));
		backgroundFocusedColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("TextBoxHighlightBackground"));
		foregroundFocusedColor =ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("TextBoxHighlightForeground"));
		border = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("TextBoxBorder"));
		borderFocused = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("TextBoxHighlightBorder"));
		
		setBackground(backgroundColor);
		setForeground(foregroundColor);
		setCaretColor(foregroundColor);
		setSelectionColor(ThemeColors.getInstance().getTextSelectionColor());
		setSelectedTextColor(ThemeController.getThemeConfiguration().getComponentColor("TextBoxHighlightForeground"));
		// The same inner padding of 5, 10, 5, 5 is rebuilt in both focus handlers, so the text
		// stays put when the outer border changes.
		setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5, 10, 5, 5)));
		addFocusListener(this);
		setFont(ThemeFonts.getFont12());
	}
	
	public ThemePasswordField(String value) {
		this(value, null, -1);
	}	
	
	public ThemePasswordField() {
		this(null,null, -1);
	}
	
	public ThemePasswordField(String value, String placeholder) {
		this(value,placeholder, -1);
	}
	
	public char[] getPassword() {
		// Reads from the SecureDocument installed in the constructor, not through JPasswordField's
		// own getPassword.
		return secureDocument.copyPassword(); 
	}
	
	public void clearInternalPasswordBuffer() {
		secureDocument.clearInternalBuffer();
	}

	/**
	 * Uses the document length, so any stored character hides the placeholder. While the field is
	 * empty, it turns gray italic. Once text exists, the else branch restores the normal font and
	 * color, but only if the foreground has changed.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		boolean empty = getDocument().getLength()==0;		
		if (placeholder!=null && placeholder.length()>0 && empty) {
			setForeground(ThemeColors.getInstance().getGrayColor());
			setFont(ThemeFonts.getFont12Italic());
			
			Graphics2D g2 = (Graphics2D)g.create();
			RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHints(rh);
			// Drawn at x 12, just past the 10-pixel left padding, with the baseline 5 pixels below
			// centre; a 30-pixel field puts it at y 20.
			g2.drawString(placeholder, 12, getHeight()/2+5);
			g2.dispose();
		} else if (!empty && !getForeground().equals(foregroundColor)){
			setFont(ThemeFonts.getFont12());
			setForeground(foregroundColor);
		}
	}	
	
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		// Repaints so the new placeholder shows at once.
		repaint();
	}	

	@Override
	public void focusGained(FocusEvent e) {
		setBackground(backgroundFocusedColor);
		setForeground(foregroundFocusedColor);
		setBorder(BorderFactory.createCompoundBorder(borderFocused, BorderFactory.createEmptyBorder(5, 10, 5, 5)));
	}

	@Override
	public void focusLost(FocusEvent e) {
		setBackground(backgroundColor);
		setForeground(foregroundColor);
		setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5, 10, 5, 5)));
	}
}
