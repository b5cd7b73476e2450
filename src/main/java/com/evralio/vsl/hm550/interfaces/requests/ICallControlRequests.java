package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * Call control module requests. Every method returns the initialized HM550Message.
 */
public interface ICallControlRequests {

	/** Calls the number from the device (the caller's extension). */
	public HM550Message Request_CallControl_MakeCall(String device, String number);

	public HM550Message Request_CallControl_AnswerCall(int connection_id);

	public HM550Message Request_CallControl_ReleaseCall(int connection_id);

	public HM550Message Request_CallControl_HoldCall(int connection_id);

	public HM550Message Request_CallControl_ReconnectCall(int connection_id);

	public HM550Message Request_CallControl_TransferCall(int connection_id, String number);

	public HM550Message Request_CallControl_ParkCall(int connection_id);

	public HM550Message Request_CallControl_UnparkCall(int connection_id, int park_slot);

	public HM550Message Request_CallControl_StartRecord(int connection_id);

	public HM550Message Request_CallControl_StopRecord(int connection_id);

	public HM550Message Request_CallControl_RedirectVoiceMail(int connection_id);
}
