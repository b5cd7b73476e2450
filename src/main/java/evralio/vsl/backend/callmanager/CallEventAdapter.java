package evralio.vsl.backend.callmanager;

/**
 * Base for call listeners that override only some of the events.
 */
public class CallEventAdapter implements ICallManager {

	public void OnEventNewCall(CallEntry call) {
	}

	public void OnEventCallStateChanged(CallEntry call, int oldState, int newState) {
	}

	public void OnEventCallInformationChanged(CallEntry call) {
	}

	public void OnEventCallConnectionIDChanged(CallEntry call) {
	}

	public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
	}

	public boolean RequestProceedCallTransfer(long connection_id) {
		return false;
	}

	public void OnEventOperationModeChanged(int mode) {
	}
}
