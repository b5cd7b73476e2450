package evralio.vsl.backend.contacts;

import com.evralio.application.Application;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.providers.AsynSearchJob;
import evralio.vsl.backend.contacts.providers.ContactCursor;
import evralio.vsl.backend.contacts.providers.ContactListProvider;
import evralio.vsl.backend.contacts.providers.DirectoryProvider;
import evralio.vsl.backend.contacts.providers.OutlookProvider;
import evralio.vsl.backend.contacts.providers.SearchProvider;
import evralio.vsl.backend.users.SystemDirectoryEntry;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Finds contacts in the directories (internal, personal and company; Outlook's and the system
 * directory when loaded) and keeps the ones handed out, one instance per source and entry id.
 */
public class ContactManager {

	private final Vector<SearchProvider> providers = new Vector<SearchProvider>();
	private final Vector<AsynSearchJob> currentJobs = new Vector<AsynSearchJob>();
	private final Hashtable<String, ContactItem> contacts = new Hashtable<String, ContactItem>();

	public ContactManager() {
		for (int source = 0; source <= 2; source++)
			providers.add(new DirectoryProvider(source));
	}

	/** Reads the directories, and the system directory as the speed dials' (source 32). */
	public void load() throws Exception {
		Vector<ContactItem> speedDials = new Vector<ContactItem>();
		for (SystemDirectoryEntry entry : Controller.getInstance().getUserManager().getSystemDirectory())
			speedDials.add(Application.getInstance().systemToContact(entry));
		// the search scope's bits of the speed dials (Application.getSearchScope)
		providers.add(new ContactListProvider(2 | 16 | 64, speedDials));
		for (SearchProvider provider : providers) {
			ContactCursor cursor = provider.searchContacts("", 0, false, 0, 0, false);
			while (cursor.hasNext()) {
				ContactItem ci = cursor.next();
				contacts.put(ci.getContactSource() + ":" + ci.getEntryID(), ci);
			}
		}
	}

	/** Makes the Outlook contacts (as OutlookConnector.getContacts reads them) the directory of source 3. */
	public void loadOutlook(JSONArray list) {
		OutlookProvider outlook = new OutlookProvider(list);
		ContactCursor cursor = outlook.searchContacts("", 0, false, 0, 0, false);
		while (cursor.hasNext()) {
			ContactItem ci = cursor.next();
			contacts.put("3:" + ci.getEntryID(), ci);
		}
		providers.add(outlook);
	}

	/** The contact, read from its directory when not yet known; null when there is none. */
	public ContactItem getContactItem(int source, String entryID) {
		String key = source + ":" + entryID;
		ContactItem ci = contacts.get(key);
		if (ci == null && source >= 0 && source < providers.size() && providers.get(source) instanceof DirectoryProvider) {
			try {
				ci = ((DirectoryProvider) providers.get(source)).getContact(entryID);
			} catch (NumberFormatException ex) {
				Controller.getInstance().getLogger().LogWarning(getClass(), "getContactItem", "no entry id: " + entryID);
			}
			if (ci != null)
				contacts.put(key, ci);
		}
		return ci;
	}

	/** The company directory, read anew. */
	public Vector<ContactItem> getCompanyContacts() {
		Vector<ContactItem> list = new Vector<ContactItem>();
		ContactCursor cursor = providers.get(2).searchContacts("", 0, false, 0, 0, false);
		while (cursor.hasNext())
			list.add(cursor.next());
		return list;
	}

	/** Looks for the contact with this number in the background; the callback hears once. */
	public void findContact(String number, Object key, AsynSearchable callback) {
		new AsynSearchJob(this, number, key, callback, providers, true).start();
	}

	/** One provider a directory: the internal, personal and company ones at the index of their source. */
	public Vector<SearchProvider> getSearchProviders() {
		return providers;
	}

	/** The lookups running; AsynSearchJob waits on it for a free place. */
	public Vector<AsynSearchJob> getCurrentJobs() {
		return currentJobs;
	}

	public void addSearchJob(AsynSearchJob job) {
		currentJobs.add(job);
	}

	public void removeSearchJob(AsynSearchJob job) {
		currentJobs.remove(job);
	}
}
