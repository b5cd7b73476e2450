package com.evralio.ui.presence;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The presence menu of UserStatusPanel: the office states 0 to 8, then 99 to set only the status
 * message. The item id is the state handed to UserStatusPanel.setPresenceStatus.
 */
public class SelectPresenceStatusMenu extends ThemePopupMenu implements ActionListener {
	private static final long serialVersionUID = 1L;

	/** The phrase and its default text of each state, 0 to 8. */
	private static final String[][] STATES = { { "toolbar_status_office", "In the office" },
			{ "toolbar_status_meeting", "Meeting" }, { "toolbar_status_sick", "Sick" }, { "toolbar_status_break", "Break" },
			{ "toolbar_status_goneout", "Gone out" }, { "toolbar_status_holiday", "Holiday" }, { "toolbar_status_lunch", "Lunch" },
			{ "toolbar_status_home", "Home" }, { "toolbar_status_other", "Other" } };

	private final UserStatusPanel userStatusPanel;
	private final ThemeMenuItem[] stateItems = new ThemeMenuItem[STATES.length];

	public SelectPresenceStatusMenu(UserStatusPanel userStatusPanel) {
		this.userStatusPanel = userStatusPanel;
		setFont(ThemeFonts.getFont12());
		for (int i = 0; i < STATES.length; i++) {
			stateItems[i] = createMenuItem(i, getStatusName(i));
			stateItems[i].setIcon(ThemeIcons.getInstance().getUserAbsoluteStateImage(i, 16));
			add(stateItems[i]);
		}
		add(ThemeTools.createSeparator());
		add(createMenuItem(99, Application.getPhrase("set_status_message", "Set status message")));
	}

	static String getStatusName(int state) {
		return Application.getPhrase(STATES[state][0], STATES[state][1]);
	}

	private ThemeMenuItem createMenuItem(int id, String title) {
		ThemeMenuItem item = new ThemeMenuItem(title);
		item.setId(id);
		item.addActionListener(this);
		return item;
	}

	/**
	 * Marks the local user's present state in bold.
	 */
	public void update() {
		int presence = Controller.getInstance().getUserManager().getLocalUser().getUserPresence();
		for (int i = 0; i < stateItems.length; i++)
			stateItems[i].setFont(i == presence ? ThemeFonts.getFont12Bold() : ThemeFonts.getFont12());
	}

	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		userStatusPanel.setPresenceStatus(((ThemeMenuItem) e.getSource()).getId());
	}
}
