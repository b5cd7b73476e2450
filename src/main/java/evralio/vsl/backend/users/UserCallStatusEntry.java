package evralio.vsl.backend.users;

import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

import java.util.Date;

/**
 * The call a user is in, as the server reports it to every client.
 */
public class UserCallStatusEntry {
	final int connectionID;
	private final boolean outbound;
	private final PhoneNumber talkToNumber;
	private final ContactItem ci;
	private final Date startTime = new Date();
	private boolean active = true;

	public UserCallStatusEntry(int connectionID, boolean outbound, PhoneNumber talkToNumber, ContactItem ci) {
		this.connectionID = connectionID;
		this.outbound = outbound;
		this.talkToNumber = talkToNumber;
		this.ci = ci;
	}

	public boolean isOutbound() {
		return outbound;
	}

	public PhoneNumber getTalkToNumber() {
		return talkToNumber;
	}

	/** The contact behind the other party's number, or null when none is known. */
	public ContactItem getCi() {
		return ci;
	}

	public Date getStartTime() {
		return startTime;
	}

	public boolean isActive() {
		return active;
	}

	void setActive(boolean active) {
		this.active = active;
	}
}
