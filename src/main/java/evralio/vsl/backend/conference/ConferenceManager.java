package evralio.vsl.backend.conference;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.users.UserItem;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The local user's conference rooms (owned, or joined as a participant). They are read from the
 * database; changes are written back and announced to the server with Request_Conference_RoomReload,
 * which tells every client concerned to reload the room. Room commands (start, stop, extend,
 * dial, record) go to the server, whose events update the same model instances before the
 * listeners are told.
 */
public class ConferenceManager implements IHM550ResponseListener {

	public static final int MAX_PERROOM_PARTICIPANTS = 30;
	/** Minutes an ad hoc room or a room without times is taken to last, for the port check. */
	private static final int DEFAULT_DURATION = 60;
	private static final String ROOM_COLUMNS = "room_name, room_type, room_owner_id, room_notes, room_customer_id, room_site_id,"
			+ " room_auto_collaboration, rec_pattern, rec_interval, rec_weekdays, rec_monthday, rec_start_date, rec_end_date,"
			+ " rec_tm_start, rec_tm_end", ROOM_VALUES = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
	private static final String PART_COLUMNS = "part_room_id, part_source, part_entry_id, part_name, part_number,"
			+ " part_phone_index, part_email, part_controller", PART_VALUES = "?,?,?,?,?,?,?,?";

	private final Vector<ConferenceModel> conferences = new Vector<ConferenceModel>();
	private final List<IConferenceListener> listeners = new CopyOnWriteArrayList<IConferenceListener>();
	private PhoneNumber conferenceIndial;

	public void load() throws Exception {
		conferences.clear();
		long me = localUserID();
		IResultSet rs = db().getRS("SELECT * FROM tblconferencerooms WHERE room_owner_id=? OR room_id IN (SELECT part_room_id"
				+ " FROM tblconferenceparticipants WHERE part_source=0 AND part_entry_id=?) ORDER BY room_id", (int) me, String.valueOf(me));
		while (rs.next())
			conferences.add(readParticipants(readRoom(rs)));
		String indial = db().getConfigurationParameter("conf_indial");
		conferenceIndial = indial == null ? null : new PhoneNumber(indial);
		send(connection().Request_Conference_QueryRooms());
	}

