package evralio.vsl.autoupdate;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;

import javax.swing.SwingUtilities;

/**
 * Asks the server once whether it offers a newer client than this one (the configuration parameter
 * client_version, e.g. 1.2) and tells the user if so.
 */
public class AutoUpdate extends Thread {

	public AutoUpdate() {
		super("AutoUpdate");
		setDaemon(true);
	}

	public void run() {
		try {
			final String offered = Controller.getInstance().getDatabase().getConfigurationParameter("client_version");
			Controller.getInstance().getLogger().LogStandard(getClass(), "run", "offered: " + offered + ", running: " + Versions.app_version);
			if (offered != null && isNewer(offered, Versions.app_version))
				SwingUtilities.invokeLater(() -> ThemeDialog.showWarningPane(Application.getInstance().getMainWindow(), Versions.app_name,
						Controller.getInstance().getDictionary().getPhrase("autoupdate_new_version", offered), -1));
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	/** Compares the dotted numbers part by part, so 1.10 is newer than 1.9. */
	static boolean isNewer(String offered, String running) {
		String[] a = offered.trim().split("\\."), b = running.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}
}
