package com.evralio.ui.directories.search;

import static com.evralio.vsl.hm550.Ui.answer;
import static com.evralio.vsl.hm550.Ui.edt;
import static com.evralio.vsl.hm550.Ui.find;
import static com.evralio.vsl.hm550.Ui.mouse;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.evralio.application.Application;
import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeInputDialog;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.contact.SearchResultModel;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class ContactsSearchDialogTest {

	private ContactsSearchDialog dialog;

	private AbstractButton button(String key) {
		return Ui.button(dialog, Controller.getInstance().getDictionary().getPhrase(key));
	}

	/** Searches the text and picks the first result. */
	private void pickFirst(String text) throws Exception {
		JButton search = find(dialog, JButton.class, b -> b.getActionCommand().equals("SEARCH"));
		edt(() -> {
			find(dialog, JTextField.class, f -> true).setText(text);
			search.doClick();
		});
		waitFor("search done", () -> search.getActionCommand().equals("SEARCH"));
		edt(() -> {
			CustomTable results = find(dialog, CustomTable.class, t -> t.getModel() instanceof SearchResultModel);
			results.setRowSelectionInterval(0, 0);
			mouse(results, MouseEvent.MOUSE_CLICKED);
			button("generic_add").doClick();
		});
	}

	private List<String> picked() {
		List<String> names = new ArrayList<String>();
		for (ContactItem ci : dialog.getSelectedContacts())
			names.add(ci.getContactSource() + " " + ci.getContactFullName() + " " + Application.getDisplayNumber(ci.getFirstAvailablePhone()));
		return names;
	}

	@Test
	void picksFoundContactsFaxGroupsAndTypedNumbersOnlyOnOk() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		Controller.getInstance().getDatabase().execute("INSERT INTO tblfaxgroups VALUES (90, 'Sales Fax');"
				+ " INSERT INTO tblfaxgroupsusers VALUES (90, 1), (90, 2); INSERT INTO tblfaxgroupspilots VALUES (90, '555')");
		LinkedList<String> typed = new LinkedList<String>(List.of("0301234", "0301234", "abc", "0309999"));
		Timer timer = answer(d -> {
			if (d instanceof ThemeInputDialog) {
				find(d, JTextField.class, f -> true).setText(typed.poll());
				find(d, JTextField.class, f -> true).postActionEvent();
			} else if (d instanceof ThemeDialog)
				Ui.button(d, "ok").doClick();
			return d instanceof ThemeInputDialog || d instanceof ThemeDialog;
		});
		try {
			edt(() -> {
				dialog = new ContactsSearchDialog(new JDialog());
				dialog.setSelectedContacts(new Vector<ContactItem>());
			});
			pickFirst("bob");
			pickFirst("bob");
			pickFirst("555");
			for (int i = 0; i < 3; i++)
				edt(() -> button("contacts_phone_number").doClick());
			edt(() -> button("generic_ok").doClick());
			assertEquals(List.of("0 Bob Baker 101", "-1 Sales Fax 555", "-1  0301234"), picked());

			Vector<ContactItem> before = dialog.getSelectedContacts();
			edt(() -> {
				dialog = new ContactsSearchDialog(new JDialog());
				dialog.setSelectedContacts(before);
				button("contacts_phone_number").doClick();
				button("generic_cancel").doClick();
			});
			assertSame(before, dialog.getSelectedContacts());
			assertEquals(3, before.size());
		} finally {
			timer.stop();
			Controller.getInstance().getDatabase().execute("DELETE FROM tblfaxgroups WHERE fg_id=90;"
					+ " DELETE FROM tblfaxgroupsusers WHERE fgu_fg_id=90; DELETE FROM tblfaxgroupspilots WHERE fgp_fg_id=90");
		}
	}
}
