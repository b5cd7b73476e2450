package com.evralio.ui.directories;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;

/**
 * The menu of one directory row: call, message (a colleague, with the IM licence), e-mail, SMS (a
 * mobile number, with an SMS provider); in the personal directory also edit and delete.
 */
public class ContactMenu extends ThemePopupMenu {
	private static final long serialVersionUID = 1L;

	public ContactMenu(UserItem user) {
		this(Application.getInstance().userToContact(user), false);
	}

	public ContactMenu(SystemDirectoryEntry entry) {
		this(Application.getInstance().systemToContact(entry), false);
	}

	public ContactMenu(final ContactItem ci, boolean isPersonalTab) {
		item("toolbar_users_button_dial", () -> Application.getInstance().makeCall(ci));
		int localUser = (int) Application.getInstance().getLocalUserId();
		if (ci.getContactSource() == 0 && !Application.getInstance().isMe(ci) && !Application.getInstance().isDisabledIM()
				&& Controller.getInstance().getLicensingManager().getUserLicenseInfo(localUser).isImEnabled())
			item("messages", () -> Application.getInstance().addMessageSession(ci));
		if (Application.notEmpty(ci.getContactEmail()))
			item("table_headings_email", () -> Application.getInstance().displayEmail(ci.getContactEmail()));
		final String mobile = ci.getContactPhoneMobile() == null ? "" : ci.getContactPhoneMobile().getPureNumber();
		if (Application.notEmpty(mobile) && Application.getInstance().hasSmsProviderConfigured())
			item("setup_notification_type_sms", () -> Application.getInstance().displaySMS(mobile));
		if (isPersonalTab) {
			item("edit", () -> directories().editPersonalContact(ci));
			item("generic_remove", () -> directories().deletePersonalContact(ci));
		}
	}

	private void item(String key, Runnable action) {
		ThemeMenuItem item = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase(key));
		item.addActionListener(e -> action.run());
		add(item);
	}

	private static ComponentDirectories directories() {
		return (ComponentDirectories) Application.getInstance().getMainWindow().getDirectories(false);
	}
}
