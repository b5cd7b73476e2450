package evralio.vsl.backend.messaging;

import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the LAN messages the server delivers, by sender, and tells its listeners.
 */
public class LanManager implements IHM550ResponseListener {

	private final Hashtable<Integer, Vector<LanMessage>> lanNotes = new Hashtable<Integer, Vector<LanMessage>>();
	private final List<LanMessageListener> listeners = new CopyOnWriteArrayList<LanMessageListener>();

	/** Nothing to read: notes live only while the client runs. */
	public void load() {
	}

	public void addListener(LanMessageListener listener) {
		listeners.add(listener);
	}

	/** The notes received, by the sender's user id. */
	public Hashtable<Integer, Vector<LanMessage>> getLanNotes() {
		return lanNotes;
	}

	@Override
	public void OnEvent_Messaging_LANMessageReceived(long request_id, int from_user_id, boolean is_group_msg, String message_text) {
		LanMessage message = new LanMessage(from_user_id, is_group_msg, message_text);
		Controller.getInstance().getLogger().LogStandard(getClass(), "OnEvent_Messaging_LANMessageReceived", message.toString());
		lanNotes.computeIfAbsent(from_user_id, id -> new Vector<LanMessage>()).add(message);
		for (LanMessageListener listener : listeners)
			listener.lanMessageNumberChanged(from_user_id);
	}
}
