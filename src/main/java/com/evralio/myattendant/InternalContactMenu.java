package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.myattendant.newpanel.NewBlfButton;
import com.evralio.theme.components.ThemeMenuItem;

import evralio.vsl.backend.myattendant.MyAttendantButtonModel;

import java.awt.event.ActionEvent;

/**
 * Menu of a BLF button holding an internal user: the contact menu plus a chat session, unless
 * instant messaging is disabled.
 */
public class InternalContactMenu extends ExternalContactMenu {

	private static final long serialVersionUID = 1L;
	private ThemeMenuItem chatItem;

	public InternalContactMenu(MyAttendantButtonModel model, NewBlfButton button) {
		super(model, button);
		if (!Application.getInstance().isDisabledIM())
			chatItem = addItem("messages");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chatItem)
			Application.getInstance().addMessageSession(model.getContact());
		else
			super.actionPerformed(e);
	}
}
