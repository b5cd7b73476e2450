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
}
