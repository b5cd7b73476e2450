package com.evralio.myattendant;

import static com.evralio.vsl.hm550.Ui.closeWindows;
import static com.evralio.vsl.hm550.Ui.find;
import static com.evralio.vsl.hm550.Ui.findAll;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.myattendant.messagecenter.MessageCenter;
import com.evralio.myattendant.newpanel.NewBlfButton;
import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemePasswordField;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.directories.ComponentDirectories;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.interfaces.responses.adapters.CallControlAdapter;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallManager;
import evralio.vsl.ui.settings.SetupWindow;

import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import old.etellicom.vsl.ui.traypop.newmodels.NewMissCallPopModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The myAttendant window as loadFinished opens it after bob's login (logintype 3), with an
 * attendant group "Desk" whose first BLF button holds alice. Alice is online on a second
 * connection, where the calls that reach her are recorded.
 */
class MyAttendantMainWindowTest {

	static MyAttendantMainWindow mw;
	static DBConnection db;
	static TCPHM550Connection alice;
	static final BlockingQueue<String> aliceCalls = new LinkedBlockingQueue<String>();

	@BeforeAll
	static void open() throws Exception {
		TestTheme.load();
		db = TestServer.get().getDatabase();
		db.execute("INSERT INTO tblattendantgroups (ag_id, ag_user_id, ag_name) VALUES (9201, 2, 'Desk')");
		db.execute("INSERT INTO tblattendantbuttons VALUES (9201, 0, 0, '1')");
		alice = TestServer.connect("alice", "secret1", new int[1]);
		alice.addListener(new CallControlAdapter() {
			public void OnEvent_CallControl_CallDelivered(long request_id, int connection_id, String calling, String called, String original,
					boolean outbound) {
				if (!outbound)
					aliceCalls.add(connection_id + " " + calling);
			}
		});
		TestServer.loginController("bob", "secret2");
		Application.getInstance().getClientSettings().setInt("logintype", 3);
		Application.getInstance().getClientSettings().setString("show_user_pictures_blf", "0");
		Application.getInstance().getClientSettings().setInt("fasttransfer", 1);
		Application.getInstance().getClientSettings().setInt("calls_hidden", 0);
		Application.getInstance().getClientSettings().setInt("blf_scale_factor", 1);
		Application.getInstance().loadFinished();
		mw = (MyAttendantMainWindow) Application.getInstance().getMainWindow();
	}

	@AfterAll
	static void close() throws Exception {
		try {
			// the window, the dial box and the call's traypop
			closeWindows(w -> w == dialBox());
			for (String key : new String[] { "logintype", "fasttransfer", "show_user_pictures_blf" })
				Application.getInstance().getClientSettings().setString(key, key.startsWith("show") ? "" : "0");
			alice.disconnect();
		} finally {
			db.execute("DELETE FROM tblattendantbuttons WHERE ab_group_id=9201");
			db.execute("DELETE FROM tblattendantgroups WHERE ag_id=9201");
			db.execute("DELETE FROM tblcallhistory WHERE ch_calling='5557001' OR ch_called='5557002' OR ch_calling='101' AND ch_called='100'");
		}
	}

