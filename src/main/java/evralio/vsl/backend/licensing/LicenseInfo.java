package evralio.vsl.backend.licensing;

/**
 * The feature licences of one user, as the server grants them. Nothing is granted until the
 * server says so.
 */
public class LicenseInfo {
	boolean imEnabled;
	boolean vmEnabled;
	boolean inboundFaxEnabled;
	boolean conferenceEnabled;

	public boolean isImEnabled() {
		return imEnabled;
	}

	public boolean isVmEnabled() {
		return vmEnabled;
	}

	public boolean isInboundFaxEnabled() {
		return inboundFaxEnabled;
	}

	public boolean isConferenceEnabled() {
		return conferenceEnabled;
	}
}
