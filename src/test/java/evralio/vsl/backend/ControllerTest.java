package evralio.vsl.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evralio.vsl.hm550.ServerStandIn;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.interfaces.responses.adapters.AdministrationAdapter;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.backend.users.UserEventAdapter;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.J2SEImageConveter;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * The engine against the server stand-in and the test database.
 */
class ControllerTest {

	/** Records the engine's reports and the threads they come on. */
	static class Steps implements IEngineStateListener {
		final BlockingQueue<String> steps = new LinkedBlockingQueue<String>();
		final List<Thread> threads = new ArrayList<Thread>();
		int strikes;

		private void add(String step) {
			threads.add(Thread.currentThread());
			steps.add(step);
		}

		public void loadStarted() {
			add("started");
		}

		public void loginComplete(int error, String host, char[] code, int strikes) {
			this.strikes = strikes;
			add("login " + error + " " + new String(code));
		}

		public void moduleLoaded(int moduleID) {
			add("module " + moduleID);
		}

		public void loadFinished() {
			add("finished");
		}

		String next() throws InterruptedException {
			return steps.poll(10, TimeUnit.SECONDS);
		}
	}

	private static Steps login(String user, String password) throws Exception {
		Controller.getInstance().stopEngine();
		Steps steps = new Steps();
		Controller.getInstance().startEngine(user, password.toCharArray(), "", "127.0.0.1", TestServer.port(), 0, "test",
				new J2SEImageConveter(), steps);
		assertEquals("started", steps.next());
		return steps;
	}

	@Test
	void goodLoginLoadsTheUsersOffTheCallingThread() throws Exception {
		Steps steps = login("bob", "secret2");
		assertEquals("login 0 secret2", steps.next());
		assertEquals("module 1", steps.next());
		List<String> logins = new ArrayList<String>();
		for (UserItem user : Controller.getInstance().getUserManager().getUserList())
			logins.add(user.getUserLogin());
		assertEquals(List.of("alice", "bob", "carol"), logins);
		assertEquals("Bob Baker", Controller.getInstance().getUserManager().getLocalUser().getUserFullname());
		String step;
		while ((step = steps.next()) != null && !step.equals("finished"))
			;
		assertEquals("finished", step);
		assertNotEquals(Thread.currentThread(), steps.threads.get(0));
		assertEquals(1, steps.threads.stream().distinct().count());
	}

	@Test
	void wrongPasswordReportsItsCode() throws Exception {
		Steps steps = login("bob", "nope");
		assertEquals("login 2 nope", steps.next());
		assertNull(steps.steps.poll(1, TimeUnit.SECONDS));
	}

	@Test
	void presenceChangesReachEveryClient() throws Exception {
		Steps steps = login("bob", "secret2");
		while (!"finished".equals(steps.next()))
			;
		BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		Controller.getInstance().getUserManager().subscribe(new UserEventAdapter() {
			public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus) {
				seen.add(user.getUserLogin() + " " + newStatus);
			}

			public void onEventUserStatTextChanged(UserItem user) {
				seen.add(user.getUserLogin() + " " + user.getOfficeStatusText());
			}
		});
		try {
			TestServer.get().command("presence alice 6 at lunch");
			assertEquals("alice at lunch", seen.poll(5, TimeUnit.SECONDS));
			assertEquals("alice 6", seen.poll(5, TimeUnit.SECONDS));
		} finally {
			TestServer.get().command("presence alice 0");
		}

		int[] result = new int[1];
		TCPHM550Connection alice = TestServer.connect("alice", "secret1", result);
		BlockingQueue<String> seenByAlice = new LinkedBlockingQueue<String>();
		alice.addListener(new AdministrationAdapter() {
			public void OnEvent_User_PresenceChanged(long request_id, int user_id, int presence, String return_date) {
				seenByAlice.add(user_id + " " + presence + " " + return_date);
			}
		});
		Controller.getInstance().getConnection().SendData(
				Controller.getInstance().getConnection().Request_User_ChangeOfficeStatus(2, 4, "202612181200", 2));
		assertEquals("2 4 202612181200", seenByAlice.poll(5, TimeUnit.SECONDS));
		Controller.getInstance().getConnection().SendData(Controller.getInstance().getConnection().Request_User_ChangeOfficeStatus(2, 0, "", 2));
		assertEquals("2 0 ", seenByAlice.poll(5, TimeUnit.SECONDS));
		alice.disconnect();
	}

	@Test
	void aRestartTriesAgainUntilTheServerIsBack() throws Exception {
		Steps steps = login("bob", "secret2");
		while (!"finished".equals(steps.next()))
			;
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Steps again = new Steps();
		Controller.getInstance().reStartEngine(again, new J2SEImageConveter(), port);
		assertEquals("started", again.next());
		// no server: the engine reports nothing and tries again
		assertNull(again.steps.poll(3, TimeUnit.SECONDS));
		Properties back = new Properties();
		back.putAll(TestServer.PROPERTIES);
		back.setProperty("port", String.valueOf(port));
		new ServerStandIn(back).start();
		assertEquals("login 0 secret2", again.next());
		String step;
		while ((step = again.next()) != null && !step.equals("finished"))
			;
		assertEquals("finished", step);
		Controller.getInstance().stopEngine();
	}

	@Test
	void aRestartEndsAtARefusedLogin() throws Exception {
		TestServer.get();
		Properties own = new Properties();
		own.putAll(TestServer.PROPERTIES);
		own.setProperty("port", "0");
		int port = new ServerStandIn(own).start();
		Controller.getInstance().stopEngine();
		Steps steps = new Steps();
		Controller.getInstance().startEngine("bob", "nope".toCharArray(), "", "127.0.0.1", port, 0, "test", new J2SEImageConveter(), steps);
		assertEquals("started", steps.next());
		assertEquals("login 2 nope", steps.next());
		Steps again = new Steps();
		Controller.getInstance().reStartEngine(again, new J2SEImageConveter(), port);
		assertEquals("started", again.next());
		// one refused try, and the account keeps its last attempt
		assertEquals("login 2 nope", again.next());
		assertNull(again.steps.poll(3, TimeUnit.SECONDS));
		assertEquals(1, again.strikes);
	}

	@Test
	void timerTellsOfANewDay() {
		List<String> told = new ArrayList<String>();
		ITimmerListener listener = new ITimmerListener() {
			public void timmerFired() {
				// the running timer's own next tick would shift the day back
				Controller.getInstance().removeTimmerListener(this);
				told.add("fired");
			}

			public void dateShifted(Date oldDate, Date newDate) {
				told.add("shifted to " + newDate.getTime());
			}

			public int getTimmerInterval() {
				return 3600;
			}
		};
		Controller.getInstance().addTimmerListener(listener);
		Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
		Controller.getInstance().tick(tomorrow);
		assertEquals(List.of("shifted to " + tomorrow.getTime(), "fired"), told);
	}
}
