package evralio.vsl.backend.contacts.providers;

import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.AsynSearchable;
import evralio.vsl.backend.contacts.ContactItem;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Contacts kept in memory and searched here: the system directory's speed dials (source 32) and
 * Outlook's (source 3). A scope takes them when it holds one of their scope bits; with no bits,
 * every scope takes them. Names match case-blind, numbers by their digits.
 */
public class ContactListProvider implements SearchProvider {

	protected final Vector<ContactItem> contacts;
	private final int scopes;

	public ContactListProvider(int scopes, Vector<ContactItem> contacts) {
		this.scopes = scopes;
		this.contacts = contacts;
	}

	public boolean isAvailableSearch() {
		return true;
	}

	public ContactCursor searchContacts(String text, int scope, boolean fullWord, int limit, int timeout, boolean numberOnly) {
		if (scope != 0 && scopes != 0 && (scope & scopes) == 0)
			return null;
		Vector<ContactItem> found = new Vector<ContactItem>();
		for (ContactItem ci : contacts) {
			boolean hit = number(ci, text, fullWord) || !numberOnly && (like(ci.getContactFirstname(), text, fullWord)
					|| like(ci.getContactSurname(), text, fullWord) || like(ci.getContactCompany(), text, fullWord)
					|| like(ci.getContactEmail(), text, fullWord) || like(ci.getContactFullName(), text, fullWord));
			if (hit && (limit <= 0 || found.size() < limit))
				found.add(ci);
		}
		return new Cursor(found);
	}

	public ContactCursor searchContacts(Hashtable<Integer, String> conditions, int scope, boolean fullWord, int limit, int timeout) {
		if (scope != 0 && scopes != 0 && (scope & scopes) == 0)
			return null;
		Vector<ContactItem> found = new Vector<ContactItem>();
		for (ContactItem ci : contacts) {
			boolean hit = true;
			for (Map.Entry<Integer, String> condition : conditions.entrySet())
				hit &= condition.getKey() == FIELD_PHONE ? number(ci, condition.getValue(), fullWord)
						: like(new String[] { ci.getContactFirstname(), ci.getContactSurname(), ci.getContactCompany(),
								ci.getContactEmail() }[Math.min(condition.getKey(), 3)], condition.getValue(), fullWord);
			if (hit && (limit <= 0 || found.size() < limit))
				found.add(ci);
		}
		return new Cursor(found);
	}

	public Thread findContactAsyn(String phoneNum, Object key, AsynSearchable cb, boolean numberOnly) {
		return find(searchContacts(phoneNum, 0, true, 1, 0, numberOnly), phoneNum, key, cb);
	}

	public Thread findContactAsyn(Hashtable<Integer, String> conditions, Object key, AsynSearchable cb) {
		return find(searchContacts(conditions, 0, true, 1, 0), conditions.values().toArray()[0].toString(), key, cb);
	}

	private Thread find(final ContactCursor cursor, final String text, final Object key, final AsynSearchable cb) {
		Thread thread = new Thread(getClass().getSimpleName()) {
			public void run() {
				if (cursor.hasNext())
					cb.searchFound(key, text, cursor.next());
			}
		};
		thread.start();
		return thread;
	}

	private static boolean like(String value, String text, boolean fullWord) {
		return fullWord ? value.equalsIgnoreCase(text) : value.toLowerCase().contains(text.toLowerCase());
	}

	private static boolean number(ContactItem ci, String text, boolean fullWord) {
		String digits = new PhoneNumber(text).getPureNumber();
		for (PhoneNumber phone : ci.getAvailablePhoneList())
			if (digits.length() > 0 && (fullWord ? phone.getPureNumber().equals(digits) : phone.getPureNumber().contains(digits)))
				return true;
		return false;
	}

	private static class Cursor implements ContactCursor {
		private final Vector<ContactItem> rows;

		Cursor(Vector<ContactItem> rows) {
			this.rows = rows;
		}

		public synchronized boolean hasNext() {
			return !rows.isEmpty();
		}

		public synchronized ContactItem next() {
			return rows.isEmpty() ? null : rows.remove(0);
		}

		public synchronized void close() {
			rows.clear();
		}
	}
}
