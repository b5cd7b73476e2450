package com.evralio.vsl.hm550.standin;

import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.ServerStandIn;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.users.UserItem;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The call control part of the server stand-in (the telephone switch). Calls live in memory, with
 * one connection id for both parties; a party is a device: a user's extension, or an outside
 * number, which answers at once. The users of a call get its CallDelivered and CallStateChanged
 * events; every client hears of answered and ended calls (CallEstablished, CallCleared) and of
 * the devices' states (DeviceStateChange). A transfer or a redirect to voicemail ends the call
 * and starts a new one from the party left. When a call ends, a journal row (tblcallhistory) is
 * written for each user in it. Answer, release, hold, reconnect, park, unpark and redirect are
 * answered by the events that follow; make call, transfer and recording get results.
 *
 * Commands:
 *   call <from extension|number> <to extension>   a call to a user, from a colleague or outside
 *   hangup <connection id>                        the far end ends the call
 *   park <connection id>                          the called user parks the call on the phone
 */
public class CallsHandler implements ServerStandIn.Handler, HM550Declarations {

	/** Why a call ended (CallCleared). */
	static final int NORMAL = 0, TRANSFERRED = 1, REDIRECTED = 2;

	private static class Call {
		int id;
		/** a calls b; original is the number the call was first made to. */
		String a, b, original = "";
		int state = 1;
		long start = System.currentTimeMillis(), answered;
		boolean recording;
	}

	private final ServerStandIn standIn;
	private final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	private int lastID;

	public CallsHandler(ServerStandIn standIn) {
		this.standIn = standIn;
	}

	/** The user (user_id, user_login, user_voicemail) whose extension the device is, or null. */
	private IResultSet user(String device) throws Exception {
		IResultSet rs = standIn.getDatabase().getRS("SELECT * FROM tblusers WHERE user_extension=?", device);
		return rs.next() ? rs : null;
	}

	private String extension(ServerStandIn.Session session) throws Exception {
		IResultSet rs = standIn.getDatabase().getRS("SELECT user_extension FROM tblusers WHERE user_id=?", session.userID);
		return rs.next() ? rs.getString("user_extension") : "";
	}

	/** Sends to the clients of the user whose extension the device is. */
	private void toParty(String device, int code, Object... units) throws Exception {
		IResultSet user = user(device);
		if (user != null)
			standIn.broadcast(user.getString("user_login"), code, units);
	}

	private void device(String device, int state) throws Exception {
		if (user(device) != null)
			standIn.broadcast(null, CallControl_DeviceStateChange, device, state);
	}

	private Call call(String from, String to, String original) throws Exception {
		Call call = new Call();
		call.id = ++lastID;
		call.a = new PhoneNumber(from).getCanonicalNumber();
		call.b = new PhoneNumber(to).getCanonicalNumber();
		call.original = original;
		calls.put(call.id, call);
		toParty(call.a, CallControl_CallDelivered, call.id, call.a, call.b, original, true);
		device(call.a, UserItem.DEVICE_DIALING);
		if (user(call.b) == null) {
			establish(call);
		} else {
			toParty(call.b, CallControl_CallDelivered, call.id, call.a, call.b, original, false);
			device(call.b, UserItem.DEVICE_RINGING);
		}
		return call;
	}

	private void establish(Call call) throws Exception {
		call.state = 2;
		call.answered = System.currentTimeMillis();
		standIn.broadcast(null, CallControl_CallEstablished, call.id, call.a, call.b, call.b);
		device(call.a, UserItem.DEVICE_CONNECTED);
		device(call.b, UserItem.DEVICE_CONNECTED);
	}

	private void clear(Call call, int cause) throws Exception {
		calls.remove(call.id);
		// the caller's row is outbound; the called user's is open when the call was missed
		for (int outbound = 1; outbound >= 0; outbound--) {
			IResultSet user = user(outbound == 1 ? call.a : call.b);
			if (user != null)
				standIn.getDatabase().execute("INSERT INTO tblcallhistory (ch_user_id, ch_direction, ch_calling, ch_called, ch_start,"
						+ " ch_duration, ch_state) VALUES (?,?,?,?,?,?,?)", user.getInt("user_id"), outbound, call.a, call.b,
						new Timestamp(call.start), call.answered == 0 ? 0 : (int) ((System.currentTimeMillis() - call.answered) / 1000),
						outbound == 0 && call.answered == 0 ? 1 : 0);
		}
		standIn.broadcast(null, CallControl_CallCleared, call.id, cause);
		device(call.a, UserItem.DEVICE_IDLE);
		device(call.b, UserItem.DEVICE_IDLE);
	}

