package evralio.vsl.backend.contacts.providers;

import evralio.vsl.backend.contacts.AsynSearchable;

import java.util.Hashtable;

/**
 * One directory that contacts can be searched in. A scope selects directories by the bits of
 * Application.getSearchScope (1 internal, 4 personal, 8 company; 2, 16 and 64 the speed dials);
 * scope 0 selects all. Condition tables are keyed by the field constants.
 */
public interface SearchProvider {

	/** Fields of a condition table. */
	public static final int FIELD_FIRSTNAME = 0, FIELD_SURNAME = 1, FIELD_COMPANY = 2, FIELD_PHONE = 3, FIELD_EMAIL = 4;

	public boolean isAvailableSearch();

	/** The contacts whose name or number (only the number, with numberOnly) holds the text; null out of scope. */
	public ContactCursor searchContacts(String text, int scope, boolean fullWord, int limit, int timeout, boolean numberOnly);

	/** The contacts that match every condition; null out of scope. */
	public ContactCursor searchContacts(Hashtable<Integer, String> conditions, int scope, boolean fullWord, int limit, int timeout);

	/** Looks for the contact with this number on a thread of its own and tells the callback of a hit. */
	public Thread findContactAsyn(String phoneNum, Object key, AsynSearchable cb, boolean numberOnly);

	public Thread findContactAsyn(Hashtable<Integer, String> conditions, Object key, AsynSearchable cb);
}
