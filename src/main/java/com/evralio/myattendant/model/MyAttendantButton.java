package com.evralio.myattendant.model;

import evralio.vsl.backend.myattendant.MyAttendantButtonModel;
import evralio.vsl.ui.components.buttonpanel.ButtonModel;

/**
 * A painted attendant button; it shows the name of the contact stored on its button model.
 */
public class MyAttendantButton extends ButtonModel<MyAttendantButtonModel> {

	public MyAttendantButton(MyAttendantButtonModel dataModel) {
		super(dataModel);
	}

	@Override
	public String getText() {
		return getDataModel().getContact() == null ? "" : getDataModel().getContact().getContactFullName();
	}
}
