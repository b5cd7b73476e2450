package com.evralio.ui.conference.dialog;

import com.evralio.application.Application;
import com.evralio.ui.conference.ConferenceItemPanel;
import com.evralio.ui.conference.ConferenceWindow;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.conference.RecurrenceModel;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Prepares the e-mail that invites the participants (those with an address) to a conference:
 * when it takes place, the dial-in number and the ID codes. OK opens it in the mail program.
 */
public class ConferenceInvitationDialog extends ConferenceDialog {

	private static final long serialVersionUID = 1L;
	private final JTextField to = new JTextField();
	private final JTextArea text = new JTextArea(12, 40);
	private final String subject;

	public ConferenceInvitationDialog(ConferenceWindow window, ConferenceModel conference) {
		super(window, Controller.getInstance().getDictionary().getPhrase("conference_infomation_send"));
		subject = conference.getConferenceName();
		StringBuilder body = new StringBuilder(subject).append("\n\n");
		String when = ConferenceItemPanel.getRecurrenceText(conference);
		if (!conference.isAdhoc() && conference.getRecurrenceModel().getPattern() != RecurrenceModel.ONCE)
			when += " (" + GraphicsTools.getRecurrenceString(Controller.getInstance().getDictionary(), conference.getRecurrenceModel()) + ")";
		body.append(when).append('\n');
		if (Application.getInstance().getConferenceDID().length() > 0)
			body.append(Controller.getInstance().getDictionary().getPhrase("conference_room_edit_general_indial")).append(": ")
					.append(Application.getInstance().getConferenceDID()).append('\n');
		String code = Controller.getInstance().getDictionary().getPhrase("conference_participant_id_code");
		// Without a customer id each participant enters its own id.
		if (conference.getCustomerID() > 0)
			body.append(code).append(": ").append(conference.getCustomerID()).append('\n');
		String emails = "";
		for (ConferenceParticipantModel part : conference.getParticipants()) {
			if (conference.getCustomerID() <= 0)
				body.append(code).append(" ").append(part.getPartName()).append(": ").append(part.getPartID()).append('\n');
			if (part.getEmail() != null && part.getEmail().length() > 0)
				emails += (emails.isEmpty() ? "" : ", ") + part.getEmail();
		}
		if (Application.notEmpty(conference.getNotes()))
			body.append('\n').append(conference.getNotes()).append('\n');
		to.setText(emails);
		text.setText(body.toString());
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.add(to, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(450, 250));
		content.add(scroll, BorderLayout.CENTER);
		build(content, true);
	}

	@Override
	boolean accept() {
		try {
			Application.getInstance().showEmail(to.getText().trim(), subject, text.getText());
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return false;
		}
		return true;
	}
}
