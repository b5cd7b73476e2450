package com.evralio.myattendant;

import com.evralio.myattendant.newpanel.NewBlfButton;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;

import evralio.vsl.backend.contacts.ContactItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu of an empty BLF button: one item per directory (internal, personal, company). The contact
 * picked there is stored on the button.
 */
public class EmptyButtonMenu extends ThemePopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;
	private NewBlfButton button;

	public EmptyButtonMenu() {
		for (int mode = 0; mode < 3; mode++) {
			ThemeMenuItem item = new ThemeMenuItem(DirectoryDialog.getTitlePerMode(mode));
			item.setId(mode);
			item.addActionListener(this);
			add(item);
		}
	}

	/**
	 * A slot past the group's buttons has no button model to hold a contact, so its items are
	 * disabled.
	 */
	public void setButton(NewBlfButton button) {
		this.button = button;
		for (Component item : getComponents())
			item.setEnabled(button != null && button.getButtonModel() != null);
	}

	public void actionPerformed(ActionEvent e) {
		if (button == null || button.getButtonModel() == null)
			return;
		ContactItem contact = DirectoryDialog.selectContact(((ThemeMenuItem) e.getSource()).getId());
		if (contact != null) {
			button.getButtonModel().setContact(contact);
			button.getButtonModel().save();
			button.initAndUpdate();
		}
	}
}
