package evralio.vsl.backend.messaging;

/**
 * Told by the LanManager when the notes from a user change.
 */
public interface LanMessageListener {

	public void lanMessageNumberChanged(int userid);
}
