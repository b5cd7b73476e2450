package com.evralio.ui.directories.internal;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.table.CustomTableCellRenderer;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Shows a contact as an icon: a user's (or a user contact's) present state, else the icon of the
 * contact's directory.
 */
public class UserStatusRenderer extends CustomTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.CENTER);
		setIcon(getIcon(value, 24));
		return this;
	}

	/** Null for anything else than a user, a system directory entry or a contact. */
	public static ImageIcon getIcon(Object value, int size) {
		if (value instanceof ContactItem && ((ContactItem) value).getContactSource() == 0) {
			UserItem user = Controller.getInstance().getUserManager().getUser(Application.parseInt(((ContactItem) value).getEntryID()));
			if (user != null)
				value = user;
		}
		if (value instanceof UserItem)
			return GraphicsTools.getUserAbsoluteStateImage((UserItem) value, size);
		if (value instanceof SystemDirectoryEntry)
			return ThemeIcons.getInstance().getSystemDirectoryIcon(((SystemDirectoryEntry) value).getType(), size);
		if (value instanceof ContactItem)
			return ThemeIcons.getInstance().getContactIcon(((ContactItem) value).getContactSource(),
					((ContactItem) value).getContactSystemType(), size);
		return null;
	}
}
