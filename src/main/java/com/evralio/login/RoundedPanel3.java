/*
 * Paints a panel as a filled circle whose diameter is the configured radius, or, with radius -1,
 * the largest centred circle that fits (capped at 200 px). On top of that circle it can draw a
 * scaled picture, a status-coloured ring and a presence badge taken from the assigned UserItem.
 * The setters only store state, and paintComponent reads that state on each repaint. The whole
 * drawing is blended with the current alpha, which fadeOut lowers by 0.01 per Swing timer tick
 * until it reaches 0, then it runs the caller's callback.
 */
package com.evralio.login;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class RoundedPanel3 extends JPanel {
	private static final long serialVersionUID = 1L;
	private Color backgroundColor;
	/**
	 * Used as the circle's diameter rather than an arc radius; -1 switches paintComponent to a
	 * centred circle sized from the panel.
	 */
	private int cornerRadius = 15;
	private boolean hasBorder = false;
	private Timer timer;
	private float alpha = 1f;
	/**
	 * Interval factor for fadeOut: each tick waits delay * 5 ms, so the default 4 gives 20 ms per
	 * 0.01 alpha step.
	 */
	private int delay = 4;
	private UserItem user;
	private ImageIcon userIcon;
	/**
	 * Gates only the status ring and the presence badge; the fill and the picture are painted
	 * either way.
	 */
	private boolean showUserPictures = true;

	public RoundedPanel3(int radius) {
		// A null layout means children keep whatever bounds the caller gives them.
		super(null);
		cornerRadius = radius;
	}

	public RoundedPanel3(int radius, Color bgColor) {
		super(null);
		cornerRadius = radius;
		backgroundColor = bgColor;
	}

	public void setRadius(int radius) {
		this.cornerRadius = radius;
	}

	public void setUserItem(UserItem user) {
		this.user = user;
	}

	public void setUserIcon(ImageIcon userIcon) {
		this.userIcon = userIcon;
	}

	public void setHasBorder(boolean border) {
		this.hasBorder = border;
	}

	public void setBgColor(Color color) {
		this.backgroundColor = color;
	}

	/**
	 * Values below 1 are raised to 1, so the fade timer interval is at least 5 ms.
	 */
	public void setDelay(int seconds) {
		if (seconds < 1)
			seconds = 1;
		this.delay = seconds;
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Clamped to [0, 1] because the value goes straight into AlphaComposite, which rejects values
	 * outside that range; fadeOut also relies on the clamp to land on exactly 0.
	 */
	public void setAlpha(float value) {
		if (value > 1)
			value = 1;
		else if (value < 0)
			value = 0;
		this.alpha = value;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = 0;
		int y = 0;
		int cr = this.cornerRadius;

		// Example: a 300 x 120 panel gives cr = 120, x = 150 - 60 = 90 and y = 60 - 60 = 0, which
		// centres a 120 px circle horizontally.
		if (this.cornerRadius == -1) {
			int w = getSize().width;
			int h = getSize().height;
			x = (w / 2);
			y = (h / 2);
			cr = Math.min(w, h);
			if (cr > 200)
				cr = 200;
			x -= (cr / 2);
			y -= (cr / 2);

			// Assume that this is the label
			if (getComponentCount() > 0 && getComponent(0) instanceof JLabel
					&& ((JLabel) getComponent(0)).getName() != null
					&& ((JLabel) getComponent(0)).getName().equals("user_initials")) {
				((JLabel) getComponent(0)).setIcon(null);
				// Font steps by circle size: a diameter up to 42 uses size 20, up to 60 uses 30,
				// below 100 uses 35, and anything larger uses 40. The icon is cleared just before
				// this so the initials text shows.
				if (cr <= 42) {
					((JLabel) getComponent(0)).setFont(ThemeFonts.getFont20());
				} else if (cr <= 60) {
					((JLabel) getComponent(0)).setFont(ThemeFonts.getFont30());
				} else {
					((JLabel) getComponent(0)).setFont((cr < 100) ? ThemeFonts.getFont35() : ThemeFonts.getFont40());
				}
			}
		}

		// Same diameter in both dimensions; used later for picture scaling and badge placement.
		Dimension arcs = new Dimension(cr, cr);
		int width = cr;
		int height = cr;

		Graphics2D graphics = (Graphics2D) g;
		// Every fill, picture, ring and badge drawn below is blended with the current alpha.
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));

		applyQualityRenderingHints(graphics);

		if (backgroundColor != null)
			graphics.setColor(backgroundColor);
		else
			graphics.setColor(getBackground());

		// The ring width comes from the configured radius, not cr. Radius 80 gives scale 2, a 4 px
		// border and halfBorder 2, while any radius below 40, including -1, gives 0 and removes
		// every inset.
		int scale = this.cornerRadius / 40;
		float borderSize = 2f * scale;
		int halfBorder = ((int) borderSize) / 2;

		// With a user the fill shrinks to leave room for the ring. Radius 80 fills at offset 6
		// with diameter 70; without a user it fills at offset 2 with diameter 78.
		if (user != null) {
			graphics.fillOval(x + (3 * halfBorder), y + (3 * halfBorder), width - (5 * halfBorder),
					width - (5 * halfBorder));
		} else {
			graphics.fillOval(x + halfBorder, y + halfBorder, width - halfBorder, width - halfBorder);
		}

		// The picture is scaled to the size of the fill it covers (one pixel more in the user
		// case) and drawn at the same offset.
		if (userIcon != null) {
			if (user != null) {
				ImageIcon icon = ThemeTools.scaleImage(userIcon, arcs.width - (5 * halfBorder) + 1);
				graphics.drawImage(icon.getImage(), x + (3 * halfBorder), y + (3 * halfBorder), this);
			} else {
				ImageIcon icon = ThemeTools.scaleImage(userIcon, width - halfBorder);
				graphics.drawImage(icon.getImage(), x + halfBorder, y + halfBorder, this);
			}
		}

		if (user != null && showUserPictures) {
			if (hasBorder) {
				graphics.setStroke(new BasicStroke(borderSize));
				Color borderColor = null;

				// The ring colour comes from theme keys chosen by presence and absolute state. The
				// ringing state also gets a dashed stroke with dash length 10 * scale, applied
				// only when scale is above 0.
				if (user.getUserPresence() == 9 || user.getUserAbsolouteState() == UserItem.STATE_OFFLINE)
					borderColor = ThemeColors.getInstance().getThemeColor("UnknownIndicatorBrush");
				else if (user.getUserAbsolouteState() == 0 || user.getUserAbsolouteState() == 99) {
					borderColor = ThemeColors.getInstance().getThemeColor("OnlineIndicatorBrush");
				} else if (user.getUserAbsolouteState() == UserItem.STATE_RINGING) {
					borderColor = ThemeColors.getInstance().getThemeColor("IntermediateIndicatorBrush");
					if (scale > 0) {
						Stroke dashed = new BasicStroke(borderSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0,
								new float[] { 10 * scale }, 0);
						graphics.setStroke(dashed);
					}
				} else {
					borderColor = ThemeColors.getInstance().getThemeColor("OfflineIndicatorBrush");
				}

				// Light grey fallback when the theme has no colour for the chosen key.
				if (borderColor == null)
					borderColor = new Color(240, 240, 240);
				graphics.setColor(borderColor);
				graphics.drawOval(x + halfBorder, y + halfBorder, width - halfBorder, height - halfBorder);
			}

			// The badge is drawn only for presence values 1 through 8 combined with an absolute
			// state below 9.
			if (user.getUserPresence() > 0 && user.getUserPresence() < 9 && user.getUserAbsolouteState() < 9) {
				// The badge is a third of the diameter but at least 18 px, anchored to the
				// bottom-right corner of the cr square and shifted 5 px right.
				int presenceIconSize = (arcs.width / 3);
				if (presenceIconSize < 18) {
					presenceIconSize = 18;
				}

				int px = x + arcs.width;
				int py = y + arcs.height;

				px -= presenceIconSize;
				py -= presenceIconSize;

				graphics.setColor(ThemeColors.getInstance().getThemeColor("WindowBackground"));
				// A round rect whose arcs equal its size is a circle; filled in the window
				// background colour, it clears the area behind the status image.
				graphics.fillRoundRect(px + 5, py, presenceIconSize, presenceIconSize, presenceIconSize,
						presenceIconSize);

				// df is half the badge size times (sqrt 2 - 1), used as the inset of the status
				// image. Size 30 gives d = 21 and df = 6, so an 18 px image is drawn at px + 11,
				// py + 6.
				int d = (int) ((presenceIconSize / 2) * (Math.sqrt(2)));
				int df = (d - (presenceIconSize / 2));

				ImageIcon ui = GraphicsTools.getUserAbsoluteStateImage(user, presenceIconSize - (2 * df));
				graphics.drawImage(ui.getImage(), px + df + 5, py + df, this);
			}
		}
	}

	/**
	 * Apply high quality rendering hints.
	 * 
	 * @param g2d
	 *            the {@link Graphics2D} instance.
	 */
	public static void applyQualityRenderingHints(Graphics2D g2d) {
		// Sets only hints, so the composite, colour and stroke already on the graphics are kept.
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	}

	public void fadeOut(final Runnable callback) {
		// A running fade is stopped first, so only one timer lowers alpha. Alpha is not reset, so
		// a panel already at 0 stops on the first tick and runs the callback at once.
		if (this.timer != null && this.timer.isRunning()) {
			this.timer.stop();
			this.timer = null;
		}
		// The timer fires on the Swing event thread. About 100 steps of 0.01 take alpha from 1 to
		// 0, roughly 2 s at the default delay of 4.
		this.timer = new Timer(this.delay * 5, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// setAlpha clamps a step that goes below zero back to exactly 0, so the else
				// branch is reached and the loop ends.
				if (getAlpha() > 0) {
					setAlpha(getAlpha() - 0.01f);
					RoundedPanel3.this.repaint();
				} else {
					// The timer is stopped but the reference is kept, so a later fadeOut finds it
					// not running and simply replaces it.
					RoundedPanel3.this.timer.stop();
					if (callback != null)
						callback.run();
				}
			}
		});
		this.timer.start();
	}

	public UserItem getUserItem() {
		return this.user;
	}

	public void showUserPictures(boolean showUserPictures) {
		this.showUserPictures = showUserPictures;
	}
}
