package old.etellicom.vsl.ui.traypop.model;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.users.UserItem;

import java.util.Date;

/**
 * Tells that a user on the availability notification list can take a call, and offers to call.
 */
public class CallAvailabiltyTraypopModel extends TraypopModel {

	private final UserItem user;

	public CallAvailabiltyTraypopModel(UserItem user, boolean available) {
		this.user = user;
		strDate = sdFormater.format(new Date());
		addButton(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"),
				ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 20), e -> {
					Application.getInstance().makeCall(user.getUserExtension());
					Application.getInstance().getMainWindow().getTrayPopManager().removeTraypop(this);
				}).setEnabled(available);
	}

	@Override
	public UserItem getEntry() {
		return user;
	}

	@Override
	public void updateData() {
		setContact(Controller.getInstance().getContactManager().getContactItem(0, "" + user.getUserID()));
		strTitle = strHeader = Application.getPhrase("windows_traypop_callavailable", "%1 is available for a call",
				user.getUserFullname());
		headerIcon = ThemeIcons.getInstance().getUserAbsoluteStateImage(user.getUserAbsolouteState(), 18);
		updateUI();
	}
}
