package evralio.vsl.backend.callmanager;

/**
 * Told by the CallManager of the local user's calls.
 */
public interface ICallManager {

	public void OnEventNewCall(CallEntry call);

	public void OnEventCallStateChanged(CallEntry call, int oldState, int newState);

	/** The numbers, the contact or the recording of the call changed. */
	public void OnEventCallInformationChanged(CallEntry call);

	public void OnEventCallConnectionIDChanged(CallEntry call);

	/** The call ended: successful when it was answered; missed when it never was. */
	public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed);

	public boolean RequestProceedCallTransfer(long connection_id);

	public void OnEventOperationModeChanged(int mode);
}
