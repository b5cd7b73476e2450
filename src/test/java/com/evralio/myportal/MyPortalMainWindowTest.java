package com.evralio.myportal;

import static com.evralio.vsl.hm550.Ui.closeWindows;
import static com.evralio.vsl.hm550.Ui.find;
import static com.evralio.vsl.hm550.Ui.findAll;
import static com.evralio.vsl.hm550.Ui.mouse;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.application.Application;
import com.evralio.application.ClientSettings;
import com.evralio.myportal.favorite.FavoriteGroupPanel;
import com.evralio.myportal.favorite.FavoriteItemPanel;
import com.evralio.myportal.mainpanel.CardMenuButton;
import com.evralio.myportal.mainpanel.MainPanel;
import com.evralio.myportal.mainpanel.MainPanelOptionsMenu;
import com.evralio.myportal.mainpanel.SelectSplitViewMode;
import com.evralio.myportal.mainpanel.SplitViewPanel;
import com.evralio.myportal.mainpanel.TabMenuButton;
import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.components.ThemeSearchField;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.dial.SearchOrDialPanel;
import com.evralio.ui.dial.SearchOrDialPopup;
import com.evralio.ui.directories.ComponentDirectories;
import com.evralio.ui.directories.search.ContactPanel;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.db.DBConnection;

import evralio.vsl.backend.Controller;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The myPortal main window as loadFinished opens it after alice's login, with a favourites group
 * "Team" holding bob. The stand-in licenses neither voicemail nor fax, so only the directories (3)
 * and the journal (0) have panels.
 */
class MyPortalMainWindowTest {

	static MyPortalMainWindow mw;
	static DBConnection db;

	static ClientSettings settings() {
		return Application.getInstance().getClientSettings();
	}

	@BeforeAll
	static void open() throws Exception {
		TestTheme.load();
		db = TestServer.get().getDatabase();
		db.execute("INSERT INTO tblfavoritegroups (fvg_id, fvg_user_id, fvg_name) VALUES (9101, 1, 'Team')");
		db.execute("INSERT INTO tblfavoriteitems (fi_reference_id, fi_user_id, fi_group_id, fi_source_id, fi_obj_id) VALUES (9101, 1, 9101, 0, '2')");
		TestServer.loginController("alice", "secret1");
		for (String key : new String[] { "split_view_mode", "popout_0", "popout_3", "favorites_hidden", "favorites_popout" })
			settings().setInt(key, 0);
		settings().setInt("application_view", 1);
		settings().setRect("mainwindow", new Rectangle(0, 0, 1200, 800));
		settings().setInt("myPortalSelectedTab", 3);
		settings().setInt("logintype", 0);
		Application.getInstance().loadFinished();
		mw = (MyPortalMainWindow) Application.getInstance().getMainWindow();
	}

	@AfterAll
	static void close() throws Exception {
		try {
			closeWindows(w -> w instanceof FloatingFrame);
		} finally {
			db.execute("DELETE FROM tblfavoriteitems WHERE fi_reference_id=9101");
			db.execute("DELETE FROM tblfavoritegroups WHERE fvg_id=9101");
		}
	}

	/** Each test starts in one view with the directories docked and selected, every component shown. */
	@BeforeEach
	void dockAllInOneView() throws Exception {
		settings().setInt("comp_visibility", 15);
		SwingUtilities.invokeAndWait(() -> {
			mw.getMainViewManager().popInWindow(3);
			mw.getMainSplitViewPanel().setSplitMode(1);
		});
	}

	static List<Integer> tabs(MainPanel panel) {
		List<Integer> ids = new ArrayList<Integer>();
		for (CardMenuButton tab : findAll(panel, CardMenuButton.class))
			if (tab.isVisible())
				ids.add(tab.getId());
		return ids;
	}

	static String enabledModes() {
		SelectSplitViewMode menu = mw.getMainSplitViewPanel().getMainPanels().get(0).getSelectSplitViewMode();
		boolean[] enabled = new boolean[4];
		for (int i = 0; i < 4; i++)
			enabled[i] = menu.getComponent(i).isEnabled();
		return Arrays.toString(enabled);
	}

