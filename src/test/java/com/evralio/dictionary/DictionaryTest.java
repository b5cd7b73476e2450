package com.evralio.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.theme.TestTheme;

import evralio.vsl.backend.tools.Language;

import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DictionaryTest {

	@Test
	void formatsDatesWithTheLanguagesPatternAndShowsUnknownKeys() {
		TestTheme.load();
		Dictionary dictionary = new Dictionary();
		dictionary.load(dictionary.getLanguageByShortName("de-de"));
		assertEquals("24.12.2024 18:05", dictionary.getDateTimeString(new GregorianCalendar(2024, 11, 24, 18, 5).getTime()));
		assertEquals("no_such_phrase", dictionary.getPhrase("no_such_phrase"));
		// A language without translations falls back to US English.
		dictionary.load(new Language(9999, "xx-xx", "None", Locale.US, true, true));
		assertEquals("12/24/2024", dictionary.getDateString(new GregorianCalendar(2024, 11, 24).getTime()));
	}
}
