package evralio.vsl.backend.schedulecalls;

import com.evralio.vsl.hm550.db.IResultSet;
import com.google.gson.Gson;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.ITimmerListener;
import evralio.vsl.backend.contacts.ContactItem;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local user's scheduled calls, each stored as JSON in tblscheduledcalls. Every change is
 * written at once and told to the listeners; the timer tells them when a call is due.
 */
public class ScheduleCallManager implements ITimmerListener {

	private final Vector<ScheduleCallItemNew> calls = new Vector<ScheduleCallItemNew>();
	private final List<IScheduledCall> listeners = new CopyOnWriteArrayList<IScheduledCall>();
	/** The calls already told to be due, until they are changed. */
	private final Set<ScheduleCallItemNew> due = new HashSet<ScheduleCallItemNew>();
	private final Gson gson = new Gson();

	private static int localUserID() {
		return (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
	}

	public void load() throws Exception {
		IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblscheduledcalls WHERE sc_user_id=? ORDER BY sc_id",
				localUserID());
		while (rs.next()) {
			ScheduleCallItemNew item = gson.fromJson(rs.getString("sc_data"), ScheduleCallItemNew.class);
			item.setId(rs.getInt("sc_id"));
			calls.add(item);
		}
		Controller.getInstance().addTimmerListener(this);
	}

	/** The calls read at login and saved since, in the order they were added. */
	public Vector<ScheduleCallItemNew> getScheduledCalls() {
		return calls;
	}

	public void addScheduledCallListener(IScheduledCall listener) {
		listeners.add(listener);
	}

	/** Saves the call: a new one (id 0) is added, a known one written over. */
	public void updateScheduledCall(ScheduleCallItemNew item) {
		try {
			due.remove(item);
			if (item.getId() == 0) {
				IResultSet rs = Controller.getInstance().getDatabase().getRS(
						"INSERT INTO tblscheduledcalls (sc_user_id, sc_data) VALUES (?,?) RETURNING sc_id", localUserID(), gson.toJson(item));
				rs.next();
				item.setId(rs.getInt("sc_id"));
				calls.add(item);
				for (IScheduledCall listener : listeners)
					listener.callAdded(item);
				return;
			}
			Controller.getInstance().getDatabase().execute("UPDATE tblscheduledcalls SET sc_data=? WHERE sc_id=?", gson.toJson(item),
					item.getId());
			for (IScheduledCall listener : listeners)
				listener.callUpdated(item);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	public void removeScheduledCall(ScheduleCallItemNew item) {
		try {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblscheduledcalls WHERE sc_id=?", item.getId());
			calls.remove(item);
			due.remove(item);
			for (IScheduledCall listener : listeners)
				listener.callRemoved(item);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	public void addScheduledCallParticipant(ScheduleCallItemNew item, ContactItem contact) {
		Vector<ScheduledCallParticipant> participants = participants(item);
		participants.add(ScheduleCallItemNew.contactToParticipant(contact));
		item.setParticipants(participants.toArray(new ScheduledCallParticipant[0]));
		updateScheduledCall(item);
	}

	public void removeParticipant(ScheduleCallItemNew item, ScheduledCallParticipant participant) {
		Vector<ScheduledCallParticipant> participants = participants(item);
		participants.remove(participant);
		item.setParticipants(participants.toArray(new ScheduledCallParticipant[0]));
		updateScheduledCall(item);
	}

	/** Saves the call after one of its participants was changed. */
	public void updateParticipant(ScheduleCallItemNew item, ScheduledCallParticipant participant) {
		updateScheduledCall(item);
	}

	private static Vector<ScheduledCallParticipant> participants(ScheduleCallItemNew item) {
		return item.getParticipants() == null ? new Vector<ScheduledCallParticipant>()
				: new Vector<ScheduledCallParticipant>(Arrays.asList(item.getParticipants()));
	}

	/** Tells the listeners of each active call whose time (or snooze) has come. */
	public void timmerFired() {
		Date now = new Date();
		for (ScheduleCallItemNew item : calls.toArray(new ScheduleCallItemNew[0]))
			if (item.isActive() && item.getScheduleRunTime() != null && !item.getScheduleRunTime().after(now) && due.add(item))
				for (IScheduledCall listener : listeners)
					listener.callOnTime(item);
	}

	public void dateShifted(Date oldDate, Date newDate) {
		for (IScheduledCall listener : listeners)
			listener.todayCallsUpdated();
	}

	public int getTimmerInterval() {
		return 30;
	}
}
