package com.evralio.ui.directories.search;

import evralio.vsl.backend.contacts.ContactItem;

/**
 * Told of a ServerSearchThread's results, on its thread, in the order the listeners were added.
 */
public interface ISearchListener {

	public void searchResultFound(ContactItem ci);

	/** The search is over, or was stopped. */
	public void searchFinished();
}
