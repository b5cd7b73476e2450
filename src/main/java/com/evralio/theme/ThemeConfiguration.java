package com.evralio.theme;

import com.evralio.theme.tools.ThemeTools;
import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.attributes.ViewBox;
import com.github.weisj.jsvg.parser.LoaderContext;
import com.github.weisj.jsvg.parser.SVGLoader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.Function;

import javax.swing.ImageIcon;

/**
 * The theme as Gson reads it from Default.ITF; the fields mirror the JSON. Colours ("#rrggbb" or
 * "#aarrggbb") and borders are keyed by the ThemeProperties values. A template overrides some of
 * them and may name a base template it builds on. Icons are SVG text by key.
 */
public class ThemeConfiguration {

	private HashMap<String, String> colors;
	private HashMap<String, ComponentBorder> borders;
	private HashMap<String, Template> templates;
	private HashMap<String, String> icons;
	private Translations translations;
	private transient String selectedTemplate;

	public static class Template {
		private String base;
		private HashMap<String, String> colors;
		private HashMap<String, ComponentBorder> borders;
	}

	/**
	 * Thickness is top, left, bottom, right (as MatteBorder takes it); the brush is a hex colour.
	 */
	public static class ComponentBorder {
		private int[] thickness;
		private String brush;

		public int[] getThickness() {
			return thickness;
		}

		public String getBrush() {
			return brush;
		}
	}

	public static class Translations {
		private HashMap<String, HashMap<String, String>> myPortal;

		/**
		 * Null when the theme has no translations for the LCID.
		 */
		public HashMap<String, String> getMyPortalTranslations(String lcid) {
			return myPortal.get(lcid);
		}
	}

	/**
	 * An unknown or empty name leaves only the top-level entries.
	 */
	public void setSelectedTemplate(String name) {
		selectedTemplate = name;
	}

	public Translations getTranslations() {
		return translations;
	}

	// The selected template first, then the templates it is based on, then the top level.
	private <T> T find(String key, Function<Template, HashMap<String, T>> part, HashMap<String, T> top) {
		for (Template t = templates.get(selectedTemplate); t != null; t = templates.get(t.base)) {
			HashMap<String, T> map = part.apply(t);
			if (map != null && map.containsKey(key)) {
				return map.get(key);
			}
		}
		return top.get(key);
	}

	/**
	 * The colour as written in the theme (a hex string), or null.
	 */
	public String getComponentBrush(String key) {
		return find(key, t -> t.colors, colors);
	}

	public Color getComponentColor(String key) {
		return ThemeTools.getBrushColor(getComponentBrush(key));
	}

	public ComponentBorder getComponentBorder(String key) {
		return find(key, t -> t.borders, borders);
	}

	public ImageIcon getImageIcon(String key, int w, int h) {
		return getImageIcon(key, w, h, null);
	}

	/**
	 * A key the theme lacks gives a blank icon of the asked size. A colour tints the whole icon.
	 */
	public ImageIcon getImageIcon(String key, int w, int h, String hexColor) {
		String svg = key == null ? null : icons.get(key);
		SVGDocument doc = svg == null ? null : new SVGLoader().load(
				new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), null, LoaderContext.createDefault());
		return render(doc, w, h, hexColor);
	}

	public ImageIcon getImageIconHover(String key, int w, int h, String hexColor) {
		return getImageIcon(key, w, h, hexColor);
	}

	public ImageIcon getImageIconDisabled(String key, int w, int h, String hexColor) {
		return getImageIcon(key, w, h, hexColor);
	}

	public ImageIcon getImageIconNoChanges(String key, int w, int h) {
		return getImageIcon(key, w, h, null);
	}

	/**
	 * Renders an SVG from the classpath under /evralio/vsl/resources/, e.g. "svg/angle-left.svg".
	 */
	public ImageIcon createMultiResolutionImageLocal(String svgPath, int w, int h, String hexColor) {
		URL url = ThemeConfiguration.class.getResource("/evralio/vsl/resources/" + svgPath);
		return render(url == null ? null : new SVGLoader().load(url), w, h, hexColor);
	}

	// At 1x and 2x, so HiDPI screens get a sharp icon. No document gives a blank icon.
	private static ImageIcon render(SVGDocument doc, int w, int h, String hexColor) {
		return new ImageIcon(new BaseMultiResolutionImage(paint(doc, w, h, hexColor), paint(doc, 2 * w, 2 * h, hexColor)));
	}

	private static BufferedImage paint(SVGDocument doc, int w, int h, String hexColor) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		if (doc != null) {
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			doc.render((Component) null, g, new ViewBox(w, h));
			if (hexColor != null) {
				// Keeps the shape's alpha and paints it in the colour.
				g.setComposite(AlphaComposite.SrcIn);
				g.setColor(ThemeTools.getBrushColor(hexColor));
				g.fillRect(0, 0, w, h);
			}
			g.dispose();
		}
		return image;
	}
}
