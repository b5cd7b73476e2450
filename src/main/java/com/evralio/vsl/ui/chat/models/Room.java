package com.evralio.vsl.ui.chat.models;

import com.evralio.application.Application;
import com.evralio.vsl.ui.chat.ChatWindow;

import java.util.Vector;

/**
 * A chat room with its members and its last message.
 */
public class Room {
	private Message lastMessage;
	private final int id;
	private final String name;
	private final String roomCreatedTime;
	private final Vector<Member> members = new Vector<Member>();

	public Room(Message lastMessage, int id, String name, boolean isActive, String roomCreatedTime) {
		this.lastMessage = lastMessage;
		this.id = id;
		this.name = name;
		this.roomCreatedTime = roomCreatedTime;
	}

	public void addMember(Member member) {
		members.add(member);
	}

	public Vector<Member> getMembers() {
		return members;
	}

	/** The member that stands for the local user, or null. */
	public Member getLocalMember() {
		for (Member member : members)
			if (member.getVslID() == Application.getInstance().getLocalUserId())
				return member;
		return null;
	}

	public Message getLastMesage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getRoomCreatedTime() {
		return roomCreatedTime;
	}

	public int getID() {
		return id;
	}

	/** The room's name, or else the names of the other members. */
	public String getContactName() {
		if (name != null && name.trim().length() > 0)
			return name;
		StringBuilder names = new StringBuilder();
		for (Member member : members)
			if (member.isActive() && member != getLocalMember())
				names.append(names.length() > 0 ? ", " : "").append(ChatWindow.memberName(member));
		return names.toString();
	}
}
