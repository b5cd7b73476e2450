/*
 * Themed menu item: both text constructors delegate to the no-argument one for margins, background
 * and platform icon spacing, and setEnabled also switches the text color.
 */
package com.evralio.theme.components;

import com.evralio.theme.tools.ThemeColors;

import evralio.vsl.application.Versions;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.border.EmptyBorder;

public class ThemeMenuItem extends JMenuItem {
	private static final long serialVersionUID = 1L;
	private int id;

	public ThemeMenuItem(String text) {
		this();
		setText(text);
	}		
	
	public ThemeMenuItem(String text, ImageIcon icon) {		
		this();
		setText(text);
		setIcon(icon);
	}
	
	public ThemeMenuItem() {
		setMargin(new Insets(5, Versions.mac?0:5, 5, 5));

		setOpaque(true);
		setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		// On macOS an empty border of 5, 0, 5, 5 is added inside the existing one and the icon gap
		// is 10; elsewhere the gap is 0.
		if (Versions.mac){
			setBorder(BorderFactory.createCompoundBorder(getBorder(),new EmptyBorder(5, 0, 5, 5)));
			setIconTextGap(10);
		}	
		else
			setIconTextGap(0);
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setEnabled(boolean val) {
		super.setEnabled(val);
		
		// Enabled items take the theme text color and disabled items take the disabled text color.
		setForeground(val?ThemeColors.getInstance().getTextColor():ThemeColors.getInstance().getTextDisabledColor());
	}
}
