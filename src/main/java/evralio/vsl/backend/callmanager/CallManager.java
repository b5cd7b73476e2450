package evralio.vsl.backend.callmanager;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.AsynSearchable;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.UserItem;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the local user's calls through the server (Request_CallControl_*) and keeps one CallEntry
 * a call up to date from the server's events, telling the ICallManager listeners of each change.
 */
public class CallManager implements IHM550ResponseListener {

	/** Call states, as the server and the views number them (also 7 held, 6 held by the far end, 10 parked). */
	public static final int STATE_RINGING = 1, STATE_ACTIVE = 2, STATE_CLEARED = 3;
	/** Transfer modes: at once, or once the user agreed (ITransferListener.askTransferCall). */
	public static final int TRANSFER_BLIND = 0, TRANSFER_ASK = 1;

	private final Vector<CallEntry> calls = new Vector<CallEntry>();
	private final List<ICallManager> listeners = new CopyOnWriteArrayList<ICallManager>();
	/** Transfers waiting for their result: the call and who to tell, by request id. */
	private final Hashtable<Long, Object[]> transfers = new Hashtable<Long, Object[]>();
	/** Recordings asked for: the call, by request id. */
	private final Hashtable<Long, CallEntry> recordings = new Hashtable<Long, CallEntry>();
	private CallEntry recordedCall;
	private int transferMode = TRANSFER_BLIND;

	/** Reads the transfer mode the system is configured for ("1": ask first). */
	public void load() throws Exception {
		if ("1".equals(Controller.getInstance().getDatabase().getConfigurationParameter("transfer_mode")))
			transferMode = TRANSFER_ASK;
	}

