package com.evralio.theme.tools;

import java.awt.Font;

/**
 * The application fonts, by size and style.
 */
public class ThemeFonts {

	private static Font font(int size, int style) {
		return new Font(Font.SANS_SERIF, style, size);
	}

	public static Font getFont(int size) {
		return font(size, Font.PLAIN);
	}

	public static Font getFont10() {
		return getFont(10);
	}

	public static Font getFont11() {
		return getFont(11);
	}

	public static Font getFont11Bold() {
		return font(11, Font.BOLD);
	}

	public static Font getFont12() {
		return getFont(12);
	}

	public static Font getFont12Bold() {
		return font(12, Font.BOLD);
	}

	public static Font getFont12Italic() {
		return font(12, Font.ITALIC);
	}

	public static Font getFont13() {
		return getFont(13);
	}

	public static Font getFont13Bold() {
		return font(13, Font.BOLD);
	}

	public static Font getFont14() {
		return getFont(14);
	}

	public static Font getFont14Bold() {
		return font(14, Font.BOLD);
	}

	public static Font getFont16() {
		return getFont(16);
	}

	public static Font getFont16Bold() {
		return font(16, Font.BOLD);
	}

	public static Font getFont18() {
		return getFont(18);
	}

	public static Font getFont20() {
		return getFont(20);
	}

	public static Font getFont20Bold() {
		return font(20, Font.BOLD);
	}

	public static Font getFont30() {
		return getFont(30);
	}

	public static Font getFont35() {
		return getFont(35);
	}

	public static Font getFont40() {
		return getFont(40);
	}
}
