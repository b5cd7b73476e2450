package evralio.vsl.backend.fax;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import old.etellicom.vsl.ui.traypop.ITraypopManager;
import old.etellicom.vsl.ui.traypop.handlers.SpoolHandler;
import org.junit.jupiter.api.Test;

/**
 * Bob's faxes and fax jobs as the stand-in reports them to the manager the Controller made. The
 * inbound fax licence is not granted: the tests begin behind that check, at the manager.
 */
class FaxManagerTest {

	/** A listener of the type that records every call but getUserID (bob's id) as "name arg..". */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, BlockingQueue<String> calls) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("getUserID"))
				return 2L;
			StringBuilder call = new StringBuilder(method.getName());
			for (Object arg : args)
				call.append(" ").append(arg instanceof SpoolJob ? ((SpoolJob) arg).get_jobID() : arg instanceof FaxEntry
						? ((FaxEntry) arg).get_fax_calling_number().getDisplayNumber() : arg);
			calls.add(call.toString());
			return null;
		});
	}

	static String next(BlockingQueue<String> calls) throws InterruptedException {
		return calls.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void faxesOfTheUserAndHisGroupsComeInAndMoveFolders() throws Exception {
		DBConnection db = TestServer.get().getDatabase();
		db.execute("INSERT INTO tblfaxgroups (fg_id, fg_name) VALUES (9201, 'Sales')");
		db.execute("INSERT INTO tblfaxgroupsusers VALUES (9201, 2)");
		db.execute("INSERT INTO tblfaxes (fax_group_id, fax_calling_number, fax_pages) VALUES (9201, '5559001', 2)");
		try {
			TestServer.loginController("bob", "secret2");
			FaxManager fm = Controller.getInstance().getFaxManager();
			assertEquals("5559001", fm.getFaxes().get(0).get_fax_calling_number().getDisplayNumber());
			BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
			fm.addFaxListener(recorder(IFaxListener.class, calls));
			// carol's fax passes bob by
			TestServer.get().command("fax carol 5559002 1");
			TestServer.get().command("fax bob 5559003 3");
			assertEquals("newFax 5559003", next(calls));
			FaxEntry fax = fm.getFaxes().get(0);
			assertEquals(3, fax.getPages());
			assertArrayEquals(new int[] { 2, 0, 0, 0 }, fm.getFaxCount());

			fm.changeStatus(fax, FaxEntry.READ);
			assertEquals("updateFax 5559003 0 1", next(calls));
			fm.changeStatus(fax, FaxEntry.DELETED);
			assertEquals("updateFax 5559003 1 3", next(calls));
			assertArrayEquals(new int[] { 1, 0, 0, 1 }, fm.getFaxCount());
			fm.changeStatus(fax, FaxEntry.DELETED);
			assertEquals("deleteFax 5559003", next(calls));
			assertEquals(1, fm.getFaxes().size());
			assertNull(calls.poll());
		} finally {
			db.execute("DELETE FROM tblfaxes WHERE fax_calling_number LIKE '5559%'");
			db.execute("DELETE FROM tblfaxgroupsusers WHERE fgu_fg_id=9201");
			db.execute("DELETE FROM tblfaxgroups WHERE fg_id=9201");
		}
	}

	@Test
	void finishedSpoolJobPopsUp() throws Exception {
		TestServer.loginController("bob", "secret2");
		BlockingQueue<String> pops = new LinkedBlockingQueue<String>(), calls = new LinkedBlockingQueue<String>();
		FaxManager fm = Controller.getInstance().getFaxManager();
		// as the TraypopManager joins it, with a recorder behind
		fm.addSpoolListener(new SpoolHandler(recorder(ITraypopManager.class, pops)));
		fm.addSpoolListener(recorder(ISpoolListener.class, calls));
		try {
			TestServer.get().command("spool bob 9301 1");
			assertEquals("jobAdded 9301", next(calls));
			TestServer.get().command("spool bob 9301 5");
			assertEquals("jobStateChanged 9301 1 5", next(calls));
			TestServer.get().command("spool bob 9301 8");
			assertEquals("jobStateChanged 9301 5 8", next(calls));
			TestServer.get().command("spool bob 9301 -1");
			assertEquals("jobDeleted 9301", next(calls));
			assertEquals("showSpoolJobTraypop 9301", pops.poll());
			assertNull(pops.poll());
		} finally {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblspooljobs WHERE sj_id=9301");
		}
	}
}
