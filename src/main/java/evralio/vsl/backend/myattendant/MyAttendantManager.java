package evralio.vsl.backend.myattendant;

import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local user's attendant groups and their buttons (tblattendantgroups, tblattendantbuttons).
 * When the server reloads the attendant preferences, they are read again.
 */
public class MyAttendantManager implements IHM550ResponseListener {

	/** The preference type of OnEvent_Administration_ReloadPreferences for the attendant groups. */
	static final int PREFERENCES_ATTENDANT = 9;

	private Vector<MyAttendantGroupModel> groups = new Vector<MyAttendantGroupModel>();
	private final List<MyAttendGroupListener> listeners = new CopyOnWriteArrayList<MyAttendGroupListener>();

	public void load() throws Exception {
		groups = read();
	}

	/** The groups in the order they were made; a button's contact is found by source and entry id. */
	private Vector<MyAttendantGroupModel> read() throws SQLException {
		Vector<MyAttendantGroupModel> list = new Vector<MyAttendantGroupModel>();
		long uid = Controller.getInstance().getUserManager().getLocalUser().getUserID();
		IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblattendantgroups WHERE ag_user_id=? ORDER BY ag_id", uid);
		while (rs.next())
			list.add(new MyAttendantGroupModel(rs.getInt("ag_id"), rs.getString("ag_name")));
		rs = Controller.getInstance().getDatabase().getRS("SELECT tblattendantbuttons.* FROM tblattendantbuttons, tblattendantgroups"
				+ " WHERE ab_group_id=ag_id AND ag_user_id=?", uid);
		while (rs.next())
			for (MyAttendantGroupModel g : list)
				if (g.getGroupID() == rs.getInt("ab_group_id") && rs.getInt("ab_index") < MyAttendantGroupModel.getNumberBLF())
					g.getButton(rs.getInt("ab_index")).setContact(Controller.getInstance().getContactManager()
							.getContactItem(rs.getInt("ab_source_id"), rs.getString("ab_obj_id")));
		return list;
	}

	public Vector<MyAttendantGroupModel> getAttendantGroup() {
		return groups;
	}

	public void addMyAttendantGroupListener(MyAttendGroupListener listener) {
		listeners.add(listener);
	}

	/** Empties the button and stores it. */
	public void deleteAttendantButton(MyAttendantButtonModel button) {
		button.setContact(null);
		button.save();
		for (MyAttendGroupListener l : listeners)
			l.groupUpdated(button.getGroup());
	}

	@Override
	public void OnEvent_Administration_ReloadPreferences(int preferenceType) {
		if (preferenceType != PREFERENCES_ATTENDANT)
			return;
		try {
			groups = read();
		} catch (SQLException ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return;
		}
		for (MyAttendGroupListener l : listeners) {
			if (groups.isEmpty())
				l.groupAllRemoved();
			else
				l.allGroupLoaded();
		}
	}
}
