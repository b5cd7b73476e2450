/*
 * Paints a custom JPanel with no layout manager: a filled rounded square (a circle when the arc
 * equals its size) with an optional scaled user icon, an optional or status-coloured border, and a
 * presence badge in the lower-right corner. Every drawing step uses the current alpha. fadeOut
 * lowers that alpha on a Swing timer and runs a callback once it reaches 0. The setters only store
 * state and take effect at the next repaint.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class RoundedPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private Color backgroundColor;
	/**
	 * Used both as the arc size and as the side of the drawn square. -1 means fit the shape to the
	 * panel.
	 */
	private int cornerRadius = 15;
	private boolean hasBorder = false;
	private Timer timer;
	private float alpha = 1;
	/**
	 * Multiplied by 5 to give the fadeOut tick in milliseconds. The default 4 gives 20 ms ticks
	 * and about 100 ticks, roughly 2 s, from full opacity to 0.
	 */
	private int delay = 4;
	private UserItem user;
	private ImageIcon userIcon;

	/**
	 * Participant state; 0 draws no status border.
	 */
	private int status;

	public RoundedPanel(int radius) {
		// With a null layout, any children must be positioned by the caller.
		super(null);
		cornerRadius = radius;
	}

	public RoundedPanel(int radius, Color bgColor) {
		super(null);
		cornerRadius = radius;
		backgroundColor = bgColor;
	}

	public void setRadius(int radius) {
		cornerRadius = radius;
	}

	public void setUserItem(UserItem user) {
		this.user = user;
	}

	public void setUserIcon(ImageIcon userIcon) {
		this.userIcon = userIcon;
	}

	public void setHasBorder(boolean border) {
		hasBorder = border;
	}

	public void setBgColor(Color color) {
		backgroundColor = color;
	}

	/**
	 * The value scales the timer tick rather than setting seconds: 1 gives 5 ms per step.
	 */
	public void setDelay(int seconds) {
		if (seconds < 1) {
			seconds = 1;
		}
		delay = seconds;
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Clamped to the range 0 to 1 because AlphaComposite.getInstance rejects alpha values outside
	 * that range.
	 */
	public void setAlpha(float a) {
		if (a > 1) {
			a = 1;
		} else if (a < 0) {
			a = 0;
		}
		alpha = a;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = 0;
		int y = 0;
		int cr = cornerRadius;
		// Centres the largest square that fits, capped at 200. A 300×150 panel gives cr 150 at x
		// 75, y 0; a 500×400 panel gives cr 200 at x 150, y 100.
		if (cornerRadius == -1) {
			int w = getSize().width;
			int h = getSize().height;
			x = w / 2;
			y = h / 2;
			cr = Math.min(w, h);
			if (cr > 200) {
				cr = 200;
			}
			x -= cr / 2;
			y -= cr / 2;

			// If the first child is a JLabel named "user_initials", its icon is cleared and its
			// font is chosen by size: up to 42 gives font 20, up to 60 gives 30, below 100 gives
			// 35, otherwise 40.
			if (getComponentCount() > 0 && getComponent(0) instanceof JLabel && ((JLabel) getComponent(0)).getName() != null && ((JLabel) getComponent(0)).getName().equals("user_initials")) {
				((JLabel) getComponent(0)).setIcon(null);
				if (cr <= 42) {
					((JLabel) getComponent(0)).setFont(ThemeFonts.getFont20());
				} else if (cr <= 60) {
					((JLabel) getComponent(0)).setFont(ThemeFonts.getFont30());
				} else {
					((JLabel) getComponent(0)).setFont(cr < 100 ? ThemeFonts.getFont35() : ThemeFonts.getFont40());
				}

			}
		}
		// The shape is always cr by cr. For a positive radius it is drawn at the origin at the
		// radius size, not the panel size.
		Dimension arcs = new Dimension(cr, cr);
		int width = cr;
		int height = cr;

		// Draws the rounded panel with borders.
		Graphics2D graphics = (Graphics2D) g;
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
		applyQualityRenderingHints(graphics);

		if (backgroundColor != null) {
			graphics.setColor(backgroundColor);
		} else {
			graphics.setColor(getBackground());
		}
		graphics.fillRoundRect(x, y, width - 1, height - 1, arcs.width, arcs.height);

		if (userIcon != null) {
			// The icon is scaled to the shape's side and drawn over the fill at its top-left
			// corner.
			ImageIcon icon = ThemeTools.scaleImage(userIcon, arcs.width);
			graphics.drawImage(icon.getImage(), x, y, this);
		}

		// status 1: ringing, 2: calling, 4: authenticating
		if (hasBorder || status == 1 || status == 2 || status == 4) {
			// Draws the border, thicker for a participant status
			if (status == 1 || status == 2 || status == 4) {
				// Statuses 1, 2 and 4 use a 5-pixel stroke; a plain border keeps the current
				// stroke.
				graphics.setStroke(new BasicStroke(5.0f));
			}

			Color borderColor = null;
			if (status == 1) {
				borderColor = ThemeColors.getInstance().getThemeColor("ParticipanyRingingBrush");
			} else if (status == 2) {
				borderColor = ThemeColors.getInstance().getThemeColor("ParticipantCallingBrush");
			} else if (status == 4) {
				borderColor = ThemeColors.getInstance().getThemeColor("ParticipantAuthenticatingBrush");
			}

			// Light grey is used for a plain border, or when the theme returns no status colour.
			if (borderColor == null) {
				borderColor = new Color(240, 240, 240);
			}
			graphics.setColor(borderColor);
			graphics.drawRoundRect(x, y, width - 2, height - 2, arcs.width - 1, arcs.height - 1);
		}
		if (user != null) {
			// The badge is a third of the shape's side but at least 40 pixels: a side of 150 gives
			// 50, a side of 90 gives 40.
			int presenceIconSize = arcs.width / 3;
			if (presenceIconSize < 40) {
				presenceIconSize = 40;
			}
			int px = x + arcs.width;
			int py = y + arcs.height;
			px -= presenceIconSize;
			py -= presenceIconSize;
			graphics.setColor(ThemeColors.getInstance().getThemeColor("WindowBackground"));
			graphics.fillRoundRect(px, py, presenceIconSize, presenceIconSize, presenceIconSize, presenceIconSize);
			graphics.setStroke(new BasicStroke(1.5f));
			graphics.setColor(ThemeColors.getInstance().getTitleHeaderForeground());
			graphics.drawRoundRect(px, py, presenceIconSize, presenceIconSize, presenceIconSize, presenceIconSize);

			// Insets the state image so it fits inside the circular badge. For a 48-pixel badge, d
			// = (int)(24·√2) = 33 and df = 9, so a 30-pixel image is drawn 9 pixels in.
			int d = (int) (presenceIconSize / 2 * Math.sqrt(2));
			int df = d - presenceIconSize / 2;
			ImageIcon ui = GraphicsTools.getUserAbsoluteStateImage(user, presenceIconSize - 2 * df);
			graphics.drawImage(ui.getImage(), px + df, py + df, this);
		}
	}

	public static void applyQualityRenderingHints(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	}

	/**
	 * A running fade is stopped and replaced. Alpha is not reset, so a new fade continues from the
	 * current value. If alpha is already 0, the first tick stops the timer and runs the callback.
	 * The callback runs on the Swing event thread.
	 */
	public void fadeOut(Runnable callback) {
		if (timer != null) {
			if (timer.isRunning()) {
				timer.stop();
				timer = null;
			}
		}
		timer = new Timer(delay * 5, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// fade out
				if (getAlpha() > 0) {
					setAlpha(getAlpha() - 0.01f);
					repaint();
				} else {
					timer.stop();
					if (callback != null) {
						callback.run();
					}
				}
			}
		});
		timer.start();
	}

	public UserItem getUserItem() {
		return user;
	}

	/**
	 * Stores the participant status read by paintComponent; it does not trigger a repaint.
	 */
	public void setParticipantStaus(int status) {
		this.status = status;
	}
}
