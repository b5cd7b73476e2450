package evralio.vsl.backend.favorite;

import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local user's favorite groups (tblfavoritegroups) and favorites (tblfavoriteitems), and the
 * order the favorites are shown in. Every change is written at once and then told to the
 * listeners.
 */
public class FavoriteManager {

	/** The tbluserconfig entry that holds the sorting method. */
	static final int CONFIG_SORTING = 36001;

	private final Vector<FavoriteGroup> groups = new Vector<FavoriteGroup>();
	private final List<IFavoriteListener> listeners = new CopyOnWriteArrayList<IFavoriteListener>();
	private int sortingMethod = 2;

	private static DBConnection db() {
		return Controller.getInstance().getDatabase();
	}

	private static int localUserID() {
		return (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
	}

	/** Reads the groups by name, and their favorites whose contact still exists. */
	public void load() throws Exception {
		int uid = localUserID();
		String sorting = db().getUserConfig(uid, CONFIG_SORTING);
		if (sorting != null)
			sortingMethod = Integer.parseInt(sorting);
		groups.clear();
		IResultSet rs = db().getRS("SELECT * FROM tblfavoritegroups WHERE fvg_user_id=? ORDER BY lower(fvg_name)", uid);
		while (rs.next()) {
			FavoriteGroup gp = new FavoriteGroup();
			gp.setId(rs.getInt("fvg_id"));
			gp.setName(rs.getString("fvg_name"));
			groups.add(gp);
		}
		rs = db().getRS("SELECT * FROM tblfavoriteitems WHERE fi_user_id=? ORDER BY fi_group_index", uid);
		while (rs.next()) {
			FavoriteGroup gp = null;
			int groupID = rs.getInt("fi_group_id");
			for (FavoriteGroup g : groups)
				if (g.getId() == groupID)
					gp = g;
			ContactItem ci = Controller.getInstance().getContactManager().getContactItem(rs.getInt("fi_source_id"), rs.getString("fi_obj_id"));
			if (gp == null || ci == null)
				continue;
			FavoriteItem item = new FavoriteItem(gp);
			item.setFavID(rs.getInt("fi_reference_id"));
			item.setGroupIndex(rs.getInt("fi_group_index"));
			item.setSourceID(rs.getInt("fi_source_id"));
			item.setObjID(rs.getString("fi_obj_id"));
			item.setPrefredPhoneIndex(rs.getInt("fi_reference_phone_index"));
			item.setCi(ci);
			gp.getChildren().add(item);
		}
	}

	public Vector<FavoriteGroup> getGroups() {
		return groups;
	}

	public void addListener(IFavoriteListener listener) {
		listeners.add(listener);
	}

	/** 0 user defined (the group order), 1 last name, 2 first name. */
	public int getSortingMethod() {
		return sortingMethod;
	}

	public void setSortingMethod(int method) throws SQLException {
		db().setUserConfig(localUserID(), CONFIG_SORTING, "" + method);
		sortingMethod = method;
		for (IFavoriteListener l : listeners)
			l.favoriteSortingChanged(method);
	}

	/** Stores a new group under the name it carries. */
	public void addGroup(FavoriteGroup gp) {
		try {
			int id = (int) db().getNextSequenceValue("tblfavoritegroups_fvg_id_seq");
			db().execute("INSERT INTO tblfavoritegroups (fvg_id, fvg_user_id, fvg_name) VALUES (?,?,?)", id, localUserID(), gp.getName());
			gp.setId(id);
			groups.add(gp);
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return;
		}
		for (IFavoriteListener l : listeners)
			l.favoriteGroupAdded(gp);
	}

	/** Removes the group with its favorites. */
	public void removeGroup(FavoriteGroup gp) {
		try {
			db().execute("DELETE FROM tblfavoriteitems WHERE fi_group_id=?", gp.getId());
			db().execute("DELETE FROM tblfavoritegroups WHERE fvg_id=?", gp.getId());
			groups.remove(gp);
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return;
		}
		for (IFavoriteListener l : listeners)
			l.favoriteGroupRemoved(gp);
	}

	public void renameGroup(String name, FavoriteGroup gp) {
		try {
			db().execute("UPDATE tblfavoritegroups SET fvg_name=? WHERE fvg_id=?", name, gp.getId());
			gp.setName(name);
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return;
		}
		for (IFavoriteListener l : listeners)
			l.favoriteGroupUpdted(gp);
	}

	/** Adds the contact at the end of the group, with no phone chosen. */
	public void addFavoriteItem(FavoriteGroup gp, ContactItem ci) {
		FavoriteItem item = new FavoriteItem(gp);
		int index = 0;
		for (FavoriteItem fi : gp.getChildren())
			index = Math.max(index, fi.getGroupIndex() + 1);
		try {
			int id = (int) db().getNextSequenceValue("tblfavoriteitems_fi_reference_id_seq");
			db().execute("INSERT INTO tblfavoriteitems (fi_reference_id, fi_user_id, fi_group_id, fi_group_index, fi_source_id,"
					+ " fi_obj_id, fi_reference_phone_index) VALUES (?,?,?,?,?,?,?)", id, localUserID(), gp.getId(), index,
					ci.getContactSource(), ci.getEntryID(), -1);
			item.setFavID(id);
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return;
		}
		item.setGroupIndex(index);
		item.setSourceID(ci.getContactSource());
		item.setObjID(ci.getEntryID());
		item.setCi(ci);
		gp.getChildren().add(item);
		for (IFavoriteListener l : listeners)
			l.favoriteItemAdded(item);
	}

	public void removeFavoriteItem(FavoriteItem item) {
		try {
			db().execute("DELETE FROM tblfavoriteitems WHERE fi_reference_id=?", item.getFavID());
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return;
		}
		item.getParentGroup().getChildren().remove(item);
		for (IFavoriteListener l : listeners)
			l.favoriteItemRemoved(item);
	}

	/** Tells the listeners that the item's stored settings changed. */
	public void fireFavoriteItemStatusChanged(FavoriteItem item) {
		for (IFavoriteListener l : listeners)
			l.favoriteItemStatusChanged(item);
	}
}
