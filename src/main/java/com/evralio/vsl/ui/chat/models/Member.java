package com.evralio.vsl.ui.chat.models;

/**
 * A member of a chat room. Its end point is the user id for users of the system, the XMPP id for
 * others.
 */
public class Member {
	private final int id;
	private final String endPoint;
	private final boolean isActive;
	private final int lastObservedActivity;

	public Member(int id, int roomId, String endPoint, boolean isActive, boolean isSpy, boolean isMuted, int lastObservedActivity) {
		this.id = id;
		this.endPoint = endPoint;
		this.isActive = isActive;
		this.lastObservedActivity = lastObservedActivity;
	}

	public int getID() {
		return id;
	}

	public String getEndPoint() {
		return endPoint;
	}

	/** The user id, or 0 for a member from outside (an XMPP id). */
	public int getVslID() {
		return endPoint != null && endPoint.matches("\\d{1,9}") ? Integer.parseInt(endPoint) : 0;
	}

	/** False once the member has left the room. */
	public boolean isActive() {
		return isActive;
	}

	public int getLastObservedActivity() {
		return lastObservedActivity;
	}
}
