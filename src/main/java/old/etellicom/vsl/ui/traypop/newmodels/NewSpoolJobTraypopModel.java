package old.etellicom.vsl.ui.traypop.newmodels;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.fax.SpoolJob;

import java.util.Date;

import old.etellicom.vsl.ui.traypop.model.TraypopModel;

/**
 * Tells that one of the local user's fax jobs has reached a final state. SpoolHandler opens it.
 */
public class NewSpoolJobTraypopModel extends TraypopModel {

	private final SpoolJob job;

	public NewSpoolJobTraypopModel(SpoolJob job) {
		this.job = job;
		strDate = sdFormater.format(new Date());
		strTitle = strHeader = Application.getPhrase("windows_traypop_spooljob", "Fax job %1", "" + job.get_jobID());
		headerIcon = ThemeIcons.getInstance().getThemeIcon("Messages_Faxes", 18);
	}

	@Override
	public SpoolJob getEntry() {
		return job;
	}

	@Override
	public void updateData() {
		setContact(Controller.getInstance().getContactManager().getContactItem(0,
				"" + Controller.getInstance().getUserManager().getLocalUser().getUserID()));
		updateUI();
	}
}
