package evralio.vsl.ui.settings.model;

import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.users.UserSettings;

/**
 * Gives the local user the values their profile (user entry 116) presets: an entry of tbluserconfig
 * the user does not have yet, or one the profile locks, gets the profile's value.
 */
public class DefaultConfigChecker {

	public void checkDefaultValues() {
		try {
			UserSettings settings = Controller.getInstance().getUserManager().getUserSettings();
			if (!settings.hasKey(116))
				return;
			DBConnection db = Controller.getInstance().getDatabase();
			int userID = (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
			IResultSet rs = db.getRS("SELECT pe_key, pe_value, pe_locked FROM tblprofileentries WHERE pe_profile_id=? AND pe_source=?"
					+ " AND pe_value IS NOT NULL", Integer.parseInt(settings.getUserData(116)), ConfigItem.ConfigSource.TBLUSERCONFIG.name());
			while (rs.next()) {
				int key = Integer.parseInt(rs.getString("pe_key"));
				String value = rs.getString("pe_value");
				if (!settings.hasKey(key) || (rs.getInt("pe_locked") == 1 && !value.equals(settings.getUserData(key)))) {
					db.setUserConfig(userID, key, value);
					settings.putKey(key, value);
				}
			}
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}
}
