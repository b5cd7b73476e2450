package evralio.vsl.backend.favorite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * Bob's favourites through the manager the Controller made, as the favourites panel calls it.
 */
class FavoriteManagerTest {

	@Test
	void groupsAndFavoritesAreStoredAndReadBack() throws Exception {
		TestServer.loginController("bob", "secret2");
		FavoriteManager fm = Controller.getInstance().getFavoriteManager();
		ContactManager contacts = Controller.getInstance().getContactManager();
		DBConnection db = Controller.getInstance().getDatabase();
		BlockingQueue<String> told = new LinkedBlockingQueue<String>();
		fm.addListener((IFavoriteListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFavoriteListener.class },
				(proxy, method, args) -> told.add(method.getName() + " " + (args[0] instanceof FavoriteGroup
						? ((FavoriteGroup) args[0]).getName() : args[0] instanceof FavoriteItem ? ((FavoriteItem) args[0]).getObjID() : args[0]))));
		try {
			FavoriteGroup gp = new FavoriteGroup();
			gp.setName("Team B");
			fm.addGroup(gp);
			assertTrue(gp.isEditable());
			fm.addFavoriteItem(gp, contacts.getContactItem(0, "1"));
			fm.addFavoriteItem(gp, contacts.getContactItem(0, "3"));
			fm.renameGroup("Desk", gp);
			fm.setSortingMethod(1);
			// the favourite's phone and its removal go through the application, off the caller's thread
			Application.getInstance().updateFavoriteContactPhone(gp.getChildren().get(1), 2);
			Application.getInstance().removeFavoriteContact(gp.getChildren().get(0));
			for (String step : List.of("favoriteGroupAdded Team B", "favoriteItemAdded 1", "favoriteItemAdded 3", "favoriteGroupUpdted Desk",
					"favoriteSortingChanged 1"))
				assertEquals(step, told.poll());
			assertEquals(Set.of("favoriteItemStatusChanged 3", "favoriteItemRemoved 1"), Set.of(told.poll(5, TimeUnit.SECONDS),
					told.poll(5, TimeUnit.SECONDS)));
			// a favourite whose contact is gone is left out
			db.execute("INSERT INTO tblfavoriteitems (fi_user_id, fi_group_id, fi_group_index, fi_source_id, fi_obj_id) VALUES (2, ?, 5, 0, '999')",
					gp.getId());

			fm.load();
			assertEquals(1, fm.getGroups().size());
			FavoriteGroup read = fm.getGroups().get(0);
			assertEquals("Desk", read.getName());
			assertEquals(1, read.getChildren().size());
			FavoriteItem carol = read.getChildren().get(0);
			assertEquals("3 1 2 Carol Cooper", carol.getObjID() + " " + carol.getGroupIndex() + " " + carol.getPrefredPhoneIndex() + " "
					+ carol.getCi().getContactFullName());
			assertEquals(1, fm.getSortingMethod());

			fm.removeGroup(read);
			fm.load();
			assertTrue(fm.getGroups().isEmpty());
			// the group's favourites went with it
			assertEquals(0, db.execute("DELETE FROM tblfavoriteitems WHERE fi_user_id=?", 2));
		} finally {
			db.execute("DELETE FROM tblfavoriteitems WHERE fi_user_id=2");
			db.execute("DELETE FROM tblfavoritegroups WHERE fvg_user_id=2");
			db.execute("DELETE FROM tbluserconfig WHERE uc_user_id=2 AND uc_entry_type=?", FavoriteManager.CONFIG_SORTING);
		}
	}

	@Test
	void aSystemDirectoryFavoriteIsKeptAfterANewLogin() throws Exception {
		TestServer.loginController("bob", "secret2");
		Controller.getInstance().getDatabase().execute("INSERT INTO tblsystemdirectory (sd_id, sd_extension, sd_firstname, sd_lastname)"
				+ " VALUES (901, '190', 'Front', 'Desk')");
		try {
			TestServer.loginController("bob", "secret2");
			FavoriteGroup gp = new FavoriteGroup();
			gp.setName("Desks");
			Controller.getInstance().getFavoriteManager().addGroup(gp);
			// dropped from the internal directory as its row's contact
			Controller.getInstance().getFavoriteManager().addFavoriteItem(gp, Application.getInstance().objectToContact(
					Controller.getInstance().getUserManager().getSystemDirectory().get(0)));

			TestServer.loginController("bob", "secret2");
			FavoriteItem desk = Controller.getInstance().getFavoriteManager().getGroups().get(0).getChildren().get(0);
			assertEquals("32 901 Front Desk", desk.getSourceID() + " " + desk.getObjID() + " " + desk.getCi().getContactFullName());
		} finally {
			DBConnection db = Controller.getInstance().getDatabase();
			db.execute("DELETE FROM tblfavoriteitems WHERE fi_user_id=2");
			db.execute("DELETE FROM tblfavoritegroups WHERE fvg_user_id=2");
			db.execute("DELETE FROM tblsystemdirectory WHERE sd_id=901");
		}
	}
}
