package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * Collaboration module requests. Every method returns the initialized HM550Message.
 */
public interface ICollaborationRequests {

	public HM550Message Request_Collaboration_GetStatus();

	public HM550Message Request_Collaboration_StartSession(int room_id);

	public HM550Message Request_Collaboration_StartSessionByCall(long connection_id);

	public HM550Message Request_Collaboration_StopSession(int session_id);
}
