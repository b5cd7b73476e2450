package com.evralio.vsl.ui.chat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server writes chat times as "yyyy-MM-dd HH:mm:ss".
 */
public class ChatUtils {

	/** Null when the text is not such a time. */
	public static Date parseDateTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			return null;
		}
	}
}
