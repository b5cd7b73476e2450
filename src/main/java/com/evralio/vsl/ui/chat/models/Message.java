package com.evralio.vsl.ui.chat.models;

import com.evralio.vsl.ui.chat.ChatUtils;

import java.util.Date;

/**
 * One activity of a room: type 0 is a text, the others tell of a change of the room (the data
 * names what changed).
 */
public class Message {
	private final int memberId;
	private final int type;
	private final String time;
	private final String data;
	private final int id;

	public Message(int memberId, int type, String time, String data, int id) {
		this.memberId = memberId;
		this.type = type;
		this.time = time;
		this.data = data;
		this.id = id;
	}

	public int getMemberId() {
		return memberId;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public int getId() {
		return id;
	}

	/** Null when the time cannot be read. */
	public Date getDate() {
		return ChatUtils.parseDateTime(time);
	}

	@Override
	public String toString() {
		return "[" + id + "] " + time + " " + data;
	}
}
