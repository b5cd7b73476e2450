package evralio.vsl.backend.conference;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

/**
 * One participant of a conference room: who (contact source and entry id, name, e-mail), the
 * number the room dials, and the status the server reports (see IHM550ResponseListener). A
 * participant not yet saved has part id 0.
 */
public class ConferenceParticipantModel {

	ConferenceModel conf;
	int partID, status, source = -1, phoneIndex = -1;
	boolean controller;
	String entryID = "", partName = "", email = "";
	PhoneNumber dialNum;
	ContactItem contactItem;

	ConferenceParticipantModel(ConferenceModel conf) {
		this.conf = conf;
	}

	/** A new participant for the contact, dialled at its first available phone. */
	public static ConferenceParticipantModel createParticipant(ConferenceModel conf, ContactItem contact) {
		ConferenceParticipantModel part = new ConferenceParticipantModel(conf);
		part.contactItem = contact;
		part.source = contact.getContactSource();
		part.entryID = contact.getEntryID() == null ? "" : contact.getEntryID();
		part.partName = contact.getContactFullName();
		part.email = contact.getContactEmail() == null ? "" : contact.getContactEmail();
		part.dialNum = contact.getFirstAvailablePhone();
		part.phoneIndex = part.dialNum == null ? -1 : contact.getIndexByPhoneNum(part.dialNum);
		return part;
	}

	/** Finds the participant's contact, or makes a number-only one (source -1) when there is none. */
	void resolveContact() {
		Controller ctl = Controller.getInstance();
		contactItem = source < 0 ? null : ctl.getContactManager().getContactItem(source, entryID);
		if (contactItem == null) {
			contactItem = new ContactItem("", ctl.getLogger(), ctl.getConnection(), ctl.getUserManager());
			contactItem.setContactSource(-1);
			contactItem.setEntryID("-1");
			contactItem.setContactFirstname(partName);
			contactItem.setContactPhoneBusiness(0, dialNum);
		}
	}

	/** True when the participant is the system user (source 0 and the user's id). */
	boolean isUser(long userID) {
		return source == 0 && entryID.equals(String.valueOf(userID));
	}

	public ConferenceModel getConf() {
		return conf;
	}

	public int getPartID() {
		return partID;
	}

	public int getStatus() {
		return status;
	}

	public boolean isController() {
		return controller;
	}

	public ContactItem getContactItem() {
		return contactItem;
	}

	public PhoneNumber getDialNum() {
		return dialNum;
	}

	public int getPhoneIndex() {
		return phoneIndex;
	}

	public String getEmail() {
		return email;
	}

	public String getPartName() {
		return partName;
	}

	@Override
	public String toString() {
		return "[" + partID + "] " + partName + " " + (dialNum == null ? "" : dialNum.getDisplayNumber()) + " status " + status
				+ (controller ? " controller" : "");
	}
}
