package com.evralio.login;

import java.awt.Color;

/**
 * Initials and a background colour for a contact without a picture.
 */
public class Colors {

	// A name always gets the same one.
	private static final Color[] COLORS = { new Color(0x1e88e5), new Color(0x43a047), new Color(0xe53935), new Color(0x8e24aa),
			new Color(0xfb8c00), new Color(0x00897b), new Color(0x6d4c41), new Color(0x3949ab) };

	/**
	 * The first letters of the first and the last word, in capitals: "John Smith" gives "JS", "Ann"
	 * gives "A". Words that do not start with a letter give none, so a number gives "".
	 */
	public String nameToLetters(String name) {
		String[] words = name.trim().split("\\s+");
		return (initial(words[0]) + (words.length > 1 ? initial(words[words.length - 1]) : "")).toUpperCase();
	}

	private static String initial(String word) {
		return !word.isEmpty() && Character.isLetter(word.charAt(0)) ? word.substring(0, 1) : "";
	}

	public Color nameToColor(String name) {
		return COLORS[Math.floorMod(name.hashCode(), COLORS.length)];
	}
}
