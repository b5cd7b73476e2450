package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * Conference module requests. Every method returns the initialized HM550Message.
 */
public interface IConferenceRequests {

	public HM550Message Request_Conference_RoomReload(int room_id);

	public HM550Message Request_Conference_StartConference(int room_id);

	/** Stops the room once timeout seconds have passed (0: at once). */
	public HM550Message Request_Conference_StopConference(int room_id, int timeout);

	public HM550Message Request_Conference_ExtendConference(int room_id, int seconds);

	/** Dials the participant into the running room. */
	public HM550Message Request_Conference_CallParticipant(int room_id, int part_id);

	public HM550Message Request_Conference_DisconnectParticipant(int room_id, int part_id);

	public HM550Message Request_Conference_Record(int room_id, boolean start);

	/** Asks for the state of the running rooms the user is in; it comes as status events. */
	public HM550Message Request_Conference_QueryRooms();
}
