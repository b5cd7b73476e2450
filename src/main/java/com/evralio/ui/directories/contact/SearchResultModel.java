package com.evralio.ui.directories.contact;

import com.evralio.ui.directories.search.ISearchListener;
import com.evralio.ui.directories.search.SelectedContactsModel;

import evralio.vsl.backend.contacts.ContactItem;

import javax.swing.SwingUtilities;

/**
 * The results of a contact search, shown like the picked contacts: a contact once, in the order
 * found.
 */
public class SearchResultModel extends SelectedContactsModel implements ISearchListener {
	private static final long serialVersionUID = 1L;

	public void searchResultFound(final ContactItem ci) {
		SwingUtilities.invokeLater(() -> {
			if (!containsContact(ci)) {
				getContacts().add(ci);
				fireTableRowsInserted(getContacts().size() - 1, getContacts().size() - 1);
			}
		});
	}

	public void searchFinished() {
	}
}
