package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * Messaging module requests. Every method returns the initialized HM550Message.
 */
public interface IMessagingRequests {

	public HM550Message Request_Messaging_StopRecordMessage();

	public HM550Message Request_Messaging_StopPlayMessage();

	public HM550Message Request_Messaging_AllocateMPChannel(String extension);

	public HM550Message Request_Messaging_StartPlayMessage(String file, boolean on_channel);

	public HM550Message Request_Messaging_StartRecordMessage(String file, boolean on_channel);

	public HM550Message Request_Messaging_VoiceMailChangeStatus(int vm_id, int status);

	public HM550Message Request_Messaging_VoiceMailForward(int vm_id, int user_id);

	public HM550Message Request_Messaging_FaxChangeStatus(int fax_id, int status);
}
