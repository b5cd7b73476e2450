package com.evralio.vsl.hm550.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.responses.adapters.AdministrationAdapter;
import com.evralio.vsl.hm550.interfaces.responses.adapters.MessagingAdapter;

import evralio.vsl.backend.tools.PasswordValidater;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * Login and password change through TCPHM550Connection against the server stand-in.
 */
class LoginTest {

	private final int[] result = new int[1];

	@Test
	void goodLoginGivesTheServersDatabase() throws Exception {
		TCPHM550Connection connection = TestServer.connect("bob", "secret2", result);
		assertEquals(0, result[0]);
		IResultSet rs = connection.getDBConnection().getRS("SELECT user_extension FROM tblusers WHERE user_login=?", "bob");
		assertTrue(rs.next());
		assertEquals("101", rs.getString("user_extension"));
		assertEquals(6, connection.getMaxPasswordLength());
		connection.disconnect();
	}

	@Test
	void aSecondLoginOfTheUserWarnsTheFirstSessionOnly() throws Exception {
		BlockingQueue<String> warned = new LinkedBlockingQueue<String>();
		TCPHM550Connection first = TestServer.connect("alice", "secret1", result);
		first.addListener(new AdministrationAdapter() {
			public void onDuplicatedLogin() {
				warned.add("first");
			}
		});
		TCPHM550Connection second = TestServer.connect("alice", "secret1", result);
		second.addListener(new AdministrationAdapter() {
			public void onDuplicatedLogin() {
				warned.add("second");
			}
		});
		assertEquals("first", warned.poll(5, TimeUnit.SECONDS));
		assertEquals(null, warned.poll(1, TimeUnit.SECONDS));
		first.disconnect();
		second.disconnect();
	}

	@Test
	void wrongPasswordCostsAnAttemptAndEmptyUserIsRefused() throws Exception {
		TCPHM550Connection connection = TestServer.connect("alice", "wrong", result);
		assertEquals(2, result[0]);
		int left = connection.getAttemptsLeft();
		connection.disconnect();
		connection = TestServer.connect("alice", "wrong", result);
		assertEquals(left - 1, connection.getAttemptsLeft());
		connection.disconnect();
		TestServer.connect("alice", "secret1", result).disconnect();
		assertEquals(0, result[0]);
		TestServer.connect("", "", result).disconnect();
		assertEquals(1, result[0]);
	}

	@Test
	void userWhoMustChangeThePasswordChangesIt() throws Exception {
		TCPHM550Connection connection = TestServer.connect("carol", "secret3", result);
		assertEquals(7, result[0]);
		DBConnection db = connection.getDBConnection();
		BlockingQueue<Boolean> changed = new LinkedBlockingQueue<Boolean>();
		connection.addListener(new AdministrationAdapter() {
			public void OnResult_Administration_ChangePassword(long request_id, boolean successful) {
				changed.add(successful);
			}
		});
		try {
			PasswordValidater.init(db);
			assertEquals(PasswordValidater.VALID, PasswordValidater.validatePassword(db, "482913", "carol"));
			HM550Message msg = connection.Request_Administration_ChangePassword("carol", "wrong", "482913");
			connection.SendData(msg);
			assertEquals(false, changed.poll(5, TimeUnit.SECONDS));
			connection.SendData(connection.Request_Administration_ChangePassword("carol", "secret3", "482913"));
			assertEquals(true, changed.poll(5, TimeUnit.SECONDS));
			TestServer.connect("carol", "482913", result).disconnect();
			assertEquals(0, result[0]);
		} finally {
			db.execute("UPDATE tblusers SET user_password='secret3', user_change_password=1 WHERE user_login='carol'");
			connection.disconnect();
		}
	}

	@Test
	void eventTypedOnTheServerReachesTheUsersClient() throws Exception {
		TCPHM550Connection connection = TestServer.connect("bob", "secret2", result);
		BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		connection.addListener(new MessagingAdapter() {
			public void OnEvent_Messaging_LANMessageReceived(long request_id, int from, boolean group, String text) {
				received.add(from + " " + group + " " + text);
			}
		});
		TestServer.get().command("lan 1 bob see you at ten");
		assertEquals("1 false see you at ten", received.poll(5, TimeUnit.SECONDS));
		connection.disconnect();
	}

	@Test
	void weakPasswordsAreRefused() throws Exception {
		TCPHM550Connection connection = TestServer.connect("bob", "secret2", result);
		DBConnection db = connection.getDBConnection();
		PasswordValidater.init(db);
		assertEquals(PasswordValidater.WRONG_LENGTH, PasswordValidater.validatePassword(db, "48291", "bob"));
		assertEquals(PasswordValidater.NOT_DIGITS, PasswordValidater.validatePassword(db, "48a913", "bob"));
		assertEquals(PasswordValidater.TOO_SIMPLE, PasswordValidater.validatePassword(db, "654321", "bob"));
		assertEquals(PasswordValidater.TOO_SIMPLE, PasswordValidater.validatePassword(db, "777777", "bob"));
		db.execute("UPDATE tblusers SET user_extension='482913' WHERE user_login='bob'");
		try {
			assertEquals(PasswordValidater.IS_EXTENSION, PasswordValidater.validatePassword(db, "482913", "bob"));
		} finally {
			db.execute("UPDATE tblusers SET user_extension='101' WHERE user_login='bob'");
		}
		connection.disconnect();
	}
}
