package evralio.vsl.backend.licensing;

import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the server which feature licences each user has and keeps the answers.
 */
public class LicensingManager implements IHM550ResponseListener {
	private final Map<Integer, LicenseInfo> licenses = new HashMap<Integer, LicenseInfo>();
	private final List<LicensingListener> listeners = new CopyOnWriteArrayList<LicensingListener>();

	public void load() throws Exception {
		getUserLicenseInfo((int) Controller.getInstance().getUserManager().getLocalUser().getUserID());
	}

	/**
	 * The user's licences as far as the server has told them; the first call for a user asks the
	 * server.
	 */
	public synchronized LicenseInfo getUserLicenseInfo(int userId) {
		LicenseInfo info = licenses.get(userId);
		if (info == null) {
			info = new LicenseInfo();
			licenses.put(userId, info);
			try {
				Controller.getInstance().getConnection().SendData(Controller.getInstance().getConnection().Request_User_GetLicenses(userId));
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
		return info;
	}

	public void addLicensingListener(LicensingListener listener) {
		listeners.add(listener);
	}

	@Override
	public void OnResult_User_GetLicenses(long request_id, int user_id, boolean im, boolean vm, boolean inbound_fax, boolean conference) {
		LicenseInfo info = getUserLicenseInfo(user_id);
		info.imEnabled = im;
		info.vmEnabled = vm;
		info.inboundFaxEnabled = inbound_fax;
		info.conferenceEnabled = conference;
		for (LicensingListener listener : listeners)
			listener.licensingUpdated(Controller.getInstance().getUserManager().getUser(user_id), info);
	}
}
