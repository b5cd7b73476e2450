package evralio.vsl.backend.schedulecalls;

import evralio.vsl.backend.contacts.ContactItem;

/**
 * One party of a scheduled call: the contact by source and entry id, the phone to call (index,
 * -1 for the first available one) and its number.
 */
public class ScheduledCallParticipant {

	private int source;
	private String object_id;
	private int index = -1;
	private String phonenumber;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	/** The participant's contact, or one made from the number when the directory has none. */
	public ContactItem getContactItem() {
		return ScheduleCallItemNew.participantToContact(this);
	}

	@Override
	public String toString() {
		return "{source:" + source + ", id:" + object_id + ", index:" + index + ", number:" + phonenumber + "}";
	}
}
