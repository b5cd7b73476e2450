package com.evralio.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ThemeConfigurationTest {

	@Test
	void templateOverridesColoursOfItsBaseAndTheTopLevel() {
		ThemeConfiguration theme = TestTheme.read();
		theme.setSelectedTemplate("");
		Color accent = theme.getComponentColor(ThemeProperties.AccentBrush);
		assertNotNull(accent);
		theme.setSelectedTemplate("Orange");
		assertEquals(new Color(0xe0700f), theme.getComponentColor(ThemeProperties.AccentBrush));
		// MiniCustomWhite is based on MiniWhite: its own accent, and MiniWhite's header.
		theme.setSelectedTemplate("MiniCustomWhite");
		assertEquals(new Color(0x8764b8), theme.getComponentColor(ThemeProperties.AccentBrush));
		assertEquals(Color.WHITE, theme.getComponentColor(ThemeProperties.TitleHeaderBackground));
		theme.setSelectedTemplate("Unknown");
		assertEquals(accent, theme.getComponentColor(ThemeProperties.AccentBrush));
	}
}
