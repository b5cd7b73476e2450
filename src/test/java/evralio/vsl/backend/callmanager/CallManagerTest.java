package evralio.vsl.backend.callmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.theme.TestTheme;
import com.evralio.ui.dial.SearchOrDialPanel;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.interfaces.responses.adapters.CallControlAdapter;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.backend.Controller;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Alice's calls (the Controller) against the server stand-in; bob is a second client.
 */
class CallManagerTest {

	static CallManager calls;
	static TCPHM550Connection bob;
	static final BlockingQueue<String> seen = new LinkedBlockingQueue<String>(), info = new LinkedBlockingQueue<String>(),
			bobSaw = new LinkedBlockingQueue<String>();
	static int journalStart;

	@BeforeAll
	static void login() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		var rs = Controller.getInstance().getDatabase().getRS("SELECT coalesce(max(ch_id),0) AS m FROM tblcallhistory");
		rs.next();
		journalStart = rs.getInt("m");
		calls = Controller.getInstance().getCallManager();
		calls.subscribe(new CallEventAdapter() {
			public void OnEventNewCall(CallEntry call) {
				seen.add("new " + call.getConnectionID() + " " + (call.isOutboundCall() ? "out " : "in ") + call.getCallingNumber() + ">"
						+ call.getCalledNumber());
			}

			public void OnEventCallStateChanged(CallEntry call, int oldState, int newState) {
				seen.add("state " + oldState + ">" + newState);
			}

			public void OnEventCallInformationChanged(CallEntry call) {
				info.add(call.getConnectionID() + ":" + call.getAssociatedContact().getContactFullName()
						+ (calls.isRecording() ? " recorded" : ""));
			}

			public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
				seen.add("destroyed " + successful + " " + missed);
			}
		});
		bob = TestServer.connect("bob", "secret2", new int[1]);
		bob.addListener(new CallControlAdapter() {
			// every client hears of every answered and ended call: bob notes his own
			final Set<Integer> his = new HashSet<Integer>();

			public void OnEvent_CallControl_CallDelivered(long r, int id, String calling, String called, String original, boolean out) {
				his.add(id);
				bobSaw.add("delivered " + calling + ">" + called + " " + original);
			}

			public void OnEvent_CallControl_CallEstablished(long r, int id, String calling, String called, String answering) {
				if (his.contains(id))
					bobSaw.add("established " + calling + ">" + called);
			}

			public void OnEvent_CallControl_CallCleared(long r, int id, int cause) {
				if (his.contains(id))
					bobSaw.add("cleared " + cause);
			}
		});
	}

	@BeforeEach
	void clear() {
		seen.clear();
		info.clear();
		bobSaw.clear();
	}

	@AfterAll
	static void logout() throws Exception {
		bob.disconnect();
		Controller.getInstance().getDatabase().execute("DELETE FROM tblcallhistory WHERE ch_id>?", journalStart);
	}

	static String next(BlockingQueue<String> queue) throws InterruptedException {
		return queue.poll(5, TimeUnit.SECONDS);
	}

	/** The next change of the call's information (lookups of earlier tests may still come in). */
	static String info(int id) throws InterruptedException {
		String next;
		while ((next = next(info)) != null && !next.startsWith(id + ":"))
			;
		return next == null ? null : next.substring(next.indexOf(':') + 1);
	}

	/** An outside caller's call to alice, answered when asked; its connection id. */
	static int incoming(String from, boolean answer) throws Exception {
		int id = Integer.parseInt(TestServer.get().command("call " + from + " 100").substring(5));
		assertEquals("new " + id + " in " + from + ">100", next(seen));
		if (answer) {
			assertTrue(calls.answerCall(null, id));
			assertEquals("state 1>2", next(seen));
		}
		return id;
	}

	@Test
	void colleaguesCallTypedOnTheStandInFindsItsContact() throws Exception {
		int id = incoming("101", false);
		assertEquals("Bob Baker", info(id));
		assertTrue(calls.answerCall(null, id));
		assertEquals("state 1>2", next(seen));
		TestServer.get().command("hangup " + id);
		assertEquals("state 2>3", next(seen));
		assertEquals("destroyed true false", next(seen));
	}

	@Test
	void dialAColleagueWhoAnswersAndHangUp() throws Exception {
		Application.getInstance().getClientSettings().setInt("logintype", 0);
		SearchOrDialPanel panel = Ui.edt(SearchOrDialPanel::new);
		AbstractButton dial = Ui.button(panel, "toolbar_users_button_dial");
		Ui.edt(() -> panel.searchOrDial("101"));
		assertEquals("delivered 100>101 ", next(bobSaw));
		String ringing = next(seen);
		assertTrue(ringing.matches("new \\d+ out 100>101"), ringing);
		Ui.waitFor("hang-up button", () -> dial.getText().equals("toolbar_users_button_hangup"));
		bob.SendData(bob.Request_CallControl_AnswerCall(Integer.parseInt(ringing.split(" ")[1])));
		assertEquals("established 100>101", next(bobSaw));
		assertEquals("state 1>2", next(seen));
		Ui.edt(() -> dial.doClick());
		assertEquals("state 2>3", next(seen));
		assertEquals("destroyed true false", next(seen));
		assertEquals("cleared 0", next(bobSaw));
		Ui.waitFor("dial button", () -> dial.getText().equals("toolbar_users_button_dial"));
		assertTrue(calls.getCalls().isEmpty());
	}

	@Test
	void holdReconnectAndUnpark() throws Exception {
		int id = incoming("555", true);
		assertTrue(calls.holdCall(id));
		assertEquals("state 2>7", next(seen));
		assertTrue(calls.reconnectCall(id));
		assertEquals("state 7>2", next(seen));
		TestServer.get().command("park " + id);
		assertEquals("state 2>10", next(seen));
		assertEquals(calls.getCallByState(10), calls.getCall(id));
		assertTrue(calls.unparkCall(id, calls.getCall(id).getParkSlot()));
		assertEquals("state 10>2", next(seen));
		calls.releaseCall(id);
		assertEquals("state 2>3", next(seen));
		assertEquals("destroyed true false", next(seen));
	}

	/** As the views transfer: in the system's mode, asking the user when it wants so. */
	@Test
	void transferAnAnsweredCallOnly() throws Exception {
		BlockingQueue<String> told = new LinkedBlockingQueue<String>();
		int[] agree = { 0 };
		ITransferListener listener = new ITransferListener() {
			public void transferStarted() {
				told.add("started");
			}

			public int askTransferCall(CallEntry call) {
				told.add("asked");
				return agree[0];
			}

			public void transferCompleted(CallEntry call) {
				told.add("completed");
			}

			public void transferFailed(CallEntry call) {
				told.add("failed");
			}
		};
		int id = incoming("555", false);
		assertTrue(calls.transferCall(id, "101", calls.getTransferMode(), true, listener));
		assertEquals("started", next(told));
		assertEquals("failed", next(told));
		calls.answerCall(null, id);
		assertEquals("state 1>2", next(seen));
		Controller.getInstance().getDatabase().execute("INSERT INTO tblconfiguration VALUES ('transfer_mode', '1')");
		try {
			calls.load();
		} finally {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblconfiguration WHERE config_name='transfer_mode'");
		}
		// the user declines: nothing is sent
		assertFalse(calls.transferCall(id, "101", calls.getTransferMode(), true, listener));
		assertEquals("started", next(told));
		assertEquals("asked", next(told));
		agree[0] = 1;
		assertTrue(calls.transferCall(id, "101", calls.getTransferMode(), true, listener));
		assertEquals("started", next(told));
		assertEquals("asked", next(told));
		assertEquals("completed", next(told));
		assertEquals("state 2>3", next(seen));
		assertEquals("destroyed true false", next(seen));
		assertEquals("delivered 555>101 100", next(bobSaw));
		assertFalse(calls.transferCall(id, "101", calls.getTransferMode(), true, listener));
		assertNull(told.poll());
		TestServer.get().command("hangup " + (id + 1));
	}

	@Test
	void recordAnAnsweredCall() throws Exception {
		int id = incoming("555", false);
		assertEquals("", info(id));
		calls.startRecordCall(calls.getCall(id));
		calls.answerCall(null, id);
		assertEquals("state 1>2", next(seen));
		assertFalse(calls.isRecording());
		calls.startRecordCall(calls.getCall(id));
		assertEquals(" recorded", info(id));
		calls.stopRecordCall(calls.getCall(id));
		assertEquals("", info(id));
		calls.startRecordCall(calls.getCall(id));
		assertEquals(" recorded", info(id));
		TestServer.get().command("hangup " + id);
		assertEquals("state 2>3", next(seen));
		assertEquals("destroyed true false", next(seen));
		assertFalse(calls.isRecording());
	}

	@Test
	void redirectARingingCallToVoicemail() throws Exception {
		Controller.getInstance().getDatabase().execute("UPDATE tblusers SET user_voicemail='199' WHERE user_id=1");
		try {
			int id = incoming("555", false);
			assertTrue(calls.getCall(id).redirectVoiceMail());
			assertEquals("state 1>3", next(seen));
			assertEquals("destroyed false true", next(seen));
			assertTrue(calls.getCalls().isEmpty());
		} finally {
			Controller.getInstance().getDatabase().execute("UPDATE tblusers SET user_voicemail='' WHERE user_id=1");
		}
	}
}
