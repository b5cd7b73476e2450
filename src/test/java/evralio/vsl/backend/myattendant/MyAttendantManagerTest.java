package evralio.vsl.backend.myattendant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * Bob's attendant groups through the manager the Controller made, as the BLF panels use it; the
 * server's "reload 9" reads them again.
 */
class MyAttendantManagerTest {

	@Test
	void buttonsAreSavedAndReloaded() throws Exception {
		DBConnection db = TestServer.get().getDatabase();
		db.execute("INSERT INTO tblattendantgroups VALUES (9401, 2, 'Front desk'), (9402, 1, 'Alice''s')");
		BlockingQueue<String> told = new LinkedBlockingQueue<String>();
		try {
			TestServer.loginController("bob", "secret2");
			MyAttendantManager am = Controller.getInstance().getMyAttendantManager();
			am.addMyAttendantGroupListener((MyAttendGroupListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { MyAttendGroupListener.class }, (proxy, method, args) -> told.add(method.getName()
							+ (args == null ? "" : " " + ((MyAttendantGroupModel) args[0]).getGroupName()))));
			assertEquals(1, am.getAttendantGroup().size());
			MyAttendantGroupModel group = am.getAttendantGroup().get(0);
			assertEquals("Front desk", group.getGroupName());
			assertEquals(MyAttendantGroupModel.getNumberBLF(), group.getButtons().size());
			group.getButton(3).setContact(Controller.getInstance().getContactManager().getContactItem(0, "1"));
			group.getButton(3).save();

			TestServer.get().command("reload 9");
			assertEquals("allGroupLoaded", told.poll(5, TimeUnit.SECONDS));
			MyAttendantButtonModel button = am.getAttendantGroup().get(0).getButton(3);
			assertEquals("Alice Archer", button.getContact().getContactFullName());
			am.deleteAttendantButton(button);
			assertEquals("groupUpdated Front desk", told.poll());
			assertNull(button.getContact());
			TestServer.get().command("reload 9");
			assertEquals("allGroupLoaded", told.poll(5, TimeUnit.SECONDS));
			assertNull(am.getAttendantGroup().get(0).getButton(3).getContact());

			db.execute("DELETE FROM tblattendantgroups WHERE ag_id=?", 9401);
			TestServer.get().command("reload 9");
			assertEquals("groupAllRemoved", told.poll(5, TimeUnit.SECONDS));
			assertTrue(am.getAttendantGroup().isEmpty());
		} finally {
			db.execute("DELETE FROM tblattendantbuttons WHERE ab_group_id IN (9401, 9402)");
			db.execute("DELETE FROM tblattendantgroups WHERE ag_id IN (9401, 9402)");
		}
	}
}
