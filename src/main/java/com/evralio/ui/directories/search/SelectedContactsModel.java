/*
 * Table model for the contacts chosen in the search dialog, with three columns: the contact object
 * itself, its name, and a company/phone text. The dialog edits the contacts vector directly
 * through getContacts and fires the row events itself, while containsContact keeps duplicates out.
 * Most user and call event handlers just call fireTableDataChanged so that every row is redrawn,
 * and a few are left empty.
 */
package com.evralio.ui.directories.search;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.components.table.SortableTableModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.ICallManager;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.IUserEvent;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;

import java.util.Vector;

import javax.swing.ImageIcon;

public class SelectedContactsModel extends CustomTableModel implements IUserEvent, ICallManager, SortableTableModel {

	private static final long	serialVersionUID	= 1L;
	/**
	 * getContacts and getDataVector both return this same vector, not a copy; setContacts replaces
	 * it.
	 */
	Vector<ContactItem> contacts = new Vector<ContactItem>();
	/**
	 * Headers are built from the dictionary when the model is created; the first heading is empty.
	 */
	String[]           columnHeaders = {
			new String(""),
			Controller.getInstance().getDictionary().getPhrase("table_headings_name"),
			Controller.getInstance().getDictionary().getPhrase("table_headings_company") + "/"
					+ Controller.getInstance().getDictionary().getPhrase("contacts_phone_number") };

	public SelectedContactsModel() {
		super();
	}


	public Vector<ContactItem> getContacts() {
		return contacts;
	}


	@Override
	public int getColumnCount() {
		if (columnHeaders != null) {
			return columnHeaders.length;
		} else {
			return 0;
		}
	}


	public String getColumnName(int col) {
		if (columnHeaders != null) {
			return columnHeaders[col];
		} else {
			return "";
		}
	}


	public Vector<ContactItem> getDataVector() {
		return contacts;
	}


	public int getRowCount() {
		if (contacts != null) {
			return contacts.size();
		} else {
			return 0;
		}
	}


	public Object getValueAt(int row, int col) {
		ContactItem ci = contacts.get(row);

		// Column 0 returns the ContactItem itself, which the cell renderer draws.
		if (col == 0) {
			return ci;
		} else if (col == 1) {
			// Source -1 entries, such as fax groups and typed numbers checked against that source
			// elsewhere, show a blank name.
			if(ci.getContactSource()!=-1)
				return ci.getContactFullName();
			return "";
		}
		else if (col == 2) {
			if(ci.getContactSource()!=-1){
				String company = ci.getContactCompany();
				String phone = Application.getDisplayNumber((ci.getFirstAvailablePhone()));

				// A company "X" with phone "123" gives "X / 123"; a blank company gives the phone
				// alone, and a blank phone gives the company alone.
				if (company.trim().length() > 0) {
					if (phone.length() > 0) {
						return company + " / " + phone;
					} else {
						return company;
					}
				} else {
					return phone;
				}
			}else{
				// For source -1 entries only business phone 0 is shown, or an empty string if it
				// is missing.
				if(ci.getContactPhoneBusiness(0)!=null)
					return ci.getContactPhoneBusiness(0).getDisplayNumber();
				else
					return "";
			}
		}

		return "";
	}


	public boolean isCellEditable(int row, int col) {
		return false;
	}


	/**
	 * Two source -1 entries match on the display number of business phone 0. All others match on
	 * equal source and entry ID. A source -1 entry without business phone 0 matches none.
	 */
	public boolean containsContact(ContactItem ci) {
		for (ContactItem item : contacts) {
			
			if (item.getContactSource() == -1 && ci.getContactSource() == -1) {
				if (item.getContactPhoneBusiness(0) != null
						&& ci.getContactPhoneBusiness(0) != null) {
					if (item.getContactPhoneBusiness(0).getDisplayNumber()
							.equals(ci.getContactPhoneBusiness(0)
									.getDisplayNumber())) {
						return true;
					}
				} else {
					continue;
				}
			} else {
				// An entry where only one side has source -1 falls through to here; the sources
				// differ, so it never matches.
				if (item.getContactSource() == ci.getContactSource()
						&& item.getEntryID().equals(ci.getEntryID())) {
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * A null vector is ignored and the current rows stay; otherwise the given vector is adopted by
	 * reference and the whole table is redrawn.
	 */
	public void setContacts(Vector<ContactItem> vct) {
		if (vct != null) {
			contacts = vct;
			fireTableDataChanged();
		}
	}


	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return ImageIcon.class;
		}

		return String.class;
	}


	/**
	 * Each call event redraws every row, and no handler reads the event's arguments.
	 */
	public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
		fireTableDataChanged();
	}


	public void OnEventCallStateChanged(CallEntry call, int oldSub, int newSub) {
		fireTableDataChanged();
	}


	public void OnEventCallInformationChanged(CallEntry call) {
		fireTableDataChanged();
	}


	public void OnEventCallConnectionIDChanged(CallEntry call) {
		fireTableDataChanged();
	}


	public void OnEventNewCall(CallEntry call) {
		fireTableDataChanged();
	}


	/**
	 * Always answers false to a transfer request.
	 */
	public boolean RequestProceedCallTransfer(long connection_id) {
		return false;
	}


	public void OnEventOperationModeChanged(int mode) {
		fireTableDataChanged();
	}


	public void OnEventUsersCollectionReady(boolean success) {
		fireTableDataChanged();
	}


	public void OnEventUserDestroyed(long uid) {
		fireTableDataChanged();
	}


	public void OnEventUserLoaded(UserItem user) {
		fireTableDataChanged();
	}


	public void OnEventUserReloaded(UserItem user) {
		fireTableDataChanged();
	}


	public void OnEventUserPresenceChanged(UserItem user, int oldOnlineStatus, int newOnlineStatus) {
		fireTableDataChanged();
	}


	public void OnEventUserDeviceStateChanged(UserItem user, int oldDeviceState, int newDeviceState) {
		fireTableDataChanged();
	}


	public void OnEventAgentStateChanged(UserItem user) {
		fireTableDataChanged();
	}


	public void OnEventUserDetailsChanged(UserItem user) {
		fireTableDataChanged();
	}


	public void OnEventUserPermissionsChanged(UserItem user) {
		fireTableDataChanged();
	}

	public void onEventUserAdded(UserItem user) {
		fireTableDataChanged();
	}


	public void onEventUserRemoved(UserItem removedUser) {
		fireTableDataChanged();
	}


	public void onEventUserStatTextChanged(UserItem user) {
		fireTableDataChanged();
	}


	public void onEventSystemDirectoryAdded(SystemDirectoryEntry se) {
		fireTableDataChanged();
	}


	public void onEventSystemDirectoryUPdated(SystemDirectoryEntry se) {
		fireTableDataChanged();
	}


	public void onEventSystemDirectoryRemoved(SystemDirectoryEntry se) {
		fireTableDataChanged();
		
	}

	/**
	 * Empty, so loaded user images and the next two events cause no redraw.
	 */
	public void onUserImageLoaded(UserItem user) {
	}


	public void onEventUserIdleSyatusChanged(UserItem user, boolean isIdle) {
		fireTableDataChanged();
	}

	public void onEventUserCallAvailablityChanged(UserItem user, boolean callEnabled) {
	}

	public void OnEventUserListedStatusChanged(UserItem user) {
	}

	/**
	 * Does nothing, so rows stay in the order they were added.
	 */
	public void sortColumn(int columnIndex, boolean newDirection) {
		
	}
}
