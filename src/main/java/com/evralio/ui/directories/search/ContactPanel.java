package com.evralio.ui.directories.search;

import com.evralio.theme.tools.ThemeColors;

import evralio.vsl.backend.contacts.ContactItem;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel that stands for one contact. Its options component (an icon of actions) shows while the
 * panel is selected.
 */
public class ContactPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected ContactItem contact;
	private JComponent optionsComponent;

	public void setContactItem(ContactItem contact) {
		this.contact = contact;
	}

	public ContactItem getContactItem() {
		return contact;
	}

	public void setOptionsComponent(JComponent optionsComponent) {
		this.optionsComponent = optionsComponent;
	}

	public void setSelected(boolean selected) {
		setOpaque(selected);
		setBackground(ThemeColors.getInstance().getSelectionColor());
		if (optionsComponent != null)
			optionsComponent.setVisible(selected);
		repaint();
	}
}
