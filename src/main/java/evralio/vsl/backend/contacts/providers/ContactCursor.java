package evralio.vsl.backend.contacts.providers;

import evralio.vsl.backend.contacts.ContactItem;

/**
 * The contacts a search found, read one after the other.
 */
public interface ContactCursor {

	public boolean hasNext();

	public ContactItem next();

	public void close();
}
