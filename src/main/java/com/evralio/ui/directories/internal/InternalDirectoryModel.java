package com.evralio.ui.directories.internal;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.DirectoryModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserEventAdapter;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.util.Vector;

/**
 * The internal directory: the users of the system and the system directory (speed dials and
 * other numbers). Its columns can be hidden (ScopeMenu); user changes are redrawn as they come.
 */
public class InternalDirectoryModel extends DirectoryModel<Object> {
	private static final long serialVersionUID = 1L;

	public InternalDirectoryModel(CustomTable table) {
		super(table, "_icon", "table_headings_name", "table_headings_extension", "table_headings_department",
				"table_headings_mobile", "table_headings_business1", "table_headings_business2", "table_headings_home1",
				"office_fax", "setup_forwarding_destinationAssistant", "table_headings_email", "table_headings_status", "_dial",
				"_menu");
		load();
		Controller.getInstance().getUserManager().subscribe(new UserEventAdapter() {
			public void OnEventUsersCollectionReady(boolean ready) {
				load();
			}

			public void OnEventUserPresenceChanged(UserItem user, int oldStatus, int newStatus) {
				onEdt(table::repaint);
			}

			public void OnEventUserDeviceStateChanged(UserItem user, int oldStatus, int newStatus) {
				onEdt(table::repaint);
			}

			public void OnEventUserDetailsChanged(UserItem user) {
				onEdt(table::repaint);
			}

			public void onEventUserStatTextChanged(UserItem user) {
				onEdt(table::repaint);
			}
		});
	}

	private void load() {
		Vector<Object> list = new Vector<Object>(Controller.getInstance().getUserManager().getUserList());
		list.addAll(Controller.getInstance().getUserManager().getSystemDirectory());
		setRows(list);
	}

	/**
	 * Nothing to reset here: the table builds every column again when it is given this model, then
	 * hides those its saved order leaves out.
	 */
	public void resetColumns() {
	}

	protected Object value(Object row, String key) {
		if (row instanceof SystemDirectoryEntry) {
			SystemDirectoryEntry entry = (SystemDirectoryEntry) row;
			return key.equals("_icon") ? entry : key.equals("table_headings_name") ? entry.toString()
					: key.equals("table_headings_extension") ? entry.getExtension() : "";
		}
		UserItem user = (UserItem) row;
		switch (key) {
		case "_icon":
			return user;
		case "table_headings_name":
			return user.getUserFullname();
		case "table_headings_extension":
			return Application.getDisplayNumber(user.getUserExtension());
		case "table_headings_department":
			return user.getDepartmentName();
		case "table_headings_mobile":
			return Application.getDisplayNumber(user.getUserContactMobile());
		case "table_headings_business1":
			return Application.getDisplayNumber(user.getUserContactExternal());
		case "table_headings_business2":
			return Application.getDisplayNumber(user.getUserContactExternal2());
		case "table_headings_home1":
			return Application.getDisplayNumber(user.getUserContactHome());
		case "office_fax":
			return Application.getDisplayNumber(user.getUserContactFax());
		case "setup_forwarding_destinationAssistant":
			return Application.getDisplayNumber(user.getUserContactAssistant());
		case "table_headings_email":
			return user.getUserEmail();
		case "table_headings_status":
			return GraphicsTools.getUserOfficeStatusText(user);
		default:
			return "";
		}
	}
}
