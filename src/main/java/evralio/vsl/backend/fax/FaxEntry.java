package evralio.vsl.backend.fax;

import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.UserItem;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * One received fax, a row of tblfaxes, sent to a user or to a fax group. Its status is the folder
 * it is in.
 */
public class FaxEntry {

	/** Folders: new, read, saved, deleted; erased is gone for good. */
	public static final int NEW = 0, READ = 1, SAVED = 2, DELETED = 3, ERASED = 4;

	private final int id;
	private final PhoneNumber callingNumber;
	private final Date date;
	private final int pages;
	private final int flags;
	private int status;
	private ContactItem contact;

	FaxEntry(IResultSet rs) throws SQLException {
		id = rs.getInt("fax_id");
		callingNumber = new PhoneNumber(rs.getString("fax_calling_number"));
		date = Timestamp.valueOf(rs.getString("fax_date"));
		pages = rs.getInt("fax_pages");
		flags = rs.getInt("fax_flags");
		status = rs.getInt("fax_status");
	}

	public int get_fax_id() {
		return id;
	}

	public PhoneNumber get_fax_calling_number() {
		return callingNumber;
	}

	public Date get_fax_date() {
		return date;
	}

	public int getPages() {
		return pages;
	}

	/** 1: the fax did not come through whole. */
	public int get_fax_flags() {
		return flags;
	}

	public int get_fax_status() {
		return status;
	}

	void set_fax_status(int status) {
		this.status = status;
	}

	/** The internal user who sent the fax, found by the calling number; null for others. */
	public ContactItem get_fax_associated_contact() {
		if (contact == null) {
			UserItem ui = Controller.getInstance().getUserManager().getUserByDevice(callingNumber.getDisplayNumber());
			if (ui != null)
				contact = Controller.getInstance().getContactManager().getContactItem(0, "" + ui.getUserID());
		}
		return contact;
	}

	@Override
	public String toString() {
		return "Fax[" + id + "] from " + callingNumber.getDisplayNumber() + ", " + pages + " pages, status " + status;
	}
}
