/*
 * Builds the participant side panel of a conference window: a header, a search row whose text
 * drives a contact popup, a scrollable single-column grid of participant rows, and a hidden link
 * that asks the window to send email invitations. Rows are stacked in a GridBagLayout through the
 * shared constraint object c, whose gridy holds the next free row. Each method that clears the
 * grid resets gridy to 0, and each method that adds a row increments it. Rows are found either by
 * participant partID or by the display number of the contact's first available phone. A contact
 * picked in the popup is handed to the conference window rather than added to the grid here.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.directories.search.ContactPanel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ConferenceParticipantsPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private ThemeTextField addParticipantField;
	private ConferenceSearchContactsPopup contactsSearchPopup;
	/**
	 * Shared layout constraints for every row: fill HORIZONTAL with weightx 1 stretches rows to
	 * full width, and gridy is the next free row. GridBagLayout copies the constraints on add, so
	 * incrementing gridy afterwards does not move rows already placed.
	 */
	private GridBagConstraints c;
	private JPanel participantsPanel;
	private ConferenceWindow conferenceWindow;
	private JPanel addParticipantPanel;
	/**
	 * Starts hidden. Only loadParticipants(ConferenceModel) shows it, making it match the search
	 * row's visibility.
	 */
	private JPanel sendInvitationsPanel;

	public ConferenceParticipantsPanel(final ConferenceWindow conferenceWindow) {
		super(new BorderLayout());
		this.conferenceWindow = conferenceWindow;
		
		setOpaque(false);

		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setOpaque(false);

		JLabel label = new JLabel(Controller.getInstance().getDictionary().getPhrase("conference_room_edit_participant"));
		label.setFont(ThemeFonts.getFont16Bold());
		label.setForeground(ThemeColors.getInstance().getTextColor());
		// Fixes the header height at 60 pixels and keeps the label's natural width.
		label.setPreferredSize(new Dimension(label.getPreferredSize().width, 60));
		headerPanel.add(label, BorderLayout.CENTER);

		headerPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor()),
				BorderFactory.createEmptyBorder(0, 15, 0, 13)));

		add(headerPanel, BorderLayout.NORTH);
		add(createMainPanel(), BorderLayout.CENTER);
		
		sendInvitationsPanel = createSendInvitationsPanel();
		sendInvitationsPanel.setVisible(false);
		add(sendInvitationsPanel, BorderLayout.SOUTH);
		
		// This must come after createMainPanel(), because that call creates addParticipantField;
		// the next line would fail on a null field otherwise. The field shares the panel's drop
		// target, so a drop on either one is handled the same way.
		setDropTarget(new ConferenceDropTarget(this));
		addParticipantField.setDropTarget(getDropTarget());
	}
	
	private JPanel createSendInvitationsPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		JLabel invitationsLabel = new JLabel("<html><u>"
				+ Controller.getInstance().getDictionary().getPhrase("conference_infomation_send")
				+ "</u></html>");
		invitationsLabel.setForeground(ThemeColors.getInstance().getAccentColor());
		invitationsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		invitationsLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		invitationsLabel.setCursor(ThemeTools.getHandCursor());
		invitationsLabel.setFont(ThemeFonts.getFont12());
		invitationsLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				conferenceWindow.sendEmailInvitations();
			}
		});
		panel.add(invitationsLabel);
		return panel;
	}

	private JPanel createMainPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);

		addParticipantField = new ThemeTextField("", Application.getPhrase("type_name_or_number", "Type a name or number"), 50);
		// Any text insertion or removal reruns the search. changedUpdate reports attribute changes
		// only, so it is ignored.
		addParticipantField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				searchContact();
			}
			
			public void insertUpdate(DocumentEvent e) {
				searchContact();
			}
			
			public void changedUpdate(DocumentEvent e) {
			}
		});

		// Up and down arrows, including the keypad keys, move the popup's highlighted contact
		// while focus stays in the text field. The popup is created later in this method, but it
		// is read only when a key is pressed.
		addParticipantField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_KP_UP) {
					contactsSearchPopup.moveContactSelection(false);
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
					contactsSearchPopup.moveContactSelection(true);
				}
			}
		});

		addParticipantPanel = new JPanel(new BorderLayout());
		addParticipantPanel.setOpaque(false);

		addParticipantPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance().getAppBorderColor()),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		addParticipantPanel.add(addParticipantField, BorderLayout.CENTER);

		ThemeLabel searchButton = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Search", 18, ThemeColors.getInstance().getTextColor()),
				ThemeIcons.getInstance().getThemeIconHover("Search", 18));
		searchButton.setName("search");
		searchButton.setToolTipText(Controller.getInstance().getDictionary().getPhrase("components_directories_search"));
		searchButton.setCursor(ThemeTools.getHandCursor());
		searchButton.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 3));
		searchButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				searchContact();
			}
		});

		addParticipantPanel.add(searchButton, BorderLayout.EAST);

		panel.add(addParticipantPanel, BorderLayout.NORTH);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);

		participantsPanel = new JPanel();
		participantsPanel.setOpaque(false);
		
		participantsPanel.setLayout(new GridBagLayout());

		//Layout
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		
		// Putting the grid in NORTH of a BorderLayout keeps the rows at their preferred height at
		// the top, instead of spreading them over the viewport height.
		mainPanel.add(participantsPanel, BorderLayout.NORTH);

		JScrollPane scrollPane = new JScrollPane(mainPanel);
		scrollPane.getVerticalScrollBar().setUnitIncrement(47);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);

		panel.add(scrollPane, BorderLayout.CENTER);

		// Created last with this panel as owner, so a contact chosen in the popup comes back
		// through addParticipant(ContactItem).
		contactsSearchPopup = new ConferenceSearchContactsPopup(addParticipantField, this);

		return panel;
	}

	/**
	 * This visibility flag is also the gate that addParticipant(ContactItem) checks.
	 */
	public void canAddParticipants(boolean can) {
		addParticipantPanel.setVisible(can);
	}

	public ConferenceSearchContactsPopup getContactsSearchPopup() {
		return contactsSearchPopup;
	}

	/**
	 * The popup opens only for trimmed text longer than two characters. For example, " ab " trims
	 * to "ab" and hides the popup, while "abc" shows it with "abc".
	 */
	private void searchContact() {
		String s = addParticipantField.getValue().trim();

		if (s.length() > 2) {
			contactsSearchPopup.showPopup(s);
		} else {
			contactsSearchPopup.hidePopup();
		}
	}

	/**
	 * A null model is logged and then ignored. Otherwise the new row goes at the current gridy and
	 * gridy moves one row on.
	 */
	public void addParticipant(ConferenceParticipantModel cpm) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "addParticipant", "Participant: " + cpm);
		if(cpm == null)
			return;
		participantsPanel.add(createConferenceParticipantItem(cpm), c);
		c.gridy++;

		participantsPanel.revalidate();
		participantsPanel.repaint();
	}

	public Component[] getContactPanels() {
		return participantsPanel.getComponents();
	}

	/**
	 * Two contacts match when their first available phones have equal display numbers. Only
	 * ContactPanel components are compared, so other components never count as a match.
	 */
	public boolean existsParticipant(ContactItem contact) {
		if(contact == null)
			return false;
		Controller.getInstance().getLogger().LogDebug(getClass(), "existsParticipant", "Contact:" + contact);
		Component components[] = participantsPanel.getComponents();
		for (Component component : components) {
			if(component instanceof ContactPanel) {
				if(((ContactPanel)component).getContactItem().getFirstAvailablePhone().getDisplayNumber().equals(contact.getFirstAvailablePhone().getDisplayNumber())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The two overloads are chosen by the static type of the argument: a conference model becomes
	 * a ConferenceParticipantItem, and a scheduled-call participant becomes a
	 * ScheduleParticipantItem.
	 */
	private JPanel createConferenceParticipantItem(ConferenceParticipantModel cpm) {
		return new ConferenceParticipantItem(conferenceWindow, cpm);
	}
	
	private Component createConferenceParticipantItem(ScheduledCallParticipant cpm) {
		return new ScheduleParticipantItem (conferenceWindow, cpm);
	}

	/**
	 * Only the component is removed. gridy is not lowered, so later rows take higher indices.
	 */
	public void removeParticipant(ConferenceParticipantItem cpi) {
		if(cpi == null)
			return;
		System.out.println("removeParticipant:" + cpi.getContactItem());
		participantsPanel.remove(cpi);
		participantsPanel.revalidate();
		participantsPanel.repaint();
	}
	
	/**
	 * Searches for the first row whose partID equals the model's, compared with ==. If no row
	 * matches, toRemove stays null and the overload below returns without changing anything.
	 */
	public void removeParticipant(ConferenceParticipantModel cpi) {
		ConferenceParticipantItem toRemove = null;
		for (Component component : participantsPanel.getComponents()) {
			if(component instanceof ConferenceParticipantItem) {
				if(((ConferenceParticipantItem)component).getParticipant().getPartID() == cpi.getPartID()) {
					toRemove = (ConferenceParticipantItem) component;
					break;
				}
			}
		}
		removeParticipant(toRemove);
	}
	
	public void requestSearchFocus() {
		addParticipantField.requestFocusInWindow();
	}

	/**
	 * Finds the first conference row whose phone display number matches and asks it to refresh its
	 * phone state. Schedule rows are skipped.
	 */
	public void disconnectParticipant(ContactItem contactItem) {
		for (Component component : participantsPanel.getComponents()) {
			if(component instanceof ConferenceParticipantItem) {
				if(((ConferenceParticipantItem)component).getContactItem().getFirstAvailablePhone().getDisplayNumber().equals(contactItem.getFirstAvailablePhone().getDisplayNumber())) {
					disconnectParticipant((ConferenceParticipantItem) component);
					break;
				}
			}
		}
	}
	
	/**
	 * Disconnecting does nothing beyond the row's own phone state refresh, the same work
	 * updatePhoneState does.
	 */
	public void disconnectParticipant(ConferenceParticipantItem conferenceParticipantItem) {
		conferenceParticipantItem.updatePhoneState();
	}

	public void updatePhoneState(ConferenceParticipantItem conferenceParticipantItem) {
		conferenceParticipantItem.updatePhoneState();		
	}
	
	public void updatePhoneState(ContactItem contactItem) {
		for (Component component : participantsPanel.getComponents()) {
			if(component instanceof ConferenceParticipantItem) {
				if(((ConferenceParticipantItem)component).getContactItem().getFirstAvailablePhone().getDisplayNumber().equals(contactItem.getFirstAvailablePhone().getDisplayNumber())) {
					updatePhoneState((ConferenceParticipantItem) component);
					break;
				}
			}
		}
	}

	/**
	 * Adding is allowed when no conference is selected, or when the window reports the conference
	 * as the user's own and its type is not 4. For example, an own conference of type 4 hides both
	 * the search row and the invitations link.
	 */
	public void loadParticipants(ConferenceModel selectedConference) {
		canAddParticipants(selectedConference == null || (conferenceWindow.isMyConference(selectedConference) 
				&& selectedConference.getConferenceType() != 4));
		
		// Reads back the flag just set by canAddParticipants, so the invitations link follows the
		// search row's visibility.
		sendInvitationsPanel.setVisible(addParticipantPanel.isVisible());
		
		participantsPanel.removeAll();
		
		c.gridy = 0;
		
		// Rebuilds the rows from gridy 0 and skips participants that have no contact item. A null
		// conference or a null participant list leaves the grid empty.
		if(selectedConference != null && selectedConference.getParticipants() != null) {
			for (ConferenceParticipantModel part : selectedConference.getParticipants()) {
				if(part.getContactItem() != null) {
					participantsPanel.add(createConferenceParticipantItem(part), c);
					c.gridy++;
				}
			}
		}
		participantsPanel.revalidate();
		participantsPanel.repaint();
	}

	/**
	 * Adds no row here. The contact is only forwarded to the conference window, and only while the
	 * add-participant panel's visible flag is set.
	 */
	public void addParticipant(ContactItem contactItem) {
		if(!addParticipantPanel.isVisible())
			return;
		conferenceWindow.addParticipant(contactItem);
	}

	/**
	 * Hands the contact to every row of either type, so each row decides for itself whether the
	 * contact applies to it.
	 */
	public void updateContact(ContactItem contact) {
		for (Component component : participantsPanel.getComponents()) {
			if(component instanceof ConferenceParticipantItem) {
				((ConferenceParticipantItem)component).updateContact(contact);
			} else if(component instanceof ScheduleParticipantItem) {
				((ScheduleParticipantItem)component).updateContact(contact);
			}
		}
	}

	/**
	 * Scheduled calls always allow adding. Unlike the conference overload, this leaves the
	 * invitations link's visibility as it was and adds every participant without checking for a
	 * contact item.
	 */
	public void loadParticipants(ScheduleCallItemNew selectedScheduledCall) {
		Controller.getInstance().getLogger().LogStandard(getClass(), "loadParticipants", "Schedule[" + (selectedScheduledCall != null ? selectedScheduledCall.getId() : null) + "]: " + selectedScheduledCall);
		canAddParticipants(true);
		
		participantsPanel.removeAll();
		
		c.gridy = 0;
		
		if(selectedScheduledCall != null && selectedScheduledCall.getParticipants() != null) {
			for (ScheduledCallParticipant part : selectedScheduledCall.getParticipants()) {
				participantsPanel.add(createConferenceParticipantItem(part), c);
				c.gridy++;
			}
		}
		participantsPanel.revalidate();
		participantsPanel.repaint();
	}

	public void removeParticipants() {
		participantsPanel.removeAll();
		
		c.gridy = 0;
		
		participantsPanel.revalidate();
		participantsPanel.repaint();
	}
	
	/**
	 * A row with the same partID is updated in place. If there is none, the participant becomes a
	 * new row only when its status is 1 to 5 and it has a contact item.
	 */
	public void updateParticipant(ConferenceParticipantModel part) {
		Controller.getInstance().getLogger().LogDebug(getClass(), "updateParticipant", "Participant: " + part);
		for (Component component : participantsPanel.getComponents()) {
			if(component instanceof ConferenceParticipantItem) {
				if(((ConferenceParticipantItem)component).getParticipant().getPartID() == part.getPartID()) {
					((ConferenceParticipantItem)component).updateParticipant(part);
					return;
				}
			}
		}
		Controller.getInstance().getLogger().LogDebug(getClass(), "updateParticipant", "Participant: " + part + " NOT FOUND!");
		if(part.getStatus() >= 1 && part.getStatus() < 6 
				&& part.getContactItem() != null) {
			participantsPanel.add(createConferenceParticipantItem(part), c);
			c.gridy++;
		}
	}

	/**
	 * Counts components of any kind, so a grid holding only schedule rows also returns true.
	 */
	public boolean hasParticipants() {
		if(participantsPanel == null || participantsPanel.getComponentCount() <= 0)
			return false;
		return true;
	}

	/**
	 * Refreshes phone state only for conference rows; schedule rows are left as they are.
	 */
	public void updatePhoneStates() {
		for (Component component : participantsPanel.getComponents()) {
			if(component instanceof ConferenceParticipantItem) {
				updatePhoneState((ConferenceParticipantItem) component);
			}
		}
	}
}
