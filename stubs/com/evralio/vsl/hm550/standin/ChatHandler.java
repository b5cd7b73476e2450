package com.evralio.vsl.hm550.standin;

import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.ServerStandIn;

import java.util.Vector;

/**
 * The instant messaging module of the server stand-in. Chat needs the user's IM licence, and the
 * stand-in gives no user one: every request is refused (result NOT_LICENSED, no room, no member,
 * no download token), and no chat event is sent to anyone.
 *
 * Commands:
 *   chat <login> <text>   a colleague writes to the user: refused, the user has no IM licence
 */
public class ChatHandler implements ServerStandIn.Handler, HM550Declarations {

	static final int NOT_LICENSED = 1;

	public boolean answer(ServerStandIn.Session session, long id, int code, Vector<Object> units) throws Exception {
		switch (code) {
		case InstantMessaging_CreateRoom:
		case InstantMessaging_AddMember:
			session.send(id, code, NOT_LICENSED, 0);
			return true;
		case InstantMessaging_GetRoomList:
		case InstantMessaging_GetRoomHistory:
			session.send(id, code, NOT_LICENSED, "");
			return true;
		case InstantMessaging_LeaveRoom:
		case InstantMessaging_SendMessage:
		case InstantMessaging_SetRoomName:
		case InstantMessaging_SetTyping:
		case InstantMessaging_ObserveRoom:
		case InstantMessaging_DeleteEntry:
			session.send(id, code, NOT_LICENSED);
			return true;
		default:
			return false;
		}
	}

	public String command(String[] words) {
		return words[0].equals("chat") && words.length > 2 ? "refused: " + words[1] + " has no IM licence" : null;
	}
}
