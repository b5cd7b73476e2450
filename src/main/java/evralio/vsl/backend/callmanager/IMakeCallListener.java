package evralio.vsl.backend.callmanager;

/**
 * Asked by the CallManager while it places a call.
 */
public interface IMakeCallListener {

	/** Asks the user whether a number that is no known extension is meant as an internal one. */
	public boolean isInternal();

	public int isVideo(int state);
}
