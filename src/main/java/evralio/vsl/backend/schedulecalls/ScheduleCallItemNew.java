/*
 * Holds one scheduled call: its name, active flag, participants, notes, id and a Schedule of date
 * and time strings. getScheduleTime parses the schedule's start date and time into a Date and
 * caches it, while setScheduleTime goes the other way, rebuilding the Schedule strings from a Date
 * and clearing any snooze. getScheduleRunTime returns the snooze time when one is set, else the
 * parsed time. Static helpers convert between ContactItem and ScheduledCallParticipant through the
 * Controller's contact manager.
 */
package evralio.vsl.backend.schedulecalls;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ScheduleCallItemNew {
	private int Type;
	private String Name;
	private boolean IsActive;
	/**
	 * May be null or empty; getParticipantsName copes with both and then returns an empty string.
	 */
	private ScheduledCallParticipant Participants[];
	private Schedule Schedule;
	private String Notes;
	private int id;
	
	/**
	 * Transient, so serialization skips it and the first getScheduleTime call rebuilds it from
	 * Schedule.
	 */
	private transient Date schedule_time; //time not including snooze
	private Date schedule_snooze_time; //can include snooze time

	public int getType() {
		return Type;
	}

	public String getName() {
		// A null or blank name falls back to the comma-joined participant names.
		if (Name == null || Name.trim().length() == 0) {
			return this.getParticipantsName();
		} else {
			return Name;
		}
	}

	public boolean isActive() {
		return IsActive;
	}

	public ScheduledCallParticipant[] getParticipants() {
		return Participants;
	}

	public Schedule getSchedule() {
		return this.Schedule;
	}

	public String getNotes() {
		return Notes;
	}

	public int getId() {
		return id;
	}
	
	
	
	/**
	 * Inner class whose fields setScheduleTime writes directly; only start_date and start_time are
	 * read back when parsing.
	 */
	class Schedule {
		
		private String start_date; //"2012-12-09T00:00:00"
		private String end_date; //"2012-12-09T00:00:00"
		private String start_time; //"08:00:00"
		private String end_time; //"08:00:00"
		
		public String getStart_date() {
			return start_date;
		}

		public String getEnd_date() {
			return end_date;
		}

		public String getStart_time() {
			return start_time;
		}

		public String getEnd_time() {
			return end_time;
		}
		
		
		@Override
		public String toString() {
			return new StringBuilder("{date:").append(start_date).append(", time:").append(start_time).append("}").toString();
		}
		
	}
	
	
	public Date getScheduleTime() {
		// The cached value is returned once set; if parsing fails it stays null and the next call
		// parses again.
		if (this.schedule_time == null && this.getSchedule() != null) {
			String str_date = this.getSchedule().getStart_date();
			// The length above 10 and the 'T' check require a date with a time suffix, e.g.
			// "2012-12-09T00:00:00" becomes "2012-12-09"; a bare date leaves the result null.
			if (str_date != null && str_date.length() > 10) {
				int x = str_date.indexOf("T");
				if (x > 0) {
					str_date = str_date.substring(0, x); //"2012-12-09"
					
					String str_time = this.getSchedule().getStart_time();
					// Any start time that is not exactly 8 characters is replaced by midnight, so
					// "08:00:00" gives "2012-12-09 08:00:00" and null gives "2012-12-09 00:00:00".
					if (str_time == null || str_time.length() != 8) {
						str_time = "00:00:00";
					}
					
					SimpleDateFormat sdfTotal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						this.schedule_time = sdfTotal.parse(str_date + " " + str_time);
					} catch (ParseException e) {
						Controller.getInstance().getLogger().LogException(e);
					}
				}
			}
		}
	
		return this.schedule_time;
	}
	
	
	public void setId(int id) {
		this.id = id;
	}

	
	public void setScheduleTime(Date date) {
		this.schedule_time = date;
		// Clearing the snooze makes getScheduleRunTime follow the new time.
		this.schedule_snooze_time = null;
		
		this.Schedule = new Schedule();
		try {
			SimpleDateFormat sdfStartDate = new SimpleDateFormat("yyyy-MM-dd");
			// The date keeps a "T00:00:00" suffix so getScheduleTime's checks pass; the real time
			// of day lives in start_time. Example: 2012-12-09 08:00:00 gives start_date
			// "2012-12-09T00:00:00" and start_time "08:00:00".
			this.Schedule.start_date = sdfStartDate.format(this.schedule_time) + "T00:00:00";
			SimpleDateFormat sdfStartTime = new SimpleDateFormat("HH:mm:ss");
			this.Schedule.start_time = sdfStartTime.format(this.schedule_time);
			// The end date and time are copies of the start.
			this.Schedule.end_date = this.Schedule.start_date;
			this.Schedule.end_time = this.Schedule.start_time;
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
		Controller.getInstance().getLogger().LogStandard(getClass(), "setScheduleTime", "[" + this.getName() + "] " +this.Schedule);
	}

	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("{id:").append(this.getId())
			.append(", isActive:").append(this.IsActive)
			.append(", name:").append(this.Name)
			.append(", notes:'").append(this.Notes)
			.append("', participants:").append(Arrays.toString(this.Participants))
			.append(", schedule:").append(this.Schedule)
			.append(", time:").append(this.getScheduleTime())
			.append("}").toString();
	}
	
	public String getParticipantsName() {
		String str = "";
		if (this.Participants != null && this.Participants.length > 0) {
			for (ScheduledCallParticipant part : Participants) {
				// Each participant is looked up by source and object id; a found contact
				// contributes its full name, otherwise the stored phone number, and a participant
				// with neither is skipped.
				ContactItem contact = Controller.getInstance().getContactManager().getContactItem(part.getSource(), part.getObject_id());
				if (contact != null) {
					str += ", " + contact.getContactFullName();
				} else if (part.getPhonenumber() != null) {
					str += ", " + part.getPhonenumber();
				}
			}
		}
		
		// Every entry is prefixed with ", ", so the first two characters are dropped, e.g. ", Ann,
		// Bob" becomes "Ann, Bob".
		if (str.length() > 1) {
			str = str.substring(2);
		}
		return str;
	}


	public void setParticipants(ScheduledCallParticipant[] newParticipants) {
		this.Participants = newParticipants;
	}


	public void setName(String name) {
		this.Name = name;
	}


	public void setNotes(String text) {
		this.Notes = text;		
	}
	
	public static ScheduledCallParticipant contactToParticipant(ContactItem contactItem) {
		// A null contact gives a null participant.
		if (contactItem == null) {
			return null;
		} else {
			ScheduledCallParticipant newPart = new ScheduledCallParticipant();
			newPart.setSource(contactItem.getContactSource());
			newPart.setObject_id(contactItem.getEntryID());
			
			PhoneNumber phoneNumber = null;
			// Indexes -1 and 99 both mean no chosen phone; the first available phone is used
			// instead and the index is stored as -1.
			if (contactItem.getContactPhoneIndex() > -1 && contactItem.getContactPhoneIndex() != 99) {
				newPart.setIndex(contactItem.getContactPhoneIndex());
				phoneNumber = contactItem.getPhoneNumByIndex(contactItem.getContactPhoneIndex());
			} else {
				phoneNumber = contactItem.getFirstAvailablePhone(); 
				newPart.setIndex(-1);
			}
			// With no phone found, the participant's phone number is left unset.
			if (phoneNumber != null) {
				newPart.setPhonenumber(phoneNumber.getDisplayNumber());
			}
			
			Controller.getInstance().getLogger().LogStandard(ScheduleCallItemNew.class, "contactToParticipant", "PhoneNumber: " + phoneNumber
					+ ", index:" + contactItem.getContactPhoneIndex()
					+ ", first: " + contactItem.getFirstAvailablePhone());
			return newPart;
		}
	}
	
	public static ContactItem participantToContact(ScheduledCallParticipant participant) {
		Controller.getInstance().getLogger().LogStandard(ScheduleCallItemNew.class, "participantToContact", "part:"+participant);
		if (participant == null) {
			return null;
		} else {
			ContactItem contactItem = Controller.getInstance().getContactManager().getContactItem(participant.getSource(), participant.getObject_id());
			
			// An unknown contact gets a new ContactItem carrying the participant's source, id and
			// phone number, so callers always receive a contact for a non-null participant.
			if (contactItem == null) {
				contactItem = new ContactItem("", Controller.getInstance().getLogger(), Controller.getInstance().getConnection(), Controller.getInstance().getUserManager());
				contactItem.setContactSource(participant.getSource());
				contactItem.setEntryID(participant.getObject_id());
				contactItem.setContactPhoneExtension(new PhoneNumber("U"+ participant.getPhonenumber()));
			}

			Controller.getInstance().getLogger().LogStandard(ScheduleCallItemNew.class, "participantToContact", "contact:" + contactItem);
			return contactItem;
		}
	}

	public void setActive(boolean active) {
		this.IsActive = active;	
	}

	public void setScheduleSnoozeTime(Date date) {
		this.schedule_snooze_time = date;
	}
	
	public Date getScheduleRunTime() {
		if (this.schedule_snooze_time != null) {
			return this.schedule_snooze_time;
		} else {
			return getScheduleTime();
		}
	}
	
	
}
