package evralio.vsl.backend.collaboration;

/**
 * Told by CollaborationManager of collaboration sessions, of the service and of the client download.
 */
public interface CollaborationEventListener {

	public void sessionCreated(CollaborationSession session);

	public void sessionDestoryed(CollaborationSession session);

	public void sessionStatusChanged(CollaborationSession session);

	/** The collaboration service is (or is no longer) offered by the server. */
	public void collaborationStatusChanged(boolean online);

	public void collaborationClientDownloadStarted(CollaborationSession session);

	/** sizeByte: the bytes downloaded so far. */
	public void collaborationClientDownloadProgress(CollaborationSession session, int sizeByte);

	/** code: 0 done, 1 failed, 2 stopped. */
	public void collaborationClientDownloadStopped(CollaborationSession session, int code);
}
