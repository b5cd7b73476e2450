package com.evralio.ui.directories.personal;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.directories.ComponentDirectories;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.util.Vector;

/**
 * The menu for several selected rows of a directory: a conference with the selected contacts; in
 * the personal directory also their export and deletion.
 */
public class MultiSelectionMenu extends ThemePopupMenu {
	private static final long serialVersionUID = 1L;

	public MultiSelectionMenu(final ComponentDirectories directories) {
		ThemeMenuItem conference = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar"));
		conference.addActionListener(e -> {
			Vector<ContactItem> contacts = new Vector<ContactItem>();
			CustomTableModel model = (CustomTableModel) directories.getTable().getModel();
			for (int row : directories.getTable().getSelectedRows()) {
				ContactItem ci = Application.getInstance().objectToContact(
						model.getValueAtRow(directories.getTable().convertRowIndexToModel(row)));
				if (ci != null)
					contacts.add(ci);
			}
			Application.getInstance().startAdHocConference(contacts);
		});
		add(conference);
		if (directories.getTable().getModel() instanceof PersonalTableModel) {
			ThemeMenuItem export = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase("export"));
			export.addActionListener(e -> directories.exportContacts(false));
			add(export);
			ThemeMenuItem delete = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase("generic_remove"));
			delete.addActionListener(e -> directories.deleteSelectedPersonalContacts());
			add(delete);
		}
	}
}
