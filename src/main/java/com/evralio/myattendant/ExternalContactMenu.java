package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.myattendant.newpanel.NewBlfButton;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.myattendant.MyAttendantButtonModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu of a BLF button holding a contact: dial, start a conference with the contact, or take the
 * contact off the button. The button is null for the legacy panel, which repaints by itself.
 */
public class ExternalContactMenu extends ThemePopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;
	protected MyAttendantButtonModel model;
	private NewBlfButton button;
	private ThemeMenuItem dialItem;
	private ThemeMenuItem conferenceItem;
	private ThemeMenuItem removeItem;

	public ExternalContactMenu(MyAttendantButtonModel model, NewBlfButton button) {
		this.model = model;
		this.button = button;
		dialItem = addItem("toolbar_users_button_dial");
		conferenceItem = addItem("conference_menu_toobar");
		removeItem = addItem("generic_remove");
	}

	protected ThemeMenuItem addItem(String phrase) {
		ThemeMenuItem item = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase(phrase));
		item.addActionListener(this);
		add(item);
		return item;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == dialItem) {
			Application.getInstance().makeCall(model.getContact());
		} else if (e.getSource() == conferenceItem) {
			Application.getInstance().startAdHocConference(model.getContact());
		} else if (e.getSource() == removeItem) {
			model.setContact(null);
			model.save();
			if (button != null)
				button.initAndUpdate();
		}
	}
}
