/*
 * Shows a count as a small round badge: setNotificationCount stores the number, sets the label
 * text (capped at "99+") and shows or hides the label, and paintComponent draws a filled, outlined
 * 20-pixel circle with that text centred by font metrics.
 */
package com.evralio.myportal.sidemenu;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;

import evralio.vsl.application.Versions;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NotificationLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	private int notificationCount = 0;

	public NotificationLabel() {
		setOpaque(false);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setFont(ThemeFonts.getFont11());
	}

	public void setNotificationCount(int count) {
		notificationCount = count;
		// Counts above 99 become "99+" (for example 150 gives "99+" and 7 gives "7"); negative
		// values are shown as they are.
		setText(notificationCount > 99 ? "99+" : String.valueOf(notificationCount));
		repaint();
		// Only exactly zero hides the badge, so a negative count leaves visibility unchanged.
		if (count > 0 && !this.isVisible()) {
			setVisible(true);
		} else if (count == 0 && this.isVisible()) {
			setVisible(false);
		}
	}

	/**
	 * super.paintComponent is not called, so JLabel's own text painting is skipped and the text is
	 * drawn only by the drawString call below.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(ThemeColors.getInstance().getErrorColor());
		int diameter = 20;
		g2.fill(new Ellipse2D.Double(1, 1, diameter, diameter));

		g2.setColor(ThemeColors.getInstance().getSideMenuForegroundColor());
		g2.setStroke(new BasicStroke(1.2f));
		g2.draw(new Ellipse2D.Double(1, 1, diameter, diameter));

		g2.setColor(ThemeColors.getInstance().getSideMenuForegroundColor());
		FontMetrics metrics = g2.getFontMetrics(getFont());
		// Centres the text horizontally in the circle: with a text width of 12, (20 - 12) / 2 = 4,
		// then 1 or 2 pixels more depending on Versions.mac.
		int x = ((diameter - metrics.stringWidth(getText())) / 2) + (Versions.mac ? 1 : 2);
		// The wider "99+" text gets one more pixel of shift.
		if (notificationCount > 99) {
			x += 1;
		}
		// Baseline for vertical centring: with an ascent of 10, (20 + 10) / 2 = 15, minus 1 when
		// Versions.mac is false.
		int y = ((diameter + metrics.getAscent()) / 2) - (Versions.mac ? 0 : 1);
		g2.drawString(getText(), x, y);
	}

	/**
	 * The size is fixed at 20x20 whatever the text, matching the circle's diameter.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(20, 20);
	}
}
