package com.evralio.vsl.hm550.standin;

import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.ServerStandIn;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the telephony server's conference bridge. The rooms and participants are the
 * client's (tblconferencerooms, tblconferenceparticipants); the bridge keeps their running state in
 * memory (room status, time left, recording, participant statuses) and sends the status events
 * to the clients of the users concerned (the owner and the system-user participants). Starting a
 * room rings every participant; a room of limited time (types 0, 1, 100, 101; 60 minutes without
 * times) stops when the time is up, and an ended ad hoc room is deleted.
 *
 * Commands:
 *   join <room id> <number>    the participant with that number answers or dials in; an open room
 *                              (type 4) takes any number, and a permanent room starts with its first caller
 *   leave <room id> <number>   the participant with that number hangs up
 */
public class ConferenceHandler implements ServerStandIn.Handler, HM550Declarations {

	private final ServerStandIn standIn;
	private final DBConnection db;
	private final Map<Integer, Room> rooms = new HashMap<Integer, Room>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "conference timer");
		thread.setDaemon(true);
		return thread;
	});

	/** A room's running state. */
	private static class Room {
		final int id;
		int type, status, remain, duration;
		long sync;
		boolean recording;
		/** Participant id to the digits of its number, and to its status. */
		Map<Integer, String> numbers = new LinkedHashMap<Integer, String>();
		final Map<Integer, Integer> parts = new LinkedHashMap<Integer, Integer>();
		final Set<Integer> users = new HashSet<Integer>();
		ScheduledFuture<?> end;

		Room(int id) {
			this.id = id;
		}

		boolean limited() {
			return type < 2 || type > 4;
		}

		boolean running() {
			return status == 2 || status == 3;
		}

		/** Seconds left while the room runs with a limit, else 0. */
		int left() {
			return running() && limited() ? (int) Math.max(0, remain - (System.currentTimeMillis() - sync) / 1000) : 0;
		}
	}

	public ConferenceHandler(ServerStandIn standIn) {
		this.standIn = standIn;
		this.db = standIn.getDatabase();
	}

	@Override
	public synchronized boolean answer(ServerStandIn.Session session, long id, int code, Vector<Object> units) throws Exception {
		if (code >> 8 != Conference_RoomReload >> 8)
			return false;
		int roomID = units.isEmpty() ? 0 : (int) session.number(units, 0);
		Room room = rooms.get(roomID);
		boolean ok = room != null && room.running();
		switch (code) {
		case Conference_RoomReload:
			Set<Integer> users = new HashSet<Integer>(room == null ? Set.of() : room.users);
			room = load(roomID);
			session.send(id, code, true);
			if (room != null)
				users.addAll(room.users);
			else if (rooms.containsKey(roomID))
				end(rooms.remove(roomID));
			send(users, Conference_RoomReload, roomID);
			break;
		case Conference_QueryRooms:
			session.send(id, code, true);
			for (Room r : rooms.values()) {
				if (r.status == 0 || !r.users.contains(session.userID))
					continue;
				session.send(0, Conference_RoomStatusChanged, r.id, r.status, r.left());
				session.send(0, Conference_RecordingChanged, r.id, r.recording);
				for (Map.Entry<Integer, Integer> part : r.parts.entrySet())
					session.send(0, Conference_ParticipantStatusChanged, r.id, part.getKey(), part.getValue());
			}
			break;
		case Conference_StartConference:
			room = load(roomID);
			ok = room != null && room.status == 0;
			session.send(id, code, ok);
			if (ok) {
				room.remain = room.duration;
				room.sync = System.currentTimeMillis();
				if (room.limited())
					endIn(room, room.remain);
				setStatus(room, 2);
				for (int part : room.numbers.keySet())
					setPart(room, part, 1);
			}
			break;
		case Conference_StopConference:
			session.send(id, code, ok);
			if (ok) {
				int timeout = (int) session.number(units, 1);
				room.remain = timeout;
				room.status = 1;
				send(room.users, Conference_RoomStatusChanged, roomID, 1, timeout);
				endIn(room, timeout);
			}
			break;
		case Conference_ExtendConference:
			ok = ok && room.limited();
			session.send(id, code, ok);
			if (ok) {
				room.remain = room.left() + (int) session.number(units, 1);
				room.sync = System.currentTimeMillis();
				endIn(room, room.remain);
				setStatus(room, room.status);
			}
			break;
		case Conference_CallParticipant:
		case Conference_DisconnectParticipant:
			int part = (int) session.number(units, 1);
			int status = room == null ? 0 : room.parts.getOrDefault(part, 0);
			boolean connected = status >= 1 && status <= 5;
			boolean call = code == Conference_CallParticipant;
			ok = ok && room.numbers.containsKey(part) && connected != call;
			session.send(id, code, ok);
			if (ok)
				setPart(room, part, call ? 1 : 6);
			break;
		case Conference_Record:
			session.send(id, code, ok);
			if (ok && room.recording != session.flag(units, 1)) {
				room.recording = !room.recording;
				send(room.users, Conference_RecordingChanged, roomID, room.recording);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public synchronized String command(String[] words) throws Exception {
		if (words.length < 3 || !words[0].equals("join") && !words[0].equals("leave"))
			return null;
		int roomID = Integer.parseInt(words[1]);
		String number = words[2].replaceAll("\\D", "");
		Room room = load(roomID);
		if (room == null)
			return "no room " + roomID;
		Integer part = null;
		for (Map.Entry<Integer, String> entry : room.numbers.entrySet())
			if (entry.getValue().equals(number))
				part = entry.getKey();
		int status = part == null ? 0 : room.parts.getOrDefault(part, 0);
		if (words[0].equals("leave")) {
			if (status < 1 || status > 5)
				return words[2] + " is not in room " + roomID;
			setPart(room, part, room.type == 4 ? 0 : 6);
			// a caller of an open room goes; when it was the last one, end() has already let them go
			if (room.type == 4 && room.status != 0) {
				db.execute("DELETE FROM tblconferenceparticipants WHERE part_id=?", part);
				room.numbers.remove(part);
				room.parts.remove(part);
				send(room.users, Conference_RoomReload, roomID);
			}
			return words[2] + " left room " + roomID;
		}
		if (!room.running() && (room.limited() || room.status == 1))
			return "room " + roomID + " is not started";
		if (status == 3)
			return words[2] + " is already in room " + roomID;
		if (part == null) {
			if (room.type != 4)
				return words[2] + " is no participant of room " + roomID;
			IResultSet rs = db.getRS("INSERT INTO tblconferenceparticipants (part_room_id, part_name, part_number) VALUES (?,?,?)"
					+ " RETURNING part_id", roomID, words[2], words[2]);
			rs.next();
			part = rs.getInt("part_id");
			room.numbers.put(part, number);
			send(room.users, Conference_RoomReload, roomID);
		}
		if (room.status == 0)
			setStatus(room, 3);
		setPart(room, part, 3);
		return words[2] + " joined room " + roomID;
	}

	/** Reads the room into its running state (made when new); null when it is not in the database. */
	private Room load(int id) throws Exception {
		IResultSet rs = db.getRS("SELECT room_type, room_owner_id, rec_tm_start, rec_tm_end FROM tblconferencerooms WHERE room_id=?", id);
		if (!rs.next())
			return null;
		Room room = rooms.computeIfAbsent(id, Room::new);
		room.type = rs.getInt("room_type");
		room.duration = (minutes(rs.getString("rec_tm_end")) - minutes(rs.getString("rec_tm_start")) + 24 * 60) % (24 * 60) * 60;
		if (room.duration == 0)
			room.duration = 60 * 60;
		room.users.clear();
		room.users.add(rs.getInt("room_owner_id"));
		Map<Integer, String> numbers = new LinkedHashMap<Integer, String>();
		rs = db.getRS("SELECT part_id, part_source, part_entry_id, part_number FROM tblconferenceparticipants WHERE part_room_id=? ORDER BY part_id", id);
		while (rs.next()) {
			numbers.put(rs.getInt("part_id"), rs.getString("part_number").replaceAll("\\D", ""));
			if (rs.getInt("part_source") == 0)
				room.users.add(Integer.valueOf(rs.getString("part_entry_id")));
		}
		room.numbers = numbers;
		room.parts.keySet().retainAll(numbers.keySet());
		return room;
	}

	private static int minutes(String hhmm) {
		return hhmm.length() == 4 ? Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2)) : 0;
	}

	private void send(Collection<Integer> users, int code, Object... units) throws Exception {
		for (int user : users) {
			IResultSet rs = db.getRS("SELECT user_login FROM tblusers WHERE user_id=?", user);
			if (rs.next())
				standIn.broadcast(rs.getString("user_login"), code, units);
		}
	}

	private void setStatus(Room room, int status) throws Exception {
		room.status = status;
		send(room.users, Conference_RoomStatusChanged, room.id, status, room.left());
	}

	/** Sets a participant's status; a running room is joined (3) while someone is in it, and a permanent room ends with its last caller. */
	private void setPart(Room room, int part, int status) throws Exception {
		room.parts.put(part, status);
		send(room.users, Conference_ParticipantStatusChanged, room.id, part, status);
		boolean joined = room.parts.containsValue(3);
		if (room.status == 3 && !joined && !room.limited())
			end(room);
		else if (room.running() && room.status != (joined ? 3 : 2))
			setStatus(room, joined ? 3 : 2);
	}

	/** Ends the room after the given seconds. */
	private void endIn(Room room, int seconds) {
		if (room.end != null)
			room.end.cancel(false);
		room.end = timer.schedule(() -> {
			synchronized (ConferenceHandler.this) {
				try {
					end(room);
				} catch (Exception ex) {
					ServerStandIn.LOG.LogException(ex);
				}
			}
		}, seconds, TimeUnit.SECONDS);
	}

	/** Hangs everyone up and idles the room; an ad hoc room is deleted, an open room loses its callers. */
	private void end(Room room) throws Exception {
		if (room.end != null)
			room.end.cancel(false);
		for (Map.Entry<Integer, Integer> part : room.parts.entrySet())
			if (part.getValue() != 0)
				send(room.users, Conference_ParticipantStatusChanged, room.id, part.getKey(), 0);
		room.parts.clear();
		if (room.recording)
			send(room.users, Conference_RecordingChanged, room.id, room.recording = false);
		setStatus(room, 0);
		if (room.type == 100 || room.type == 4) {
			if (room.type == 100) {
				db.execute("DELETE FROM tblconferencerooms WHERE room_id=?", room.id);
				rooms.remove(room.id);
			}
			db.execute("DELETE FROM tblconferenceparticipants WHERE part_room_id=? AND (? OR part_source=-1)", room.id, room.type == 100);
			send(room.users, Conference_RoomReload, room.id);
		}
	}
}
