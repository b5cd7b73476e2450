package com.evralio.myattendant.messagecenter;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.messaging.LanMessage;
import evralio.vsl.backend.messaging.LanMessageListener;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The attendant's message center: the users who have notes waiting, with the number of notes,
 * and below each user the time and text of every note.
 * Built hidden; the list follows the LAN manager's note events.
 */
public class MessageCenter extends JFrame implements LanMessageListener {

	private static final long serialVersionUID = 1L;
	private DefaultListModel<String> users = new DefaultListModel<String>();

	public MessageCenter() {
		super(Controller.getInstance().getDictionary().getPhrase("attendant_message_center"));
		ThemeIcons.getInstance().setFrameTitleIcons(this);
		JList<String> list = new JList<String>(users);
		list.setFont(ThemeFonts.getFont12());
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		main.add(new JScrollPane(list), BorderLayout.CENTER);
		setContentPane(main);
		setSize(400, 500);
		setLocationRelativeTo(Application.getInstance().getMainWindow());
		Controller.getInstance().getLanManager().addListener(this);
		reload();
	}

	private void reload() {
		users.clear();
		Map<?, ?> notes = Controller.getInstance().getLanManager().getLanNotes();
		for (Object userID : notes.keySet()) {
			Vector<?> userNotes = (Vector<?>) notes.get(userID);
			UserItem user = Controller.getInstance().getUserManager().getUser(Application.parseInt(userID.toString()));
			if (user != null && userNotes != null && userNotes.size() > 0) {
				users.addElement(user.getUserFullname() + " (" + userNotes.size() + ")");
				// each note below its sender: when it came, and what it says
				for (Object note : userNotes)
					users.addElement("    " + Controller.getInstance().getDictionary().getDateTimeString(((LanMessage) note).getReceived())
							+ "  " + ((LanMessage) note).getText());
			}
		}
	}

	public void lanMessageNumberChanged(int userid) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reload();
			}
		});
	}
}