	/** The user of the device parks the answered call at a slot (its connection id). */
	private boolean park(Call call, String device) throws Exception {
		if (call.state != 2)
			return false;
		call.state = 10;
		toParty(device, CallControl_CallStateChanged, call.id, 10, call.id);
		device(device, UserItem.DEVICE_IDLE);
		return true;
	}

	public synchronized boolean answer(ServerStandIn.Session session, long id, int code, Vector<Object> units) throws Exception {
		if (code == CallControl_MakeCall) {
			if (new PhoneNumber(session.text(units, 1)).getPureNumber().isEmpty())
				session.send(id, code, false, 0);
			else
				session.send(id, code, true, call(session.text(units, 0), session.text(units, 1), "").id);
			return true;
		}
		if ((code < CallControl_AnswerCall || code > CallControl_RedirectVoiceMail) && code != CallControl_ParkCall)
			return false;
		Call call = calls.get((int) session.number(units, 0));
		String own = extension(session);
		// the requests below are the users' own calls only
		if (call == null || !own.equals(call.a) && !own.equals(call.b)) {
			if (code == CallControl_TransferCall || code == CallControl_StartRecord || code == CallControl_StopRecord)
				session.send(id, code, false);
			return true;
		}
		String other = own.equals(call.a) ? call.b : call.a;
		switch (code) {
		case CallControl_AnswerCall:
			if (call.state == 1 && own.equals(call.b))
				establish(call);
			break;
		case CallControl_ReleaseCall:
			clear(call, NORMAL);
			break;
		case CallControl_HoldCall:
		case CallControl_ReconnectCall:
			boolean hold = code == CallControl_HoldCall;
			if (call.state == 2 || call.state == 7) {
				call.state = hold ? 7 : 2;
				toParty(own, CallControl_CallStateChanged, call.id, call.state, 0);
				toParty(other, CallControl_CallStateChanged, call.id, hold ? 6 : 2, 0);
				device(own, hold ? UserItem.DEVICE_HELD : UserItem.DEVICE_CONNECTED);
			}
			break;
		case CallControl_TransferCall:
			session.send(id, code, call.answered != 0);
			if (call.answered != 0) {
				clear(call, TRANSFERRED);
				call(other, session.text(units, 1), own);
			}
			break;
		case CallControl_ParkCall:
			park(call, own);
			break;
		case CallControl_UnparkCall:
			if (call.state == 10) {
				call.state = 2;
				toParty(own, CallControl_CallStateChanged, call.id, 2, 0);
				device(own, UserItem.DEVICE_CONNECTED);
			}
			break;
		case CallControl_StartRecord:
		case CallControl_StopRecord:
			boolean start = code == CallControl_StartRecord;
			session.send(id, code, call.answered != 0 && call.recording != start);
			call.recording = call.answered != 0 && start;
			break;
		case CallControl_RedirectVoiceMail:
			IResultSet user = user(own);
			if (call.state == 1 && own.equals(call.b) && !user.getString("user_voicemail").isEmpty()) {
				clear(call, REDIRECTED);
				call(call.a, user.getString("user_voicemail"), own);
			}
			break;
		}
		return true;
	}

	public synchronized String command(String[] words) throws Exception {
		switch (words[0]) {
		case "call":
			return words.length < 3 ? "call <from> <to>" : "call " + call(words[1], words[2], "").id;
		case "hangup":
		case "park":
			Call call = words.length < 2 ? null : calls.get(Integer.parseInt(words[1]));
			if (call == null)
				return "no call";
			if (words[0].equals("hangup")) {
				clear(call, NORMAL);
				return "cleared";
			}
			return park(call, call.b) ? "parked at slot " + call.id : "not answered";
		default:
			return null;
		}
	}
}
