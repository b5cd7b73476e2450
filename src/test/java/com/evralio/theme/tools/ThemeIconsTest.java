package com.evralio.theme.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.evralio.theme.TestTheme;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class ThemeIconsTest {

	@Test
	void resourceAndSvgIconsComeAtTheAskedSize() {
		TestTheme.load();
		ThemeIcons icons = new ThemeIcons();
		ImageIcon scaled = icons.getScaledIcon("Skin.arrowLeft", 16);
		assertEquals(16, scaled.getIconWidth());
		assertSame(scaled, icons.getScaledIcon("Skin.arrowLeft", 16));
		assertNull(icons.getIcon("Skin.unknown"));
		ImageIcon svg = icons.getSvgIcon("svg/angle-right.svg", 20, 12, ThemeColors.getInstance().getTextColor());
		assertEquals(20, svg.getIconWidth());
		assertEquals(12, svg.getIconHeight());
		// A key the theme lacks gives a blank icon of the size.
		assertEquals(18, icons.getThemeIcon("NoSuchIcon", 18).getIconHeight());
	}
}