	@Test
	void loadFinishedOpensTheMyPortalWindowWithItsComponents() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(mw.isVisible());
			assertEquals("myPortal", mw.getTitle());
			SplitViewPanel split = mw.getMainSplitViewPanel();
			assertEquals(1, split.getMainPanels().size());
			MainPanel panel = split.getMainPanels().get(0);
			assertEquals(List.of(3, 0), tabs(panel));
			assertEquals(3, panel.getSelectedMenu());
			assertTrue(mw.getDirectories(false).isShowing());
			assertNull(mw.getVoicemails(false));
		});
	}

	@Test
	void favouritesShowTheGroupAndItsContact() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FavoriteGroupPanel team = null;
			for (FavoriteGroupPanel group : findAll(mw.getFavoritePanel(), FavoriteGroupPanel.class))
				if (group.getFavoriteGroup().getName().equals("Team"))
					team = group;
			List<FavoriteItemPanel> items = findAll(team, FavoriteItemPanel.class);
			assertEquals(1, items.size());
			assertFalse(items.get(0).isShowing());
			mouse(team, MouseEvent.MOUSE_CLICKED);
			assertTrue(items.get(0).isShowing());
			List<String> texts = new ArrayList<String>();
			for (JLabel label : findAll(items.get(0), JLabel.class))
				texts.add(label.getText());
			assertTrue(texts.containsAll(List.of("Bob Baker", "101")), texts.toString());
		});
	}

	@Test
	void splitModesRebuildThePanels() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// voicemail and fax have no panel, so the four views can't be filled
			assertEquals("[true, true, true, false]", enabledModes());
			SelectSplitViewMode menu = mw.getMainSplitViewPanel().getMainPanels().get(0).getSelectSplitViewMode();
			((AbstractButton) menu.getComponent(3)).doClick();
			assertEquals(1, mw.getMainSplitViewPanel().getMainPanels().size());
			((AbstractButton) menu.getComponent(1)).doClick();
			List<MainPanel> panels = mw.getMainSplitViewPanel().getMainPanels();
			assertEquals(2, panels.size());
			assertEquals(List.of(3), tabs(panels.get(0)));
			assertEquals(List.of(0), tabs(panels.get(1)));
			assertEquals(JSplitPane.HORIZONTAL_SPLIT, findAll(mw.getMainSplitViewPanel(), JSplitPane.class).get(0).getOrientation());
			assertTrue(mw.getJournal(false).isShowing() && mw.getDirectories(false).isShowing());
			assertEquals(2, settings().getInt("split_view_mode"));
		});
	}

	/** Clicks the burger of the first panel, then the item of the options menu at the index. */
	static void chooseOption(int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> mouse(findAll(mw.getMainSplitViewPanel().getMainPanels().get(0), ThemeLabel.class).get(1), MouseEvent.MOUSE_PRESSED));
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				for (MainPanelOptionsMenu menu : findAll(w, MainPanelOptionsMenu.class))
					if (menu.isVisible())
						mouse(menu.getComponent(index), MouseEvent.MOUSE_RELEASED);
		});
	}

	@Test
	void aComponentPopsOutIntoItsWindowAndBack() throws Exception {
		ComponentPanel directories = mw.getDirectories(false);
		chooseOption(0);
		SwingUtilities.invokeAndWait(() -> {
			FloatingFrame frame = mw.getMainViewManager().getPopOutWindows().get(3);
			assertTrue(frame.isVisible());
			assertSame(frame, SwingUtilities.getWindowAncestor(directories));
			MainPanel panel = mw.getMainSplitViewPanel().getMainPanels().get(0);
			assertEquals(List.of(0), tabs(panel));
			assertEquals(0, panel.getSelectedMenu());
			// one view and the split modes need the directories docked
			assertEquals("[true, false, false, false]", enabledModes());
			// the window opens again when the main window shows, as at the next start
			frame.setVisible(false);
			mw.setVisible(true);
			assertTrue(frame.isVisible());
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			assertFalse(frame.isVisible());
			assertSame(mw, SwingUtilities.getWindowAncestor(directories));
			assertEquals(List.of(3, 0), tabs(panel));
			assertEquals(3, panel.getSelectedMenu());
			assertEquals("[true, true, true, false]", enabledModes());
		});
	}

	@Test
	void hidingAComponentClearsItsVisibilityBit() throws Exception {
		// items: pop out, separator, then one per id of the panel (3, 0, 1, 2)
		chooseOption(3);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(List.of(3), tabs(mw.getMainSplitViewPanel().getMainPanels().get(0)));
			assertEquals(14, settings().getInt("comp_visibility"));
		});
		chooseOption(3);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(List.of(3, 0), tabs(mw.getMainSplitViewPanel().getMainPanels().get(0)));
			assertEquals(15, settings().getInt("comp_visibility"));
		});
	}

	@Test
	void aSubTabSelectsItsMenuOnTheComponent() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ComponentDirectories directories = (ComponentDirectories) mw.getDirectories(false);
			for (TabMenuButton tab : findAll(directories, TabMenuButton.class)) {
				mouse(tab, MouseEvent.MOUSE_CLICKED);
				assertEquals(tab.getId(), directories.getSelectedMenu());
				assertTrue(tab.isSelected());
			}
		});
	}

	/** The text the label paints in its bounds, cut short with "..." where it doesn't fit. */
	static String shownText(JLabel label) {
		return SwingUtilities.layoutCompoundLabel(label, label.getFontMetrics(label.getFont()), label.getText(), null,
				label.getVerticalAlignment(), label.getHorizontalAlignment(), label.getVerticalTextPosition(),
				label.getHorizontalTextPosition(), SwingUtilities.calculateInnerArea(label, null), new Rectangle(), new Rectangle(), 0);
	}

	@Test
	void aMissedCallRaisesTheOpenCallCountOfTheJournalTabShownWhole() throws Exception {
		Timestamp start = new Timestamp(System.currentTimeMillis());
		int open = Controller.getInstance().getCallHistoryManager().getOpenCallCount();
		String id = TestServer.get().command("call 101 100").split(" ")[1];
		TestServer.get().command("hangup " + id);
		try {
			for (int mode : new int[] { 1, 2 }) {
				SwingUtilities.invokeAndWait(() -> mw.getMainSplitViewPanel().setSplitMode(mode));
				waitFor("open calls " + (open + 1) + " in view " + mode, () -> {
					CardMenuButton tab = find(mw.getMainSplitViewPanel(), CardMenuButton.class, t -> t.getId() == 0);
					return tab.getText().endsWith(" (" + (open + 1) + ")") && tab.getWidth() > 0 && shownText(tab).equals(tab.getText());
				});
			}
		} finally {
			db.execute("DELETE FROM tblcallhistory WHERE ch_start>=? AND ch_calling='101'", start);
		}
	}

	/** A number typed in the dial box lists the contact it belongs to, without the bare number beside it. */
	@Test
	void aTypedNumberOfAContactListsTheContactAlone() throws Exception {
		JTextField field = find(find(mw, SearchOrDialPanel.class, p -> true), ThemeSearchField.class, f -> true).getTextField();
		SwingUtilities.invokeAndWait(() -> field.setText("101"));
		try {
			Window popup = waitFor("bob listed", () -> {
				for (Window w : Window.getWindows())
					if (w instanceof SearchOrDialPopup && find(w, ContactPanel.class, p -> "Bob Baker".equals(p.getContactItem().getContactFullName())) != null)
						return w;
				return null;
			});
			assertEquals(1, findAll(popup, ContactPanel.class).size());
		} finally {
			SwingUtilities.invokeAndWait(() -> field.setText(""));
		}
	}
}
