package com.evralio.ui.voicemail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeMenu;
import com.evralio.vsl.hm550.TestServer;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * The voicemail panel as a licensed main window builds it (the stand-in grants no voicemail
 * licence, so the test builds it itself), fed by voicemails typed on the stand-in.
 */
class ComponentVoiceMailsTest {

	static List<String> texts(Component[] items) {
		List<String> texts = new ArrayList<String>();
		for (Component c : items)
			texts.add(((JMenuItem) c).getText().trim());
		return texts;
	}

	@Test
	void newVoiceMailShowsInTheInboxAndIsPlayedAndFiled() throws Exception {
		TestTheme.load();
		TestServer.loginController("bob", "secret2");
		ComponentVoiceMails[] panel = new ComponentVoiceMails[1];
		BlockingQueue<Integer> rows = new LinkedBlockingQueue<Integer>();
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ComponentVoiceMails(2);
			panel[0].setSelectedMenu(0);
		});
		VoiceMailsTableModel model = (VoiceMailsTableModel) panel[0].getTable().getModel();
		model.addTableModelListener(e -> rows.add(model.getRowCount()));
		try {
			TestServer.get().command("voicemail bob 100");
			while (rows.poll(5, TimeUnit.SECONDS) != 1)
				;
			// a colleague's number shows the colleague's name
			assertEquals("Alice Archer", model.getValueAt(0, 1));
			assertEquals("0:00", model.getValueAt(0, 3));
			VoiceMailEntry vme = model.getDataVector().get(0);

			// played on bob's phone (the stand-in plays the message), it moves to the played folder
			List<String> items = new ArrayList<String>(), forward = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				VoiceMailsMenu menu = panel[0].getVoiceMailsMenu(new VoiceMailEntry[] { vme });
				items.addAll(texts(menu.getComponents()));
				forward.addAll(texts(((ThemeMenu) menu.getComponent(3)).getMenuComponents()));
				((JMenuItem) menu.getComponent(0)).doClick();
			});
			assertEquals(List.of("windows_traypop_voicemail_play", "voicemail_tab_played", "voicemail_tab_saved",
					"voicemail_forward", "delete", "callback_call"), items);
			assertEquals(List.of("Alice Archer", "Carol Cooper"), forward);
			while (rows.poll(5, TimeUnit.SECONDS) != 0)
				;
			// there the menu offers no "played", and saving moves it on
			SwingUtilities.invokeAndWait(() -> {
				panel[0].setSelectedMenu(VoiceMailEntry.PLAYED);
				items.clear();
				VoiceMailsMenu menu = panel[0].getVoiceMailsMenu(new VoiceMailEntry[] { model.getDataVector().get(0) });
				items.addAll(texts(menu.getComponents()));
				((JMenuItem) menu.getComponent(1)).doClick();
			});
			assertEquals(List.of("windows_traypop_voicemail_play", "voicemail_tab_saved", "voicemail_forward", "delete",
					"callback_call"), items);
			while (rows.poll(5, TimeUnit.SECONDS) != 0)
				;
			SwingUtilities.invokeAndWait(() -> panel[0].setSelectedMenu(VoiceMailEntry.SAVED));
			assertEquals(vme, model.getDataVector().get(0));
		} finally {
			panel[0].unscribeEvents();
			Controller.getInstance().getDatabase().execute("DELETE FROM tblvoicemails WHERE vm_user_id=2");
		}
	}
}
