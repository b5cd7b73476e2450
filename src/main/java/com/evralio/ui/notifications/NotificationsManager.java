package com.evralio.ui.notifications;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows short notices in small windows at the bottom right of their owner window, stacked upwards
 * while several are open. Each closes by itself after a few seconds.
 */
public class NotificationsManager {

	private static final int SHOW_TIME = 5000;

	private final Vector<JWindow> shown = new Vector<JWindow>();

	public void showNotificationWindow(final Window owner, final String text) {
		SwingUtilities.invokeLater(() -> {
			final JWindow window = new JWindow(owner);
			JLabel label = new JLabel(text);
			label.setFont(ThemeFonts.getFont13());
			label.setForeground(ThemeColors.getInstance().getTitleHeaderForeground());
			label.setOpaque(true);
			label.setBackground(ThemeColors.getInstance().getTitleHeaderBackground());
			label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ThemeColors.getInstance()
					.getAppBorderColor()), BorderFactory.createEmptyBorder(12, 16, 12, 16)));
			window.add(label);
			window.pack();
			Rectangle bounds = owner.getBounds();
			int y = bounds.y + bounds.height - 20;
			for (JWindow other : shown)
				y -= other.getHeight() + 5;
			window.setLocation(bounds.x + bounds.width - window.getWidth() - 20, y - window.getHeight());
			window.setAlwaysOnTop(true);
			window.setVisible(true);
			shown.add(window);
			Timer timer = new Timer(SHOW_TIME, e -> {
				shown.remove(window);
				window.dispose();
			});
			timer.setRepeats(false);
			timer.start();
		});
	}
}
