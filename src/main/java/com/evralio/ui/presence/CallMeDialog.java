package com.evralio.ui.presence;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.users.UserItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Back in the office: picks where the one number service sends the user's calls, the office
 * itself (service off), one of the user's own numbers or a number typed in, and the status
 * message. OK sets the office presence and the number.
 */
public class CallMeDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/** One entry of the list: a name and the number calls go to, empty for the office. */
	private static class Choice {
		final String name;
		final PhoneNumber number;

		Choice(String name, PhoneNumber number) {
			this.name = name;
			this.number = number;
		}

		public String toString() {
			return number.getPureNumber().length() == 0 ? name : name + ": " + number.getDisplayNumber();
		}
	}

	private final UserStatusPanel userStatusPanel;
	private final ThemeComboBox numbers = new ThemeComboBox();
	private final ThemeTextField messageField;
	private final ThemeButton cancelBtn;

	public CallMeDialog(UserStatusPanel userStatusPanel) {
		super(SwingUtilities.getWindowAncestor(userStatusPanel));
		this.userStatusPanel = userStatusPanel;
		setTitle(SelectPresenceStatusMenu.getStatusName(0));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		setResizable(false);

		UserItem user = Controller.getInstance().getUserManager().getLocalUser();
		numbers.addItem(new Choice(SelectPresenceStatusMenu.getStatusName(0), new PhoneNumber("")));
		addChoice("table_headings_mobile", "Mobile", user.getUserContactMobile());
		addChoice("table_headings_home1", "Home", user.getUserContactHome());
		addChoice("setup_forwarding_destinationExternal", "External", user.getUserContactExternal());
		addChoice("setup_forwarding_destinationExternal2", "External 2", user.getUserContactExternal2());
		// A number typed in is taken as it is.
		numbers.setEditable(true);
		PhoneNumber ons = user.getONS();
		if (ons != null && ons.getPureNumber().length() > 0) {
			numbers.setSelectedItem(ons.getDisplayNumber());
			for (int i = 0; i < numbers.getItemCount(); i++)
				if (PhoneNumber.matches(((Choice) numbers.getItemAt(i)).number, ons))
					numbers.setSelectedIndex(i);
		}

		messageField = new ThemeTextField(user.getOfficeStatusText(), Application.getPhrase("set_status_message", "Set status message"));
		messageField.addActionListener(this);

		cancelBtn = ReturnDateDialog.layout(this, this, Application.getPhrase("toolbar_status_one_number", "Calls go to"), numbers,
				Application.getPhrase("status_message", "Status message"), messageField);
	}

	/** The user's numbers that are set are offered. */
	private void addChoice(String phrase, String name, PhoneNumber number) {
		if (number != null && number.getPureNumber().length() > 0)
			numbers.addItem(new Choice(Application.getPhrase(phrase, name), number));
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != cancelBtn) {
			// The editor hands back the entry while its text is unchanged, else the typed text,
			// which must be a number (the dialog stays open otherwise).
			Object item = numbers.getEditor().getItem();
			PhoneNumber number;
			if (item instanceof Choice) {
				number = ((Choice) item).number;
			} else if (TypeCasting.isPhoneNumber(item.toString().trim())) {
				number = new PhoneNumber(item.toString());
			} else {
				return;
			}
			String message = messageField.getValue().trim();
			userStatusPanel.doPresenceChange(0, null, message);
			userStatusPanel.doOfficePresenceChange(number, message);
		}
		dispose();
	}
}
