package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.directories.internal.UserStatusRenderer;
import com.evralio.ui.directories.search.ContactPanel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One participant row of a scheduled call: icon, name and number. Under the pointer it shows a
 * delete icon that takes the participant out of the call.
 */
public class ScheduleParticipantItem extends ContactPanel {

	private static final long serialVersionUID = 1L;
	private final ScheduledCallParticipant participant;
	private final JLabel iconLabel = new JLabel(), nameLabel = new JLabel(), numberLabel = new JLabel();

	public ScheduleParticipantItem(final ConferenceWindow conferenceWindow, final ScheduledCallParticipant participant) {
		super();
		this.participant = participant;
		setLayout(new BorderLayout());
		setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		setBorder(ThemeTools.getContactPanelBorder());
		iconLabel.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
		nameLabel.setFont(ThemeFonts.getFont14Bold());
		nameLabel.setForeground(ThemeColors.getInstance().getTextColor());
		numberLabel.setFont(ThemeFonts.getFont12());
		numberLabel.setForeground(ThemeColors.getInstance().getTextColor());
		JPanel texts = new JPanel(new BorderLayout());
		texts.setOpaque(false);
		texts.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		texts.add(nameLabel, BorderLayout.CENTER);
		texts.add(numberLabel, BorderLayout.SOUTH);

		final ThemeLabel deleteLabel = new ThemeLabel(
				ThemeIcons.getInstance().getThemeIcon("Delete", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
				ThemeIcons.getInstance().getThemeIconHover("Delete", 18));
		deleteLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("conference_menu_participants_remove"));
		deleteLabel.setCursor(ThemeTools.getHandCursor());
		deleteLabel.setVisible(false);
		// A fixed column, so the row keeps its width while the icon is hidden.
		JPanel deletePanel = new JPanel(new BorderLayout());
		deletePanel.setOpaque(false);
		deletePanel.setPreferredSize(new Dimension(30, 30));
		deletePanel.add(deleteLabel, BorderLayout.CENTER);

		// Row and icon share the listener: entering the icon from the row shows it again at once.
		MouseAdapter listener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getSource() == deleteLabel)
					conferenceWindow.removeParticipant(participant);
			}

			public void mouseEntered(MouseEvent e) {
				setBackground(ThemeColors.getInstance().getSelectionColor());
				deleteLabel.setVisible(true);
			}

			public void mouseExited(MouseEvent e) {
				setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
				deleteLabel.setVisible(false);
			}
		};
		addMouseListener(listener);
		deleteLabel.addMouseListener(listener);
		add(iconLabel, BorderLayout.BEFORE_LINE_BEGINS);
		add(texts, BorderLayout.CENTER);
		add(deletePanel, BorderLayout.AFTER_LINE_ENDS);
		showContact(participant.getContactItem());
	}

	/** Newer details of a contact: shown when it is this participant's (a directory contact). */
	public void updateContact(ContactItem contact) {
		if (contact != null && participant.getSource() >= 0 && contact.getContactSource() == participant.getSource()
				&& contact.getEntryID() != null && contact.getEntryID().equals(participant.getObject_id()))
			showContact(contact);
	}

	/** The contact's name, or the number when it has none. */
	private void showContact(ContactItem contact) {
		setContactItem(contact);
		String number = Application.notNull(participant.getPhonenumber());
		iconLabel.setIcon(UserStatusRenderer.getIcon(contact, 32));
		nameLabel.setText(Application.notEmpty(contact.getContactFullName()) ? contact.getContactFullName() : number);
		numberLabel.setText(number);
		revalidate();
		repaint();
	}
}
