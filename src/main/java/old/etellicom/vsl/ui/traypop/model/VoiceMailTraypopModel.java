package old.etellicom.vsl.ui.traypop.model;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

/**
 * Tells of a new voicemail and offers to call the caller back or to open the voicemails.
 */
public class VoiceMailTraypopModel extends TraypopModel {

	private final VoiceMailEntry entry;

	public VoiceMailTraypopModel(VoiceMailEntry entry) {
		this.entry = entry;
		strDate = sdFormater.format(entry.getDate());
		strTitle = strHeader = Application.getPhrase("windows_traypop_voicemail", "New voicemail");
		headerIcon = ThemeIcons.getInstance().getThemeIcon("Messages_VoiceMail", 18);
		addButton(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"),
				ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 20), e -> Application.getInstance().makeCall(entry.getCallingNumber()));
		addButton(Controller.getInstance().getDictionary().getPhrase("components_voicemail"),
				ThemeIcons.getInstance().getThemeIcon("Messages_VoiceMail", 20), e -> Application.getInstance().getMainWindow().showVoiceMail());
	}

	@Override
	public VoiceMailEntry getEntry() {
		return entry;
	}

	@Override
	public void updateData() {
		setContact(entry.getAssociatedContact());
		if (item == null) {
			contactName = Application.getDisplayNumber(entry.getCallingNumber());
		}
		// Calling back needs the local phone to be idle; UserHandler updates the pop when it changes.
		buttons.get(0).setEnabled(Controller.getInstance().getUserManager().getLocalUser().getUserStatusDevice() == UserItem.DEVICE_IDLE);
		updateUI();
	}
}
