package evralio.vsl.backend.collaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * Collaboration through the manager the Controller made: offered while the server names a client
 * program, and a session for a call as the call pop starts and stops it.
 */
class CollaborationManagerTest {

	@Test
	void sessionForACallStartsTheClientAndEnds() throws Exception {
		DBConnection db = TestServer.get().getDatabase();
		BlockingQueue<String> told = new LinkedBlockingQueue<String>(), downloads = new LinkedBlockingQueue<String>();
		CollaborationSession[] created = new CollaborationSession[1];
		String call = null;
		try {
			TestServer.loginController("bob", "secret2");
			CollaborationManager cm = Controller.getInstance().getCollaborationManager();
			cm.addCollaborationListener((CollaborationEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { CollaborationEventListener.class }, (proxy, method, args) -> {
						if (method.getName().equals("sessionCreated"))
							created[0] = (CollaborationSession) args[0];
						String event = method.getName() + (args.length > 1 ? " " + args[1] : "");
						(event.contains("Download") ? downloads : told).add(args[0] instanceof CollaborationSession ? event
								: event + " " + args[0]);
						return null;
					}));
			// the client program can't be fetched from there
			db.execute("INSERT INTO tblconfiguration VALUES ('collaboration_client_url', 'http://127.0.0.1:1/client')");
			cm.load();
			// (the answer to the login's own request may come first)
			while (!told.poll(5, TimeUnit.SECONDS).equals("collaborationStatusChanged true"))
				;
			assertTrue(cm.isCollaborationAvailable());

			call = TestServer.get().command("call 5551234 101").substring(5);
			cm.startCollaborationByCall(Long.parseLong(call));
			assertEquals("sessionCreated", told.poll(5, TimeUnit.SECONDS));
			CallEntry ce = Controller.getInstance().getCallManager().getCall(Long.parseLong(call));
			assertSame(created[0], cm.getActiveSession(ce));
			assertSame(Controller.getInstance().getUserManager().getLocalUser(), created[0].getOwner());
			// ours: the client is fetched to run it, and that fails
			assertEquals("collaborationClientDownloadStarted", downloads.poll(5, TimeUnit.SECONDS));
			assertEquals("collaborationClientDownloadStopped 1", downloads.poll(5, TimeUnit.SECONDS));
			assertFalse(created[0].isClientRunning());

			cm.stopCollaboration(created[0].getId());
			assertEquals("sessionDestoryed", told.poll(5, TimeUnit.SECONDS));
			assertNull(cm.getActiveSession(ce));
			db.execute("DELETE FROM tblconfiguration WHERE config_name=?", "collaboration_client_url");
			cm.load();
			assertEquals("collaborationStatusChanged false", told.poll(5, TimeUnit.SECONDS));
			assertFalse(cm.isCollaborationAvailable());
		} finally {
			db.execute("DELETE FROM tblconfiguration WHERE config_name=?", "collaboration_client_url");
			if (call != null)
				TestServer.get().command("hangup " + call);
		}
	}
}