	static <T extends Window> T shown(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isVisible())
				return type.cast(w);
		return null;
	}

	static JDialog dialBox() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && Controller.getInstance().getDictionary().getPhrase("please_dial").equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/** Types the text into the dial box once it shows, and presses Enter. */
	static void dial(String text) throws Exception {
		waitFor("dial box", () -> dialBox() != null && dialBox().isVisible());
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = findAll(dialBox(), JTextField.class).get(0);
			field.setText(text);
			field.postActionEvent();
			assertFalse(dialBox().isVisible());
		});
	}

	static void pressKey(int function) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JButton key : findAll(mw.getKeyBar(), JButton.class))
				if (key.getActionCommand().equals(Integer.toString(function)))
					key.doClick(0);
		});
	}

	static NewBlfButton aliceButton() {
		for (NewBlfButton button : findAll(mw, NewBlfButton.class))
			if (button.getButtonModel() != null && button.getButtonModel().getContact() != null)
				return button;
		return null;
	}

	static ImageIcon stateIcon(NewBlfButton button) {
		for (JLabel label : findAll(button, JLabel.class))
			if (label.getIcon() != null)
				return (ImageIcon) label.getIcon();
		return null;
	}

	@Test
	void loadFinishedOpensTheAttendantWindowWithItsComponents() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(mw.isVisible());
			assertEquals("myAttendant", mw.getTitle());
			JTabbedPane tabs = findAll(mw, JTabbedPane.class).get(0);
			assertEquals(3, tabs.getTabCount());
			assertEquals(" Desk ", tabs.getTitleAt(0));
			assertEquals(mw.getJournal(false), tabs.getComponentAt(1));
			assertEquals(mw.getDirectories(false), tabs.getComponentAt(2));
			assertTrue(findAll(mw, CallsPanel.class).get(0).isShowing());
			assertEquals(12, findAll(mw.getKeyBar(), JButton.class).size());
			List<String> names = new ArrayList<String>();
			for (JLabel label : findAll(aliceButton(), JLabel.class))
				names.add(label.getText());
			assertTrue(names.contains("<html>Alice<br/>Archer</html>"), names.toString());
		});
	}

	@Test
	void blfButtonShowsAColleaguesPresence() throws Exception {
		ImageIcon lunch = ThemeIcons.getInstance().getThemeIcon("Presence_Lunch", 24, null);
		SwingUtilities.invokeAndWait(() -> assertNotSame(lunch, stateIcon(aliceButton())));
		try {
			TestServer.get().command("presence alice 6");
			waitFor("lunch icon", () -> stateIcon(aliceButton()) == lunch);
		} finally {
			TestServer.get().command("presence alice 0");
		}
		waitFor("office icon", () -> stateIcon(aliceButton()) == ThemeIcons.getInstance().getThemeIcon("Presence_Office", 24, null));
	}

	@Test
	void aColleaguesNoteShowsOnHerButtonAndInTheMessageCenter() throws Exception {
		ImageIcon note = ThemeIcons.getInstance().getThemeIcon("Email", 14);
		TestServer.get().command("lan 1 bob call me back");
		waitFor("note icon", () -> {
			for (JLabel label : findAll(aliceButton(), JLabel.class))
				if (label.getIcon() == note && label.isVisible())
					return true;
			return false;
		});
		// the button's tip counts her notes
		SwingUtilities.invokeAndWait(() -> aliceButton().dispatchEvent(
				new MouseEvent(aliceButton(), MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 20, 20, 0, false)));
		SwingUtilities.invokeAndWait(() -> {
			List<String> texts = new ArrayList<String>();
			for (JLabel label : findAll(shown(MyAttendantContactTip.class), JLabel.class))
				texts.add(label.getText());
			assertTrue(texts.contains(Controller.getInstance().getDictionary().getPhrase("components_voicemail") + ": 0   "
					+ Controller.getInstance().getDictionary().getPhrase("caller_notice") + ": 1"), texts.toString());
		});
		pressKey(9);
		SwingUtilities.invokeAndWait(() -> {
			MessageCenter center = mw.getMessageCenter();
			assertTrue(center.isVisible());
			assertEquals("Alice Archer (1)", findAll(center, JList.class).get(0).getModel().getElementAt(0));
			center.dispose();
		});
	}

	@Test
	void reloadedGroupsShowEveryTime() throws Exception {
		JTabbedPane tabs = findAll(mw, JTabbedPane.class).get(0);
		String[][] steps = { { "INSERT INTO tblattendantgroups (ag_id, ag_user_id, ag_name) VALUES (9202, 2, 'Lobby')", " Desk  Lobby " },
				{ "DELETE FROM tblattendantgroups WHERE ag_id=9201", " Lobby " },
				{ "INSERT INTO tblattendantgroups (ag_id, ag_user_id, ag_name) VALUES (9201, 2, 'Desk')", " Desk  Lobby " } };
		// the group tabs go in on the event thread
		List<Boolean> onEdt = new Vector<Boolean>();
		ContainerAdapter tabAdded = new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				onEdt.add(SwingUtilities.isEventDispatchThread());
			}
		};
		tabs.addContainerListener(tabAdded);
		try {
			for (String[] step : steps) {
				db.execute(step[0]);
				TestServer.get().command("reload 9");
				waitFor(step[1], () -> {
					String titles = "";
					for (int i = 0; i < tabs.getTabCount() - 2; i++)
						titles += tabs.getTitleAt(i);
					// the first group's buttons laid out in its grid
					return titles.equals(step[1]) && find((JScrollPane) tabs.getComponentAt(0), NewBlfButton.class, b -> b.isShowing() && b.getWidth() > 0) != null;
				});
			}
			assertFalse(onEdt.isEmpty() || onEdt.contains(false), onEdt.toString());
		} finally {
			tabs.removeContainerListener(tabAdded);
			db.execute("DELETE FROM tblattendantgroups WHERE ag_id=9202");
			TestServer.get().command("reload 9");
		}
		waitFor("Desk alone", () -> tabs.getTabCount() == 3 && aliceButton() != null);
	}

	@Test
	void setupOpensOnlyWithTheUsersPassword() throws Exception {
		SwingUtilities.invokeLater(() -> {
			for (JButton button : findAll(mw, JButton.class))
				if ("setup".equals(button.getName()))
					button.doClick(0);
		});
		for (String password : new String[] { "wrong", "secret2" }) {
			waitFor("password check", () -> shown(PasswordCheckDialog.class) != null);
			SwingUtilities.invokeLater(() -> {
				ThemePasswordField field = findAll(shown(PasswordCheckDialog.class), ThemePasswordField.class).get(0);
				field.setText(password);
				field.postActionEvent();
			});
			if (password.equals("wrong")) {
				waitFor("refusal", () -> shown(ThemeDialog.class) != null && shown(PasswordCheckDialog.class) != null);
				SwingUtilities.invokeAndWait(() -> shown(ThemeDialog.class).dispose());
			}
		}
		waitFor("setup window", () -> shown(SetupWindow.class) != null && shown(PasswordCheckDialog.class) == null);
		SwingUtilities.invokeAndWait(() -> shown(SetupWindow.class).dispose());
	}

	@Test
	void dialBoxDialsTransfersAndSearches() throws Exception {
		// no call: the dial key opens the box and the number is dialled, listed in the calls panel
		CallManager cm = Controller.getInstance().getCallManager();
		JList<?> calls = findAll(findAll(mw, CallsPanel.class).get(0), JList.class).get(0);
		pressKey(10);
		dial("5557002");
		waitFor("dialled call", () -> calls.getModel().getSize() == 1 && cm.getCallByState(2) != null);
		assertEquals("5557002", cm.getCallByState(2).getCalledNumber().getPureNumber());
		TestServer.get().command("hangup " + cm.getCallByState(2).getConnectionID());
		waitFor("no call", () -> calls.getModel().getSize() == 0 && cm.getCalls().isEmpty());

		// an answered incoming call opens the box itself (fasttransfer) and goes to the number
		TestServer.get().command("call 5557001 101");
		waitFor("incoming call", () -> cm.getCallByState(1) != null);
		pressKey(5);
		dial("100");
		String call = aliceCalls.poll(5, TimeUnit.SECONDS);
		assertNotNull(call);
		assertTrue(call.endsWith(" 5557001"), call);
		TestServer.get().command("hangup " + call.split(" ")[0]);
		waitFor("transferred call gone", () -> cm.getCalls().isEmpty());

		// text that is no number searches the directories; the key map set up now makes F5 the dial key
		Vector<String> keys = new Vector<String>(Collections.nCopies(24, "0"));
		keys.set(10, "5");
		db.setUserConfig(2, 124, keys);
		try {
			SwingUtilities.invokeAndWait(() -> mw.getKeyBar().dispatchEvent(
					new KeyEvent(mw.getKeyBar(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
			dial("Alice");
		} finally {
			db.execute("DELETE FROM tbluserconfig WHERE uc_user_id=2 AND uc_entry_type=124");
		}
		SwingUtilities.invokeAndWait(() -> {
			ComponentDirectories directories = (ComponentDirectories) mw.getDirectories(false);
			assertEquals(directories, findAll(mw, JTabbedPane.class).get(0).getSelectedComponent());
			assertEquals(ComponentDirectories.CONTACT_DIRECTORY_SEARCH, directories.getSelectedMenu());
			assertEquals("Alice", findAll(directories, JTextField.class).get(0).getText());
		});
	}

	@Test
	void ownOutgoingCallIsEndedByTheAnswerKeyAndADoubleClick() throws Exception {
		CallManager cm = Controller.getInstance().getCallManager();
		JList<?> calls = findAll(findAll(mw, CallsPanel.class).get(0), JList.class).get(0);
		for (int end = 0; end < 2; end++) {
			pressKey(10);
			dial("100");
			assertNotNull(aliceCalls.poll(5, TimeUnit.SECONDS));
			waitFor("own call ringing", () -> calls.getModel().getSize() == 1 && cm.getCallByState(1) != null);
			if (end == 0)
				pressKey(5);
			else
				SwingUtilities.invokeAndWait(() -> {
					calls.setSelectedIndex(0);
					calls.dispatchEvent(new MouseEvent(calls, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
				});
			waitFor("call ended", () -> cm.getCalls().isEmpty());
		}
	}

	@Test
	void onlyAMissedCallPops() throws Exception {
		CallManager cm = Controller.getInstance().getCallManager();
		Application.getInstance().getClientSettings().setInt("misscall_traypop", 1);
		try {
			for (boolean answer : new boolean[] { true, false }) {
				TestServer.get().command("call 5557001 101");
				int id = waitFor("incoming call", () -> cm.getCallByState(1)).getConnectionID();
				if (answer) {
					pressKey(5);
					waitFor("answered call", () -> cm.getCallByState(2));
				}
				TestServer.get().command("hangup " + id);
				waitFor("no call", () -> cm.getCalls().isEmpty());
				if (answer)
					Thread.sleep(500);
				else
					waitFor("missed call pop", () -> mw.getTrayPopManager().getTraypop(NewMissCallPopModel.class));
				SwingUtilities.invokeAndWait(() -> assertEquals(answer ? 0 : 1,
						mw.getTrayPopManager().getTraypops(NewMissCallPopModel.class).length));
			}
		} finally {
			Application.getInstance().getClientSettings().setInt("misscall_traypop", 0);
			mw.getTrayPopManager().removeAll();
		}
	}

	@Test
	void parkKeyParksTheAnsweredCall() throws Exception {
		CallManager cm = Controller.getInstance().getCallManager();
		TestServer.get().command("call 5557001 101");
		waitFor("incoming call", () -> cm.getCallByState(1) != null);
		pressKey(5);
		int id = waitFor("answered call", () -> cm.getCallByState(2)).getConnectionID();
		pressKey(8);
		assertEquals(id, waitFor("parked call", () -> cm.getCallByState(10)).getParkSlot());
		TestServer.get().command("hangup " + id);
		waitFor("no call", () -> cm.getCalls().isEmpty());
	}
}
