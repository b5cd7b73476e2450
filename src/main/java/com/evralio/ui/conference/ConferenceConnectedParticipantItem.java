package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.ui.directories.internal.UserStatusRenderer;

import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * One tile of the connected-participants grid, for a conference participant or a scheduled-call
 * participant: the contact's icon (a user's presence), name, and the participant's status while
 * the room runs, else its number.
 */
public class ConferenceConnectedParticipantItem extends JPanel {

	private static final long serialVersionUID = 1L;
	/** Participant statuses 0 to 6 (see IHM550ResponseListener). */
	private static final String[] STATUS = { "Not connected", "Ringing", "Calling", "Joined", "Authenticating", "Connected",
			"Disconnected" };
	private final ConferenceWindow conferenceWindow;
	private final Object participant;
	private ContactItem contact;
	private final JLabel iconLabel = new JLabel(), nameLabel = new JLabel(), stateLabel = new JLabel();
	private float alpha = 1f;

	public ConferenceConnectedParticipantItem(ConferenceWindow conferenceWindow, Object participant) {
		super(new BorderLayout());
		this.conferenceWindow = conferenceWindow;
		this.participant = participant;
		setOpaque(false);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createLineBorder(ThemeColors.getInstance().getAppBorderColor())));
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setFont(ThemeFonts.getFont16Bold());
		nameLabel.setForeground(ThemeColors.getInstance().getTextColor());
		stateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		stateLabel.setFont(ThemeFonts.getFont12());
		stateLabel.setForeground(ThemeColors.getInstance().getTextColor());
		JPanel texts = new JPanel(new GridLayout(2, 1));
		texts.setOpaque(false);
		texts.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
		texts.add(nameLabel);
		texts.add(stateLabel);
		add(iconLabel, BorderLayout.CENTER);
		add(texts, BorderLayout.SOUTH);
		updateView(participant);
	}

	/** The object given to the constructor. */
	public Object getParticipant() {
		return participant;
	}

	/** The conference part id, or the scheduled participant's index; -1 for anything else. */
	public int getPartID() {
		if (participant instanceof ConferenceParticipantModel)
			return ((ConferenceParticipantModel) participant).getPartID();
		if (participant instanceof ScheduledCallParticipant)
			return ((ScheduledCallParticipant) participant).getIndex();
		return -1;
	}

	/** The user id of a system-user contact, else -1. */
	public long getUserItemID() {
		return contact != null && contact.getContactSource() == 0 ? Application.parseInt(contact.getEntryID()) : -1;
	}

	/** Shows the given state of this tile's participant. */
	public void updateView(Object part) {
		String name = "", state = "";
		if (part instanceof ConferenceParticipantModel) {
			ConferenceParticipantModel model = (ConferenceParticipantModel) part;
			contact = model.getContactItem();
			name = model.getPartName();
			int status = model.getStatus();
			state = !conferenceWindow.isConferenceActive() ? Application.getDisplayNumber(model.getDialNum())
					: status >= 0 && status < STATUS.length ? Application.getPhrase("conference_participant_status_" + status, STATUS[status]) : "";
		} else if (part instanceof ScheduledCallParticipant) {
			contact = ((ScheduledCallParticipant) part).getContactItem();
			state = Application.notNull(((ScheduledCallParticipant) part).getPhonenumber());
		}
		if (contact != null && Application.notEmpty(contact.getContactFullName()))
			name = contact.getContactFullName();
		nameLabel.setText(Application.notEmpty(name) ? name : Application.getPhrase("conference_participant_unknown", "Unknown"));
		stateLabel.setText(state);
		updateUserItem();
	}

	/** Redraws the icon, e.g. after the user's presence changed. */
	public void updateUserItem() {
		iconLabel.setIcon(UserStatusRenderer.getIcon(contact, 64));
		revalidate();
		repaint();
	}

	/** Fades the tile out in about half a second, then runs done on the event thread. */
	public void fadeOut(final Runnable done) {
		final Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			alpha = Math.max(0f, alpha - 0.1f);
			repaint();
			if (alpha <= 0f) {
				timer.stop();
				done.run();
			}
		});
		timer.start();
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		super.paint(g2);
		g2.dispose();
	}
}
