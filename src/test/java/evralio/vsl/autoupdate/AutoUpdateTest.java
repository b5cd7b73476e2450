package evralio.vsl.autoupdate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;

import java.awt.Window;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The server offers a client version in its configuration; the user is told only of a newer one.
 */
class AutoUpdateTest {

	@Test
	void aNewerVersionIsToldAndTheSameOneIsNot() throws Exception {
		Application app = Ui.login("bob", "secret2");
		DBConnection db = Controller.getInstance().getDatabase();
		String running = Versions.app_version;
		Versions.app_version = "1.9";
		try {
			db.execute("INSERT INTO tblconfiguration VALUES ('client_version', ?)", "1.10");
			BlockingQueue<String> told = Ui.whenShown(w -> w instanceof ThemeDialog, w -> Ui.button(w, "ok").doClick());
			app.getAutoUpdate();
			assertTrue(told.poll(5, TimeUnit.SECONDS).contains(Controller.getInstance().getDictionary().getPhrase("autoupdate_new_version", "1.10")));

			db.execute("UPDATE tblconfiguration SET config_value=? WHERE config_name='client_version'", "1.9");
			new AutoUpdate().run();
			Ui.edt(() -> {
				for (Window window : Window.getWindows())
					assertFalse(window instanceof ThemeDialog && window.isShowing());
			});
		} finally {
			Versions.app_version = running;
			db.execute("DELETE FROM tblconfiguration WHERE config_name='client_version'");
		}
	}
}
