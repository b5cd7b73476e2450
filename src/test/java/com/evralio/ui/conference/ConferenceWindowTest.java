package com.evralio.ui.conference;

import static com.evralio.vsl.hm550.Ui.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.ui.conference.dialog.ExtendTimeDialog;
import com.evralio.ui.conference.dialog.StopConferenceDialog;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceManager;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.conference.IConferenceListener;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The conference window as Application builds it, for alice, against the server stand-in. The
 * stand-in grants no conference licence.
 */
class ConferenceWindowTest {

	static ConferenceWindow window;
	static ConferenceManager manager;
	static boolean added;
	/** The manager's calls, queued after the window has had them. */
	static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@BeforeAll
	static void open() throws Exception {
		// the record button reads this system setting at login
		added = 1 == TestServer.get().getDatabase().execute("INSERT INTO tblconfiguration VALUES (?, '1') ON CONFLICT DO NOTHING", "conf_live_record");
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		manager = Controller.getInstance().getConferenceManagerNew();
		// as Application.getConferenceWindow() makes it, registered with this login's managers
		SwingUtilities.invokeAndWait(() -> window = new ConferenceWindow());
		manager.addListener((IConferenceListener) Proxy.newProxyInstance(ConferenceWindowTest.class.getClassLoader(),
				new Class<?>[] { IConferenceListener.class }, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0] : 0;
					String call = method.getName();
					for (Object arg : args)
						call += " " + (arg instanceof ConferenceModel ? "room"
								: arg instanceof ConferenceParticipantModel ? ((ConferenceParticipantModel) arg).getPartName() : arg);
					events.add(call);
					return null;
				}));
	}

	@AfterAll
	static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> window.setVisible(false));
		if (added)
			TestServer.get().getDatabase().execute("DELETE FROM tblconfiguration WHERE config_name='conf_live_record'");
	}

	private static void expect(String... calls) throws InterruptedException {
		for (String call : calls)
			assertEquals(call, events.poll(5, TimeUnit.SECONDS));
	}

	private static String phrase(String key) {
		return Controller.getInstance().getDictionary().getPhrase(key);
	}

	/** Clicks OK in the next dialog of the type once it shows. */
	private static void answer(Class<? extends JDialog> type) {
		Ui.whenShown(type::isInstance, w -> ((JDialog) w).getRootPane().getDefaultButton().doClick());
	}

	/**
	 * Alice's own ad hoc room opens in the window; its button starts it, a contact added rings, the
	 * controller extends it, and the button stops it.
	 */
	@Test
	void ownAdhocRoomIsStartedExtendedAndStoppedFromTheWindow() throws Exception {
		assertFalse(window.isVisible());
		ConferenceModel room = manager.getDefaultAdhocConferenceModel();
		room.getParticipants().add(ConferenceParticipantModel.createParticipant(room,
				Controller.getInstance().getContactManager().getContactItem(0, "2")));
		// as the licensed traypop's conference button does
		manager.createAdhocConfNoStart(room);
		expect("adhocConferenceAdded room", "conferenceInfoUpdated room 0");
		assertSame(room, window.getConference());
		assertNotNull(find(window, ConferenceItemPanel.class, p -> p.getConference() == room), "listed");
		AbstractButton button = find(window, AbstractButton.class, b -> phrase("table_headings_start").equals(b.getText()));
		SwingUtilities.invokeAndWait(button::doClick);
		expect("conferenceRoomStatusUpdated room 0 2", "conferenceParticipantStatusUpdated room Alice Archer 0 1",
				"conferenceParticipantStatusUpdated room Bob Baker 0 1");
		assertTrue(window.isVisible(), "a running room shows the window");
		assertEquals(phrase("windows_traypop_voicemail_stop"), button.getText());
		TestServer.get().command("join " + room.getRoomID() + " 101");
		expect("conferenceParticipantStatusUpdated room Bob Baker 1 3", "conferenceRoomStatusUpdated room 2 3");
		assertNotNull(find(window, JLabel.class, l -> "Joined".equals(l.getText())), "bob's tile");
		// a contact added from the search rings at once in the running room
		SwingUtilities.invokeAndWait(() -> window.addParticipant(Controller.getInstance().getContactManager().getContactItem(0, "3")));
		expect("conferenceParticipantAdded room Carol Cooper", "conferenceInfoUpdated room 0",
				"conferenceParticipantStatusUpdated room Carol Cooper 0 1");

		BlockingQueue<Integer> remains = new LinkedBlockingQueue<Integer>();
		IHM550ResponseListener status = new IHM550ResponseListener() {
			public void OnEvent_Conference_RoomStatusChanged(long request_id, int room_id, int status, int remain_time) {
				remains.add(remain_time);
			}
		};
		Controller.getInstance().getConnection().addListener(status);
		answer(ExtendTimeDialog.class);
		window.extendConferenceTime();
		Integer remain = remains.poll(5, TimeUnit.SECONDS);
		Controller.getInstance().getConnection().removeListener(status);
		assertTrue(remain > 3600 + 14 * 60, "extended by the first choice, 15 minutes: " + remain);

		answer(StopConferenceDialog.class);
		SwingUtilities.invokeAndWait(button::doClick);
		expect("conferenceRoomStatusUpdated room 3 1", "conferenceParticipantStatusUpdated room Alice Archer 1 0",
				"conferenceParticipantStatusUpdated room Bob Baker 3 0", "conferenceParticipantStatusUpdated room Carol Cooper 1 0",
				"conferenceRoomStatusUpdated room 1 0", "adhocConferenceRemoved room");
		assertNull(window.getConference());
		assertNull(find(window, ConferenceItemPanel.class, p -> p.getConference() == room));
		assertFalse(manager.getConferences().contains(room));
	}

	/** Without the licence the list says so, and a new room cannot be saved. */
	@Test
	void newConferenceNeedsTheLicence() throws Exception {
		assertFalse(window.isConferenceEnabled());
		assertTrue(find(window, JLabel.class, l -> String.valueOf(l.getText()).contains("not licensed")).isVisible());
		SwingUtilities.invokeAndWait(window::newConference);
		SetupConferenceWindow setup = window.getSetupConferenceWindow();
		try {
			assertTrue(setup.isVisible());
			assertFalse(find(setup, AbstractButton.class, b -> phrase("generic_ok").equals(b.getText())).isEnabled());
			assertTrue(find(setup, JLabel.class, l -> String.valueOf(l.getText()).contains("not licensed")).isVisible());
		} finally {
			SwingUtilities.invokeAndWait(setup::dispose);
		}
	}

	/** The menu button at the end of the actions opens the options menu. */
	@Test
	void theMenuButtonOpensTheOptionsMenu() throws Exception {
		try {
			SwingUtilities.invokeAndWait(() -> {
				window.setVisible(true);
				Container actions = find(window, ThemeLabel.class, l -> phrase("conference_room_edit_participant").equals(l.getToolTipText())).getParent();
				Ui.mouse(actions.getComponent(actions.getComponentCount() - 1), MouseEvent.MOUSE_CLICKED);
			});
			Ui.waitFor("options menu", () -> {
				for (Window w : Window.getWindows())
					if (find(w, ConferenceOptionsMenu.class, ConferenceOptionsMenu::isVisible) != null)
						return true;
				return false;
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> window.setVisible(false));
		}
	}

	/** Ten connected participants sit in three rows of four. */
	@Test
	void tenConnectedParticipantsFillThreeRowsOfFour() throws Exception {
		GridLayout[] grid = new GridLayout[1];
		SwingUtilities.invokeAndWait(() -> {
			ConferenceConnectedParticipantsPanel panel = new ConferenceConnectedParticipantsPanel(window);
			for (int i = 0; i < 10; i++)
				panel.addParticipant(Integer.valueOf(i));
			grid[0] = (GridLayout) panel.getLayout();
		});
		assertEquals(3, grid[0].getRows());
		assertEquals(4, grid[0].getColumns());
	}
}
