package evralio.vsl.backend.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.vsl.hm550.TestServer;

import evralio.vsl.backend.Controller;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * LAN messages typed on the stand-in, to alice and to all; the views count them by sender.
 */
class LanManagerTest {

	@Test
	void lanMessagesAreKeptBySender() throws Exception {
		TestServer.loginController("alice", "secret1");
		LanManager lan = Controller.getInstance().getLanManager();
		BlockingQueue<Integer> told = new LinkedBlockingQueue<Integer>();
		lan.addListener(told::add);
		TestServer.get().command("lan 2 alice call me back");
		assertEquals(2, told.poll(5, TimeUnit.SECONDS));
		TestServer.get().command("lan 2 * all hands at ten");
		assertEquals(2, told.poll(5, TimeUnit.SECONDS));
		assertEquals(2, lan.getLanNotes().get(2).size());
	}
}
