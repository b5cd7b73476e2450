package com.evralio.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.theme.components.ThemePasswordField;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.vsl.hm550.ServerStandIn;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.IEngineStateListener;

import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.net.BindException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * The login window as the application opens it. It logs in at port 8779, where the test starts a
 * server stand-in; it is skipped while another process holds that port.
 */
class LoginWindowTest {

	private static ServerStandIn served;

	/** The stand-in, or null when another process has the port. */
	private static ServerStandIn serve8779() throws Exception {
		if (served != null)
			return served;
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/server.properties")) {
			properties.load(in);
		}
		properties.setProperty("port", "8779");
		ServerStandIn standIn = new ServerStandIn(properties);
		try {
			standIn.start();
			return served = standIn;
		} catch (BindException ex) {
			return null;
		}
	}

	@Test
	void aRefusedLoginKeepsTheFormAndTheRightPasswordThenLogsInWithTheProfilesSettings() throws Exception {
		ServerStandIn standIn = serve8779();
		assumeTrue(standIn != null, "port 8779, where the login window logs in, is taken by another process");
		// bob's profile 7 locks 36000 and presets 110 and 35008
		DBConnection db = standIn.getDatabase();
		db.execute("INSERT INTO tbluserconfig VALUES (2, 116, '7'), (2, 36000, '0'), (2, 35008, '0')");
		db.execute("INSERT INTO tblprofileentries VALUES (7, 'TBLUSERCONFIG', '36000', '1', 1), (7, 'TBLUSERCONFIG', '110', '1', 0),"
				+ " (7, 'TBLUSERCONFIG', '35008', '1', 0)");
		try {
			login();
			assertEquals(List.of("1", "1", "0"), List.of(db.getUserConfig(2, 36000), db.getUserConfig(2, 110), db.getUserConfig(2, 35008)));
			Ui.waitFor("locked profile", () -> Application.getInstance().isRecentContactsProfileLocked());
		} finally {
			db.execute("DELETE FROM tbluserconfig WHERE uc_user_id=2 AND uc_entry_type IN (116, 36000, 110, 35008)");
			db.execute("DELETE FROM tblprofileentries WHERE pe_profile_id=7");
		}
	}

	/** A wrong password first, then the right one; the main window opens. */
	private static void login() throws Exception {
		Application app = Application.getInstance();
		app.getClientSettings().setBoolean("savepassword", false);
		app.getClientSettings().setInt("logintype", 0);
		Ui.edt(app::startApp);
		LoginWindow window = app.getLoginWindow();
		MainWindow before = app.hasMainWindow() ? app.getMainWindow() : null;
		List<ThemeTextField> fields = Ui.findAll(window, ThemeTextField.class);
		ThemePasswordField password = Ui.find(window, ThemePasswordField.class, f -> true);
		Ui.edt(() -> {
			fields.get(0).setText("bob");
			fields.get(1).setText("127.0.0.1");
			password.setText("wrong");
			password.dispatchEvent(new KeyEvent(password, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		String refused = Controller.getInstance().getDictionary().getPhrase("disconnection_state_username_password");
		Ui.waitFor("refusal", () -> Ui.texts(window).contains(refused) && password.isShowing());
		assertEquals("bob", fields.get(0).getText());
		assertEquals(before != null, app.hasMainWindow());

		Ui.edt(() -> {
			password.setText("secret2");
			Ui.button(window, Controller.getInstance().getDictionary().getPhrase("generic_login")).doClick();
		});
		Ui.waitFor("main window", () -> app.hasMainWindow() && app.getMainWindow() != before && app.getMainWindow().isVisible() && !window.isVisible());
		assertEquals("bob", Controller.getInstance().getUserManager().getLocalUser().getUserLogin());
	}

	/** The password change logs in again with the old password; a refusal shows in its frame, and OK works again. */
	@Test
	void aRefusedLoginOfThePasswordChangeShowsAndLetsOkBePressedAgain() throws Exception {
		assumeTrue(serve8779() != null, "port 8779, where the password change logs in, is taken by another process");
		AtomicInteger told = new AtomicInteger(-1);
		IEngineStateListener listener = new IEngineStateListener() {
			public void loadStarted() {
			}

			public void loginComplete(int code, String host, char[] secret, int strikes) {
				told.set(code);
			}

			public void moduleLoaded(int moduleID) {
			}

			public void loadFinished() {
			}
		};
		ResetPasswordDlgLogin frame = Ui.edt(() -> new ResetPasswordDlgLogin("carol", "wrong".toCharArray(), 0, "", "127.0.0.1", listener));
		try {
			AbstractButton ok = Ui.button(frame, Controller.getInstance().getDictionary().getPhrase("generic_ok"));
			List<ThemePasswordField> fields = Ui.findAll(frame, ThemePasswordField.class);
			Ui.edt(() -> {
				fields.get(1).setText("123456");
				fields.get(2).setText("123456");
				fields.get(2).dispatchEvent(new KeyEvent(fields.get(2), KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			});
			String refused = Controller.getInstance().getDictionary().getPhrase("disconnection_state_username_password");
			Ui.waitFor("refusal, told to the login's listener", () -> ok.isEnabled() && Ui.texts(frame).contains("<HTML>" + refused + "</HTML>") && told.get() > 0);
		} finally {
			Ui.edt(frame::dispose);
		}
	}
}
