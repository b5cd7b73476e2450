package old.etellicom.vsl.ui.traypop.model;

import static com.evralio.vsl.hm550.Ui.button;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.fax.SpoolJob;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.schedulecalls.ScheduleCallManager;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;
import evralio.vsl.backend.users.UserEventAdapter;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

import java.awt.Window;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import old.etellicom.vsl.ui.traypop.ITraypopModel;
import old.etellicom.vsl.ui.traypop.TrayPopPanel;
import old.etellicom.vsl.ui.traypop.TraypopManager;
import old.etellicom.vsl.ui.traypop.handlers.SpoolHandler;
import old.etellicom.vsl.ui.traypop.newmodels.NewScheduleCallTraypopModel;
import old.etellicom.vsl.ui.traypop.newmodels.NewSpoolJobTraypopModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tray pops of alice's main window, opened by events typed on the server stand-in.
 */
class TrayPopsTest {

	static final Timestamp START = new Timestamp(System.currentTimeMillis());
	static final BlockingQueue<Integer> PRESENCES = new LinkedBlockingQueue<Integer>();
	static MyPortalMainWindow mainWindow;
	static TraypopManager manager;

	@BeforeAll
	static void openMainWindow() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		SwingUtilities.invokeAndWait(() -> manager = (mainWindow = new MyPortalMainWindow()).getTrayPopManager());
		// heard after the manager's own handler
		Controller.getInstance().getUserManager().subscribe(new UserEventAdapter() {
			public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus) {
				PRESENCES.add(newStatus);
			}
		});
	}

	@AfterAll
	static void closeMainWindow() throws Exception {
		// the stand-in writes a journal row for each user of every call that ends
		Controller.getInstance().getDatabase().execute(
				"DELETE FROM tblcallhistory WHERE ch_start>=? AND ch_calling IN ('100','101','102')", START);
		SwingUtilities.invokeAndWait(mainWindow::dispose);
	}

	@AfterEach
	void closePops() throws Exception {
		for (CallEntry call : Controller.getInstance().getCallManager().getCalls().toArray(new CallEntry[0]))
			command("hangup " + call.getConnectionID());
		manager.removeAll();
		waitFor("pops closed", () -> manager.getTraypops(null).length == 0);
	}

	static TrayPopPanel panel(ITraypopModel pop) {
		return ((TraypopModel) pop).view.getRootPanel();
	}

	static void click(ITraypopModel pop, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> panel(pop).getButtons().get(button).doClick());
	}

	static String tip(ITraypopModel pop, int button) {
		return panel(pop).getButtons().get(button).getToolTipText();
	}

	static String command(String line) throws Exception {
		return TestServer.get().command(line);
	}

	/** Changes a user's presence and waits until the handlers have heard of it. */
	static void presence(String args) throws Exception {
		PRESENCES.clear();
		command("presence " + args);
		assertNotNull(PRESENCES.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void incomingCallPopsUpForTheCalledUserAndClosesWhenCleared() throws Exception {
		String id = command("call 101 100").split(" ")[1];
		ITraypopModel pop = waitFor("call pop", () -> manager.getTraypop(CallTrayPopModel.class));
		TrayPopPanel panel = panel(pop);
		waitFor("caller name", () -> panel.getLblContactName().getText().equals("Bob Baker"));
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(id, "" + ((CallEntry) pop.getEntry()).getConnectionID());
			assertEquals("toolbar_users_button_answer", panel.getButtons().get(0).getToolTipText());
			assertEquals("toolbar_users_button_redirect", panel.getButtons().get(1).getToolTipText());
			// redirecting to voicemail needs the voicemail licence, which nobody has
			assertFalse(panel.getButtons().get(1).isEnabled());
			assertTrue(panel.isShowing());
		});
		command("hangup " + id);
		waitFor("call pop closed", () -> manager.getTraypops(CallTrayPopModel.class).length == 0);
		assertFalse(SwingUtilities.getWindowAncestor(panel).isDisplayable());
	}

	/** With a number to be called on, the hang-up button of a call in state 5 hangs it up, not answers it. */
	@Test
	void callMeHangUpButtonReleasesACallInState5() throws Exception {
		UserItem alice = Controller.getInstance().getUserManager().getLocalUser();
		alice.setONS(new PhoneNumber("0301234"), "");
		waitFor("number to be called on", () -> alice.getONS().getCanonicalNumber().length() > 0);
		try {
			String id = command("call 101 100").split(" ")[1];
			ITraypopModel pop = waitFor("call pop", () -> manager.getTraypop(CallTrayPopModel.class));
			TestServer.get().broadcast("alice", HM550Declarations.CallControl_CallStateChanged, Integer.parseInt(id), 5, 0);
			waitFor("state 5", () -> ((CallEntry) pop.getEntry()).getCallState() == 5 && tip(pop, 0).equals("toolbar_users_button_hangup"));
			click(pop, 0);
			waitFor("call released", () -> manager.getTraypops(null).length == 0);
		} finally {
			alice.setONS(new PhoneNumber(""), "");
			waitFor("no number to be called on", () -> alice.getONS().getCanonicalNumber().isEmpty());
		}
	}

	@Test
	void callPopButtonsAnswerRecordHoldResumeAndHangUp() throws Exception {
		command("call 101 100");
		ITraypopModel pop = waitFor("call pop", () -> manager.getTraypop(CallTrayPopModel.class));
		click(pop, 0);
		waitFor("answered call buttons", () -> tip(pop, 0).equals("toolbar_users_button_hangup") && tip(pop, 1).equals("transfer_directory_transfer"));
		click(pop, 3);
		waitFor("recording", () -> tip(pop, 3).equals("toolbar_users_button_record_stop"));
		click(pop, 3);
		waitFor("recording stopped", () -> tip(pop, 3).equals("toolbar_users_button_record"));
		click(pop, 2);
		waitFor("held call", () -> ((CallEntry) pop.getEntry()).getCallState() == 7 && tip(pop, 2).equals("toolbar_users_button_unhold"));
		click(pop, 2);
		waitFor("resumed call", () -> ((CallEntry) pop.getEntry()).getCallState() == 2 && tip(pop, 2).equals("toolbar_users_button_hold"));
		click(pop, 0);
		waitFor("pops closed", () -> manager.getTraypops(null).length == 0);
	}

	@Test
	void newVoicemailOpensNoPopWithoutTheLicence() throws Exception {
		try {
			command("voicemail alice 0301234567");
			VoiceMailEntry entry = waitFor("voicemail", () -> {
				for (VoiceMailEntry e : Controller.getInstance().getVoiceMailManager().getVoiceMails(1))
					if (e.getCallingNumber().getPureNumber().equals("0301234567"))
						return e;
				return null;
			});
			// the pop as the manager makes it with the licence: calling back is off while the phone rings
			VoiceMailTraypopModel pop = new VoiceMailTraypopModel(entry);
			String id = command("call 101 100").split(" ")[1];
			waitFor("call back off while ringing", () -> { pop.updateData(); return !pop.buttons.get(0).isEnabled(); });
			command("hangup " + id);
			waitFor("call back on again", () -> { pop.updateData(); return pop.buttons.get(0).isEnabled(); });
			// the call's events came after the voicemail's
			assertEquals(0, manager.getTraypops(VoiceMailTraypopModel.class).length);
		} finally {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblvoicemails WHERE vm_user_id=1 AND vm_calling_number='0301234567'");
		}
	}

	@Test
	void presencePopOpensOnlyWithConfig110AndIsUpdatedInPlace() throws Exception {
		// a colleague's change, and the user's own without config 110 = "1", open nothing
		presence("bob 6 out");
		Controller.getInstance().getDatabase().setUserConfig(1, 110, "0");
		try {
			presence("alice 2");
		} finally {
			Controller.getInstance().getDatabase().setUserConfig(1, 110, "1");
		}
		SwingUtilities.invokeAndWait(() -> assertEquals(0, manager.getTraypops(null).length));
		presence("alice 6 at lunch");
		ITraypopModel pop = waitFor("presence pop", () -> manager.getTraypop(PresenceChangeTraypopModel.class));
		waitFor("first presence text", () -> panel(pop).getLblDate().getText().equals("at lunch"));
		presence("alice 0 back");
		waitFor("updated presence text", () -> panel(pop).getLblDate().getText().equals("back"));
		assertEquals(1, manager.getTraypops(null).length);
	}

	@Test
	void watchedColleagueBecomingIdleOpensTheAvailabilityPop() throws Exception {
		Controller.getInstance().getUserManager().getAvailablityNotificationList().add("2");
		try {
			// carol calls bob: bob is busy, then both are idle again; only bob is watched
			String id = command("call 102 101").split(" ")[1];
			command("hangup " + id);
			ITraypopModel pop = waitFor("availability pop", () -> manager.getTraypop(CallAvailabiltyTraypopModel.class));
			assertEquals("Bob Baker", ((UserItem) pop.getEntry()).getUserFullname());
			assertEquals(1, manager.getTraypops(null).length);
			SwingUtilities.invokeAndWait(() -> assertTrue(panel(pop).getButtons().get(0).isEnabled()));
		} finally {
			Controller.getInstance().getUserManager().getAvailablityNotificationList().remove("2");
		}
	}

	@Test
	void onlyAFinishedFaxJobPopsUp() throws Exception {
		// heard after the manager's own handler
		BlockingQueue<Integer> seen = new LinkedBlockingQueue<Integer>();
		Controller.getInstance().getFaxManager().addSpoolListener(new SpoolHandler(null) {
			public void jobAdded(SpoolJob job) {
				seen.add(0);
			}

			public void jobStateChanged(SpoolJob job, int oldstatus, int status) {
				seen.add(status);
			}
		});
		try {
			command("spool alice 9001 3");
			assertEquals(0, seen.poll(10, TimeUnit.SECONDS));
			command("spool alice 9001 5");
			assertEquals(5, seen.poll(10, TimeUnit.SECONDS));
			command("spool alice 9001 8");
			assertEquals(8, seen.poll(10, TimeUnit.SECONDS));
			ITraypopModel pop = waitFor("fax job pop", () -> manager.getTraypop(NewSpoolJobTraypopModel.class));
			assertEquals(9001, ((SpoolJob) pop.getEntry()).get_jobID());
			assertEquals(1, manager.getTraypops(null).length);
		} finally {
			command("spool alice 9001 -1");
		}
	}

	@Test
	void removeAllClosesEveryPop() throws Exception {
		command("call 101 100");
		presence("alice 3 away");
		waitFor("two pops", () -> manager.getTraypops(null).length == 2);
		Window[] windows = { SwingUtilities.getWindowAncestor(panel(manager.getTraypops(null)[0])),
				SwingUtilities.getWindowAncestor(panel(manager.getTraypops(null)[1])) };
		manager.removeAll();
		waitFor("pops and windows closed", () -> manager.getTraypops(null).length == 0 && !windows[0].isDisplayable() && !windows[1].isDisplayable());
	}

	/** The OK button of the question that shows, or null. */
	static AbstractButton question() {
		for (Window window : Window.getWindows())
			if (window instanceof ThemeDialog && window.isShowing())
				return button(window, "ok");
		return null;
	}

	@Test
	void dueScheduledCallIsDialledFromItsPopAndRemovedWhenTheUserSaysSo() throws Exception {
		ScheduledCallParticipant far = new ScheduledCallParticipant();
		far.setPhonenumber("0301234567");
		ScheduleCallItemNew item = new ScheduleCallItemNew();
		item.setParticipants(new ScheduledCallParticipant[] { far });
		item.setActive(true);
		item.setScheduleTime(new Date(System.currentTimeMillis() - 60000));
		ScheduleCallManager schedules = Controller.getInstance().getScheduleCallManager();
		schedules.updateScheduledCall(item);
		try {
			schedules.timmerFired();
			click(waitFor("scheduled call pop", () -> manager.getTraypop(NewScheduleCallTraypopModel.class)), 0);
			// the outside number answers at once; when it hangs up, alice confirms the removal
			CallEntry call = waitFor("dialled call", () -> manager.getTraypop(CallTrayPopModel.class) == null ? null
					: (CallEntry) manager.getTraypop(CallTrayPopModel.class).getEntry());
			assertEquals("0301234567", call.getCalledNumber().getPureNumber());
			// bob's call, answered meanwhile, ends unasked
			int bob = Integer.parseInt(command("call 101 100").split(" ")[1]);
			Controller.getInstance().getCallManager().answerCall(null, bob);
			waitFor("bob's call answered", () -> manager.getTraypops(CallTrayPopModel.class).length == 2
					&& Controller.getInstance().getCallManager().getCall(bob).getCallState() == 2);
			command("hangup " + bob);
			waitFor("bob's pop closed", () -> manager.getTraypops(CallTrayPopModel.class).length == 1);
			Thread.sleep(500);
			assertNull(Ui.edt(TrayPopsTest::question), "asked when bob's call ended");
			command("hangup " + call.getConnectionID());
			AbstractButton yes = waitFor("removal question", TrayPopsTest::question);
			SwingUtilities.invokeAndWait(yes::doClick);
			waitFor("scheduled call removed", () -> !Controller.getInstance().getDatabase().getRS("SELECT 1 FROM tblscheduledcalls WHERE sc_id=?", item.getId()).next());
		} finally {
			schedules.removeScheduledCall(item);
		}
	}
}
