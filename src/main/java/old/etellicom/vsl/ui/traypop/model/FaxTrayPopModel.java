package old.etellicom.vsl.ui.traypop.model;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.fax.FaxEntry;

/**
 * Tells of a new fax and offers to open the faxes.
 */
public class FaxTrayPopModel extends TraypopModel {

	private final FaxEntry entry;

	public FaxTrayPopModel(FaxEntry entry) {
		this.entry = entry;
		strDate = sdFormater.format(entry.get_fax_date());
		strTitle = strHeader = Application.getPhrase("windows_traypop_fax", "New fax");
		headerIcon = ThemeIcons.getInstance().getThemeIcon("Messages_Faxes", 18);
		addButton(Controller.getInstance().getDictionary().getPhrase("components_faxes"),
				ThemeIcons.getInstance().getThemeIcon("Messages_Faxes", 20), e -> Application.getInstance().getMainWindow().showNewFax());
	}

	@Override
	public FaxEntry getEntry() {
		return entry;
	}

	@Override
	public void updateData() {
		setContact(entry.get_fax_associated_contact());
		if (item == null) {
			contactName = Application.getDisplayNumber(entry.get_fax_calling_number());
		}
		updateUI();
	}
}
