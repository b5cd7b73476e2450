package evralio.vsl.backend.contacts.providers;

import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.AsynSearchable;
import evralio.vsl.backend.contacts.ContactItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A directory in the database: the internal one (source 0, tblusers), the local user's personal
 * one (source 1, tblpersonaldirectory) or the company's (source 2, tblcompanydirectory). Names
 * match case-blind, numbers by their digits.
 */
public class DirectoryProvider implements SearchProvider {

	/** The scope bit of each source's directory. */
	private static final int[] SCOPES = { 1, 4, 8 };

	private final int source;
	private final String table, id;
	/** First name, surname, company, email. */
	private final String[] fields;
	private final String[] phones;

	public DirectoryProvider(int source) {
		this.source = source;
		if (source == 0) {
			table = "tblusers";
			id = "user_id";
			fields = new String[] { "user_firstname", "user_surname", "user_department", "user_email" };
			phones = new String[] { "user_extension", "user_external1", "user_external2", "user_home", "user_mobile", "user_assistant",
					"user_fax" };
		} else if (source == 1) {
			table = "tblpersonaldirectory";
			id = "contact_id";
			fields = new String[] { "contact_firstname", "contact_surname", "contact_company", "contact_email" };
			phones = new String[] { "contact_phone_office", "contact_phone_mobile", "contact_phone_home", "contact_phone_fax" };
		} else {
			table = "tblcompanydirectory";
			id = "cd_id";
			fields = new String[] { "cd_firstname", "cd_surname", "cd_company", "cd_email" };
			phones = new String[] { "cd_phone_business1", "cd_phone_business2", "cd_phone_mobile", "cd_phone_fax" };
		}
	}

	public boolean isAvailableSearch() {
		return Controller.getInstance().getDatabase() != null;
	}

	/** The contact with this entry id, or null. */
	public ContactItem getContact(String entryID) {
		Vector<ContactItem> found = query(id + "=?", List.of(Integer.parseInt(entryID)), 1);
		return found.isEmpty() ? null : found.get(0);
	}

	public ContactCursor searchContacts(String text, int scope, boolean fullWord, int limit, int timeout, boolean numberOnly) {
		if (scope != 0 && (scope & SCOPES[source]) == 0)
			return null;
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = new StringBuilder("(false");
		if (!numberOnly) {
			for (String field : fields)
				where.append(" OR ").append(name(field, text, fullWord, params));
			where.append(" OR ").append(name(fields[0] + "||' '||" + fields[1], text, fullWord, params));
		}
		if (new PhoneNumber(text).getPureNumber().length() > 0)
			for (String phone : phones)
				where.append(" OR ").append(number(phone, text, fullWord, params));
		return new Cursor(where.append(")").toString(), params, limit);
	}

	public ContactCursor searchContacts(Hashtable<Integer, String> conditions, int scope, boolean fullWord, int limit, int timeout) {
		if (scope != 0 && (scope & SCOPES[source]) == 0)
			return null;
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = new StringBuilder("true");
		for (Map.Entry<Integer, String> condition : conditions.entrySet()) {
			where.append(" AND ");
			// fields holds first name, surname, company and, last, email
			if (condition.getKey() != FIELD_PHONE) {
				where.append(name(fields[Math.min(condition.getKey(), 3)], condition.getValue(), fullWord, params));
				continue;
			}
			where.append("(false");
			for (String phone : phones)
				where.append(" OR ").append(number(phone, condition.getValue(), fullWord, params));
			where.append(")");
		}
		return new Cursor(where.toString(), params, limit);
	}

	public Thread findContactAsyn(final String phoneNum, final Object key, final AsynSearchable cb, final boolean numberOnly) {
		return find(searchContacts(phoneNum, 0, true, 1, 0, numberOnly), phoneNum, key, cb);
	}

	public Thread findContactAsyn(Hashtable<Integer, String> conditions, Object key, AsynSearchable cb) {
		return find(searchContacts(conditions, 0, true, 1, 0), conditions.values().toArray()[0].toString(), key, cb);
	}

	private Thread find(final ContactCursor cursor, final String text, final Object key, final AsynSearchable cb) {
		Thread thread = new Thread("DirectoryProvider-" + source) {
			public void run() {
				if (cursor.hasNext())
					cb.searchFound(key, text, cursor.next());
			}
		};
		thread.start();
		return thread;
	}

