package evralio.vsl.backend.tools;

import java.util.Locale;

/**
 * One language of the client: its Windows LCID, short name (e.g. "en-gb") and display name.
 * Languages sort by display name.
 */
public class Language implements Comparable<Language> {

	private final int lcid;
	private final String shortname;
	private final String displayname;

	/** No caller reads the locale or the flag pair, so they are not kept. */
	public Language(int lcid, String shortname, String displayname, Locale locale, boolean flag1, boolean flag2) {
		this.lcid = lcid;
		this.shortname = shortname;
		this.displayname = displayname;
	}

	public int getLcid() {
		return lcid;
	}

	public String getShortname() {
		return shortname;
	}

	public String getDisplayname() {
		return displayname;
	}

	public int compareTo(Language other) {
		return displayname.compareToIgnoreCase(other.displayname);
	}
}
