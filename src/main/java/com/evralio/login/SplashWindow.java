/*
 * Shows an undecorated, screen-centred splash dialog with the application icon, name, version and
 * a row of feature icons, then pulses that row by fading it out and back in. Everything is built,
 * packed and made visible inside the constructor, which then starts the animation, so creating an
 * instance is enough to display it. A Swing timer changes the alpha field and repaints the icon
 * row. The icon row's paintComponent reads that field to set its composite.
 */
package com.evralio.login;

import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.application.Versions;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

public class SplashWindow extends JDialog {
	private static final long serialVersionUID = 1L;
	private Timer timer;
	private JPanel iconsPanel;
	/**
	 * Starts at 0, so the icon row first appears fully transparent and the first tick flips the
	 * pulse to fading in.
	 */
	private float alpha;

	public SplashWindow() {
		super();

		setUndecorated(true);
		getContentPane().setLayout(new java.awt.BorderLayout());
		JPanel main = new JPanel(new BorderLayout());

		Border border = ThemeTools.createBorder(ThemeController.getThemeConfiguration()
				.getComponentBorder("ToolTipBorder"));
		// Plain grey line used when the theme defines no tooltip border.
		if (border == null)
			border = BorderFactory.createLineBorder(Color.gray, 1);
		// Themed outer line with 15 px vertical and 20 px horizontal padding inside it.
		main.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(15, 20, 15, 20)));

		JLabel appIcon = new JLabel(ThemeIcons.getInstance().getThemeIcon("APP_MyPortal", 100));

		JLabel appName = new JLabel(Versions.app_name);
		appName.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
		appName.setFont(ThemeFonts.getFont16Bold());
		appName.setVerticalTextPosition(JLabel.BOTTOM);

		JLabel appVersion = new JLabel(Versions.app_version);
		appVersion.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
		appVersion.setFont(ThemeFonts.getFont12());

		JPanel tempName = new JPanel(new BorderLayout());
		tempName.setOpaque(false);
		tempName.add(appName, BorderLayout.CENTER);
		tempName.add(appVersion, BorderLayout.SOUTH);

		// Left-aligned row with no horizontal gap; spacing between icons comes from the struts
		// added below.
		iconsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 15)) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D graphics = (Graphics2D) g;
				// The composite is set after the panel's own painting, so only what is drawn later
				// with this graphics context takes the current alpha.
				graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
			}
		};
		iconsPanel.setOpaque(false);

		iconsPanel.add(new JLabel(ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 24)));
		iconsPanel.add(Box.createHorizontalStrut(15));
		iconsPanel.add(new JLabel(ThemeIcons.getInstance().getThemeIcon("Favorite", 30)));
		iconsPanel.add(Box.createHorizontalStrut(15));
		iconsPanel.add(new JLabel(ThemeIcons.getInstance().getThemeIcon("Messages_VoiceMail", 30)));
		iconsPanel.add(Box.createHorizontalStrut(15));
		iconsPanel.add(new JLabel(ThemeIcons.getInstance().getThemeIcon("Messages_Chat", 28)));
		iconsPanel.add(Box.createHorizontalStrut(20));

		// Two equal-height rows: the name and version block above, the icon row below.
		JPanel rightPanel = new JPanel(new GridLayout(2, 1));
		rightPanel.setOpaque(false);
		rightPanel.add(tempName);
		rightPanel.add(iconsPanel);
		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 10));

		main.add(appIcon, BorderLayout.WEST);
		main.add(rightPanel, BorderLayout.CENTER);

		main.setBackground(ThemeColors.getInstance().getThemeColor("WindowBackground"));
		setContentPane(main);

		// pack must run before setLocationRelativeTo so the dialog is centred using its final
		// size; passing null centres it on the screen.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);

		animate();
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float value) {
		if (value > 1)
			value = 1;
		else if (value < 0)
			value = 0;
		this.alpha = value;
	}

	/**
	 * Pulse direction: true while fading out, false while fading in. It flips only once alpha
	 * reaches a clamped end value.
	 */
	private boolean down = true;

	private void animate() {
		// Stops any earlier pulse so two timers never step the same alpha.
		if (this.timer != null && this.timer.isRunning()) {
			this.timer.stop();
			this.timer = null;
		}
		// Ticks every 10 ms with steps of 0.01, so each direction takes about 100 ticks, nominally
		// one second.
		this.timer = new Timer(10, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (down) {
					if (getAlpha() > 0) {
						setAlpha(getAlpha() - 0.01f);
						iconsPanel.repaint();
					} else
						down = false;
				} else {
					if (getAlpha() < 1) {
						setAlpha(getAlpha() + 0.01f);
						iconsPanel.repaint();
					} else
						down = true;
				}
			}
		});
		this.timer.start();
	}
}
