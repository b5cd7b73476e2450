package evralio.vsl.backend.collaboration;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.users.UserItem;

/**
 * A collaboration session the server runs for a conference room or a call.
 */
public class CollaborationSession {

	private final int id;
	private final int ownerID;
	final int roomID;
	final long connectionID;
	final String url;
	/** 0 ended, 1 running, 2 starting. */
	int status;

	CollaborationSession(int id, int ownerID, int roomID, long connectionID, String url) {
		this.id = id;
		this.ownerID = ownerID;
		this.roomID = roomID;
		this.connectionID = connectionID;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	/** The user who started it (the same object as the local user when it is ours). */
	public UserItem getOwner() {
		return Controller.getInstance().getUserManager().getUser(ownerID);
	}

	public int getStatus() {
		return status;
	}

	/** Whether the collaboration client runs for this session. */
	public boolean isClientRunning() {
		return Controller.getInstance().getCollaborationManager().getDownloader().isRunning(this);
	}
}
