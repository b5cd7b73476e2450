package evralio.vsl.backend.callsjournal;

import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

import java.util.Date;

/**
 * One call of the local user's journal (a row of tblcallhistory).
 */
public class CallHistoryItem {

	/** The direction of an inbound call; 1 is outbound. */
	static final int INBOUND = 0;

	private final int id;
	private final int direction;
	private final PhoneNumber callingNumber, calledNumber;
	private final Date startTime;
	private final int duration;
	private final boolean open;
	private ContactItem associatedContact;

	CallHistoryItem(int id, int direction, String calling, String called, Date startTime, int duration, boolean open) {
		this.id = id;
		this.direction = direction;
		this.callingNumber = new PhoneNumber(calling);
		this.calledNumber = new PhoneNumber(called);
		this.startTime = startTime;
		this.duration = duration;
		this.open = open;
	}

	int getId() {
		return id;
	}

	public int getDirection() {
		return direction;
	}

	public PhoneNumber getCallingNumber() {
		return callingNumber;
	}

	public PhoneNumber getCalledNumber() {
		return calledNumber;
	}

	/** The other party's number. */
	PhoneNumber getFarNumber() {
		return direction == INBOUND ? callingNumber : calledNumber;
	}

	public Date getStartTime() {
		return startTime;
	}

	/** Seconds talked. */
	public int getDuration() {
		return duration;
	}

	/** True for a missed call not yet seen. */
	public boolean isOpen() {
		return open;
	}

	public ContactItem getAssociatedContact() {
		return associatedContact;
	}

	void setAssociatedContact(ContactItem associatedContact) {
		this.associatedContact = associatedContact;
	}
}
