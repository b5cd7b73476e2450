package com.evralio.ui.faxes;

import static com.evralio.vsl.hm550.Ui.edt;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evralio.application.Application;
import com.evralio.theme.TestTheme;
import com.evralio.vsl.hm550.TestServer;

import evralio.vsl.backend.Controller;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.jupiter.api.Test;

class ComponentFaxesTest {

	private ComponentFaxes faxes;

	private String firstName() {
		return faxes.getTable().getModel().getRowCount() == 0 ? "" : String.valueOf(faxes.getTable().getModel().getValueAt(0, 1));
	}

	@Test
	void receivedFaxIsListedInItsFolderAndDeleteMovesIt() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		Application.getInstance().getClientSettings().setInt("comp_visibility", 15);
		// The stand-in grants no inbound fax licence: the main window shows no faxes.
		assertFalse(Controller.getInstance().getLicensingManager().getUserLicenseInfo(1).isInboundFaxEnabled());
		edt(() -> {
			assertNull(Application.getInstance().getMainWindow().getFaxes(false));
			faxes = new ComponentFaxes(1);
			faxes.setSelectedMenu(0);
		});
		try {
			TestServer.get().command("fax alice 0304713 3");
			waitFor("received fax", () -> firstName().equals("0304713"));
			edt(() -> {
				assertEquals(1, faxes.getTable().getModel().getRowCount());
				faxes.getTable().setRowSelectionInterval(0, 0);
				for (KeyListener l : faxes.getTable().getKeyListeners())
					l.keyReleased(new KeyEvent(faxes.getTable(), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			});
			waitFor("fax moved", () -> firstName().isEmpty());
			edt(() -> faxes.setSelectedMenu(3));
			assertEquals("0304713", firstName());
		} finally {
			Controller.getInstance().getDatabase().execute("DELETE FROM tblfaxes WHERE fax_calling_number='0304713'");
		}
	}
}
