package com.evralio.ui.dial;

import com.evralio.application.MainWindow;
import com.evralio.ui.directories.search.ContactPanel;
import com.evralio.ui.directories.search.SearchContactsPopup;

import javax.swing.JTextField;

/**
 * The contacts found for the text of the dial box, from all the user's directories. A picked
 * contact is dialled through the dial box, and the box is emptied.
 */
public class SearchOrDialPopup extends SearchContactsPopup {
	private static final long serialVersionUID = 1L;
	private final SearchOrDialPanel searchOrDialPanel;

	public SearchOrDialPopup(MainWindow mainWindow, JTextField searchField, SearchOrDialPanel searchOrDialPanel) {
		super(mainWindow, searchField);
		searchAllDirectories = true;
		this.searchOrDialPanel = searchOrDialPanel;
	}

	@Override
	public void doAction(ContactPanel cp) {
		hidePopup();
		getSearchField().setText("");
		searchOrDialPanel.searchOrDial(cp.getContactItem());
	}
}
