package evralio.vsl.backend.contacts;

/**
 * Told the result of a contact lookup: the contact found, or an empty ContactItem.
 */
public interface AsynSearchable {

	public void searchFound(Object key, String phoneNum, ContactItem ci);
}
