package com.evralio.ui.directories;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomTable;

import evralio.vsl.backend.contacts.ContactItem;

/**
 * A directory table of contacts. A contact is one row: adding one with the source and entry id of
 * a row replaces that row.
 */
public class ContactsModel extends DirectoryModel<ContactItem> {
	private static final long serialVersionUID = 1L;

	public ContactsModel(CustomTable table, String... keys) {
		super(table, keys);
	}

	protected Object value(ContactItem ci, String key) {
		return field(ci, key);
	}

	/** What a contact shows in the column of this key. */
	public static Object field(ContactItem ci, String key) {
		switch (key) {
		case "_icon":
			return ci;
		case "table_headings_name":
			return ci.getContactFullName();
		case "table_headings_firstname":
			return ci.getContactFirstname();
		case "table_headings_surname":
			return ci.getContactSurname();
		case "table_headings_company":
			return ci.getContactCompany();
		case "table_headings_email":
			return ci.getContactEmail();
		case "table_headings_extension":
			return Application.getDisplayNumber(ci.getContactPhoneExtension());
		case "table_headings_business1":
			return Application.getDisplayNumber(ci.getContactPhoneBusiness(0));
		case "table_headings_business2":
			return Application.getDisplayNumber(ci.getContactPhoneBusiness(1));
		case "table_headings_mobile":
			return Application.getDisplayNumber(ci.getContactPhoneMobile());
		case "table_headings_home1":
			return Application.getDisplayNumber(ci.getContactPhoneHome(0));
		case "office_fax":
			return Application.getDisplayNumber(ci.getContactPhoneOfficeFax());
		default:
			return "";
		}
	}

	/** Adds the contact, or puts it in place of the row of the same contact. */
	public void addRow(final ContactItem ci) {
		onEdt(() -> {
			int index = indexOf(ci);
			if (index < 0)
				rows.add(ci);
			else
				rows.set(index, ci);
			fireTableDataChanged();
		});
	}

	public int indexOf(ContactItem ci) {
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).getContactSource() == ci.getContactSource() && rows.get(i).getEntryID().equals(ci.getEntryID()))
				return i;
		return -1;
	}
}
