package old.etellicom.vsl.ui.traypop.newmodels;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;

import java.util.Date;

import old.etellicom.vsl.ui.traypop.model.TraypopModel;

/**
 * Tells of a missed call and offers to open the calls journal at its new calls.
 */
public class NewMissCallPopModel extends TraypopModel {

	public NewMissCallPopModel() {
		strTitle = strHeader = Application.getPhrase("windows_traypop_misscall", "Missed call");
		headerIcon = ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 18);
		addButton(Controller.getInstance().getDictionary().getPhrase("components_calls_journal"),
				ThemeIcons.getInstance().getThemeIcon("ArrowRight", 20), e -> {
					MainWindow mainWindow = Application.getInstance().getMainWindow();
					mainWindow.showJournal(11);
					mainWindow.toFront();
				});
	}

	/** Shows the time of the latest missed call. */
	@Override
	public void updateData() {
		strDate = sdFormater.format(new Date());
		updateUI();
	}
}
