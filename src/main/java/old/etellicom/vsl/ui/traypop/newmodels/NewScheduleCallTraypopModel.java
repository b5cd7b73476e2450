package old.etellicom.vsl.ui.traypop.newmodels;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.users.UserItem;

import old.etellicom.vsl.ui.traypop.handlers.ScheduleDialHandler;
import old.etellicom.vsl.ui.traypop.model.TraypopModel;

/**
 * Tells that a scheduled call is due and offers to dial it through a ScheduleDialHandler, which
 * then asks whether to remove or reschedule it.
 */
public class NewScheduleCallTraypopModel extends TraypopModel {

	private final ScheduleCallItemNew entry;

	public NewScheduleCallTraypopModel(ScheduleCallItemNew entry) {
		this.entry = entry;
		strTitle = entry.getName();
		strHeader = Controller.getInstance().getDictionary().getPhrase("scheduled_outbound_call");
		headerIcon = ThemeIcons.getInstance().getThemeIcon("Conference_Type_Manual", 18);
		addButton(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"),
				ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 20), e -> {
					new ScheduleDialHandler(entry).dial();
					Application.getInstance().getMainWindow().getTrayPopManager().removeTraypop(this);
				});
	}

	@Override
	public ScheduleCallItemNew getEntry() {
		return entry;
	}

	@Override
	public void updateData() {
		contactName = entry.getParticipantsName();
		strDate = entry.getScheduleRunTime() != null ? sdFormater.format(entry.getScheduleRunTime()) : "";
		// Dialling needs the local phone to be idle; UserHandler updates the pop when it changes.
		buttons.get(0).setEnabled(Controller.getInstance().getUserManager().getLocalUser().getUserStatusDevice() == UserItem.DEVICE_IDLE);
		updateUI();
	}
}
