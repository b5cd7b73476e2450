package evralio.vsl.backend.voicemail;

import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.UserItem;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * One voicemail of a user, a row of tblvoicemails. Its status is the folder it is in.
 */
public class VoiceMailEntry {

	/** Folders: inbox (not played yet), played, saved, deleted; erased is gone for good. */
	public static final int NEW = 0, PLAYED = 1, SAVED = 2, DELETED = 3, ERASED = 4;

	private final int id;
	private final int userID;
	private final PhoneNumber callingNumber;
	private final Date date;
	private final int duration;
	private int status;
	private ContactItem contact;

	VoiceMailEntry(IResultSet rs) throws SQLException {
		id = rs.getInt("vm_id");
		userID = rs.getInt("vm_user_id");
		callingNumber = new PhoneNumber(rs.getString("vm_calling_number"));
		date = Timestamp.valueOf(rs.getString("vm_date"));
		duration = rs.getInt("vm_duration");
		status = rs.getInt("vm_status");
	}

	public int getID() {
		return id;
	}

	/** The owner of the mailbox. */
	public int getUserID() {
		return userID;
	}

	public PhoneNumber getCallingNumber() {
		return callingNumber;
	}

	public Date getDate() {
		return date;
	}

	/** Length in seconds. */
	public int getDuration() {
		return duration;
	}

	public int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}

	/** The internal user who left the message, found by the calling number; null for others. */
	public ContactItem getAssociatedContact() {
		if (contact == null) {
			UserItem ui = Controller.getInstance().getUserManager().getUserByDevice(callingNumber.getDisplayNumber());
			if (ui != null)
				contact = Controller.getInstance().getContactManager().getContactItem(0, "" + ui.getUserID());
		}
		return contact;
	}

	@Override
	public String toString() {
		return "VoiceMail[" + id + "] user " + userID + " from " + callingNumber.getDisplayNumber() + " status " + status;
	}
}
