package evralio.vsl.backend.messaging;

import static com.evralio.vsl.hm550.Ui.edt;
import static com.evralio.vsl.hm550.Ui.findAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.myattendant.messagecenter.MessageCenter;
import com.evralio.theme.TestTheme;
import com.evralio.vsl.hm550.TestServer;

import evralio.vsl.backend.Controller;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/**
 * LAN messages typed on the stand-in, to alice and to all; the views count them by sender, and
 * the message center shows each one.
 */
class LanManagerTest {

	@Test
	void lanMessagesAreKeptBySenderAndReadInTheMessageCenter() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		LanManager lan = Controller.getInstance().getLanManager();
		BlockingQueue<Integer> told = new LinkedBlockingQueue<Integer>();
		lan.addListener(told::add);
		TestServer.get().command("lan 2 alice call me back");
		assertEquals(2, told.poll(5, TimeUnit.SECONDS));
		TestServer.get().command("lan 2 * all hands at ten");
		assertEquals(2, told.poll(5, TimeUnit.SECONDS));
		Vector<LanMessage> notes = lan.getLanNotes().get(2);
		assertEquals(2, notes.size());
		String rows = edt(() -> {
			MessageCenter center = new MessageCenter();
			ListModel<?> list = findAll(center, JList.class).get(0).getModel();
			center.dispose();
			String text = "";
			for (int i = 0; i < list.getSize(); i++)
				text += list.getElementAt(i) + "\n";
			return text;
		});
		String time = Controller.getInstance().getDictionary().getDateTimeString(notes.get(0).getReceived());
		String time2 = Controller.getInstance().getDictionary().getDateTimeString(notes.get(1).getReceived());
		assertEquals("Bob Baker (2)\n    " + time + "  call me back\n    " + time2 + "  all hands at ten\n", rows);
	}
}