	private static String name(String field, String text, boolean fullWord, List<Object> params) {
		params.add(fullWord ? text.toLowerCase() : "%" + text.toLowerCase() + "%");
		return "lower(" + field + ") LIKE ?";
	}

	private static String number(String phone, String text, boolean fullWord, List<Object> params) {
		String digits = new PhoneNumber(text).getPureNumber();
		params.add(fullWord ? digits : "%" + digits + "%");
		return "regexp_replace(" + phone + ", '[^0-9*#]', '', 'g') LIKE ?";
	}

	/** The rows that match (the local user's own ones in the personal directory), at most limit (0: all). */
	private Vector<ContactItem> query(String where, List<Object> params, int limit) {
		Vector<ContactItem> found = new Vector<ContactItem>();
		List<Object> all = new ArrayList<Object>(params);
		String sql = "SELECT * FROM " + table + " WHERE " + where;
		if (source == 1) {
			sql += " AND contact_user_id=?";
			all.add((int) Controller.getInstance().getUserManager().getLocalUser().getUserID());
		}
		sql += " ORDER BY " + fields[1] + ", " + fields[0];
		if (limit > 0) {
			sql += " LIMIT ?";
			all.add(limit);
		}
		try {
			IResultSet rs = Controller.getInstance().getDatabase().getRS(sql, all.toArray());
			while (rs.next())
				found.add(read(rs));
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
		return found;
	}

	private ContactItem read(IResultSet rs) throws Exception {
		ContactItem ci = new ContactItem("SourceID=" + source + ",ObjectID='" + rs.getString(id) + "'",
				Controller.getInstance().getLogger(), Controller.getInstance().getConnection(),
				Controller.getInstance().getUserManager());
		ci.setFullyLoaded(true);
		ci.setContactFirstname(rs.getString(fields[0]));
		ci.setContactSurname(rs.getString(fields[1]));
		ci.setContactCompany(rs.getString(fields[2]));
		ci.setContactEmail(rs.getString(fields[3]));
		if (source == 0) {
			ci.setXMPPID("<vsl:" + rs.getString("user_login") + ">");
			ci.setContactPhoneExtension(phone(rs, "user_extension"));
			ci.setContactPhoneBusiness(0, phone(rs, "user_external1"));
			ci.setContactPhoneBusiness(1, phone(rs, "user_external2"));
			ci.setContactPhoneHome(0, phone(rs, "user_home"));
			ci.setContactPhoneMobile(phone(rs, "user_mobile"));
			ci.setContactPhoneAssistant(phone(rs, "user_assistant"));
			ci.setContactPhoneOfficeFax(phone(rs, "user_fax"));
		} else if (source == 1) {
			ci.setContactPhoneBusiness(0, phone(rs, "contact_phone_office"));
			ci.setContactPhoneMobile(phone(rs, "contact_phone_mobile"));
			ci.setContactPhoneHome(0, phone(rs, "contact_phone_home"));
			ci.setContactPhoneOfficeFax(phone(rs, "contact_phone_fax"));
		} else {
			ci.setContactPhoneBusiness(0, phone(rs, "cd_phone_business1"));
			ci.setContactPhoneBusiness(1, phone(rs, "cd_phone_business2"));
			ci.setContactPhoneMobile(phone(rs, "cd_phone_mobile"));
			ci.setContactPhoneOfficeFax(phone(rs, "cd_phone_fax"));
		}
		return ci;
	}

	private static PhoneNumber phone(IResultSet rs, String column) throws Exception {
		return new PhoneNumber(rs.getString(column));
	}

	/** Runs its query when first read, on the reader's thread. */
	private class Cursor implements ContactCursor {
		private final String where;
		private final List<Object> params;
		private final int limit;
		private Vector<ContactItem> rows;

		Cursor(String where, List<Object> params, int limit) {
			this.where = where;
			this.params = params;
			this.limit = limit;
		}

		public synchronized boolean hasNext() {
			if (rows == null)
				rows = query(where, params, limit);
			return !rows.isEmpty();
		}

		public synchronized ContactItem next() {
			return hasNext() ? rows.remove(0) : null;
		}

		public synchronized void close() {
			rows = new Vector<ContactItem>();
		}
	}
}
