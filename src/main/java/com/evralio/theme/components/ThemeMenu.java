/*
 * Themed menu with the list-box background and a tooltip-style border; on macOS the left padding
 * is 0 and the icon-text gap is 10.
 */
package com.evralio.theme.components;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.application.Versions;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JMenu;

public class ThemeMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	private int id;

	public ThemeMenu(String text, int minWidth) {
		this(text);
		// Height is fixed at 32, and the width is the larger of the natural width and minWidth;
		// for example, 60 and 120 give 120.
		setPreferredSize(new Dimension(Math.max(getPreferredSize().width,minWidth), 32));
	}
	
	public ThemeMenu(String text) {
		// Appends two spaces to the label; a null text becomes "null".
		super(new StringBuilder(String.valueOf(text)).append("  ").toString());		

		setOpaque(true);
		setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		setBorder(BorderFactory.createCompoundBorder(ThemeTools.getToolTipBorder(), BorderFactory.createEmptyBorder(5, Versions.mac?0:5, 5, 5)));				
		
		if (Versions.mac)
			setIconTextGap(10);
	}	
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
}
