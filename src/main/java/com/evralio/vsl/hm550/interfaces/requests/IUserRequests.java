package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * User module requests. Every method returns the initialized HM550Message.
 */
public interface IUserRequests {

	public HM550Message Request_User_ReloadUser(long user_id);

	/**
	 * @param return_date yyyyMMddHHmm, or empty for none
	 */
	public HM550Message Request_User_ChangeOfficeStatus(long user_id, int presence, String return_date, int source);

	public HM550Message Request_User_SetStatusText(int user_id, int presence, String text);

	/** An empty number turns the one number service off. */
	public HM550Message Request_User_SetONS(long user_id, String number, String status_text);

	public HM550Message Request_User_GetLicenses(int user_id);

	/** Asks for every user's state; the server answers with the state events. */
	public HM550Message Request_User_QueryStates();
}
