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
}
