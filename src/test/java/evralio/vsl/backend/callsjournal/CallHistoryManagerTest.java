package evralio.vsl.backend.callsjournal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Alice's journal: the stand-in writes a row for each call that ends.
 */
class CallHistoryManagerTest {

	/** The journal tells of a new item and of its contact, in either order. */
	static Set<String> two(BlockingQueue<String> told) throws InterruptedException {
		return Set.of(told.poll(5, TimeUnit.SECONDS), told.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void finishedCallsReachTheJournalAndTodaysExport() throws Exception {
		TestServer.loginController("alice", "secret1");
		// a call of yesterday, which is not today's
		IResultSet rs = Controller.getInstance().getDatabase().getRS("INSERT INTO tblcallhistory (ch_user_id, ch_direction, ch_calling,"
				+ " ch_called, ch_start) VALUES (1, 1, '100', '777', ?) RETURNING ch_id",
				new Timestamp(System.currentTimeMillis() - 24 * 3600 * 1000L));
		rs.next();
		int start = rs.getInt("ch_id");
		CallHistoryManager journal = Controller.getInstance().getCallHistoryManager();
		BlockingQueue<String> told = new LinkedBlockingQueue<String>();
		journal.addCallHistoryListener(new ICallHistory() {
			public void newItemsLoaded(CallHistoryItem chi) {
				told.add("new " + chi.getCallingNumber() + ">" + chi.getCalledNumber() + (chi.isOpen() ? " open" : ""));
			}

			public void infoUpdatedForItem(CallHistoryItem chi) {
				if (chi.getId() > start)
					told.add("contact " + chi.getAssociatedContact().getContactFullName());
			}

			public void itemRemoved(CallHistoryItem chi) {
			}

			public void stateUpdatedForItem(CallHistoryItem chi) {
			}
		});
		int open = journal.getOpenCallCount();
		try {
			journal.loadCallHistory();
			String missed = TestServer.get().command("call 555 100").substring(5);
			TestServer.get().command("hangup " + missed);
			assertEquals(Set.of("new 555>100 open", "contact "), two(told));
			assertEquals(open + 1, journal.getOpenCallCount());
			String answered = TestServer.get().command("call 101 100").substring(5);
			Controller.getInstance().getCallManager().answerCall(null, Integer.parseInt(answered));
			Ui.waitFor("answered call", () -> Controller.getInstance().getCallManager().getCallByState(2));
			TestServer.get().command("hangup " + answered);
			assertEquals(Set.of("new 101>100", "contact Bob Baker"), two(told));
			TestServer.get().command("hangup " + TestServer.get().command("call 555 100").substring(5));
			assertEquals(Set.of("new 555>100 open", "contact "), two(told));
			// one entry a number, newest first
			List<String> latest = journal.getLatestCallItems().stream().limit(3).map(i -> i.getFarNumber().toString()).toList();
			assertEquals(List.of("555", "101", "777"), latest);

			File file = File.createTempFile("journal", ".csv");
			journal.exportTodayJournal(file, new Date());
			String csv = Files.readString(file.toPath());
			file.delete();
			assertTrue(csv.startsWith("time,direction,calling,called,duration,contact\n"), csv);
			assertTrue(csv.matches("(?s).*,in,555,100,0,\n.*,in,101,100,\\d+,Bob Baker\n.*,in,555,100,0,\n"), csv);
			assertFalse(csv.contains("777"), csv);
		} finally {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblcallhistory WHERE ch_id>=?", start);
		}
	}
}
