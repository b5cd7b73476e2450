package evralio.vsl.backend.messaging;

import java.util.Date;

/**
 * A LAN message (a note) one user sent to another, or to all.
 */
public class LanMessage {

	private final int fromUserID;
	private final boolean groupMessage;
	private final String text;
	private final Date received = new Date();

	LanMessage(int fromUserID, boolean groupMessage, String text) {
		this.fromUserID = fromUserID;
		this.groupMessage = groupMessage;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Date getReceived() {
		return received;
	}

	@Override
	public String toString() {
		return "{from:" + fromUserID + ", group:" + groupMessage + ", received:" + received + ", text:" + text + "}";
	}
}
