package evralio.vsl.ui.settings.profile;

import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.model.ConfigItem;

import java.util.HashSet;

/**
 * A settings profile the administrator gives users (tblprofileentries): the settings it locks,
 * by source and key. Profile -1 locks nothing.
 */
public class Profile {
	private final int profileID;
	private final HashSet<String> locked = new HashSet<String>();

	public Profile(int profileID) {
		this.profileID = profileID;
	}

	public void load() throws Exception {
		IResultSet rs = Controller.getInstance().getDatabase().getRS(
				"SELECT pe_source, pe_key FROM tblprofileentries WHERE pe_profile_id=? AND pe_locked=1", profileID);
		locked.clear();
		while (rs.next())
			locked.add(rs.getString("pe_source") + ":" + rs.getString("pe_key"));
	}

	public boolean isKeyLocked(String key, ConfigItem.ConfigSource source) {
		return locked.contains(source + ":" + key);
	}
}
