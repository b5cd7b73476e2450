package com.evralio.ui.dial;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel painted as a rounded rectangle in its background colour. The padding keeps the content
 * away from the rounded left and right ends; the height stays the content's, so the panel lines
 * up with the dial button beside it.
 */
public class RoundedPanelWithPadding extends JPanel {
	private static final long serialVersionUID = 1L;
	private final int radius;

	public RoundedPanelWithPadding(int radius, int padding) {
		super(new BorderLayout());
		this.radius = radius;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, padding, 0, padding));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
		g2.dispose();
	}
}
