package com.evralio.ui.conference.dialog;

import com.evralio.application.Application;
import com.evralio.ui.conference.ConferenceWindow;
import com.evralio.ui.conference.SetupConferenceParticipantItem;
import com.evralio.ui.conference.SetupConferenceWindow;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * Shows a conference participant: name, number, e-mail, the ID code it enters and whether it
 * leads the conference.
 */
public class ParticipantInfoDialog extends ConferenceDialog {

	private static final long serialVersionUID = 1L;

	public ParticipantInfoDialog(ConferenceWindow window, ConferenceModel conference, ConferenceParticipantModel participant) {
		this(window, participant.getContactItem(), participant.getPartName(), participant.getDialNum(), participant.getEmail(),
				conference.getCustomerID() > 0 ? conference.getCustomerID() : participant.getPartID(), participant.isController());
	}

	public ParticipantInfoDialog(SetupConferenceWindow window, SetupConferenceParticipantItem item) {
		this(window, item.getContactItem(), "", null, "", item.getParticipantID(), item.isController());
	}

	/** The contact fills in the name, number and e-mail the participant does not have. */
	private ParticipantInfoDialog(Window window, ContactItem contact, String name, PhoneNumber number, String email, int code,
			boolean controller) {
		super(window, Controller.getInstance().getDictionary().getPhrase("participant_information"));
		if (contact != null) {
			if (contact.getContactFullName().trim().length() > 0)
				name = contact.getContactFullName();
			if (number == null)
				number = contact.getFirstAvailablePhone();
			if (!Application.notEmpty(email))
				email = contact.getContactEmail();
		}
		JPanel content = new JPanel(new GridLayout(0, 2, 10, 5));
		row(content, Application.getPhrase("contact_name", "Name"), name);
		row(content, Application.getPhrase("contacts_phone_number", "Phone number"), Application.getDisplayNumber(number));
		row(content, Application.getPhrase("setup_notification_type_email", "E-mail"), Application.notNull(email));
		if (code > 0)
			row(content, Controller.getInstance().getDictionary().getPhrase("conference_participant_id_code"), String.valueOf(code));
		row(content, Application.getPhrase("conference_controller", "Leads the conference"),
				Controller.getInstance().getDictionary().getPhrase(controller ? "generic_yes" : "generic_no"));
		build(content, false);
	}

	private static void row(JPanel panel, String name, String value) {
		panel.add(label(name + ":"));
		panel.add(label(value));
	}
}
