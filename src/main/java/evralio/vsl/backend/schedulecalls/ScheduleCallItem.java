package evralio.vsl.backend.schedulecalls;

import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

/**
 * The older kind of scheduled call: one contact, or one number, to call back.
 */
public class ScheduleCallItem {

	private final ContactItem contactItem;
	private final int phoneIndex;
	private final PhoneNumber phoneNumber;

	public ScheduleCallItem(ContactItem contactItem, int phoneIndex, PhoneNumber phoneNumber) {
		this.contactItem = contactItem;
		this.phoneIndex = phoneIndex;
		this.phoneNumber = phoneNumber;
	}

	public ContactItem getContactItem() {
		return contactItem;
	}

	/** The contact's phone to call, -1 for none. */
	public int getPhoneIndex() {
		return phoneIndex;
	}

	/** The number to call, or null to call the contact's phone. */
	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}
}
