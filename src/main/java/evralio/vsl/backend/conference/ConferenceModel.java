package evralio.vsl.backend.conference;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.users.UserItem;

import java.time.LocalDate;
import java.util.Date;
import java.util.Vector;

/**
 * A conference room as the database holds it (type 0 manual, 1 scheduled, 2/3 permanent, 4 open,
 * 100 ad hoc), with the running state the server reports: room status, recording, and the time
 * left (remainTime seconds counted from syncTime). A room not yet saved has room id 0.
 */
public class ConferenceModel {

	public static final int TYPE_ADHOC = 100;

	int roomID, roomStatus, conferenceType, ownerID, customerID, remoteSiteID, remainTime;
	String conferenceName = "", notes = "";
	boolean recording, autoCollaboration, oddAdhocCollBeforeHandProcess;
	Date syncTime;
	RecurrenceModel recurrenceModel = new RecurrenceModel();
	final Vector<ConferenceParticipantModel> participants = new Vector<ConferenceParticipantModel>();

	ConferenceModel() {
	}

	public int getRoomID() {
		return roomID;
	}

	public String getConferenceName() {
		return conferenceName;
	}

	public void setConferenceName(String conferenceName) {
		this.conferenceName = conferenceName;
	}

	public int getRoomStatus() {
		return roomStatus;
	}

	public int getConferenceType() {
		return conferenceType;
	}

	public void setConferenceType(int conferenceType) {
		this.conferenceType = conferenceType;
	}

	public Vector<ConferenceParticipantModel> getParticipants() {
		return participants;
	}

	public UserItem getOwner() {
		return Controller.getInstance().getUserManager().getUser(ownerID);
	}

	/** The participant who leads the room, or null. */
	public ConferenceParticipantModel getController() {
		for (ConferenceParticipantModel part : participants)
			if (part.controller)
				return part;
		return null;
	}

	/** The system user who leads the room, or null when the controller is no system user. */
	public UserItem getControllerUser() {
		ConferenceParticipantModel part = getController();
		return part == null || part.source != 0 ? null : Controller.getInstance().getUserManager().getUser(Integer.parseInt(part.entryID));
	}

	public ConferenceParticipantModel getParticipantByUser(UserItem user) {
		for (ConferenceParticipantModel part : participants)
			if (user != null && part.isUser(user.getUserID()))
				return part;
		return null;
	}

	public ConferenceParticipantModel getParticipantByNumber(PhoneNumber number) {
		for (ConferenceParticipantModel part : participants)
			if (part.dialNum != null && part.dialNum.equals(number))
				return part;
		return null;
	}

	public boolean isRecording() {
		return recording;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public int getRemainTime() {
		return remainTime;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isAdhoc() {
		return conferenceType == TYPE_ADHOC;
	}

	/** Permanent and open rooms can be used at any time. */
	boolean isPermanent() {
		return conferenceType >= 2 && conferenceType <= 4;
	}

	/** Now for rooms usable at any time, otherwise the next occurrence; null when expired. */
	public Date getNextConferenceTime() {
		return isPermanent() || isAdhoc() ? new Date() : recurrenceModel.getNextTime(new Date());
	}

	public RecurrenceModel getRecurrenceModel() {
		return recurrenceModel;
	}

	/**
	 * A new schedule from the start date, at the times ("HHmm"): weekly on its week day, monthly on
	 * its day of the month. Interval and end date stay as they were.
	 */
	public void setRecurrence(int pattern, LocalDate startDate, String tmStart, String tmEnd) {
		RecurrenceModel rec = new RecurrenceModel();
		rec.pattern = pattern;
		rec.interval = recurrenceModel.interval;
		rec.endDate = recurrenceModel.endDate;
		rec.startDate = startDate;
		rec.weekDays = 1 << startDate.getDayOfWeek().getValue() % 7;
		rec.monthDay = startDate.getDayOfMonth();
		rec.tmStart = tmStart;
		rec.tmEnd = tmEnd;
		recurrenceModel = rec;
	}

	public int getRemoteSiteID() {
		return remoteSiteID;
	}

	public int getCustomerID() {
		return customerID;
	}

	public boolean isAutoCollaboration() {
		return autoCollaboration;
	}

	/** Collaboration was asked for before the ad hoc room was created: it starts once the room exists. */
	public void setOddAdhocCollBeforeHandProcess(boolean oddAdhocCollBeforeHandProcess) {
		this.oddAdhocCollBeforeHandProcess = oddAdhocCollBeforeHandProcess;
	}

	/** The rooms that would be short of conference ports if this one had one more participant. */
	public Vector<ConflictItem> getConflictListWithOneMorePart() {
		return Controller.getInstance().getConferenceManagerNew().getConflicts(this, participants.size() + 1);
	}

	@Override
	public String toString() {
		return "[" + roomID + "] " + conferenceName + " type " + conferenceType + " status " + roomStatus;
	}
}
