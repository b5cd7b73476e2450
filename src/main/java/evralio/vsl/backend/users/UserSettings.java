package evralio.vsl.backend.users;

import com.evralio.vsl.hm550.db.IDBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.tools.Tools;

import java.util.HashMap;

/**
 * The local user's settings: the user's entries of tbluserconfig (by number) and the system's
 * configuration parameters (tblconfiguration), read at login.
 */
public class UserSettings {
	private final HashMap<Integer, String> userData = new HashMap<Integer, String>();
	private final HashMap<String, String> systemData = new HashMap<String, String>();
	private final String language;

	UserSettings(IDBConnection db, long userID, String language) throws Exception {
		this.language = language;
		IResultSet rs = db.getRS("SELECT uc_entry_type, uc_value FROM tbluserconfig WHERE uc_user_id=?", userID);
		while (rs.next())
			userData.put(rs.getInt("uc_entry_type"), rs.getString("uc_value"));
		rs = db.getRS("SELECT config_name, config_value FROM tblconfiguration");
		while (rs.next())
			systemData.put(rs.getString("config_name"), rs.getString("config_value"));
	}

	public boolean hasKey(int key) {
		return userData.containsKey(key);
	}

	public String getUserData(int key) {
		return userData.get(key);
	}

	/** Changes the value for this session; the caller stores it in the database. */
	public void putKey(int key, String value) {
		userData.put(key, value);
	}

	/** The system's configuration parameter, or null when it is not set. */
	public String getSystemData(String name) {
		return systemData.get(name);
	}

	private int getSystemInt(String name) {
		String value = systemData.get(name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** The user's language, as a short name such as en-gb. */
	public String getLanguage() {
		return language;
	}

	public String getLogPath() {
		String path = systemData.get("client_log_path");
		return path == null ? Tools.getHomeDirectory() : path;
	}

	public boolean isDisableLogging() {
		return "1".equals(systemData.get("client_disable_log"));
	}

	public boolean isEnableLogUpload() {
		return "1".equals(systemData.get("client_log_upload"));
	}

	public boolean isShowKeyboardIdle() {
		return "1".equals(systemData.get("show_keyboard_idle"));
	}

	/** The theme template the system asks for, empty for the client's own choice. */
	public String getSkin() {
		String skin = systemData.get("client_skin");
		return skin == null ? "" : skin;
	}

	public int getBranding() {
		return getSystemInt("branding");
	}

	public int getSystemType() {
		return getSystemInt("system_type");
	}
}
