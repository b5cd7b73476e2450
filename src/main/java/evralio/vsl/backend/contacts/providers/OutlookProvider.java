package evralio.vsl.backend.contacts.providers;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Outlook contacts (source 3), as OutlookConnector.getContacts reads them (Outlook's contact
 * fields). Outlook is none of the search scope's directories: every scope takes it.
 */
public class OutlookProvider extends ContactListProvider {

	public OutlookProvider(JSONArray list) {
		super(0, new Vector<ContactItem>());
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			ContactItem ci = new ContactItem("", Controller.getInstance().getLogger(), Controller.getInstance().getConnection(),
					Controller.getInstance().getUserManager());
			ci.setContactSource(3);
			ci.setEntryID(o.optString("EntryID"));
			ci.setFullyLoaded(true);
			ci.setContactFirstname(o.optString("FirstName"));
			ci.setContactSurname(o.optString("LastName"));
			ci.setContactCompany(o.optString("CompanyName"));
			ci.setContactEmail(o.optString("Email1Address"));
			ci.setContactPhoneBusiness(0, new PhoneNumber(o.optString("BusinessTelephoneNumber")));
			ci.setContactPhoneBusiness(1, new PhoneNumber(o.optString("Business2TelephoneNumber")));
			ci.setContactPhoneHome(0, new PhoneNumber(o.optString("HomeTelephoneNumber")));
			ci.setContactPhoneMobile(new PhoneNumber(o.optString("MobileTelephoneNumber")));
			ci.setContactPhoneOfficeFax(new PhoneNumber(o.optString("BusinessFaxNumber")));
			contacts.add(ci);
		}
	}
}
