package evralio.vsl.backend.collaboration;

import evralio.vsl.backend.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * The collaboration client: a program the server offers for download. It is fetched once,
 * through the proxy, and run for the current session with the session's address as argument.
 */
public class CollaborationClient {

	private final CollaborationManager manager;
	/** Where the server offers the program. */
	String clientURL;
	private CollaborationSession session, running;
	private File program;
	private Process process;
	private volatile Thread download;

	CollaborationClient(CollaborationManager manager) {
		this.manager = manager;
	}

	/** The session startClient runs the client for: the one last created. */
	synchronized void setSession(CollaborationSession session) {
		this.session = session;
	}

	/** Runs the client (one at a time) for the current session, downloading it first; nothing if it already runs. */
	public synchronized void startClient() {
		CollaborationSession s = session;
		if (s == null || download != null || isRunning(s))
			return;
		stopClient();
		download = new Thread(() -> {
			int code = 0;
			try {
				if (program == null)
					program = fetch(s);
				synchronized (this) {
					process = new ProcessBuilder(program.getPath(), s.url).start();
					running = s;
				}
			} catch (InterruptedIOException ex) {
				code = 2;
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
				code = 1;
			}
			download = null;
			if (code != 0) {
				int c = code;
				manager.fire(l -> l.collaborationClientDownloadStopped(s, c));
			}
		}, "CollaborationClient");
		download.setDaemon(true);
		download.start();
	}

	public void startclientAgain() {
		stopClient();
		startClient();
	}

	public synchronized void stopClient() {
		if (process != null)
			process.destroy();
		process = null;
	}

	void stopDownload() {
		Thread d = download;
		if (d != null)
			d.interrupt();
	}

	synchronized boolean isRunning(CollaborationSession s) {
		return s == running && process != null && process.isAlive();
	}

	private File fetch(CollaborationSession s) throws Exception {
		manager.fire(l -> l.collaborationClientDownloadStarted(s));
		File file = new File(System.getProperty("java.io.tmpdir"), "collaboration-client");
		try (InputStream in = URI.create(clientURL).toURL().openConnection(ProxyConfiguration.getProxy()).getInputStream();
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int total = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				if (Thread.interrupted())
					throw new InterruptedIOException();
				out.write(buffer, 0, n);
				int size = total += n;
				manager.fire(l -> l.collaborationClientDownloadProgress(s, size));
			}
		}
		file.setExecutable(true);
		manager.fire(l -> l.collaborationClientDownloadStopped(s, 0));
		return file;
	}
}
