package evralio.vsl.backend.voicemail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.vsl.hm550.TestServer;

import evralio.vsl.backend.Controller;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * Voicemails as the stand-in leaves them and the manager the Controller made files them. The
 * voicemail licence is not granted: the tests begin behind that check, at the manager.
 */
class VoiceMailManagerTest {

	/** Records what a listener of one mailbox hears. */
	static class Heard implements IVoiceMailListener {
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		final long userID;

		Heard(long userID) {
			this.userID = userID;
		}

		public void OnEventNewVoiceMail(VoiceMailEntry vme) {
			events.add("new " + vme.getCallingNumber().getDisplayNumber());
		}

		public void OnEventUserVoiceMailNumChanged(int userID, int[] numbers) {
			events.add("count " + userID + " " + Arrays.toString(numbers));
		}

		public void newVioceMail(VoiceMailEntry entry) {
			events.add(entry);
		}

		public void updateVoiceMail(VoiceMailEntry entry, int oldStatus, int newStatus) {
			events.add("moved " + entry.getID() + " " + oldStatus + ">" + newStatus);
		}

		public void deleteVoiceMail(VoiceMailEntry entry) {
			events.add("erased " + entry.getID());
		}

		public long getUserID() {
			return userID;
		}

		Object next() throws InterruptedException {
			return events.poll(5, TimeUnit.SECONDS);
		}
	}

	@Test
	void newVoiceMailIsFiledMovedForwardedAndErased() throws Exception {
		TestServer.loginController("bob", "secret2");
		VoiceMailManager vm = Controller.getInstance().getVoiceMailManager();
		Heard bob = new Heard(2), carol = new Heard(3);
		vm.addVMListener(bob);
		vm.getVoiceMails(3);
		vm.addVMListener(carol);
		try {
			TestServer.get().command("voicemail bob 5550123");
			VoiceMailEntry e = (VoiceMailEntry) bob.next();
			assertEquals("new 5550123", bob.next());
			assertEquals("count 2 [1, 0, 0, 1]", bob.next());
			assertEquals("count 2 [1, 0, 0, 1]", carol.next());
			assertSame(e, vm.getVoiceMails(2).get(0));
			assertEquals(1, vm.getVmNum(2, false)[3]);

			vm.moveEntry(e, VoiceMailEntry.PLAYED);
			assertEquals("moved " + e.getID() + " 0>1", bob.next());
			assertEquals("count 2 [1, 1, 0, 0]", bob.next());
			vm.moveEntry(e, VoiceMailEntry.SAVED);
			assertEquals("moved " + e.getID() + " 1>2", bob.next());
			assertEquals("count 2 [1, 0, 1, 0]", bob.next());

			// a copy lands in carol's inbox: her listener gets the entry, bob's only the count
			while (!carol.next().equals("count 2 [1, 0, 1, 0]"))
				;
			vm.forwardEntry(e, 3);
			VoiceMailEntry copy = (VoiceMailEntry) carol.next();
			assertEquals(3, copy.getUserID());
			assertEquals("new 5550123", carol.next());
			assertEquals("count 3 [1, 0, 0, 1]", carol.next());
			assertEquals("count 3 [1, 0, 0, 1]", bob.next());

			// deleted once it waits in the deleted folder, twice it is gone
			vm.moveEntry(e, VoiceMailEntry.DELETED);
			assertEquals("moved " + e.getID() + " 2>3", bob.next());
			assertEquals("count 2 [0, 0, 0, 0]", bob.next());
			vm.moveEntry(e, VoiceMailEntry.DELETED);
			assertEquals("erased " + e.getID(), bob.next());
			assertEquals("count 2 [0, 0, 0, 0]", bob.next());
			assertFalse(vm.getVoiceMails(2).contains(e));
			assertTrue(carol.events.stream().noneMatch(x -> x.toString().startsWith("moved")));
		} finally {
			vm.removeVMListener(bob);
			vm.removeVMListener(carol);
			Controller.getInstance().getDatabase().execute("DELETE FROM tblvoicemails WHERE vm_calling_number=?", "5550123");
		}
	}
}