	public void subscribe(ICallManager listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unsubscribe(ICallManager listener) {
		listeners.remove(listener);
	}

	public Vector<CallEntry> getCalls() {
		return calls;
	}

	public CallEntry getCall(long connectionID) {
		for (CallEntry call : calls.toArray(new CallEntry[0]))
			if (call.getConnectionID() == connectionID)
				return call;
		return null;
	}

	/** The first call in this state, or null. */
	public CallEntry getCallByState(int state) {
		for (CallEntry call : calls.toArray(new CallEntry[0]))
			if (call.getCallState() == state)
				return call;
		return null;
	}

	public int getTransferMode() {
		return transferMode;
	}

	/** True for the local user's voicemail number. */
	public static boolean isVoicemailNumber(PhoneNumber number) {
		UserItem user = Controller.getInstance().getUserManager().getLocalUser();
		return user != null && PhoneNumber.matches(number, user.getUserContactVoiceMail());
	}

	/** Sends the request; its id, or -1 when it could not be sent. */
	long send(HM550Message msg) {
		try {
			Controller.getInstance().getConnection().SendData(msg);
			return msg.getRequestID();
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return -1;
		}
	}

	private IHM550Connection connection() {
		return Controller.getInstance().getConnection();
	}

	/** Dials the number: raw ones (source 2) as they are, all others by their canonical form. */
	public long makecall(PhoneNumber number, IMakeCallListener makeCallListener, ITransferListener transferListener) {
		return makeCall(number.getSource() == 2 ? number.getRawNumber() : number.getCanonicalNumber(), false, makeCallListener,
				transferListener);
	}

	/**
	 * Calls the number from the local user's extension and returns the request id (-1: not sent).
	 * With askSFG, a plain number that is no user's extension could be meant either way: the
	 * listener asks the user, and an internal one goes out with the "U" prefix, an external one
	 * raw ("N").
	 */
	public long makeCall(String number, boolean askSFG, IMakeCallListener makeCallListener, ITransferListener transferListener) {
		if (askSFG && !number.isEmpty() && Character.isDigit(number.charAt(0))
				&& Controller.getInstance().getUserManager().getUserByDevice(number) == null)
			number = (makeCallListener.isInternal() ? "U" : "N") + number;
		Controller.getInstance().getLogger().LogStandard(getClass(), "makeCall", "number: " + number);
		return send(connection().Request_CallControl_MakeCall(
				Controller.getInstance().getUserManager().getLocalUser().getUserExtension().getCanonicalNumber(), number));
	}

	public boolean answerCall(IMakeCallListener makeCallListener, int connectionID) {
		return send(connection().Request_CallControl_AnswerCall(connectionID)) != -1;
	}

	public boolean releaseCall(int connectionID) {
		return send(connection().Request_CallControl_ReleaseCall(connectionID)) != -1;
	}

	public boolean holdCall(int connectionID) {
		return send(connection().Request_CallControl_HoldCall(connectionID)) != -1;
	}

	public boolean reconnectCall(int connectionID) {
		return send(connection().Request_CallControl_ReconnectCall(connectionID)) != -1;
	}

	public boolean parkCall(int connectionID) {
		return send(connection().Request_CallControl_ParkCall(connectionID)) != -1;
	}

	public boolean unparkCall(int connectionID, int parkSlot) {
		return send(connection().Request_CallControl_UnparkCall(connectionID, parkSlot)) != -1;
	}

	/**
	 * Hands the call over to the number. In mode TRANSFER_ASK with ask set, the listener asks the
	 * user first; the listener hears how it went.
	 */
	public boolean transferCall(int connectionID, String number, int mode, boolean ask, ITransferListener listener) {
		CallEntry call = getCall(connectionID);
		if (call == null)
			return false;
		listener.transferStarted();
		if (mode == TRANSFER_ASK && ask && listener.askTransferCall(call) != 1)
			return false;
		long id = send(connection().Request_CallControl_TransferCall(connectionID, number));
		if (id == -1) {
			listener.transferFailed(call);
			return false;
		}
		transfers.put(id, new Object[] { call, listener });
		return true;
	}

	/** True while one of the calls is recorded. */
	public boolean isRecording() {
		return recordedCall != null;
	}

	public boolean startRecordCall(CallEntry call) {
		long id = send(connection().Request_CallControl_StartRecord(call.getConnectionID()));
		if (id != -1)
			recordings.put(id, call);
		return id != -1;
	}

	public boolean stopRecordCall(CallEntry call) {
		return send(connection().Request_CallControl_StopRecord(call.getConnectionID())) != -1;
	}

	private void setState(CallEntry call, int state) {
		int old = call.getCallState();
		call.setCallState(state);
		for (ICallManager listener : listeners)
			listener.OnEventCallStateChanged(call, old, state);
	}

	private void informationChanged(CallEntry call) {
		for (ICallManager listener : listeners)
			listener.OnEventCallInformationChanged(call);
	}

	/** A call rings on the local user's device; the far end's contact is looked up in the background. */
	@Override
	public void OnEvent_CallControl_CallDelivered(long request_id, int connection_id, String calling_number, String called_number,
			String original_number, boolean outbound) {
		CallEntry call = new CallEntry(connection_id, outbound, calling_number, called_number, original_number);
		calls.add(call);
		for (ICallManager listener : listeners)
			listener.OnEventNewCall(call);
		Controller.getInstance().getContactManager().findContact(call.getFarNumber().getCanonicalNumber(), call, new AsynSearchable() {
			public void searchFound(Object key, String phoneNum, ContactItem ci) {
				CallEntry found = (CallEntry) key;
				found.setAssociatedContact(ci);
				informationChanged(found);
			}
		});
	}

	/** The server tells every client of each answered call; only the local user's ones count. */
	@Override
	public void OnEvent_CallControl_CallEstablished(long request_id, int connection_id, String calling_number, String called_number,
			String answering_number) {
		CallEntry call = getCall(connection_id);
		if (call != null)
			setState(call, STATE_ACTIVE);
	}

	/** Held, retrieved, parked (with its slot) and the like. */
	@Override
	public void OnEvent_CallControl_CallStateChanged(long request_id, int connection_id, int call_state, int park_slot) {
		CallEntry call = getCall(connection_id);
		if (call == null)
			return;
		call.setParkSlot(park_slot);
		setState(call, call_state);
	}

	@Override
	public void OnEvent_CallControl_CallCleared(long request_id, int connection_id, int cause) {
		CallEntry call = getCall(connection_id);
		if (call == null)
			return;
		setState(call, STATE_CLEARED);
		calls.remove(call);
		if (recordedCall == call)
			recordedCall = null;
		for (ICallManager listener : listeners)
			listener.OnEventCallDestroyed(call, call.isEstablished(), !call.isEstablished());
	}

	@Override
	public void OnResult_CallControl_MakeCall(long request_id, boolean successful, int connection_id) {
		if (!successful)
			Controller.getInstance().getLogger().LogWarning(getClass(), "OnResult_CallControl_MakeCall", "the server placed no call");
	}

	/** The listener may show a dialog, so it hears on a thread of its own, not on the server's. */
	@Override
	public void OnResult_CallControl_TransferCall(long request_id, final boolean successful) {
		final Object[] transfer = transfers.remove(request_id);
		if (transfer == null)
			return;
		new Thread("TransferResult") {
			public void run() {
				if (successful)
					((ITransferListener) transfer[1]).transferCompleted((CallEntry) transfer[0]);
				else
					((ITransferListener) transfer[1]).transferFailed((CallEntry) transfer[0]);
			}
		}.start();
	}

	@Override
	public void OnResult_CallControl_StartRecord(long request_id, boolean successful) {
		CallEntry call = recordings.remove(request_id);
		if (call != null && successful) {
			recordedCall = call;
			informationChanged(call);
		}
	}

	@Override
	public void OnResult_CallControl_StopRecord(long request_id, boolean successful) {
		if (successful && recordedCall != null) {
			CallEntry call = recordedCall;
			recordedCall = null;
			informationChanged(call);
		}
	}
}
