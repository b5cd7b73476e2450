package evralio.vsl.backend.users;

/**
 * An entry of the system directory (tblsystemdirectory): type 1 is a speed dial.
 */
public class SystemDirectoryEntry {
	private final int id;
	private final int type;
	private final String extension;
	private final String firstname;
	private final String lastname;

	public SystemDirectoryEntry(int id, int type, String extension, String firstname, String lastname) {
		this.id = id;
		this.type = type;
		this.extension = extension;
		this.firstname = firstname;
		this.lastname = lastname;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getExtension() {
		return extension;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	@Override
	public String toString() {
		return (firstname + " " + lastname).trim();
	}
}
