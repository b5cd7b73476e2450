package evralio.vsl.backend.jni.contact;

/**
 * A phrase that marks a presence in appointment subjects (e.g. "Meeting"), looked for in Outlook.
 */
public class PresencePhrase {

	private final String phrase;

	public PresencePhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getPhrase() {
		return phrase;
	}
}
