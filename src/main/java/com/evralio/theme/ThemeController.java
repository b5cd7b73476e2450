package com.evralio.theme;

import com.google.gson.Gson;

/**
 * Holds the theme loaded from Default.ITF and the Gson that reads it.
 */
public class ThemeController {

	private static final Gson gson = new Gson();
	private static ThemeConfiguration themeConfiguration;

	public static Gson getGson() {
		return gson;
	}

	public static ThemeConfiguration getThemeConfiguration() {
		return themeConfiguration;
	}

	public static void setThemeConfiguration(ThemeConfiguration configuration) {
		themeConfiguration = configuration;
	}
}
