package evralio.vsl.backend.callmanager;

import java.io.Serializable;

/**
 * A phone number as stored or typed. A leading type letter tells how it is dialled: "U" as the
 * user typed it, "T" the pure number again, "N" raw as it is. The rest is the number, e.g.
 * "+49 (89) 1234-56" or "100".
 */
public class PhoneNumber implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Sources: 0 a local number (an extension or typed), 1 a canonical number (+...), 2 dialled raw. */
	private int source;
	private final String raw;
	private final String number;

	public PhoneNumber(String raw) {
		this.raw = raw == null ? "" : raw.trim();
		boolean typed = this.raw.length() > 0 && Character.isLetter(this.raw.charAt(0));
		number = typed ? this.raw.substring(1).trim() : this.raw;
		source = this.raw.startsWith("N") ? 2 : number.startsWith("+") ? 1 : 0;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/** The number as given, with its type letter. */
	public String getRawNumber() {
		return raw;
	}

	/** The number as shown: without the type letter. */
	public String getDisplayNumber() {
		return number;
	}

	/** Only the digits (and * and #). */
	public String getPureNumber() {
		return number.replaceAll("[^0-9*#]", "");
	}

	/** The digits, with the leading "+" of an international number. */
	public String getCanonicalNumber() {
		return (number.startsWith("+") ? "+" : "") + getPureNumber();
	}

	/** True when both are given and have the same digits. */
	public static boolean matches(PhoneNumber a, PhoneNumber b) {
		return a != null && b != null && a.getPureNumber().length() > 0 && a.equals(b);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PhoneNumber && getPureNumber().equals(((PhoneNumber) other).getPureNumber());
	}

	@Override
	public int hashCode() {
		return getPureNumber().hashCode();
	}

	@Override
	public String toString() {
		return raw;
	}
}
