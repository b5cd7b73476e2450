package evralio.vsl.backend.callmanager;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.UserItem;

import java.util.Date;

/**
 * One call of the local user, as the server reports it. The CallManager keeps it up to date and
 * hands the same instance to every listener.
 */
public class CallEntry {

	private final int connectionID;
	private int callState = CallManager.STATE_RINGING;
	private final boolean outbound;
	private final PhoneNumber callingNumber, calledNumber, originalNumber;
	private final String originalFor;
	private final boolean conferenceCall;
	private boolean established;
	private int parkSlot;
	private ContactItem associatedContact;
	private Date activeDate = new Date();

	/** The call is to or from the conference when the far end is its indial. */
	CallEntry(int connectionID, boolean outbound, String calling, String called, String original) {
		this.connectionID = connectionID;
		this.outbound = outbound;
		callingNumber = new PhoneNumber(calling);
		calledNumber = new PhoneNumber(called);
		originalNumber = new PhoneNumber(original);
		UserItem originalUser = original.isEmpty() ? null
				: Controller.getInstance().getUserManager().getUserByDevice(originalNumber.getCanonicalNumber());
		originalFor = originalUser == null ? "" : originalUser.getUserFullname();
		conferenceCall = Controller.getInstance().getConferenceManagerNew() != null
				&& PhoneNumber.matches(getFarNumber(), Controller.getInstance().getConferenceManagerNew().getConferenceIndial());
	}

	public int getConnectionID() {
		return connectionID;
	}

	public int getCallState() {
		return callState;
	}

	void setCallState(int callState) {
		this.callState = callState;
		if (callState == CallManager.STATE_ACTIVE && !established) {
			established = true;
			activeDate = new Date();
		}
	}

	/** True once the call was answered. */
	boolean isEstablished() {
		return established;
	}

	public boolean isOutboundCall() {
		return outbound;
	}

	public PhoneNumber getCallingNumber() {
		return callingNumber;
	}

	public PhoneNumber getCalledNumber() {
		return calledNumber;
	}

	/** The other party's number. */
	PhoneNumber getFarNumber() {
		return outbound ? calledNumber : callingNumber;
	}

	/** The number the call was first made to, when it was forwarded or transferred. */
	public PhoneNumber getOriginalNumber() {
		return originalNumber;
	}

	/** The name of the user the call was first meant for, or "". */
	public String getOriginalFor() {
		return originalFor;
	}

	/** Why the server started the call: 0 always, the server reports no callback calls. */
	public int getInitReason() {
		return 0;
	}

	public boolean isConferenceCall() {
		return conferenceCall;
	}

	public int getParkSlot() {
		return parkSlot;
	}

	void setParkSlot(int parkSlot) {
		this.parkSlot = parkSlot;
	}

	public ContactItem getAssociatedContact() {
		return associatedContact;
	}

	public void setAssociatedContact(ContactItem associatedContact) {
		this.associatedContact = associatedContact;
	}

	/** When the call was answered, or else when it began. */
	public Date getActiveDate() {
		return activeDate;
	}

	/** Sends the ringing call to the local user's voicemail; false when the request could not go. */
	public boolean redirectVoiceMail() {
		return Controller.getInstance().getCallManager().send(
				Controller.getInstance().getConnection().Request_CallControl_RedirectVoiceMail(connectionID)) != -1;
	}

	@Override
	public String toString() {
		return "{id:" + connectionID + ", state:" + callState + ", outbound:" + outbound + ", calling:" + callingNumber + ", called:"
				+ calledNumber + "}";
	}
}
