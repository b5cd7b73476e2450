package com.evralio.ui.directories.personal;

import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.ContactsModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.contacts.providers.ContactCursor;

import java.util.Vector;

/**
 * The local user's personal directory (contact source 1).
 */
public class PersonalTableModel extends ContactsModel {
	private static final long serialVersionUID = 1L;

	/** The columns of a personal contact, in the order of the table and of the CSV files. */
	static final String[] FIELDS = { "table_headings_firstname", "table_headings_surname", "table_headings_company",
			"table_headings_business1", "table_headings_mobile", "table_headings_home1", "office_fax", "table_headings_email" };

	public PersonalTableModel(CustomTable table) {
		super(table, "_icon", FIELDS[0], FIELDS[1], FIELDS[2], FIELDS[3], FIELDS[4], FIELDS[5], FIELDS[6], FIELDS[7], "_dial",
				"_menu");
		reload();
	}

	/** Reads the directory again (ContactManager's provider of source 1). */
	private void reload() {
		Vector<ContactItem> list = new Vector<ContactItem>();
		ContactCursor cursor = Controller.getInstance().getContactManager().getSearchProviders().get(1).searchContacts("", 0, false,
				0, 0, false);
		while (cursor.hasNext())
			list.add(cursor.next());
		setRows(list);
	}

	/** A personal contact with this id and the values of FIELDS. */
	static ContactItem contact(String id, String... values) {
		ContactItem ci = new ContactItem("SourceID=1ObjectID='" + id + "'", Controller.getInstance().getLogger(), Controller
				.getInstance().getConnection(), Controller.getInstance().getUserManager());
		ci.setContactSource(1);
		ci.setEntryID(id);
		setValues(ci, values);
		return ci;
	}

	/** Puts the values of FIELDS into the contact; missing or null values count as empty. */
	static void setValues(ContactItem ci, String... values) {
		String[] v = new String[FIELDS.length];
		for (int i = 0; i < v.length; i++)
			v[i] = i < values.length && values[i] != null ? values[i].trim() : "";
		ci.setContactFirstname(v[0]);
		ci.setContactSurname(v[1]);
		ci.setContactCompany(v[2]);
		ci.setContactPhoneBusiness(0, phone(v[3]));
		ci.setContactPhoneMobile(phone(v[4]));
		ci.setContactPhoneHome(0, phone(v[5]));
		ci.setContactPhoneOfficeFax(phone(v[6]));
		ci.setContactEmail(v[7]);
	}

	private static PhoneNumber phone(String number) {
		return number.length() > 0 ? new PhoneNumber(number) : null;
	}

	/** The values of FIELDS of a contact, as shown. */
	static String[] values(ContactItem ci) {
		String[] v = new String[FIELDS.length];
		for (int i = 0; i < v.length; i++) {
			Object value = field(ci, FIELDS[i]);
			v[i] = value != null ? value.toString() : "";
		}
		return v;
	}

	/** Removes the rows of these entry ids. */
	public void removeRows(final Vector<String> entryIds) {
		onEdt(() -> {
			rows.removeIf(ci -> entryIds.contains(ci.getEntryID()));
			fireTableDataChanged();
		});
	}
}
