package evralio.vsl.backend.callmanager;

/**
 * Told by the CallManager how a transfer goes.
 */
public interface ITransferListener {

	public void transferStarted();

	/** Asks the user to confirm: 1 transfers, anything else cancels. */
	public int askTransferCall(CallEntry call);

	public void transferCompleted(CallEntry call);

	public void transferFailed(CallEntry call);
}
