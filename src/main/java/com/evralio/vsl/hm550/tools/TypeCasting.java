package com.evralio.vsl.hm550.tools;

/**
 * Conversions shared by the protocol layer and the client.
 */
public class TypeCasting {

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * A dialable number: digits, optionally led by '+', with '*', '#', blanks, '-', '/', '(' and
	 * ')' allowed in between.
	 */
	public static boolean isPhoneNumber(String value) {
		return value != null && value.trim().matches("\\+?[0-9*#][0-9*# ()/-]*");
	}

	/**
	 * The server names a user's folders by the id padded to eight digits.
	 */
	public static String VSLObjectIDToPatternedID(long id) {
		return String.format("%08d", id);
	}

	/**
	 * The server info text as the client hands it on; it is not decoded here.
	 */
	public static String aj39dfddvk9s(String value) {
		return value;
	}
}
