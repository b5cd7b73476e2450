package evralio.vsl.ui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallEventAdapter;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.schedulecalls.ScheduleCallManager;
import evralio.vsl.ui.settings.model.ConfigItem;
import evralio.vsl.ui.settings.model.SubModule;
import evralio.vsl.ui.settings.model.VMProfileConfigItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import old.etellicom.vsl.ui.traypop.TraypopManager;
import old.etellicom.vsl.ui.traypop.model.CallTrayPopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewScheduleCallTraypopModel;

import org.junit.jupiter.api.Test;

/**
 * The setup window as the main window builds it, as bob.
 */
class SetupWindowTest {

	private static String bob(String column) throws Exception {
		IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT " + column + " FROM tblusers WHERE user_id=2");
		rs.next();
		return rs.getString(column);
	}

	/** Sets the item's text and presses Apply; gives the text of the error pane that is to come, if refused. */
	private static String apply(SetupWindow setup, ConfigItem item, String text, boolean refused) throws Exception {
		BlockingQueue<String> error = refused ? Ui.whenShown(w -> w instanceof ThemeDialog, w -> Ui.button(w, "ok").doClick()) : null;
		Ui.edt(() -> {
			item.getTextField().setText(text);
			Ui.button(setup, Application.getPhrase("generic_apply", "Apply")).doClick();
		});
		return refused ? error.poll(5, TimeUnit.SECONDS) : null;
	}

	@Test
	void personalDetailsLoadAndSaveWhileALoginNameInUseAndAWeakPasswordAreRefused() throws Exception {
		Ui.login("bob", "secret2");
		SetupWindow setup = Ui.edt(() -> Application.getInstance().getMainWindow().getSetupWindow());
		setup.reload();
		List<SubModule> pages = new ArrayList<SubModule>();
		Ui.edt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) Ui.find(setup.getContentPane(), JTree.class, x -> true).getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++)
				pages.add((SubModule) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject());
		});
		// no voicemail licence, no voicemail pages
		for (SubModule page : pages)
			assertFalse(page.getConfigItems().get(0) instanceof VMProfileConfigItem, page.getText());
		ConfigItem first = pages.get(0).getItemByName("firstname"), login = pages.get(0).getItemByName("username");
		DBConnection db = Controller.getInstance().getDatabase();
		try {
			Ui.edt(() -> {
				assertEquals("Bob", first.getTextField().getText());
				assertEquals("bob", login.getTextField().getText());
				assertTrue(SwingUtilities.isDescendingFrom(first.getTextField(), setup));
			});
			apply(setup, first, "Robert", false);
			assertEquals("Robert", bob("user_firstname"));

			Ui.edt(() -> first.getTextField().setText("Rob"));
			assertTrue(apply(setup, login, "alice", true) != null);
			Ui.edt(() -> assertEquals("bob", login.getTextField().getText()));
			assertTrue(apply(setup, pages.get(0).getItemByName("password"), "1234", true).contains(Controller.getInstance().getDictionary().getPhrase("weakpass")));
			assertEquals("Robert", bob("user_firstname"));
			assertEquals("secret2", bob("user_password"));
		} finally {
			db.execute("UPDATE tblusers SET user_firstname='Bob' WHERE user_id=2");
			db.execute("DELETE FROM tblusernotificationchannels WHERE unc_user_id=2");
		}
	}

	@Test
	void callAndScheduledCallPopsOpenOnlyWithTheirNotificationsOptions() throws Exception {
		Timestamp start = new Timestamp(System.currentTimeMillis());
		Ui.login("bob", "secret2");
		Ui.closeWindows(w -> false);
		MainWindow main = Ui.edt(() -> Application.getInstance().getMainWindow());
		TraypopManager pops = main.getTrayPopManager();
		SetupWindow setup = Ui.edt(main::getSetupWindow);
		setup.reload();
		// heard after the pops' own handler
		BlockingQueue<CallEntry> calls = new LinkedBlockingQueue<CallEntry>();
		Controller.getInstance().getCallManager().subscribe(new CallEventAdapter() {
			public void OnEventNewCall(CallEntry call) {
				calls.add(call);
			}
		});
		ScheduleCallManager schedules = Controller.getInstance().getScheduleCallManager();
		List<ScheduleCallItemNew> due = new ArrayList<ScheduleCallItemNew>();
		String[][] options = { { "traypop_calls", "Show a pop for calls" }, { "traypop_schedulecalls", "Show a pop for scheduled calls" } };
		Ui.edt(() -> {
			JTree tree = Ui.find(setup.getContentPane(), JTree.class, x -> true);
			for (int row = 0; row < tree.getRowCount(); row++)
				if (tree.getPathForRow(row).getLastPathComponent().toString().equals(Application.getPhrase("setup_notifications", "Notifications")))
					tree.setSelectionRow(row);
		});
		try {
			for (boolean on : new boolean[] { false, true }) {
				Ui.edt(() -> {
					for (String[] option : options)
						Ui.find(setup.getContentPane(), JCheckBox.class,
								c -> c.getText().equals(Application.getPhrase("setup_preferences_" + option[0], option[1]))).setSelected(on);
					Ui.button(setup, Application.getPhrase("generic_apply", "Apply")).doClick();
				});
				ScheduleCallItemNew item = new ScheduleCallItemNew();
				item.setActive(true);
				item.setScheduleTime(new Date(System.currentTimeMillis() - 60000));
				schedules.updateScheduledCall(item);
				due.add(item);
				schedules.timmerFired();
				String id = TestServer.get().command("call 100 101").split(" ")[1];
				assertEquals(id, "" + calls.poll(10, TimeUnit.SECONDS).getConnectionID());
				if (on) {
					Ui.waitFor("call pop", () -> pops.getTraypop(CallTrayPopModel.class));
					Ui.waitFor("scheduled call pop", () -> pops.getTraypop(NewScheduleCallTraypopModel.class));
				} else
					Ui.edt(() -> assertNull(pops.getTraypop(null)));
				TestServer.get().command("hangup " + id);
			}
		} finally {
			for (String[] option : options)
				Application.getInstance().getClientSettings().setString(option[0], "1");
			for (ScheduleCallItemNew item : due)
				schedules.removeScheduledCall(item);
			Ui.closeWindows(w -> false);
			Controller.getInstance().getDatabase().execute("DELETE FROM tblcallhistory WHERE ch_start>=? AND ch_calling='100'", start);
		}
	}
}
