package evralio.vsl.ui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.model.ConfigItem;
import evralio.vsl.ui.settings.model.SubModule;
import evralio.vsl.ui.settings.model.VMProfileConfigItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The setup window as the main window builds it, as bob.
 */
class SetupWindowTest {

	private static String bob(String column) throws Exception {
		IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT " + column + " FROM tblusers WHERE user_id=2");
		rs.next();
		return rs.getString(column);
	}

	/** Sets the item's text and presses Apply; gives the text of the error pane that is to come, if refused. */
	private static String apply(SetupWindow setup, ConfigItem item, String text, boolean refused) throws Exception {
		BlockingQueue<String> error = refused ? Ui.whenShown(w -> w instanceof ThemeDialog, w -> Ui.button(w, "ok").doClick()) : null;
		Ui.edt(() -> {
			item.getTextField().setText(text);
			Ui.button(setup, Application.getPhrase("generic_apply", "Apply")).doClick();
		});
		return refused ? error.poll(5, TimeUnit.SECONDS) : null;
	}

	@Test
	void personalDetailsLoadAndSaveWhileALoginNameInUseAndAWeakPasswordAreRefused() throws Exception {
		Ui.login("bob", "secret2");
		SetupWindow setup = Ui.edt(() -> Application.getInstance().getMainWindow().getSetupWindow());
		setup.reload();
		List<SubModule> pages = new ArrayList<SubModule>();
		Ui.edt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) Ui.find(setup.getContentPane(), JTree.class, x -> true).getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++)
				pages.add((SubModule) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject());
		});
		// no voicemail licence, no voicemail pages
		for (SubModule page : pages)
			assertFalse(page.getConfigItems().get(0) instanceof VMProfileConfigItem, page.getText());
		ConfigItem first = pages.get(0).getItemByName("firstname"), login = pages.get(0).getItemByName("username");
		DBConnection db = Controller.getInstance().getDatabase();
		try {
			Ui.edt(() -> {
				assertEquals("Bob", first.getTextField().getText());
				assertEquals("bob", login.getTextField().getText());
				assertTrue(SwingUtilities.isDescendingFrom(first.getTextField(), setup));
			});
			apply(setup, first, "Robert", false);
			assertEquals("Robert", bob("user_firstname"));

			Ui.edt(() -> first.getTextField().setText("Rob"));
			assertTrue(apply(setup, login, "alice", true) != null);
			Ui.edt(() -> assertEquals("bob", login.getTextField().getText()));
			assertTrue(apply(setup, pages.get(0).getItemByName("password"), "1234", true).contains(Controller.getInstance().getDictionary().getPhrase("weakpass")));
			assertEquals("Robert", bob("user_firstname"));
			assertEquals("secret2", bob("user_password"));
		} finally {
			db.execute("UPDATE tblusers SET user_firstname='Bob' WHERE user_id=2");
			db.execute("DELETE FROM tblusernotificationchannels WHERE unc_user_id=2");
		}
	}
}
