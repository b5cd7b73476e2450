package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * Instant messaging module requests. Every method returns the initialized HM550Message.
 */
public interface IInstanceMessagingRequests {

	public HM550Message Request_InstantMessaging_CreateRoom(String name);

	public HM550Message Request_InstantMessaging_AddMember(int roomid, String endpoint);

	public HM550Message Request_InstantMessaging_LeaveRoom(int roomid);

	public HM550Message Request_InstantMessaging_SendMessage(int roomid, String content);

	public HM550Message Request_InstantMessaging_SetRoomName(int roomid, String name);

	public HM550Message Request_InstantMessaging_SetTyping(int roomid, boolean istyping);

	public HM550Message Request_InstantMessaging_GetRoomList();

	public HM550Message Request_InstantMessaging_ObserveRoom(int roomid, int activityid);

	public HM550Message Request_InstantMessaging_GetRoomHistory(int roomid);

	public HM550Message Request_InstantMessaging_DeleteEntry(int type, String id);
}
