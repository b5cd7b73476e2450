package evralio.vsl.ui.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.model.ConfigItem.ConfigSource;
import evralio.vsl.ui.settings.model.ConfigItem.UIType;
import evralio.vsl.ui.settings.view.LayoutInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The items that store themselves, as bob: key mapping (myAttendant's page) and voicemail
 * notification (built as the setup window does behind its licence check).
 */
class SettingsItemsTest {

	private static final LayoutInfo PAGE = new LayoutInfo(700, 480, 10, 30);

	@BeforeAll
	static void login() throws Exception {
		Ui.login("bob", "secret2");
	}

	/** The F-key and numpad combo of each function in turn. */
	private static List<JComboBox<?>> combos(KeyMappingConfigItem item) {
		List<JComboBox<?>> combos = new ArrayList<JComboBox<?>>();
		Ui.find(item.getComponent(PAGE, false), JComboBox.class, c -> !combos.add(c));
		item.load();
		return combos;
	}

	@Test
	void keyMappingIsStoredAsTheVectorOfEntry124AndAKeyTwiceIsRefused() throws Exception {
		DBConnection db = Controller.getInstance().getDatabase();
		try {
			Ui.edt(() -> {
				KeyMappingConfigItem item = new KeyMappingConfigItem();
				List<JComboBox<?>> combos = combos(item);
				assertEquals(List.of(1, 0, 2, 12), List.of(combos.get(0).getSelectedIndex(), combos.get(1).getSelectedIndex(),
						combos.get(2).getSelectedIndex(), combos.get(13).getSelectedIndex()));
				assertFalse(combos.get(0).isEnabled());
				combos.get(2).setSelectedIndex(3);
				assertTrue(item.isError());
				assertFalse(item.checkValid());
				assertEquals(1, item.getSetupErrors().size());
				combos.get(4).setSelectedIndex(2);
				combos.get(3).setSelectedIndex(1);
				assertTrue(item.checkValid());
				item.save();
			});
			List<String> stored = db.getUserConfigVector(2, 124, ">>>>");
			assertEquals(24, stored.size());
			assertEquals(List.of("1", "3", "2"), stored.subList(0, 3));
			assertEquals("1", stored.get(13));
			Ui.edt(() -> {
				KeyMappingConfigItem item = new KeyMappingConfigItem();
				List<JComboBox<?>> combos = combos(item);
				assertEquals(List.of(3, 1), List.of(combos.get(2).getSelectedIndex(), combos.get(3).getSelectedIndex()));
				Ui.button(item.getComponent(PAGE, false), Controller.getInstance().getDictionary().getPhrase("setup_personalDetails_ResetPassword"))
						.doClick();
				assertEquals(List.of(2, 0), List.of(combos.get(2).getSelectedIndex(), combos.get(3).getSelectedIndex()));
			});
		} finally {
			db.execute("DELETE FROM tbluserconfig WHERE uc_user_id=2 AND uc_entry_type=124");
		}
	}

	/** The page, loaded, with the user's email and mobile items, which it watches. */
	private static VMNofiticationConfigItem notification(ConfigItem email) {
		ConfigItem mobile = new ConfigItem("mobile", "Mobile", ConfigSource.TBLUSERS, "user_mobile", UIType.TEXT);
		VMNofiticationConfigItem item = new VMNofiticationConfigItem(new JTree(), "notification", mobile, email);
		mobile.addConfigChangedListener(item);
		email.addConfigChangedListener(item);
		email.load();
		mobile.load();
		item.load();
		return item;
	}

	@Test
	void voicemailNotificationLoadsAndSavesAndWarnsOfAChannelWithoutAddress() throws Exception {
		DBConnection db = Controller.getInstance().getDatabase();
		ConfigItem email = new ConfigItem("email", "Email", ConfigSource.TBLUSERS, "user_email", UIType.TEXT);
		try {
			Ui.edt(() -> {
				VMNofiticationConfigItem item = notification(email);
				JComponent page = item.getComponent(PAGE, false);
				// rows new, urgent, unheard; columns outbound, SMS, email
				JTable table = Ui.find(page, JTable.class, t -> true);
				table.setValueAt(true, 0, 3);
				table.setValueAt(true, 1, 1);
				assertFalse(item.checkValid());
				Ui.find(page, JTextField.class, t -> true).setText("030123");
				assertTrue(item.checkValid());
				// a retry setting that is no number refuses the save
				JTextField max = Ui.find(page, JTextField.class, t -> "3".equals(t.getText()));
				max.setText("three");
				assertFalse(item.checkValid());
				assertEquals(0, item.getSetupErrors().get(0).getSeverity());
				max.setText("3");
				item.save();
			});
			Ui.edt(() -> {
				VMNofiticationConfigItem item = notification(email);
				JComponent page = item.getComponent(PAGE, true);
				JTable table = Ui.find(page, JTable.class, t -> true);
				assertEquals(List.of(false, true, true, false), List.of(table.getValueAt(0, 1), table.getValueAt(0, 3), table.getValueAt(1, 1),
						table.getValueAt(2, 3)));
				assertEquals("030123", Ui.find(page, JTextField.class, t -> true).getText());
				assertFalse(table.isEnabled());
				assertFalse(item.isWarning());
				email.getTextField().setText("");
				assertTrue(item.isWarning());
				assertEquals(1, item.getSetupErrors().get(0).getSeverity());
			});
		} finally {
			db.execute("DELETE FROM tblusernotificationchannels WHERE unc_user_id=2");
			db.execute("DELETE FROM tblusernotifications WHERE notification_user_id=2");
			db.execute("UPDATE tblusers SET user_message_outbound='' WHERE user_id=2");
		}
	}
}
