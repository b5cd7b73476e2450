package com.evralio.ui.conference.dialog;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.ui.conference.ConferenceWindow;

import evralio.vsl.backend.Controller;

/**
 * Asks by how many minutes to extend the running conference. Modal: the constructor returns once
 * the user has answered.
 */
public class ExtendTimeDialog extends ConferenceDialog {

	private static final long serialVersionUID = 1L;
	private static final int[] MINUTES = { 15, 30, 45, 60, 90, 120 };
	private final ThemeComboBox minutes = new ThemeComboBox();

	public ExtendTimeDialog(ConferenceWindow window) {
		super(window, Controller.getInstance().getDictionary().getPhrase("conference_menu_conference_extend"));
		String[] items = new String[MINUTES.length];
		for (int i = 0; i < items.length; i++)
			items[i] = Application.getPhrase("x_minutes", "%1 minutes", String.valueOf(MINUTES[i]));
		build(choice(Application.getPhrase("conference_extend_by", "Extend the conference by"), minutes, items), true);
		setVisible(true);
	}

	/** The chosen extension in minutes. */
	public int getExtendedTime() {
		return MINUTES[minutes.getSelectedIndex()];
	}
}
