package evralio.vsl.backend.contacts;

import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.ILoggingSystem;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.users.UserManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A contact of one of the directories. The source tells which: -1 none (a bare number), 0 an
 * internal user (entry id = user id), 1 the personal directory, 2 the company directory, 32 the
 * system directory. Its phones are kept by index, as Dictionary.getPhoneIndexName names them:
 * 0 extension, 1 and 2 business, 3 and 4 home, 5 mobile, 6 assistant, 10 office fax.
 */
public class ContactItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Pattern DN = Pattern.compile("SourceID=(-?\\d+),?ObjectID='([^']*)'");
	private static final int EXTENSION = 0, BUSINESS = 1, HOME = 3, MOBILE = 5, ASSISTANT = 6, OFFICE_FAX = 10;

	private int source = -1;
	private String entryID = "";
	private String firstname = "", surname = "", company = "", email = "", xmppID = "";
	private final PhoneNumber[] phones = new PhoneNumber[OFFICE_FAX + 1];
	private boolean fullyLoaded;
	private Object image;

	/** dn is "SourceID=<source>,ObjectID='<entry id>'" (the comma may be left out), or "". */
	public ContactItem(String dn, ILoggingSystem logger, IHM550Connection connection, UserManager userManager) {
		Matcher m = DN.matcher(dn);
		if (m.find()) {
			source = Integer.parseInt(m.group(1));
			entryID = m.group(2);
		}
	}

	public int getContactSource() {
		return source;
	}

	public void setContactSource(int source) {
		this.source = source;
	}

	public String getEntryID() {
		return entryID;
	}

	public void setEntryID(String entryID) {
		this.entryID = entryID;
	}

	/**
	 * The type of a system directory entry (1 speed dial): -1, unknown, as the entries made into
	 * contacts carry their type as the company text.
	 */
	public int getContactSystemType() {
		return -1;
	}

	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	public String getContactFirstname() {
		return firstname;
	}

	public void setContactFirstname(String firstname) {
		this.firstname = firstname == null ? "" : firstname;
	}

	public String getContactSurname() {
		return surname;
	}

	public void setContactSurname(String surname) {
		this.surname = surname == null ? "" : surname;
	}

	public String getContactFullName() {
		return (firstname + " " + surname).trim();
	}

	public String getContactCompany() {
		return company;
	}

	public void setContactCompany(String company) {
		this.company = company == null ? "" : company;
	}

	public String getContactEmail() {
		return email;
	}

	public void setContactEmail(String email) {
		this.email = email == null ? "" : email;
	}

	public String getXMPPID() {
		return xmppID;
	}

	public void setXMPPID(String xmppID) {
		this.xmppID = xmppID == null ? "" : xmppID;
	}

	public void setContactImage(Object image) {
		this.image = image;
	}

	/** The picture given to the contact, or null. */
	Object getContactImage() {
		return image;
	}

	public PhoneNumber getPhoneNumByIndex(int index) {
		return index >= 0 && index < phones.length ? phones[index] : null;
	}

	/** The index of the phone with these digits, or -1. */
	public int getIndexByPhoneNum(PhoneNumber number) {
		for (int i = 0; i < phones.length; i++)
			if (PhoneNumber.matches(phones[i], number))
				return i;
		return -1;
	}

	/** The phones that hold a number, in index order. */
	public Vector<PhoneNumber> getAvailablePhoneList() {
		Vector<PhoneNumber> list = new Vector<PhoneNumber>();
		for (PhoneNumber phone : phones)
			if (phone != null && phone.getDisplayNumber().length() > 0)
				list.add(phone);
		return list;
	}

	/** The first phone that holds a number, or null. */
	public PhoneNumber getFirstAvailablePhone() {
		Vector<PhoneNumber> list = getAvailablePhoneList();
		return list.isEmpty() ? null : list.get(0);
	}

	/** The index of the phone chosen to dial: the directories' contacts carry no choice, -1. */
	public int getContactPhoneIndex() {
		return -1;
	}

	/** The phone to dial: the first available one. */
	public PhoneNumber getDialNum() {
		return getFirstAvailablePhone();
	}

	public PhoneNumber getContactPhoneExtension() {
		return phones[EXTENSION];
	}

	public void setContactPhoneExtension(PhoneNumber number) {
		phones[EXTENSION] = number;
	}

	public PhoneNumber getContactPhoneBusiness(int index) {
		return phones[BUSINESS + index];
	}

	public void setContactPhoneBusiness(int index, PhoneNumber number) {
		phones[BUSINESS + index] = number;
	}

	public PhoneNumber getContactPhoneHome(int index) {
		return phones[HOME + index];
	}

	public void setContactPhoneHome(int index, PhoneNumber number) {
		phones[HOME + index] = number;
	}

	public PhoneNumber getContactPhoneMobile() {
		return phones[MOBILE];
	}

	public void setContactPhoneMobile(PhoneNumber number) {
		phones[MOBILE] = number;
	}

	public void setContactPhoneAssistant(PhoneNumber number) {
		phones[ASSISTANT] = number;
	}

	public PhoneNumber getContactPhoneOfficeFax() {
		return phones[OFFICE_FAX];
	}

	public void setContactPhoneOfficeFax(PhoneNumber number) {
		phones[OFFICE_FAX] = number;
	}

	private static String text(PhoneNumber number) {
		return number == null ? "" : number.getDisplayNumber();
	}

	/**
	 * Writes a personal (source 1, the local user's) or company contact (source 2): a new one
	 * without an entry id gets the id of its new row; one with an id is written over its row.
	 * Other sources are not the client's to write: false.
	 */
	public boolean writeToDatabase() {
		if (source != 1 && source != 2)
			return false;
		String table = source == 1 ? "tblpersonaldirectory" : "tblcompanydirectory";
		String id = source == 1 ? "contact_id" : "cd_id";
		String[] columns = source == 1 ? new String[] { "contact_firstname", "contact_surname", "contact_company", "contact_email",
				"contact_phone_office", "contact_phone_mobile", "contact_phone_home", "contact_phone_fax", "contact_user_id" }
				: new String[] { "cd_firstname", "cd_surname", "cd_company", "cd_email", "cd_phone_business1", "cd_phone_mobile",
						"cd_phone_business2", "cd_phone_fax" };
		Vector<Object> values = new Vector<Object>(Arrays.asList(firstname, surname, company, email, text(phones[BUSINESS]),
				text(phones[MOBILE]), text(source == 1 ? phones[HOME] : phones[BUSINESS + 1]), text(phones[OFFICE_FAX])));
		if (source == 1)
			values.add((int) Controller.getInstance().getUserManager().getLocalUser().getUserID());
		String names = String.join(", ", columns), marks = "?" + ",?".repeat(columns.length - 1);
		try {
			if (entryID.isEmpty()) {
				IResultSet rs = Controller.getInstance().getDatabase().getRS(
						"INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ") RETURNING " + id, values.toArray());
				rs.next();
				entryID = rs.getString(id);
			} else {
				StringBuilder update = new StringBuilder();
				for (String column : columns)
					update.append(update.length() == 0 ? "" : ", ").append(column).append("=EXCLUDED.").append(column);
				values.add(0, Integer.parseInt(entryID));
				Controller.getInstance().getDatabase().execute("INSERT INTO " + table + " (" + id + ", " + names + ") VALUES (?," + marks
						+ ") ON CONFLICT (" + id + ") DO UPDATE SET " + update, values.toArray());
			}
			fullyLoaded = true;
			return true;
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return false;
		}
	}

	@Override
	public String toString() {
		return "{source:" + source + ", id:" + entryID + ", name:" + getContactFullName() + ", loaded:" + fullyLoaded + "}";
	}
}
