package com.evralio.ui.directories.internal;

import evralio.vsl.backend.contacts.ContactItem;

/**
 * Told of the contact picked in a ComponentTransferDirectory.
 */
public interface IContactSelected {

	public void ContactSelected(ContactItem ci);
}
