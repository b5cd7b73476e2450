package com.evralio.vsl.hm550.standin;

import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.ServerStandIn;
import com.evralio.vsl.hm550.db.IResultSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The users module of the server stand-in: presence, status text, one number service and call
 * forwarding of each user, kept in memory and told to every client. No user has a feature
 * licence.
 *
 * Commands:
 *   presence <login> <0-8> [text]   a colleague changes presence (and status text)
 *   forward <login> <number|->      a colleague forwards calls (- for off)
 */
public class UsersHandler implements ServerStandIn.Handler, HM550Declarations {

	private static class State {
		int presence;
		String returnDate = "", text = "", ons = "", forward = "";
	}

	private final ServerStandIn standIn;
	private final Map<Integer, State> states = new HashMap<Integer, State>();

	public UsersHandler(ServerStandIn standIn) {
		this.standIn = standIn;
	}

	private synchronized State state(int userID) {
		return states.computeIfAbsent(userID, id -> new State());
	}

	public boolean answer(ServerStandIn.Session session, long id, int code, Vector<Object> units) throws Exception {
		int user = units.isEmpty() ? 0 : (int) session.number(units, 0);
		switch (code) {
		case User_ChangeOfficeStatus:
			State state = state(user);
			state.presence = (int) session.number(units, 1);
			state.returnDate = session.text(units, 2);
			standIn.broadcast(null, User_PresenceChanged, user, state.presence, state.returnDate);
			session.send(id, code);
			return true;
		case User_SetStatusText:
			state = state(user);
			state.text = session.text(units, 2);
			standIn.broadcast(null, User_StatusTextChanged, user, state.text);
			session.send(id, code);
			return true;
		case User_SetONS:
			state = state(user);
			state.ons = session.text(units, 1);
			standIn.broadcast(null, User_NumbersChanged, user, state.ons, state.forward);
			session.send(id, code);
			return true;
		case User_GetLicenses:
			session.send(id, code, user, false, false, false, false);
			return true;
		case User_ReloadUser:
			state = state(user);
			session.send(0, User_NumbersChanged, user, state.ons, state.forward);
			session.send(id, code, user);
			return true;
		case User_QueryStates:
			IResultSet rs = standIn.getDatabase().getRS("SELECT user_id FROM tblusers");
			while (rs.next()) {
				int userID = rs.getInt("user_id");
				State each = state(userID);
				session.send(0, User_PresenceChanged, userID, each.presence, each.returnDate);
				session.send(0, User_StatusTextChanged, userID, each.text);
				session.send(0, User_NumbersChanged, userID, each.ons, each.forward);
				session.send(0, User_OnlineStatusChanged, userID, standIn.isOnline(userID) ? 1 : 0);
			}
			session.send(id, code);
			return true;
		}
		return false;
	}

	public String command(String[] words) throws Exception {
		if (!words[0].equals("presence") && !words[0].equals("forward"))
			return null;
		IResultSet rs = standIn.getDatabase().getRS("SELECT user_id FROM tblusers WHERE user_login=?", words[1]);
		if (!rs.next())
			return "no user " + words[1];
		int user = rs.getInt("user_id");
		State state = state(user);
		if (words[0].equals("forward")) {
			state.forward = words[2].equals("-") ? "" : words[2];
			return "sent to " + standIn.broadcast(null, User_NumbersChanged, user, state.ons, state.forward);
		}
		state.presence = Integer.parseInt(words[2]);
		state.text = words.length > 3 ? words[3] : "";
		standIn.broadcast(null, User_StatusTextChanged, user, state.text);
		return "sent to " + standIn.broadcast(null, User_PresenceChanged, user, state.presence, state.returnDate);
	}
}
