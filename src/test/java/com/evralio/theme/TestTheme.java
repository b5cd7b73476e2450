package com.evralio.theme;

import com.evralio.dictionary.Dictionary;

import evralio.vsl.backend.Controller;

import java.io.File;

/**
 * Loads Default.ITF from the repository root as the current theme, with US English phrases.
 */
public class TestTheme {

	public static ThemeConfiguration read() {
		return ThemeController.getGson().fromJson(new ThemeReader(new File("Default.ITF")).getJsonData(), ThemeConfiguration.class);
	}

	public static void load() {
		ThemeController.setThemeConfiguration(read());
		Dictionary dictionary = new Dictionary();
		dictionary.load(dictionary.getLanguageByShortName("en-us"));
		Controller.getInstance().setDictionary(dictionary);
	}
}
