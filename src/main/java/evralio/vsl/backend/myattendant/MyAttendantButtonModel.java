package evralio.vsl.backend.myattendant;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.sql.SQLException;

/**
 * One button of an attendant group: the contact it holds, or none.
 */
public class MyAttendantButtonModel {

	private final MyAttendantGroupModel group;
	private final int index;
	private ContactItem contact;

	MyAttendantButtonModel(MyAttendantGroupModel group, int index) {
		this.group = group;
		this.index = index;
	}

	MyAttendantGroupModel getGroup() {
		return group;
	}

	public ContactItem getContact() {
		return contact;
	}

	public void setContact(ContactItem contact) {
		this.contact = contact;
	}

	/** Stores the button in tblattendantbuttons: its contact by source and entry id, or no row when empty. */
	public void save() {
		try {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblattendantbuttons WHERE ab_group_id=? AND ab_index=?",
					group.getGroupID(), index);
			if (contact != null)
				Controller.getInstance().getDatabase().execute("INSERT INTO tblattendantbuttons (ab_group_id, ab_index, ab_source_id,"
						+ " ab_obj_id) VALUES (?,?,?,?)", group.getGroupID(), index, contact.getContactSource(), contact.getEntryID());
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}
}
