package evralio.vsl.backend.users;

import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.db.IDBConnection;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The users of the server (tblusers) and the system directory, loaded after login (module 1), kept
 * up to date from the server's events and told to every IUserEvent listener.
 */
public class UserManager implements IHM550ResponseListener {
	private final String login;
	private final Vector<UserItem> users = new Vector<UserItem>();
	private final Vector<SystemDirectoryEntry> systemDirectory = new Vector<SystemDirectoryEntry>();
	private final Vector<String> availablityNotificationList = new Vector<String>();
	private final List<IUserEvent> listeners = new CopyOnWriteArrayList<IUserEvent>();
	private UserItem localUser;
	private UserSettings userSettings;

	/** The manager of the user who logged in with this login name. */
	public UserManager(String login) {
		this.login = login;
	}

	/**
	 * The settings of the user with this login name, read from the server's database.
	 */
	public static UserSettings loadLocalUserSettings(IHM550Connection connection, String username) throws Exception {
		IDBConnection db = connection.getDBConnection();
		IResultSet rs = db.getRS("SELECT user_id, user_language FROM tblusers WHERE user_login=?", username);
		return rs.next() ? new UserSettings(db, rs.getLong("user_id"), rs.getString("user_language")) : null;
	}

	public void load() throws Exception {
		IDBConnection db = Controller.getInstance().getDatabase();
		IResultSet rs = db.getRS("SELECT * FROM tblusers ORDER BY user_id");
		while (rs.next()) {
			UserItem user = new UserItem(rs.getLong("user_id"));
			read(user, rs);
			users.add(user);
			if (user.login.equals(login))
				localUser = user;
		}
		rs = db.getRS("SELECT * FROM tblsystemdirectory ORDER BY sd_id");
		while (rs.next())
			systemDirectory.add(new SystemDirectoryEntry(rs.getInt("sd_id"), rs.getInt("sd_type"), rs.getString("sd_extension"),
					rs.getString("sd_firstname"), rs.getString("sd_lastname")));
		userSettings = loadLocalUserSettings(Controller.getInstance().getConnection(), login);
		for (IUserEvent listener : listeners)
			listener.OnEventUsersCollectionReady(true);
	}

	private static void read(UserItem user, IResultSet rs) throws Exception {
		user.login = rs.getString("user_login");
		user.firstname = rs.getString("user_firstname");
		user.surname = rs.getString("user_surname");
		user.email = rs.getString("user_email");
		user.department = rs.getString("user_department");
		user.picture = rs.getString("user_picture");
		user.extension = new PhoneNumber(rs.getString("user_extension"));
		user.voicemail = new PhoneNumber(rs.getString("user_voicemail"));
		user.mobile = new PhoneNumber(rs.getString("user_mobile"));
		user.external = new PhoneNumber(rs.getString("user_external1"));
		user.external2 = new PhoneNumber(rs.getString("user_external2"));
		user.home = new PhoneNumber(rs.getString("user_home"));
		user.fax = new PhoneNumber(rs.getString("user_fax"));
		user.assistant = new PhoneNumber(rs.getString("user_assistant"));
	}

