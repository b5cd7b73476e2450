/*
 * Button that paints its own rounded background instead of the look and feel's content area and
 * border. Mouse enter and exit switch between the normal and hover colors, and each repaint fills
 * the rounded shape with whichever background is set at that moment.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

public class ThemeRoundedButton extends JButton implements MouseListener {
	private static final long serialVersionUID = 1L;
	private Color foregroundColor,foregroundHighlightColor, buttonBackground, buttonHighlightBackground;	
	/**
	 * Used as both arc width and arc height of the rounded rectangle.
	 */
	private int cornerRadius;
	
	public ThemeRoundedButton(String text, int cornerRadius) {
		super(text);
		this.cornerRadius = cornerRadius;
		
		foregroundColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("ButtonHighlightForeground"));
		foregroundHighlightColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("ButtonHighlightForeground"));
		buttonBackground = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("ButtonHighlightBackground"));
		// The hover background comes from the side-menu color rather than a component brush.
		buttonHighlightBackground = ThemeColors.getInstance().getSideMenuBackgroundColor();
		setBackground(buttonBackground);
		setForeground(foregroundColor);
		// With content fill and border painting off, only the rounded shape from paintComponent
		// shows behind the text.
		setContentAreaFilled(false);
		setBorderPainted(false);
		addMouseListener(this);
		setFocusPainted(false);
		setFont(ThemeFonts.getFont12());		
		setCursor(ThemeTools.getHandCursor());
	}
	
	@Override	
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	
		g2.setColor(getBackground());
		// Fills the full bounds first; super.paintComponent then draws only the text and icon,
		// because content filling is off.
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius);
		super.paintComponent(g);
		g2.dispose();
	}
	
	/**
	 * Left empty so no border is drawn around the rounded shape.
	 */
	@Override
	protected void paintBorder(Graphics g) {		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setBackground(buttonHighlightBackground);
		setForeground(foregroundHighlightColor);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setBackground(buttonBackground);
		setForeground(foregroundColor);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
}
