package com.evralio.ui.conference.dialog;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.ui.conference.ConferenceWindow;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceModel;

/**
 * Asks whether to stop the running conference, and when: at once or in some minutes. Modal: the
 * constructor returns once the user has answered.
 */
public class StopConferenceDialog extends ConferenceDialog {

	private static final long serialVersionUID = 1L;
	private static final int[] TIMEOUTS = { 0, 1, 5, 10, 15 };
	private final ThemeComboBox timeout = new ThemeComboBox();

	public StopConferenceDialog(ConferenceWindow window, ConferenceModel conference) {
		super(window, Controller.getInstance().getDictionary().getPhrase("conference_active_stopping_title"));
		String[] items = new String[TIMEOUTS.length];
		for (int i = 0; i < items.length; i++)
			items[i] = TIMEOUTS[i] == 0 ? Application.getPhrase("conference_stop_now", "Now")
					: Application.getPhrase("conference_stop_in_x_minutes", "In %1 minutes", String.valueOf(TIMEOUTS[i]));
		build(choice(Application.getPhrase("conference_stop_confirm", "Stop %1?", conference.getConferenceName()), timeout, items), true);
		setVisible(true);
	}

	/** Minutes until the conference stops; 0 stops it at once. */
	public int getTimeout() {
		return TIMEOUTS[timeout.getSelectedIndex()];
	}
}
