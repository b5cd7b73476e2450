package com.evralio.ui.directories;

import static com.evralio.vsl.hm550.Ui.answer;
import static com.evralio.vsl.hm550.Ui.button;
import static com.evralio.vsl.hm550.Ui.edt;
import static com.evralio.vsl.hm550.Ui.find;
import static com.evralio.vsl.hm550.Ui.findAll;
import static com.evralio.vsl.hm550.Ui.mouse;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.application.Application;
import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.ui.directories.personal.EditPersonalEntryWindow;
import com.evralio.ui.directories.personal.PersonalTableModel;
import com.evralio.ui.directories.search.SearchDirectoryModel;
import com.evralio.ui.directories.search.ServerSearchThread;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.ui.tools.ProgressDialog;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The directories panel of alice's main window, against the test database.
 */
class ComponentDirectoriesTest {

	static ComponentDirectories cd;

	static DBConnection db() {
		return Controller.getInstance().getDatabase();
	}

	@BeforeAll
	static void open() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
		db().execute("INSERT INTO tblconfiguration VALUES ('sms_provider', 'sms.example.org')");
		db().execute("INSERT INTO tblsystemdirectory VALUES (9301, 1, '0895550199', 'Pizza', 'Roma'), (9302, 1, '0895550277', 'Pizza', 'Napoli')");
		TestServer.loginController("alice", "secret1");
		Application.getInstance().getClientSettings().setInt("logintype", 0);
		db().execute("INSERT INTO tblpersonaldirectory (contact_user_id, contact_firstname, contact_surname, contact_company,"
				+ " contact_phone_office, contact_email) VALUES (1, 'Peter', 'Bakerson', 'Smith, \"Jones\" & Co', '0301234', 'p@x.org')");
		db().execute("INSERT INTO tblcompanydirectory (cd_firstname, cd_surname, cd_phone_mobile) VALUES ('Carla', 'Bakewell', '0170')");
		// Built as the main window builds it, after the rows above are in.
		edt(() -> cd = new ComponentDirectories());
	}

	@AfterAll
	static void close() throws Exception {
		db().execute("DELETE FROM tblpersonaldirectory WHERE contact_user_id=1");
		db().execute("DELETE FROM tblcompanydirectory WHERE cd_surname='Bakewell'");
		db().execute("DELETE FROM tblconfiguration WHERE config_name='sms_provider'");
		db().execute("DELETE FROM tblsystemdirectory WHERE sd_id IN (9301, 9302)");
	}

	/** Alice's personal contacts in the database, sorted. */
	static List<String> personalRows() throws Exception {
		List<String> rows = new ArrayList<String>();
		IResultSet rs = db().getRS("SELECT * FROM tblpersonaldirectory WHERE contact_user_id=1 ORDER BY contact_surname");
		while (rs.next())
			rows.add(rs.getString("contact_firstname") + "|" + rs.getString("contact_surname") + "|" + rs.getString("contact_company")
					+ "|" + rs.getString("contact_phone_office") + "|" + rs.getString("contact_email"));
		return rows;
	}

	private List<String> search(int options, String text) throws Exception {
		ServerSearchThread before = cd._serverThread;
		Application.getInstance().getClientSettings().setInt("searchOptions", options);
		edt(() -> {
			cd.setSelectedMenu(ComponentDirectories.CONTACT_DIRECTORY_SEARCH);
			cd.setSearchText(text);
		});
		waitFor("search", () -> cd._serverThread != before && cd._serverThread != null && cd._serverThread.isSearchFinished());
		List<String> found = new ArrayList<String>();
		edt(() -> {
			for (ContactItem ci : ((SearchDirectoryModel) cd.getTable().getModel()).getDataVector())
				found.add(ci.getContactSource() + " " + ci.getContactFullName());
		});
		found.sort(null);
		return found;
	}

	@Test
	void searchFindsInternalPersonalAndCompanyContactsOfTheTickedDirectories() throws Exception {
		assertEquals(List.of("0 Bob Baker", "1 Peter Bakerson", "2 Carla Bakewell"), search(2 | 8 | 16, "bak"));
		assertEquals(List.of("0 Bob Baker", "1 Peter Bakerson"), search(2 | 8, "Bak"));
	}

	@Test
	void speedDialsAreFoundWithTheirBoxTickedOnly() throws Exception {
		assertEquals(List.of("32 Pizza Napoli", "32 Pizza Roma"), search(2 | 4, "pizza"));
		assertEquals(List.of("32 Pizza Roma"), search(2 | 4, "0895550199"));
		assertEquals(List.of(), search(2 | 8 | 16, "pizza"));
	}

	@Test
	void smsIsOfferedForAMobileNumberOnly() throws Exception {
		search(2 | 8 | 16, "bak");
		List<String> sms = new ArrayList<String>();
		edt(() -> {
			for (ContactItem ci : ((SearchDirectoryModel) cd.getTable().getModel()).getDataVector())
				if (find(new ContactMenu(ci, false), ThemeMenuItem.class, i -> i.getText().equals(
						Controller.getInstance().getDictionary().getPhrase("setup_notification_type_sms"))) != null)
					sms.add(ci.getContactFullName());
		});
		assertEquals(List.of("Carla Bakewell"), sms);
	}

	/** Fills the personal contact editor with the values (null: keeps the field) and accepts. */
	private static Timer editor(String... values) {
		return answer(dialog -> {
			if (!(dialog instanceof EditPersonalEntryWindow || dialog instanceof ThemeDialog))
				return false;
			List<JTextField> fields = findAll(dialog, JTextField.class);
			for (int i = 0; i < values.length; i++)
				if (values[i] != null)
					fields.get(i).setText(values[i]);
			find(dialog, JButton.class, b -> b.getText().equals(Controller.getInstance().getDictionary().getPhrase("generic_ok"))
					|| "ok".equals(b.getName())).doClick();
			return true;
		});
	}

	@Test
	void personalContactIsAddedEditedAndDeletedInTheDatabase() throws Exception {
		List<String> before = personalRows();
		Timer timer = editor("Zoe", "Zander", "Acme", "0302222");
		try {
			edt(() -> cd.setSelectedMenu(1));
			PersonalTableModel model = (PersonalTableModel) cd.getTable().getModel();
			int rows = model.getRowCount();
			edt(() -> cd.addPersonalContact());
			assertEquals("Zoe|Zander|Acme|0302222|", personalRows().get(before.size()));
			ContactItem zoe = model.getDataVector().stream().filter(c -> c.getContactSurname().equals("Zander")).findFirst().get();
			timer.stop();

			timer = editor(null, "Zimmer");
			edt(() -> cd.editPersonalContact(zoe));
			assertEquals("Zoe|Zimmer|Acme|0302222|", personalRows().get(before.size()));
			assertEquals(rows + 1, model.getRowCount());
			timer.stop();

			timer = editor();
			edt(() -> cd.deletePersonalContact(zoe));
			waitFor("contact deleted", () -> model.getRowCount() == rows);
			assertEquals(before, personalRows());
		} finally {
			timer.stop();
			db().execute("DELETE FROM tblpersonaldirectory WHERE contact_surname LIKE 'Z%'");
		}
	}

	private static void clickButton(String key) {
		mouse(find(cd, JLabel.class, l -> Controller.getInstance().getDictionary().getPhrase(key).equals(l.getToolTipText())), MouseEvent.MOUSE_CLICKED);
	}

	private static void waitForProgress() throws Exception {
		waitFor("progress closed", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof ProgressDialog && w.isDisplayable())
					return false;
			return true;
		});
	}

	@Test
	void personalDirectoryExportsToCsvAndImportsBack() throws Exception {
		File file = File.createTempFile("personal", ".csv");
		List<String> before = personalRows();
		Timer timer = answer(dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
			if (chooser != null) {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			} else if (dialog instanceof ThemeDialog)
				button(dialog, "ok").doClick();
			return chooser != null || dialog instanceof ThemeDialog;
		});
		try {
			edt(() -> {
				cd.setSelectedMenu(1);
				clickButton("export");
			});
			waitForProgress();
			db().execute("UPDATE tblpersonaldirectory SET contact_surname='changed' WHERE contact_user_id=1");
			edt(() -> clickButton("import"));
			waitForProgress();
			assertEquals(before, personalRows());
			assertEquals(before.size(), cd.getTable().getModel().getRowCount());
		} finally {
			timer.stop();
			file.delete();
		}
	}
}
