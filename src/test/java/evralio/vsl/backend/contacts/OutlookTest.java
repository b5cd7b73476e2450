package evralio.vsl.backend.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.evralio.application.Application;
import com.evralio.vsl.hm550.Ui;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.jni.OutlookConnector;
import evralio.vsl.backend.jni.contact.PresencePhrase;
import evralio.vsl.backend.tools.Tools;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Bob's Outlook through the proxy's stand-in (OutlookProxy.exe at the repository root, its data
 * from stubs/outlook.json), as the program's start joins it with "importoutlook" set and the
 * setting "outlook.version" naming the version off Windows.
 */
class OutlookTest {

	/** Stops the proxies running, as their end would (and those a failed test leaves). */
	@AfterEach
	void stopProxies() throws Exception {
		for (ProcessHandle proxy : ProcessHandle.current().descendants().toList())
			if (proxy.info().commandLine().orElse("").contains("jni.OutlookProxy") && proxy.destroy())
				proxy.onExit().get(10, TimeUnit.SECONDS);
	}

	static List<String> subjects(JSONArray appointments) {
		List<String> subjects = new Vector<String>();
		for (int i = 0; i < appointments.length(); i++)
			subjects.add(appointments.getJSONObject(i).getString("Subject"));
		return subjects;
	}

	@Test
	@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void outlookContactsAreSearchedAndAppointmentsKeptOverAProxyRestart() throws Exception {
		Application app = Ui.login("bob", "secret2");
		app.getClientSettings().setImportOutlookContacts(true);
		try {
			System.setProperty("outlook.version", "16");
			app.loadFinished();
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
					&& ContactManagerTest.search("orch", 0, false).isEmpty();)
				Thread.sleep(200);
			assertEquals(List.of("Olivia Orchard 3"), ContactManagerTest.search("orch", 0, false));
			ContactManager contacts = Controller.getInstance().getContactManager();
			CompletableFuture<ContactItem> lookup = new CompletableFuture<ContactItem>();
			contacts.findContact("0305550178", null, (key, number, ci) -> lookup.complete(ci));
			assertSame(contacts.getContactItem(3, "00000000A3C2"), lookup.get(10, TimeUnit.SECONDS));

			OutlookConnector outlook = Controller.getInstance().getOutlookConnector();
			String subject = "Meeting " + System.nanoTime();
			Vector<PresencePhrase> phrases = new Vector<PresencePhrase>(List.of(new PresencePhrase(subject)));
			JSONObject made = outlook.createAppointment(new Date(), new Date(System.currentTimeMillis() + 3600000), subject, true);
			assertEquals(List.of(subject), subjects(outlook.getAppointments(phrases)));

			stopProxies();
			Runtime.getRuntime().exec(Tools.getRunningPath() + "/OutlookProxy.exe /u=bob");
			assertEquals(made.getString("ID"), outlook.getAppointments(phrases).getJSONObject(0).getString("ID"));

			// a proxy that has gone is let go at once
			stopProxies();
			Ui.waitFor("proxy gone", () -> !outlook.isConnected());
			assertTimeoutPreemptively(Duration.ofSeconds(20), outlook::disconnect);
		} finally {
			System.clearProperty("outlook.version");
			app.getClientSettings().setImportOutlookContacts(false);
			Controller.getInstance().stopEngine();
			Ui.closeWindows(w -> false);
		}
	}
}
