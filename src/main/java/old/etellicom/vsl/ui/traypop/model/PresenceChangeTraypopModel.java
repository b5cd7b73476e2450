package old.etellicom.vsl.ui.traypop.model;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.users.UserItem;

/**
 * Shows the local user's new presence and status text. UserHandler opens it and updates it.
 */
public class PresenceChangeTraypopModel extends TraypopModel {

	private int presence;

	public PresenceChangeTraypopModel(int presence) {
		this.presence = presence;
	}

	public void setPresence(int presence) {
		this.presence = presence;
	}

	@Override
	public void updateData() {
		UserItem user = Controller.getInstance().getUserManager().getLocalUser();
		setContact(Controller.getInstance().getContactManager().getContactItem(0, "" + user.getUserID()));
		strTitle = strHeader = Application.getPhrase("windows_traypop_presence", "Presence changed");
		headerIcon = ThemeIcons.getInstance().getUserAbsoluteStateImage(presence, 18);
		strDate = user.getOfficeStatusText();
		updateUI();
	}
}
