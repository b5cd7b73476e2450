package evralio.vsl.backend.conference;

/**
 * A conference whose next occurrence overlaps the one being changed while together they need
 * more participants than the system's conference ports allow.
 */
public class ConflictItem {

	final int roomID;

	ConflictItem(int roomID) {
		this.roomID = roomID;
	}
}
