package evralio.vsl.backend.schedulecalls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evralio.application.Application;
import com.evralio.theme.TestTheme;
import com.evralio.ui.conference.ConferenceWindow;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.responses.adapters.CallControlAdapter;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.backend.Controller;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import old.etellicom.vsl.ui.traypop.handlers.ScheduleDialHandler;
import org.junit.jupiter.api.Test;

/**
 * Alice's scheduled calls: one is listed and falls due in her next session, is dialled as its pop
 * does, and is removed when she says so after the call.
 */
class ScheduleCallManagerTest {

	static final BlockingQueue<String> told = new LinkedBlockingQueue<String>();
	static ScheduleCallItemNew due;

	static ScheduleCallManager manager() {
		ScheduleCallManager manager = Controller.getInstance().getScheduleCallManager();
		manager.addScheduledCallListener(new IScheduledCall() {
			public void callAdded(ScheduleCallItemNew item) {
				told.add("added " + item.getName());
			}

			public void callRemoved(ScheduleCallItemNew item) {
				told.add("removed " + item.getName());
			}

			public void callUpdated(ScheduleCallItemNew item) {
			}

			public void callOnTime(ScheduleCallItemNew item) {
				due = item;
				told.add("due " + item.getName() + " " + item.getScheduleTime().getTime() / 1000);
			}

			public void todayCallsUpdated() {
			}

			public void callAdded(ScheduleCallItem item) {
			}

			public void callRemoved(ScheduleCallItem item) {
			}

			public void callUpdated(ScheduleCallItem item) {
			}

			public void callOnTime(ScheduleCallItem item) {
			}
		});
		return manager;
	}

	static ScheduleCallItemNew save(ScheduleCallManager manager, String name, boolean active, long at) {
		ScheduleCallItemNew item = new ScheduleCallItemNew();
		item.setName(name);
		item.setActive(active);
		item.setScheduleTime(new Date(at));
		manager.updateScheduledCall(item);
		manager.addScheduledCallParticipant(item, Controller.getInstance().getContactManager().getContactItem(0, "2"));
		return item;
	}

	@Test
	void aSavedCallFallsDueOnceIsDialledAndRemoved() throws Exception {
		TestTheme.load();
		Application.getInstance().getClientSettings().setInt("logintype", 0);
		TestServer.loginController("alice", "secret1");
		long now = System.currentTimeMillis() / 1000 * 1000;
		ScheduleCallManager manager = manager();
		TCPHM550Connection bob = TestServer.connect("bob", "secret2", new int[1]);
		IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT coalesce(max(ch_id),0) AS m FROM tblcallhistory");
		rs.next();
		int journal = rs.getInt("m");
		int[] ids = { save(manager, "call bob", true, now - 60000).getId(), save(manager, "inactive", false, now - 60000).getId(),
				save(manager, "later", true, now + 3600000).getId() };
		try {
			assertEquals("added call bob", told.poll());
			told.clear();
			// the next session reads the calls back
			TestServer.loginController("alice", "secret1");
			manager = manager();
			// the conference window made now lists them
			ConferenceWindow window = Ui.edt(ConferenceWindow::new);
			assertNotNull(Ui.find(window, JLabel.class, l -> "call bob".equals(l.getText())));
			manager.timmerFired();
			assertEquals("due call bob " + (now - 60000) / 1000, told.poll());
			assertNull(told.poll());
			manager.timmerFired();
			assertNull(told.poll());

			BlockingQueue<Integer> ringing = new LinkedBlockingQueue<Integer>();
			bob.addListener(new CallControlAdapter() {
				public void OnEvent_CallControl_CallDelivered(long r, int id, String calling, String called, String original, boolean out) {
					ringing.add(calling.equals("100") && called.equals("101") ? id : -1);
				}
			});
			new ScheduleDialHandler(due).dial();
			int id = ringing.poll(5, TimeUnit.SECONDS);
			bob.SendData(bob.Request_CallControl_AnswerCall(id));
			Ui.waitFor("answered call", () -> Controller.getInstance().getCallManager().getCallByState(2));
			Ui.click("scheduled_outbound_call", "ok");
			Controller.getInstance().getCallManager().releaseCall(id);
			assertEquals("removed call bob", told.poll(10, TimeUnit.SECONDS));
			assertFalse(Controller.getInstance().getDatabase().getRS("SELECT * FROM tblscheduledcalls WHERE sc_id=?", ids[0]).next());
		} finally {
			bob.disconnect();
			Controller.getInstance().getDatabase().execute("DELETE FROM tblcallhistory WHERE ch_id>?", journal);
			for (int id : ids)
				Controller.getInstance().getDatabase().execute("DELETE FROM tblscheduledcalls WHERE sc_id=?", id);
		}
	}
}
