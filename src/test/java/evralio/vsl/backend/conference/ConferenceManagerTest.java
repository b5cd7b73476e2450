package evralio.vsl.backend.conference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.theme.TestTheme;
import com.evralio.ui.conference.ConferenceItemPanel;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.tools.GraphicsTools;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The conference manager as the Controller makes it for alice (id 1, ext 100), against the server
 * stand-in; bob (ext 101) is her participant. The stand-in grants no conference licence: the tests
 * call the manager as the licensed window would.
 */
class ConferenceManagerTest {

	static ConferenceManager manager;
	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/** The room under test: listeners must be given this instance and its participants. */
	ConferenceModel room;
	IConferenceListener listener;

	@BeforeAll
	static void login() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		manager = Controller.getInstance().getConferenceManagerNew();
	}

	/** Each call as text: the room is "room" when it is the test's instance, a participant its name when it is the room's own. */
	@BeforeEach
	void listen() {
		listener = (IConferenceListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IConferenceListener.class },
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0] : 0;
					StringBuilder call = new StringBuilder(method.getName());
					for (Object arg : args)
						call.append(' ').append(arg == room ? "room" : arg instanceof ConferenceModel ? "other room"
								: arg instanceof ConferenceParticipantModel && !room.getParticipants().contains(arg)
										? "other " + ((ConferenceParticipantModel) arg).getPartName()
										: arg instanceof ConferenceParticipantModel ? ((ConferenceParticipantModel) arg).getPartName() : arg);
					events.add(call.toString());
					return null;
				});
		manager.addListener(listener);
	}

	@AfterEach
	void forget() throws Exception {
		manager.removeListener(listener);
		if (room != null && room.getRoomID() != 0)
			manager.removeConference(room);
	}

	private void expect(String... calls) throws InterruptedException {
		for (String call : calls)
			assertEquals(call, events.poll(5, TimeUnit.SECONDS));
	}

	private static DBConnection db() {
		return Controller.getInstance().getDatabase();
	}

	private ConferenceParticipantModel bob() {
		return ConferenceParticipantModel.createParticipant(room, Controller.getInstance().getContactManager().getContactItem(0, "2"));
	}

	/** Alice's ad hoc room with bob, started: both ring, and bob answers. */
	private ConferenceParticipantModel startWithBob() throws Exception {
		room = manager.getDefaultAdhocConferenceModel();
		ConferenceParticipantModel bob = bob();
		room.getParticipants().add(bob);
		manager.startConference(room);
		expect("adhocConferenceAdded room", "conferenceInfoUpdated room 0", "conferenceRoomStatusUpdated room 0 2",
				"conferenceParticipantStatusUpdated room Alice Archer 0 1", "conferenceParticipantStatusUpdated room Bob Baker 0 1");
		assertTrue(manager.getConferences().contains(room));
		assertEquals("101 joined room " + room.getRoomID(), TestServer.get().command("join " + room.getRoomID() + " 101"));
		expect("conferenceParticipantStatusUpdated room Bob Baker 1 3", "conferenceRoomStatusUpdated room 2 3");
		return bob;
	}

	@Test
	void adhocRoomStartsRingsAndIsDeletedWhenStopped() throws Exception {
		startWithBob();
		int id = room.getRoomID();
		manager.stopConference(room, 0);
		expect("conferenceRoomStatusUpdated room 3 1", "conferenceParticipantStatusUpdated room Alice Archer 1 0",
				"conferenceParticipantStatusUpdated room Bob Baker 3 0", "conferenceRoomStatusUpdated room 1 0", "adhocConferenceRemoved room");
		assertFalse(manager.getConferences().contains(room));
		assertFalse(db().getRS("SELECT * FROM tblconferencerooms WHERE room_id=?", id).next());
		assertFalse(db().getRS("SELECT * FROM tblconferenceparticipants WHERE part_room_id=?", id).next());
	}

	@Test
	void runningRoomIsExtendedRecordedAndItsParticipantDisconnectedAndReconnected() throws Exception {
		ConferenceParticipantModel bob = startWithBob();
		try {
			manager.extendConference(room, 600);
			manager.startRecordConference(room);
			expect("conferenceRecordingStatusUpdated room false true");
			// the extension's status event came first: an hour and ten minutes left
			assertTrue(room.getRemainTime() > 3600, "left " + room.getRemainTime());
			assertTrue(room.isRecording());
			manager.disConnectParticipant(room, bob);
			expect("conferenceParticipantStatusUpdated room Bob Baker 3 6", "conferenceRoomStatusUpdated room 3 2");
			manager.reconnectParticipant(room, bob);
			expect("conferenceParticipantStatusUpdated room Bob Baker 6 1");
			manager.stopRecordConference(room);
			expect("conferenceRecordingStatusUpdated room true false");
		} finally {
			manager.stopConference(room, 0);
			String event;
			while ((event = events.poll(5, TimeUnit.SECONDS)) != null && !event.equals("adhocConferenceRemoved room"))
				;
		}
	}

	/** Another client's change reaches the listed instance; a room alice no longer belongs to goes. */
	@Test
	void reloadUpdatesTheListedInstance() throws Exception {
		room = manager.getDefaultAdhocConferenceModel();
		room.setConferenceType(3);
		room.getParticipants().add(bob());
		manager.saveConference(room);
		expect("conferenceAdded room", "conferenceInfoUpdated room 0");
		ConferenceParticipantModel bob = room.getParticipants().get(1);
		db().execute("UPDATE tblconferencerooms SET room_name='Weekly' WHERE room_id=?", room.getRoomID());
		db().execute("UPDATE tblconferenceparticipants SET part_email='b@x' WHERE part_id=?", bob.getPartID());
		manager.OnEvent_Conference_RoomReload(0, room.getRoomID());
		expect("conferenceParticipantContactUpdated room Bob Baker", "conferenceInfoUpdated room 0");
		assertEquals("Weekly", room.getConferenceName());
		assertEquals("b@x", bob.getEmail());
		db().execute("UPDATE tblconferencerooms SET room_owner_id=2 WHERE room_id=?", room.getRoomID());
		db().execute("DELETE FROM tblconferenceparticipants WHERE part_entry_id='1' AND part_room_id=?", room.getRoomID());
		manager.OnEvent_Conference_RoomReload(0, room.getRoomID());
		expect("conferenceParticipantRemoved room other Alice Archer", "conferenceRemoved room");
		assertFalse(manager.getConferences().contains(room));
	}

	/** A reload that comes between a local add and its save keeps the participant (it used to drop it). */
	@Test
	void reloadKeepsAParticipantNotYetSaved() throws Exception {
		room = manager.getDefaultAdhocConferenceModel();
		room.setConferenceType(3);
		manager.saveConference(room);
		expect("conferenceAdded room", "conferenceInfoUpdated room 0");
		ConferenceParticipantModel bob = bob();
		room.getParticipants().add(bob);
		manager.OnEvent_Conference_RoomReload(0, room.getRoomID());
		expect("conferenceInfoUpdated room 0");
		assertTrue(room.getParticipants().contains(bob));
		manager.saveConference(room);
		expect("conferenceInfoUpdated room 0");
		assertEquals(2, room.getParticipants().size());
		assertTrue(db().getRS("SELECT * FROM tblconferenceparticipants WHERE part_id=? AND part_number='101'", bob.getPartID()).next());
	}

	/** Every second week on tomorrow's week day, begun six days ago: the next time is in eight days. */
	@Test
	void weeklyRoomTellsItsRecurrenceAndNextTime() throws Exception {
		LocalDate start = LocalDate.now().minusDays(6);
		room = manager.getDefaultAdhocConferenceModel();
		room.setConferenceType(1);
		room.setRecurrence(RecurrenceModel.WEEKLY, start, "1000", "1100");
		room.recurrenceModel.interval = 2;
		manager.saveConference(room);
		expect("conferenceAdded room", "conferenceInfoUpdated room 0");
		RecurrenceModel read = room.getRecurrenceModel();
		assertEquals("Every 2 week(s) on " + start.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault(Locale.Category.FORMAT)),
				GraphicsTools.getRecurrenceString(Controller.getInstance().getDictionary(), read));
		assertEquals(start.plusDays(14).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant(), room.getNextConferenceTime().toInstant());
		db().execute("UPDATE tblconferencerooms SET rec_end_date=? WHERE room_id=?", java.sql.Date.valueOf(start.plusDays(13)), room.getRoomID());
		manager.OnEvent_Conference_RoomReload(0, room.getRoomID());
		expect("conferenceRecurrenceUpdated room", "conferenceInfoUpdated room 0");
		assertNull(room.getNextConferenceTime());
		assertEquals(Controller.getInstance().getDictionary().getPhrase("conference_infomation_expired"), ConferenceItemPanel.getRecurrenceText(room));
	}

	/** Three conference ports: a room overlapping one of two participants can have only one more of its own. */
	@Test
	void conflictCheckCountsOverlappingRoomsAgainstThePorts() throws Exception {
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		List<ConferenceModel> rooms = new ArrayList<ConferenceModel>();
		try {
			room = manager.getDefaultAdhocConferenceModel();
			room.setConferenceType(1);
			room.setRecurrence(RecurrenceModel.ONCE, tomorrow, "1000", "1100");
			room.getParticipants().add(bob());
			manager.saveConference(room);
			rooms.add(room);
			room = manager.getDefaultAdhocConferenceModel();
			room.setConferenceType(1);
			room.setRecurrence(RecurrenceModel.ONCE, tomorrow, "1030", "1130");
			assertTrue(room.getConflictListWithOneMorePart().isEmpty(), "no ports configured: no limit");
			db().execute("INSERT INTO tblconfiguration VALUES ('conf_max_participants', '3')");
			assertEquals(1, room.getConflictListWithOneMorePart().size());
			assertEquals(rooms.get(0).getRoomID(), room.getConflictListWithOneMorePart().get(0).roomID);
			room.setRecurrence(RecurrenceModel.ONCE, tomorrow, "1100", "1200");
			assertTrue(room.getConflictListWithOneMorePart().isEmpty(), "back to back is no overlap");
			db().execute("UPDATE tblconfiguration SET config_value='4' WHERE config_name='conf_max_participants'");
			room.setRecurrence(RecurrenceModel.ONCE, tomorrow, "1030", "1130");
			assertTrue(room.getConflictListWithOneMorePart().isEmpty(), "four ports suffice");
		} finally {
			db().execute("DELETE FROM tblconfiguration WHERE config_name='conf_max_participants'");
			for (ConferenceModel conf : rooms)
				manager.removeConference(conf);
		}
	}
}