	public UserItem getLocalUser() {
		return localUser;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public Vector<UserItem> getUserList() {
		return users;
	}

	public Vector<SystemDirectoryEntry> getSystemDirectory() {
		return systemDirectory;
	}

	/** The ids (as text) of the users whose becoming available is to be told. */
	public Vector<String> getAvailablityNotificationList() {
		return availablityNotificationList;
	}

	public int getLocalSiteID() {
		return 0;
	}

	public UserItem getUser(long userID) {
		for (UserItem user : users)
			if (user.getUserID() == userID)
				return user;
		return null;
	}

	/** The user whose extension is this number, or null. */
	public UserItem getUserByDevice(String number) {
		for (UserItem user : users)
			if (user.extension.getCanonicalNumber().equals(number))
				return user;
		return null;
	}

	public void subscribe(IUserEvent listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unsubscribe(IUserEvent listener) {
		listeners.remove(listener);
	}

	public void setUserLanguage(String language) throws Exception {
		Controller.getInstance().getDatabase().execute("UPDATE tblusers SET user_language=? WHERE user_id=?", language,
				localUser.getUserID());
	}

	/** Sends the text the user shows with this presence; the server tells every client. */
	public void setUserStatusText(int userID, int presence, String text) throws Exception {
		Controller.getInstance().getConnection().SendData(
				Controller.getInstance().getConnection().Request_User_SetStatusText(userID, presence, text));
	}

	void fireUserImageLoaded(UserItem user) {
		for (IUserEvent listener : listeners)
			listener.onUserImageLoaded(user);
	}

	@Override
	public void OnEvent_User_PresenceChanged(long request_id, int user_id, int presence, String return_date) {
		UserItem user = getUser(user_id);
		if (user == null)
			return;
		int old = user.presence;
		user.presence = presence;
		try {
			user.statusReturn = return_date.isEmpty() ? null : new SimpleDateFormat("yyyyMMddHHmm").parse(return_date);
		} catch (ParseException ex) {
			user.statusReturn = null;
		}
		for (IUserEvent listener : listeners)
			listener.OnEventUserPresenceChanged(user, old, presence);
		for (IUserItem listener : user.getSubscribers())
			listener.OnEventUserPresenceChanged();
	}

	@Override
	public void OnEvent_User_StatusTextChanged(long request_id, int user_id, String text) {
		UserItem user = getUser(user_id);
		if (user == null)
			return;
		user.officeStatusText = text;
		for (IUserEvent listener : listeners)
			listener.onEventUserStatTextChanged(user);
	}

	@Override
	public void OnEvent_User_OnlineStatusChanged(long request_id, int user_id, int online) {
		UserItem user = getUser(user_id);
		if (user == null)
			return;
		int old = user.getUserAbsolouteState();
		user.onlineStatus = online;
		for (IUserEvent listener : listeners)
			listener.OnEventUserPresenceChanged(user, old, user.getUserAbsolouteState());
		for (IUserItem listener : user.getSubscribers())
			listener.OnEventUserPresenceChanged();
	}

	/** The one number service (ons) or the call forwarding (forward) of a user changed. */
	@Override
	public void OnEvent_User_NumbersChanged(long request_id, int user_id, String ons, String forward) {
		UserItem user = getUser(user_id);
		if (user == null)
			return;
		user.ons = new PhoneNumber(ons);
		user.forwardedNum = new PhoneNumber(forward);
		user.activeDevice = ons.isEmpty() ? null : user.ons.getCanonicalNumber();
		for (IUserEvent listener : listeners)
			listener.OnEventUserDetailsChanged(user);
		for (IUserItem listener : user.getSubscribers())
			listener.OnEventUserDetailsChanged();
	}

	@Override
	public void OnEvent_CallControl_DeviceStateChange(long request_id, String device, int device_state) {
		UserItem user = getUserByDevice(device);
		if (user == null)
			return;
		int old = user.deviceState;
		user.deviceState = device_state;
		for (IUserEvent listener : listeners) {
			listener.OnEventUserDeviceStateChanged(user, old, device_state);
			// A phone that becomes idle makes its user available for a call.
			if ((old == UserItem.DEVICE_IDLE) != (device_state == UserItem.DEVICE_IDLE))
				listener.onEventUserCallAvailablityChanged(user, device_state == UserItem.DEVICE_IDLE);
		}
		for (IUserItem listener : user.getSubscribers())
			listener.OnEventUserDeviceStateChanged();
	}

	@Override
	public void OnEvent_CallControl_CallEstablished(long request_id, int connection_id, String calling_number, String called_number,
			String answering_number) {
		UserItem caller = getUserByDevice(calling_number);
		if (caller != null)
			caller.activeCallStatus = new UserCallStatusEntry(connection_id, true, new PhoneNumber(called_number), null);
		UserItem answerer = getUserByDevice(answering_number);
		if (answerer != null)
			answerer.activeCallStatus = new UserCallStatusEntry(connection_id, false, new PhoneNumber(calling_number), null);
	}

	@Override
	public void OnEvent_CallControl_CallCleared(long request_id, int connection_id, int cause) {
		OnEvent_CallControl_CallCleared(request_id, connection_id);
	}

	@Override
	public void OnEvent_CallControl_CallCleared(long request_id, int connection_id) {
		for (UserItem user : users)
			if (user.activeCallStatus != null && user.activeCallStatus.connectionID == connection_id)
				user.activeCallStatus.setActive(false);
	}

	/** The server has told the user's state again: its details are read anew. */
	@Override
	public void OnResult_User_ReloadUser(long request_id, int user_id) {
		UserItem user = getUser(user_id);
		if (user == null)
			return;
		try {
			IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblusers WHERE user_id=?", user_id);
			if (rs.next())
				read(user, rs);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
		for (IUserEvent listener : listeners)
			listener.OnEventUserReloaded(user);
	}
}
