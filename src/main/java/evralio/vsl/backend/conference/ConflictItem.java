package evralio.vsl.backend.conference;

import java.util.Date;

/**
 * A conference whose next occurrence overlaps the one being changed while together they need
 * more participants than the system's conference ports allow.
 */
public class ConflictItem {

	final int roomID;
	final String conferenceName;
	final Date time;

	ConflictItem(int roomID, String conferenceName, Date time) {
		this.roomID = roomID;
		this.conferenceName = conferenceName;
		this.time = time;
	}

	@Override
	public String toString() {
		return "[" + roomID + "] " + conferenceName + " at " + time;
	}
}
