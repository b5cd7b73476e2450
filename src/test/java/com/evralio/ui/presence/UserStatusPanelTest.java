package com.evralio.ui.presence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.backend.Controller;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * bob changes his presence from the presence menu of his main window; alice's client hears of it
 * from the server stand-in.
 */
class UserStatusPanelTest {

	private static final BlockingQueue<String> seenByAlice = new LinkedBlockingQueue<String>();
	private static TCPHM550Connection alice;

	@BeforeAll
	static void login() throws Exception {
		Ui.login("bob", "secret2");
		alice = TestServer.connect("alice", "secret1", new int[1]);
		// bob's news
		alice.addListener(new IHM550ResponseListener() {
			public void OnEvent_User_PresenceChanged(long request_id, int user_id, int presence, String return_date) {
				if (user_id == 2)
					seenByAlice.add("presence " + presence + " " + return_date);
			}

			public void OnEvent_User_StatusTextChanged(long request_id, int user_id, String text) {
				if (user_id == 2)
					seenByAlice.add("text " + text);
			}

			public void OnEvent_User_NumbersChanged(long request_id, int user_id, String ons, String forward) {
				if (user_id == 2)
					seenByAlice.add("ons " + ons);
			}
		});
	}

	@AfterAll
	static void back() throws Exception {
		IHM550Connection bob = Controller.getInstance().getConnection();
		bob.SendData(bob.Request_User_ChangeOfficeStatus(2, 0, "", 2));
		bob.SendData(bob.Request_User_SetStatusText(2, 0, ""));
		bob.SendData(bob.Request_User_SetONS(2, "", ""));
		alice.disconnect();
	}

	/** Picks the state in the presence menu of bob's main window and answers its dialog. */
	private static void pick(int state, Class<? extends Window> dialog, Consumer<Window> answer) throws Exception {
		Ui.edt(() -> {
			MyPortalMainWindow main = (MyPortalMainWindow) Application.getInstance().getMainWindow();
			main.setVisible(true);
			main.getUserStatusPanel().showMenu();
		});
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		Ui.whenShown(dialog::isInstance, answer);
		Ui.edt(() -> Ui.button(menu, SelectPresenceStatusMenu.getStatusName(state)).doClick());
	}

	private static String next() throws InterruptedException {
		return seenByAlice.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void aStateWithAReturnDateReachesTheOtherClients() throws Exception {
		Date[] back = new Date[1];
		pick(4, ReturnDateDialog.class, w -> {
			Ui.find(w, ThemeTextField.class, t -> true).setText(" at the dentist ");
			back[0] = (Date) Ui.find(w, JSpinner.class, s -> true).getValue();
			Ui.button(w, Controller.getInstance().getDictionary().getPhrase("generic_ok")).doClick();
		});
		assertEquals("text at the dentist", next());
		assertEquals("presence 4 " + new SimpleDateFormat("yyyyMMddHHmm").format(back[0]), next());
		Ui.waitFor("bob gone out", () -> Controller.getInstance().getUserManager().getLocalUser().getUserPresence() == 4);
		// one hour from now
		assertTrue(Math.abs(back[0].getTime() - System.currentTimeMillis() - 3600000) < 60000);
	}

	@Test
	void backInTheOfficeCallsGoToTheNumberPicked() throws Exception {
		pick(0, CallMeDialog.class, w -> {
			JComboBox<?> numbers = Ui.find(w, JComboBox.class, c -> true);
			Ui.find(w, ThemeTextField.class, t -> true).setText("on the road");
			numbers.getEditor().setItem("not a number");
			Ui.button(w, Controller.getInstance().getDictionary().getPhrase("generic_ok")).doClick();
			assertTrue(w.isShowing());
			numbers.getEditor().setItem("0171 234567");
			Ui.button(w, Controller.getInstance().getDictionary().getPhrase("generic_ok")).doClick();
		});
		assertEquals("text on the road", next());
		assertEquals("presence 0 ", next());
		assertEquals("ons 0171234567", next());
	}
}
