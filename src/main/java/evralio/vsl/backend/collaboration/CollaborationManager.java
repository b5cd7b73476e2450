package evralio.vsl.backend.collaboration;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.conference.ConferenceModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Web collaboration for conference rooms and calls. The server says at login whether it offers
 * the service, starts and stops sessions on request and reports each session's state with
 * OnEvent_Collaboration_SessionStatusChanged. The client program runs for sessions the local
 * user starts, and for others when the user joins.
 */
public class CollaborationManager implements IHM550ResponseListener {

	private final List<CollaborationEventListener> listeners = new CopyOnWriteArrayList<CollaborationEventListener>();
	private final Map<Integer, CollaborationSession> sessions = new ConcurrentHashMap<Integer, CollaborationSession>();
	private final CollaborationClient downloader = new CollaborationClient(this);
	private boolean available;

	public void load() throws Exception {
		send(Controller.getInstance().getConnection().Request_Collaboration_GetStatus());
	}

	private void send(HM550Message msg) {
		try {
			Controller.getInstance().getConnection().SendData(msg);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	void fire(Consumer<CollaborationEventListener> event) {
		for (CollaborationEventListener l : listeners)
			event.accept(l);
	}

	public void addCollaborationListener(CollaborationEventListener listener) {
		listeners.add(listener);
	}

	public boolean isCollaborationAvailable() {
		return available;
	}

	public CollaborationClient getDownloader() {
		return downloader;
	}

	/** The session of the conference's room, or null. */
	public CollaborationSession getActiveSession(ConferenceModel conference) {
		for (CollaborationSession s : sessions.values())
			if (s.roomID != 0 && s.roomID == conference.getRoomID())
				return s;
		return null;
	}

	/** The session of the call, or null. */
	public CollaborationSession getActiveSession(CallEntry call) {
		for (CollaborationSession s : sessions.values())
			if (s.connectionID != 0 && s.connectionID == call.getConnectionID())
				return s;
		return null;
	}

	public void startCollaboration(int roomID) {
		send(Controller.getInstance().getConnection().Request_Collaboration_StartSession(roomID));
	}

	public void startCollaborationByCall(long connectionID) {
		send(Controller.getInstance().getConnection().Request_Collaboration_StartSessionByCall(connectionID));
	}

	public void stopCollaboration(int sessionID) {
		send(Controller.getInstance().getConnection().Request_Collaboration_StopSession(sessionID));
	}

	public void stopDownload() {
		downloader.stopDownload();
	}

	@Override
	public void OnResult_Collaboration_GetStatus(long request_id, boolean online, String client_url) {
		downloader.clientURL = client_url;
		// Listeners hear of a change only.
		if (available != online) {
			available = online;
			fire(l -> l.collaborationStatusChanged(online));
		}
	}

	@Override
	public void OnResult_Collaboration_StartSession(long request_id, boolean success) {
		if (!success)
			Controller.getInstance().getLogger().LogWarning(getClass(), "StartSession", "refused, request " + request_id);
	}

	@Override
	public void OnResult_Collaboration_StartSessionByCall(long request_id, boolean success) {
		if (!success)
			Controller.getInstance().getLogger().LogWarning(getClass(), "StartSessionByCall", "refused, request " + request_id);
	}

	@Override
	public void OnResult_Collaboration_StopSession(long request_id, boolean success) {
		if (!success)
			Controller.getInstance().getLogger().LogWarning(getClass(), "StopSession", "refused, request " + request_id);
	}

	/** A session began (unknown id), changed, or ended (status 0). */
	@Override
	public void OnEvent_Collaboration_SessionStatusChanged(long request_id, int session_id, int owner_id, int room_id, int connection_id,
			int status, String url) {
		CollaborationSession s = sessions.get(session_id);
		if (s == null && status != 0) {
			CollaborationSession created = new CollaborationSession(session_id, owner_id, room_id, connection_id, url);
			created.status = status;
			sessions.put(session_id, created);
			downloader.setSession(created);
			if (owner_id == Controller.getInstance().getUserManager().getLocalUser().getUserID())
				downloader.startClient();
			fire(l -> l.sessionCreated(created));
		} else if (s != null && status == 0) {
			sessions.remove(session_id);
			s.status = 0;
			if (downloader.isRunning(s))
				downloader.stopClient();
			fire(l -> l.sessionDestoryed(s));
		} else if (s != null) {
			s.status = status;
			fire(l -> l.sessionStatusChanged(s));
		}
	}
}
