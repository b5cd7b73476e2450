package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * Conference module requests. Every method returns the initialized HM550Message.
 */
public interface IConferenceRequests {

	public HM550Message Request_Conference_RoomReload(int room_id);
}
