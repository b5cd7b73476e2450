/*
 * Popup menu with four items, each carrying an integer id: 3 for directories, 0 for the journal, 1
 * for voicemail and 2 for faxes. Picking an item restores the main window from the minimised state
 * and passes that id to the split view panel's popOutWindow. The journal, voicemail and fax labels
 * can show a count in brackets through the setNew methods. The voicemail item is shown or hidden
 * by checkVmLicense according to the local user's licence.
 */
package com.evralio.myportal.sidemenu;

import com.evralio.application.Application;
import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;

import evralio.vsl.backend.Controller;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SideMenuMenu extends ThemePopupMenu implements ActionListener {
	private static final long serialVersionUID = 1L;
	private CustomMenuItem journalMenu;
	private CustomMenuItem voicemailMenu;
	private CustomMenuItem faxesMenu;

	public SideMenuMenu() {
		// The directory item is kept only as a local variable, so no later method can change its
		// title or visibility.
		ThemeMenuItem directoryMenu = new CustomMenuItem(3, Controller.getInstance()
				.getDictionary().getPhrase("components_directories"));

		journalMenu = new CustomMenuItem(0, Controller.getInstance().getDictionary()
				.getPhrase("components_calls_journal"));
		voicemailMenu = new CustomMenuItem(1, Controller.getInstance().getDictionary()
				.getPhrase("components_voicemail"));
		faxesMenu = new CustomMenuItem(2, Controller.getInstance().getDictionary()
				.getPhrase("components_faxes"));

		directoryMenu.addActionListener(this);
		journalMenu.addActionListener(this);
		voicemailMenu.addActionListener(this);
		faxesMenu.addActionListener(this);

		add(directoryMenu);
		add(journalMenu);
		add(voicemailMenu);
		add(faxesMenu);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof CustomMenuItem) {
			// The item id becomes the window number passed to popOutWindow, so the ids given in
			// the constructor must match what that method expects.
			int menuId = ((CustomMenuItem) evt.getSource()).getId();
			// The cast throws ClassCastException if the application's main window is not a
			// MyPortalMainWindow.
			MyPortalMainWindow mw = (MyPortalMainWindow) Application.getInstance().getMainWindow();
			mw.setState(Frame.NORMAL);
			mw.getMainSplitViewPanel().popOutWindow(menuId);
		}
	}

	/**
	 * Non-static inner class that only adds an id to a ThemeMenuItem; actionPerformed relies on it
	 * to tell the items apart.
	 */
	private class CustomMenuItem extends ThemeMenuItem {
		private static final long serialVersionUID = 1L;
		private int id = 0;

		public CustomMenuItem(int id, String title) {
			super(title);
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * If the item is hidden and voicemail is enabled, its selection is cleared before it is shown
	 * again; in every other case the visibility simply follows the licence flag.
	 */
	public void checkVmLicense() {
		boolean isVmEnabled = isVmEnabled();
		if (!voicemailMenu.isVisible() && isVmEnabled) {
			voicemailMenu.setSelected(false);
			voicemailMenu.setVisible(true);
		} else {
			voicemailMenu.setVisible(isVmEnabled);
		}
	}

	private boolean isVmEnabled() {
		// Voicemail counts as enabled when no licensing manager exists.
		boolean vmEnabled = true;
		if (Controller.getInstance().getLicensingManager() != null) {
			// The local user id is narrowed to int for the licence lookup.
			vmEnabled = Controller.getInstance().getLicensingManager()
					.getUserLicenseInfo((int) Application.getInstance().getLocalUserId()).isVmEnabled();
		}
		return vmEnabled;
	}

	public void setNewJournalItems(int newCalls) {
		// The base title is fetched again on each call, so repeated updates replace the count
		// rather than adding to it; for example 3 gives "title (3)", and 0 or less gives the plain
		// title.
		String title = Controller.getInstance().getDictionary().getPhrase("components_calls_journal");
		journalMenu.setText(newCalls > 0 ? title + " (" + newCalls + ")" : title);
	}

	public void setNewVoicemailItems(int newVms) {
		String title = Controller.getInstance().getDictionary().getPhrase("components_voicemail");
		voicemailMenu.setText(newVms > 0 ? title + " (" + newVms + ")" : title);
	}

	public void setNewFaxItems(int newFaxes) {
		String title = Controller.getInstance().getDictionary().getPhrase("components_faxes");
		faxesMenu.setText(newFaxes > 0 ? title + " (" + newFaxes + ")" : title);
	}
}