	public void addListener(IConferenceListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(IConferenceListener listener) {
		listeners.remove(listener);
	}

	public Vector<ConferenceModel> getConferences() {
		return conferences;
	}

	/** The number that dials into the conference server (configuration conf_indial), or null. */
	public PhoneNumber getConferenceIndial() {
		return conferenceIndial;
	}

	/** The first room that is running, or null. */
	public ConferenceModel getActiveConference() {
		for (ConferenceModel conf : conferences.toArray(new ConferenceModel[0]))
			if (conf.roomStatus == 2 || conf.roomStatus == 3)
				return conf;
		return null;
	}

	/** A new, unsaved ad hoc room of the local user, who leads it. */
	public ConferenceModel getDefaultAdhocConferenceModel() {
		UserItem me = Controller.getInstance().getUserManager().getLocalUser();
		ConferenceModel conf = new ConferenceModel();
		conf.conferenceType = ConferenceModel.TYPE_ADHOC;
		conf.ownerID = (int) me.getUserID();
		conf.conferenceName = me.getUserFullname();
		ConferenceParticipantModel part = new ConferenceParticipantModel(conf);
		part.source = 0;
		part.entryID = String.valueOf(me.getUserID());
		part.partName = me.getUserFullname();
		part.email = Objects.toString(me.getUserEmail(), "");
		part.dialNum = me.getUserExtension();
		part.controller = true;
		part.resolveContact();
		conf.participants.add(part);
		return conf;
	}

	/** Creates the ad hoc room without starting it. */
	public void createAdhocConfNoStart(ConferenceModel conf) {
		if (conf.roomID == 0)
			saveConference(conf);
	}

	/**
	 * Writes the room and its participants (a room with id 0 is created and listed) and tells the server.
	 * Writes and the reload of a room are synchronized, so a reload never sees a half-written room.
	 */
	public synchronized void saveConference(ConferenceModel conf) {
		boolean created = conf.roomID == 0;
		try {
			RecurrenceModel rec = conf.recurrenceModel;
			Object[] values = { conf.conferenceName, conf.conferenceType, conf.ownerID, conf.notes, conf.customerID, conf.remoteSiteID,
					conf.autoCollaboration ? 1 : 0, rec.pattern, rec.interval, rec.weekDays, rec.monthDay, rec.startDate, rec.endDate,
					rec.tmStart, rec.tmEnd, conf.roomID };
			if (created)
				conf.roomID = insert("tblconferencerooms", ROOM_COLUMNS, ROOM_VALUES, "room_id", Arrays.copyOf(values, 15));
			else
				db().execute("UPDATE tblconferencerooms SET (" + ROOM_COLUMNS + ")=(" + ROOM_VALUES + ") WHERE room_id=?", values);
			IResultSet rs = db().getRS("SELECT part_id FROM tblconferenceparticipants WHERE part_room_id=?", conf.roomID);
			while (rs.next())
				if (find(conf, rs.getInt("part_id")) == null)
					db().execute("DELETE FROM tblconferenceparticipants WHERE part_id=?", rs.getInt("part_id"));
			for (ConferenceParticipantModel part : conf.participants.toArray(new ConferenceParticipantModel[0]))
				writeParticipant(part);
			if (created) {
				conferences.add(conf);
				fireAdded(conf);
			}
			send(connection().Request_Conference_RoomReload(conf.roomID));
		} catch (Exception ex) {
			if (created && !conferences.contains(conf))
				conf.roomID = 0;
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** Deletes the room; the caller tells the server (Request_Conference_RoomReload). */
	public void removeConference(ConferenceModel conf) {
		try {
			db().execute("DELETE FROM tblconferenceparticipants WHERE part_room_id=?", conf.roomID);
			db().execute("DELETE FROM tblconferencerooms WHERE room_id=?", conf.roomID);
			if (conferences.remove(conf))
				fireConferenceRemoved(conf);
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** Adds the participant to the room and, if asked while the room runs, dials it in. */
	public synchronized void addParticipant(ConferenceModel conf, ConferenceParticipantModel part, boolean call) {
		conf.participants.add(part);
		fireConferenceParticipantAdded(conf, part);
		try {
			if (conf.roomID == 0) {
				saveConference(conf);
			} else {
				writeParticipant(part);
				send(connection().Request_Conference_RoomReload(conf.roomID));
			}
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
		if (call && conf.roomID != 0 && (conf.roomStatus == 2 || conf.roomStatus == 3))
			send(connection().Request_Conference_CallParticipant(conf.roomID, part.partID));
	}

	/** Takes the participant out of the room, hanging up first if asked and connected. */
	public synchronized void removeParticipant(ConferenceModel conf, ConferenceParticipantModel part, boolean hangUp) {
		if (hangUp && part.status >= 1 && part.status <= 5)
			disConnectParticipant(conf, part);
		if (!conf.participants.remove(part))
			return;
		fire(l -> l.conferenceParticipantRemoved(conf, part));
		try {
			db().execute("DELETE FROM tblconferenceparticipants WHERE part_id=?", part.partID);
			send(connection().Request_Conference_RoomReload(conf.roomID));
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	public void startConference(ConferenceModel conf) {
		createAdhocConfNoStart(conf);
		if (conf.roomID == 0)
			return;
		send(connection().Request_Conference_StartConference(conf.roomID));
	}

	/** Stops the room after the given seconds (0: at once). */
	public void stopConference(ConferenceModel conf, int seconds) {
		send(connection().Request_Conference_StopConference(conf.roomID, seconds));
	}

	public void extendConference(ConferenceModel conf, int seconds) {
		send(connection().Request_Conference_ExtendConference(conf.roomID, seconds));
	}

	public void disConnectParticipant(ConferenceModel conf, ConferenceParticipantModel part) {
		send(connection().Request_Conference_DisconnectParticipant(conf.roomID, part.partID));
	}

	public void reconnectParticipant(ConferenceModel conf, ConferenceParticipantModel part) {
		send(connection().Request_Conference_CallParticipant(conf.roomID, part.partID));
	}

	public void startRecordConference(ConferenceModel conf) {
		send(connection().Request_Conference_Record(conf.roomID, true));
	}

	public void stopRecordConference(ConferenceModel conf) {
		send(connection().Request_Conference_Record(conf.roomID, false));
	}

	public void fireConferenceParticipantAdded(ConferenceModel conf, ConferenceParticipantModel part) {
		fire(l -> l.conferenceParticipantAdded(conf, part));
	}

	public void fireConferenceRemoved(ConferenceModel conf) {
		fire(l -> {
			if (conf.isAdhoc())
				l.adhocConferenceRemoved(conf);
			else
				l.conferenceRemoved(conf);
		});
	}

	private void fireAdded(ConferenceModel conf) {
		fire(l -> {
			if (conf.isAdhoc())
				l.adhocConferenceAdded(conf);
			else
				l.conferenceAdded(conf);
		});
	}

	private void fire(Consumer<IConferenceListener> event) {
		for (IConferenceListener listener : listeners) {
			try {
				event.accept(listener);
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
	}

	/**
	 * The rooms whose next occurrence overlaps this room's, when together with the given number of
	 * participants they need more than the conference ports (configuration conf_max_participants;
	 * without it there is no limit). Permanent rooms overlap every other.
	 */
	Vector<ConflictItem> getConflicts(ConferenceModel conf, int parts) {
		Vector<ConflictItem> conflicts = new Vector<ConflictItem>();
		try {
			String ports = db().getConfigurationParameter("conf_max_participants");
			long[] window = window(conf);
			if (ports == null || window == null)
				return conflicts;
			IResultSet rs = db().getRS("SELECT r.*, (SELECT count(*) FROM tblconferenceparticipants WHERE part_room_id=r.room_id) AS parts"
					+ " FROM tblconferencerooms r WHERE room_id<>?", conf.roomID);
			while (rs.next()) {
				ConferenceModel other = readRoom(rs);
				long[] w = window(other);
				if (w != null && w[0] < window[1] && window[0] < w[1]) {
					parts += rs.getInt("parts");
					conflicts.add(new ConflictItem(other.roomID));
				}
			}
			if (parts <= Integer.parseInt(ports))
				conflicts.clear();
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
		return conflicts;
	}

	/** Start and end (ms) of the room's next occurrence, or null when it has none. */
	private static long[] window(ConferenceModel conf) {
		Date next = conf.getNextConferenceTime();
		if (next == null)
			return null;
		int minutes = conf.isAdhoc() || conf.recurrenceModel.getDuration() == 0 ? DEFAULT_DURATION : conf.recurrenceModel.getDuration();
		return new long[] { next.getTime(), conf.isPermanent() ? Long.MAX_VALUE : next.getTime() + minutes * 60000L };
	}

	// Server results and events

	@Override
	public synchronized void OnEvent_Conference_RoomReload(long request_id, int room_id) {
		try {
			IResultSet rs = db().getRS("SELECT * FROM tblconferencerooms WHERE room_id=?", room_id);
			ConferenceModel fresh = rs.next() ? readParticipants(readRoom(rs)) : null;
			long me = localUserID();
			boolean mine = fresh != null && (fresh.ownerID == me || fresh.participants.stream().anyMatch(p -> p.isUser(me)));
			ConferenceModel conf = find(room_id);
			if (conf == null) {
				if (mine) {
					conferences.add(fresh);
					fireAdded(fresh);
				}
				return;
			}
			if (fresh != null)
				update(conf, fresh);
			if (!mine) {
				if (conferences.remove(conf))
					fireConferenceRemoved(conf);
				return;
			}
			fire(l -> l.conferenceInfoUpdated(conf, 0));
			if (conf.oddAdhocCollBeforeHandProcess) {
				conf.oddAdhocCollBeforeHandProcess = false;
				Controller.getInstance().getCollaborationManager().startCollaboration(conf.roomID);
			}
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** Copies the reloaded room into the listed instance, telling what changed. */
	private void update(ConferenceModel conf, ConferenceModel fresh) {
		boolean recurrence = !conf.recurrenceModel.toString().equals(fresh.recurrenceModel.toString());
		conf.conferenceName = fresh.conferenceName;
		conf.conferenceType = fresh.conferenceType;
		conf.ownerID = fresh.ownerID;
		conf.notes = fresh.notes;
		conf.customerID = fresh.customerID;
		conf.remoteSiteID = fresh.remoteSiteID;
		conf.autoCollaboration = fresh.autoCollaboration;
		conf.recurrenceModel = fresh.recurrenceModel;
		// a participant not yet saved (id 0) is not in the database: it stays
		for (ConferenceParticipantModel part : conf.participants.toArray(new ConferenceParticipantModel[0])) {
			if (part.partID != 0 && find(fresh, part.partID) == null && conf.participants.remove(part))
				fire(l -> l.conferenceParticipantRemoved(conf, part));
		}
		for (ConferenceParticipantModel next : fresh.participants) {
			ConferenceParticipantModel part = find(conf, next.partID);
			if (part == null) {
				next.conf = conf;
				conf.participants.add(next);
				fire(l -> l.conferenceParticipantAdded(conf, next));
			} else if (!describe(part).equals(describe(next))) {
				part.source = next.source;
				part.entryID = next.entryID;
				part.partName = next.partName;
				part.dialNum = next.dialNum;
				part.phoneIndex = next.phoneIndex;
				part.email = next.email;
				part.controller = next.controller;
				part.contactItem = next.contactItem;
				fire(l -> l.conferenceParticipantContactUpdated(conf, part));
			}
		}
		if (recurrence)
			fire(l -> l.conferenceRecurrenceUpdated(conf));
	}

	@Override
	public void OnEvent_Conference_RoomStatusChanged(long request_id, int room_id, int status, int remain_time) {
		ConferenceModel conf = find(room_id);
		if (conf == null)
			return;
		int old = conf.roomStatus;
		conf.roomStatus = status;
		conf.remainTime = remain_time;
		conf.syncTime = new Date();
		if (old != status)
			fire(l -> l.conferenceRoomStatusUpdated(conf, old, status));
	}

	@Override
	public void OnEvent_Conference_ParticipantStatusChanged(long request_id, int room_id, int part_id, int status) {
		ConferenceModel conf = find(room_id);
		ConferenceParticipantModel part = conf == null ? null : find(conf, part_id);
		if (part == null || part.status == status)
			return;
		int old = part.status;
		part.status = status;
		fire(l -> l.conferenceParticipantStatusUpdated(conf, part, old, status));
	}

	@Override
	public void OnEvent_Conference_RecordingChanged(long request_id, int room_id, boolean recording) {
		ConferenceModel conf = find(room_id);
		if (conf == null || conf.recording == recording)
			return;
		conf.recording = recording;
		fire(l -> l.conferenceRecordingStatusUpdated(conf, !recording, recording));
	}

	@Override
	public void OnResult_Conference_StartConference(long request_id, boolean successful) {
		refused("start", successful);
	}

	@Override
	public void OnResult_Conference_StopConference(long request_id, boolean successful) {
		refused("stop", successful);
	}

	@Override
	public void OnResult_Conference_ExtendConference(long request_id, boolean successful) {
		refused("extend", successful);
	}

	@Override
	public void OnResult_Conference_CallParticipant(long request_id, boolean successful) {
		refused("call participant", successful);
	}

	@Override
	public void OnResult_Conference_DisconnectParticipant(long request_id, boolean successful) {
		refused("disconnect participant", successful);
	}

	@Override
	public void OnResult_Conference_Record(long request_id, boolean successful) {
		refused("record", successful);
	}

	private void refused(String request, boolean successful) {
		if (!successful)
			Controller.getInstance().getLogger().LogWarning(getClass(), request, "refused by the server");
	}

	// Database and connection

	private static DBConnection db() {
		return Controller.getInstance().getDatabase();
	}

	private static IHM550Connection connection() {
		return Controller.getInstance().getConnection();
	}

	private static long localUserID() {
		return Controller.getInstance().getUserManager().getLocalUser().getUserID();
	}

	private static void send(HM550Message message) {
		try {
			connection().SendData(message);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	private ConferenceModel find(int roomID) {
		for (ConferenceModel conf : conferences.toArray(new ConferenceModel[0]))
			if (conf.roomID == roomID)
				return conf;
		return null;
	}

	private static ConferenceParticipantModel find(ConferenceModel conf, int partID) {
		for (ConferenceParticipantModel part : conf.participants.toArray(new ConferenceParticipantModel[0]))
			if (part.partID == partID)
				return part;
		return null;
	}

	private static String describe(ConferenceParticipantModel part) {
		return part.source + "/" + part.entryID + "/" + part.partName + "/" + number(part.dialNum) + "/" + part.phoneIndex + "/"
				+ part.email + "/" + part.controller;
	}

	private static String number(PhoneNumber number) {
		return number == null ? "" : number.getRawNumber();
	}

	/** Inserts one row and returns its new id. */
	private static int insert(String table, String columns, String marks, String id, Object[] values) throws SQLException {
		IResultSet rs = db().getRS("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ") RETURNING " + id, values);
		rs.next();
		return rs.getInt(id);
	}

	private static void writeParticipant(ConferenceParticipantModel part) throws SQLException {
		Object[] values = { part.conf.roomID, part.source, part.entryID, part.partName, number(part.dialNum), part.phoneIndex, part.email,
				part.controller ? 1 : 0, part.partID };
		if (part.partID == 0)
			part.partID = insert("tblconferenceparticipants", PART_COLUMNS, PART_VALUES, "part_id", Arrays.copyOf(values, 8));
		else
			db().execute("UPDATE tblconferenceparticipants SET (" + PART_COLUMNS + ")=(" + PART_VALUES + ") WHERE part_id=?", values);
	}

	private static ConferenceModel readRoom(IResultSet rs) throws SQLException {
		ConferenceModel conf = new ConferenceModel();
		conf.roomID = rs.getInt("room_id");
		conf.conferenceName = rs.getString("room_name");
		conf.conferenceType = rs.getInt("room_type");
		conf.ownerID = rs.getInt("room_owner_id");
		conf.notes = rs.getString("room_notes");
		conf.customerID = rs.getInt("room_customer_id");
		conf.remoteSiteID = rs.getInt("room_site_id");
		conf.autoCollaboration = rs.getInt("room_auto_collaboration") == 1;
		RecurrenceModel rec = conf.recurrenceModel;
		rec.pattern = rs.getInt("rec_pattern");
		rec.interval = Math.max(1, rs.getInt("rec_interval"));
		rec.weekDays = rs.getInt("rec_weekdays");
		rec.monthDay = rs.getInt("rec_monthday");
		rec.startDate = rs.getString("rec_start_date") == null ? null : LocalDate.parse(rs.getString("rec_start_date"));
		rec.endDate = rs.getString("rec_end_date") == null ? null : LocalDate.parse(rs.getString("rec_end_date"));
		rec.tmStart = rs.getString("rec_tm_start");
		rec.tmEnd = rs.getString("rec_tm_end");
		return conf;
	}

	private static ConferenceModel readParticipants(ConferenceModel conf) throws SQLException {
		IResultSet rs = db().getRS("SELECT * FROM tblconferenceparticipants WHERE part_room_id=? ORDER BY part_id", conf.roomID);
		while (rs.next()) {
			ConferenceParticipantModel part = new ConferenceParticipantModel(conf);
			part.partID = rs.getInt("part_id");
			part.source = rs.getInt("part_source");
			part.entryID = rs.getString("part_entry_id");
			part.partName = rs.getString("part_name");
			part.dialNum = rs.getString("part_number").isEmpty() ? null : new PhoneNumber(rs.getString("part_number"));
			part.phoneIndex = rs.getInt("part_phone_index");
			part.email = rs.getString("part_email");
			part.controller = rs.getInt("part_controller") == 1;
			part.resolveContact();
			conf.participants.add(part);
		}
		return conf;
	}
}
