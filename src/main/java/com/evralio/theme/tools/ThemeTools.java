package com.evralio.theme.tools;

import com.evralio.theme.ThemeConfiguration.ComponentBorder;
import com.evralio.theme.ThemeController;
import com.evralio.theme.ThemeProperties;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * Borders, brushes, cursors and image helpers built from the current theme.
 */
public class ThemeTools {

	public static Cursor getHandCursor() {
		return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	/**
	 * A brush is a hex colour, "#rrggbb" or "#aarrggbb". Null gives null.
	 */
	public static Color getBrushColor(String brush) {
		if (brush == null) {
			return null;
		}
		return new Color((int) Long.parseLong(brush.substring(1), 16), brush.length() > 7);
	}

	/** An empty button has no icon panel yet: then there is nothing to paint. */
	public static void setBackground(String brush, JComponent component) {
		if (component != null)
			component.setBackground(getBrushColor(brush));
	}

	/**
	 * Null when the theme has no such border.
	 */
	public static MatteBorder createBorder(ComponentBorder border) {
		if (border == null) {
			return null;
		}
		int[] t = border.getThickness();
		return new MatteBorder(t[0], t[1], t[2], t[3], getBrushColor(border.getBrush()));
	}

	private static MatteBorder themeBorder(String key) {
		return createBorder(ThemeController.getThemeConfiguration().getComponentBorder(key));
	}

	public static Border getToolTipBorder() {
		return themeBorder(ThemeProperties.ToolTipBorder);
	}

	public static Border getDialogWindowBorder() {
		return themeBorder(ThemeProperties.DialogWindowBorder);
	}

	public static JSeparator createSeparator() {
		JSeparator separator = new JSeparator();
		separator.setForeground(ThemeColors.getInstance().getThemeColor(ThemeProperties.SeparatorBackground));
		return separator;
	}

	/**
	 * Tab buttons: this padding on top and 5 pixels a side (CardMenuButton is its text's width plus
	 * 10), and one of the 3 pixel bottom borders below.
	 */
	public static Border getEmptyTopBorder() {
		return BorderFactory.createEmptyBorder(4, 5, 0, 5);
	}

	public static Border getEmptyBottomBorder() {
		return BorderFactory.createEmptyBorder(0, 0, 3, 0);
	}

	public static Border getBottomSelectedBorder() {
		return BorderFactory.createMatteBorder(0, 0, 3, 0, ThemeColors.getInstance().getAccentColor());
	}

	public static Border getBottomHoverBorder() {
		return BorderFactory.createMatteBorder(0, 0, 3, 0, ThemeColors.getInstance().getComponentDisabledColor());
	}

	public static Border getTabMenusBorder() {
		return BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor());
	}

	public static Border getContactPanelBorder() {
		return BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getThemeColor(ThemeProperties.ListBoxSeparator));
	}

	/**
	 * Scales to the width, keeping the aspect ratio. Null gives null.
	 */
	public static ImageIcon scaleImageSimple(ImageIcon icon, int size) {
		if (icon == null) {
			return null;
		}
		return new ImageIcon(icon.getImage().getScaledInstance(size, -1, Image.SCALE_SMOOTH));
	}

	/**
	 * A picture as a round size x size image, as contact pictures are shown; a picture that is not
	 * square loses the edges of its longer side.
	 */
	public static ImageIcon scaleImage(ImageIcon icon, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.fillOval(0, 0, size, size);
		g.setComposite(AlphaComposite.SrcIn);
		int w = icon.getIconWidth(), h = icon.getIconHeight(), s = Math.min(w, h);
		g.drawImage(icon.getImage(), 0, 0, size, size, (w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2, null);
		g.dispose();
		return new ImageIcon(image);
	}

	/**
	 * Null for an empty string or data that is not an image.
	 */
	public static ImageIcon base64StringToImage(String data) {
		if (data == null || data.isEmpty()) {
			return null;
		}
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
			return image == null ? null : new ImageIcon(image);
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The icon as a Base64 PNG.
	 */
	public static String imageIconToBase64(ImageIcon icon) {
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
