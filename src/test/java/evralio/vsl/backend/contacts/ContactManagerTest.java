package evralio.vsl.backend.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.providers.ContactCursor;
import evralio.vsl.backend.contacts.providers.SearchContactIterator;
import evralio.vsl.backend.contacts.providers.SearchProvider;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Alice's contacts in the internal, her personal and the company directory.
 */
class ContactManagerTest {

	/** The names and sources found, sorted; as ServerSearchThread searches. */
	static List<String> found(ContactCursor cursor) {
		TreeSet<String> names = new TreeSet<String>();
		while (cursor.hasNext()) {
			ContactItem ci = cursor.next();
			names.add(ci.getContactFullName() + " " + ci.getContactSource());
		}
		return List.copyOf(names);
	}

	static List<String> search(String text, int scope, boolean fullWord) {
		return found(new SearchContactIterator(Controller.getInstance().getLogger(),
				Controller.getInstance().getContactManager().getSearchProviders(), text, scope, fullWord, 0, 10000, false));
	}

	@Test
	void searchAndLookUpAcrossTheDirectories() throws Exception {
		TestServer.loginController("alice", "secret1");
		ContactManager contacts = Controller.getInstance().getContactManager();
		DBConnection db = Controller.getInstance().getDatabase();
		// a personal contact is added as ComponentDirectories does, a company one as a new row
		String id = "" + db.getNextSequenceValue("tblpersonaldirectory_contact_id_seq");
		ContactItem personal = new ContactItem("SourceID=1ObjectID='" + id + "'", null, null, null);
		personal.setContactFirstname("Ben");
		personal.setContactSurname("Baker");
		personal.setContactPhoneMobile(new PhoneNumber("+49 170 8642-97"));
		ContactItem company = new ContactItem("", null, null, null);
		company.setContactSource(2);
		company.setContactFirstname("Bea");
		company.setContactSurname("Baker");
		company.setContactCompany("Acme");
		company.setContactPhoneBusiness(0, new PhoneNumber("089 97531"));
		try {
			assertTrue(personal.writeToDatabase());
			assertTrue(company.writeToDatabase());
			assertFalse(contacts.getContactItem(0, "2").writeToDatabase());

			assertEquals(List.of("Bea Baker 2", "Ben Baker 1", "Bob Baker 0"), search("baker", 0, true));
			assertEquals(List.of("Ben Baker 1"), search("EN BAK", 4, false));
			assertEquals(List.of(), search("bak", 0, true));
			assertEquals(List.of("Bea Baker 2"), search("97531", 0, false));
			assertEquals(List.of("Ben Baker 1"), search("864297", 0, false));
			Hashtable<Integer, String> keys = new Hashtable<Integer, String>();
			keys.put(SearchProvider.FIELD_SURNAME, "baker");
			keys.put(SearchProvider.FIELD_COMPANY, "acme");
			assertEquals(List.of("Bea Baker 2"), found(new SearchContactIterator(Controller.getInstance().getLogger(),
					contacts.getSearchProviders(), keys, 0, false, 0, 10000)));

			// an edit writes over its row
			personal.setContactFirstname("Benjamin");
			assertTrue(personal.writeToDatabase());
			ContactItem read = contacts.getContactItem(1, id);
			assertEquals("Benjamin Baker", read.getContactFullName());
			assertEquals("+49 170 8642-97", read.getContactPhoneMobile().getDisplayNumber());
			assertSame(read, contacts.getContactItem(1, id));
			assertEquals("Bob Baker", contacts.getContactItem(0, "2").getContactFullName());
			assertNull(contacts.getContactItem(1, "999999"));
			assertNull(contacts.getContactItem(0, "bob"));
		} finally {
			db.execute("DELETE FROM tblpersonaldirectory WHERE contact_id=?", Integer.parseInt(id));
			if (!company.getEntryID().isEmpty())
				db.execute("DELETE FROM tblcompanydirectory WHERE cd_id=?", Integer.parseInt(company.getEntryID()));
		}
	}
}
