/*
 * Builds and runs one Swing row for a conference participant: an avatar, a name, a phone number,
 * and a strip of action icons that appears only while the pointer is over the row. The constructor
 * lays out the row and registers the row itself as mouse listener on the row and on every action
 * label. Hover handlers find the row through each label's grandparent and show or hide the options
 * strip. Clicks dispatch on the label's component name, which updatePhoneState rewrites between
 * dial and disconnect as room and participant status change. updateParticipant swaps in a new
 * participant model, refreshes name, avatar and number, then reapplies that phone state.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.login.RoundedPanel;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.conference.dialog.ParticipantInfoDialog;
import com.evralio.ui.directories.search.ContactPanel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class ConferenceParticipantItem.
 */
public class ConferenceParticipantItem extends ContactPanel implements
		MouseListener
{

	/** The Constant serialVersionUID. */
	private static final long		serialVersionUID	= 1L;
	private ConferenceWindow		conferenceWindow;
	/**
	 * Kept so updatePhoneState can reach the phone label after construction; null only if accessed
	 * before the constructor finishes.
	 */
	private OptionsPanel			optionsPanel;
	/**
	 * Replaced wholesale by updateParticipant; click handlers always act on the current value.
	 */
	private ConferenceParticipantModel	participant;
	private JLabel					numberLabel;
	private RoundedPanel			contactIconPanel;
	private JLabel					contactInitialsAndPictureLabel;
	private JLabel					nameLabel;

	/**
	 * Instantiates a new conference participant item.
	 * 
	 * @param conferenceWindow
	 *            the conference window
	 * @param participant
	 *            the participant
	 */
	public ConferenceParticipantItem(ConferenceWindow conferenceWindow,
			ConferenceParticipantModel participant)
	{
		super();
		setLayout(new BorderLayout());
		this.conferenceWindow = conferenceWindow;
		this.participant = participant;
		
		// Everything below reads the participant's contact item without a null check, so
		// construction expects a participant whose contact item is present.
		Controller.getInstance().getLogger().LogDebug(getClass(), "()", "Participant: " + participant);
		
		ContactItem contactItem = participant.getContactItem();
		setContactItem(contactItem);

		setBackground(ThemeColors.getInstance().getThemeColor(
				"ListBoxBackground"));
		setBorder(ThemeTools.getContactPanelBorder());

		addMouseListener(this);

		JPanel contactPanel = new JPanel(new BorderLayout());
		contactPanel.setOpaque(false);
		contactPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
		{
			// Left-hand column holding the round avatar; the 3px inset plus the 40x40 RoundedPanel
			// gives the avatar its fixed footprint.
			JPanel temp = new JPanel(new BorderLayout());
			temp.setOpaque(false);
			temp.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));

			contactIconPanel = new RoundedPanel(40, null);
			contactIconPanel.setOpaque(false);
			contactIconPanel.setLayout(new BorderLayout());
			contactIconPanel.setPreferredSize(new Dimension(40, 40));

			contactInitialsAndPictureLabel = new JLabel();
			contactInitialsAndPictureLabel
					.setHorizontalAlignment(JLabel.CENTER);
			contactInitialsAndPictureLabel
					.setHorizontalTextPosition(JLabel.CENTER);
			contactInitialsAndPictureLabel.setForeground(Color.WHITE);
			contactInitialsAndPictureLabel.setFont(ThemeFonts.getFont18());
			contactIconPanel.add(contactInitialsAndPictureLabel);

			temp.add(contactIconPanel, BorderLayout.CENTER);
			ImageIcon userIcon = null;
			{
				// Contact source 0 is looked up as a user by parsing the entry ID; if no user
				// matches or getUserImageAsyn returns null, userIcon stays null and the avatar
				// falls back to initials or the default contact icon.
				if (contactItem.getContactSource() == 0)
				{
					UserItem ui = Controller
							.getInstance()
							.getUserManager()
							.getUser(Application.parseInt(contactItem.getEntryID()));
					if (ui != null)
					{
						Object userImage = ui.getUserImageAsyn(Application
								.getInstance().getImageConverter());
						if (userImage != null)
							userIcon = ((ImageIcon) userImage);
					}
				}
				String contactName = contactItem.getContactFullName();
				// Name falls back from the contact's full name to the participant's own name.
				if (contactName.trim().length() == 0 && participant.getPartName() != null)
					contactName = participant.getPartName();
				// The avatar is built before the unknown-participant phrase is substituted, so a
				// nameless participant gets the default icon rather than initials taken from that
				// phrase.
				updateContactIconPanel(contactName, userIcon);
				if (contactName.trim().length() == 0)
					contactName = Controller.getInstance().getDictionary().getPhrase("conference_participant_unknown");
				nameLabel = new JLabel(contactName);
				nameLabel.setForeground(ThemeColors.getInstance()
						.getTextColor());
				nameLabel.setFont(ThemeFonts.getFont14Bold());
				contactPanel.add(nameLabel, BorderLayout.CENTER);
			}

			// The owner icon marks a controller; every other participant gets a plain arrow, so
			// the number line always carries an icon.
			ImageIcon isControllerIcon = (participant != null && participant.isController()) ? 
					ThemeIcons.getInstance().getThemeIcon("Conference_Owner", 14) :
					ThemeIcons.getInstance().getThemeIcon("ArrowRight", 12);
			
			// Number fallback chain: the participant's dial number, then the contact's number at
			// the participant's phone index, then the contact's first available number;
			// mouseClicked and updateParticipant repeat the same chain.
			PhoneNumber phoneNumber = participant.getDialNum();
			if (Application.getInstance().isPhoneEmpty(phoneNumber))
				phoneNumber = getContactItem().getPhoneNumByIndex(participant.getPhoneIndex());
			if (Application.getInstance().isPhoneEmpty(phoneNumber))
				phoneNumber = getContactItem().getFirstAvailablePhone();
			
			String phone = Application.getDisplayNumber(phoneNumber);
			numberLabel = new JLabel(phone);
			numberLabel.setIcon(isControllerIcon);
			numberLabel.setForeground(ThemeColors.getInstance().getTextColor());
			numberLabel.setFont(ThemeFonts.getFont12());
			contactPanel.add(numberLabel, BorderLayout.SOUTH);

			// Buttons
			ThemeLabel propertiesLabel = new ThemeLabel(ThemeIcons.getInstance()
					.getThemeIcon("Information", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
					ThemeIcons.getInstance().getThemeIconHover("Information", 18));
			propertiesLabel.setName("properties");
			propertiesLabel.setToolTipText(Controller.getInstance().getDictionary()
					.getPhrase("participant_information"));
			propertiesLabel.setCursor(ThemeTools.getHandCursor());
			propertiesLabel.setBorder(BorderFactory
					.createEmptyBorder(7, 5, 4, 5));
			propertiesLabel.addMouseListener(this);

			ThemeLabel disconnectLabel = null;
			// The dial label exists only when a display number was found here; if it is absent,
			// updatePhoneState returns early and no dial label is ever added later.
			if (phone.length() > 0)
			{
				disconnectLabel = new ThemeLabel(ThemeIcons.getInstance()
						.getThemeIcon("DEVICE_Dial", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
						ThemeIcons.getInstance().getThemeIconHover("DEVICE_Dial", 18));
				disconnectLabel.setName("dial");
				disconnectLabel.setToolTipText(Controller.getInstance()
					.getDictionary().getPhrase("toolbar_users_button_dial"));
				disconnectLabel.setCursor(ThemeTools.getHandCursor());
				disconnectLabel.setBorder(propertiesLabel.getBorder());
				disconnectLabel.addMouseListener(this);
			}

			ThemeLabel imLabel = null;
			// Chat is offered only for source-0 contacts whose parsed entry ID differs from the
			// local user ID, so the local user gets no chat icon on their own row.
			if (contact.getContactSource() == 0 &&
				Application.parseInt(contact.getEntryID()) != Application.getInstance().getLocalUserId())
			{
				imLabel = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon(
						"Messages_Chat", 18),
						ThemeIcons.getInstance().getThemeIconHover("Messages_Chat", 18));
				imLabel.setName("im");
				imLabel.setToolTipText(Controller.getInstance().getDictionary()
						.getPhrase("right_context_menu_message"));
				imLabel.setCursor(ThemeTools.getHandCursor());
				imLabel.setBorder(propertiesLabel.getBorder());
				imLabel.addMouseListener(this);
			}

			ThemeLabel emailLabel = null;
			String email = participant.getEmail();
			if (email != null && email.trim().length() > 0)
			{
				emailLabel = new ThemeLabel(ThemeIcons.getInstance()
					.getThemeIcon("Email", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
					ThemeIcons.getInstance().getThemeIconHover("Email", 18));
				emailLabel.setName("email");
				// The tooltip is HTML so the label phrase and the address sit on two lines.
				emailLabel.setToolTipText("<html>" + Controller.getInstance().getDictionary()
						.getPhrase("setup_notification_type_email") +
						"<br/>" + email + "</html>");
				emailLabel.setCursor(ThemeTools.getHandCursor());
				emailLabel.setBorder(propertiesLabel.getBorder());
				emailLabel.addMouseListener(this);
			}

			ThemeLabel deleteLabel = new ThemeLabel(ThemeIcons.getInstance()
					.getThemeIcon("Delete", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
					ThemeIcons.getInstance().getThemeIconHover("Delete", 18));
			deleteLabel.setName("delete");
			deleteLabel.setToolTipText(Controller.getInstance().getDictionary()
					.getPhrase("conference_menu_participants_remove"));
			deleteLabel.setCursor(ThemeTools.getHandCursor());
			deleteLabel.setBorder(BorderFactory
					.createEmptyBorder(7, 5, 4, 5));
			deleteLabel.addMouseListener(this);

			// Null labels are skipped by OptionsPanel, so absent actions leave no gap; all icons
			// start hidden until the pointer enters the row.
			optionsPanel = new OptionsPanel(disconnectLabel, imLabel, emailLabel,
					propertiesLabel, deleteLabel);
			optionsPanel.setOptionsVisible(false);
			// Fixes the preferred width at 90 while keeping the computed height, so long names or
			// numbers do not inflate the row's preferred width.
			contactPanel.setPreferredSize(new Dimension(90, contactPanel
					.getPreferredSize().height));

			// Add order matters: the hover handlers look up the options strip as child index 2,
			// which is the third component added here.
			add(temp, BorderLayout.BEFORE_LINE_BEGINS);
			add(contactPanel, BorderLayout.CENTER);
			add(optionsPanel, BorderLayout.AFTER_LINE_ENDS);
		}
	}

	/**
	 * Picks one of three avatar modes; the label name records the mode as user_initials or
	 * user_picture. Example: a name with initials and a picture ends with the picture shown, text
	 * cleared and no background colour, since the picture branch overrides the initials set just
	 * above.
	 */
	private void updateContactIconPanel(String contactName, ImageIcon userProfilePicture)
	{

		String initial = Application.getInstance().getColors().nameToLetters(contactName);
			// Clearing the icons first means a row switching from picture to initials does not
			// keep the old picture.
			contactInitialsAndPictureLabel.setIcon(null);
		contactInitialsAndPictureLabel.setDisabledIcon(null);
		contactInitialsAndPictureLabel.setName(null);
		if (initial.length() > 0)
		{
			contactInitialsAndPictureLabel.setText(initial);
			contactInitialsAndPictureLabel.setName("user_initials");
			contactIconPanel.setBgColor(Application.getInstance().getColors()
					.nameToColor(contactName));
		}
		if (userProfilePicture != null)
		{
			contactInitialsAndPictureLabel.setName("user_picture");
			contactInitialsAndPictureLabel.setText("");
				// The picture is scaled to the panel's preferred width of 40.
				contactInitialsAndPictureLabel.setIcon(ThemeTools.scaleImage(userProfilePicture, contactIconPanel.getPreferredSize().width));
				
			contactIconPanel.setBgColor(null);

		}
		else if (initial.length() == 0)
		{
			// No picture and no letters: the default contact icon is drawn on the list background
			// colour so no coloured circle shows.
			contactInitialsAndPictureLabel.setName("user_picture");
			contactInitialsAndPictureLabel.setText("");
			contactInitialsAndPictureLabel.setIcon(ThemeIcons.getInstance()
					.getThemeIcon("DefaultContact",
									contactIconPanel.getPreferredSize().width));
			contactIconPanel.setBgColor(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		}

		// Needed because updateParticipant calls this on an already displayed row.
		contactIconPanel.revalidate();
		contactIconPanel.repaint();

	}

	/** {@inheritDoc} */
	public void mouseClicked(MouseEvent e)
	{
		// Only action labels qualify: their parent is the OptionsPanel and their grandparent is
		// this row. Clicks on the row itself fail the JLabel test and are ignored.
		if (e.getSource() instanceof JLabel
				&& ((JLabel) e.getSource()).getParent().getParent() instanceof ContactPanel)
		{
			// The component name set in the constructor or by updatePhoneState selects the action.
			String action = ((JLabel) e.getSource()).getName();
			if (action == null)
				return;

			if (action.equals("delete"))
			{
				// Removal is delegated to the window, which owns the participant list.
				conferenceWindow.removeParticipant(participant);
			}
			else if (action.equals("disconnect"))
			{
				Controller.getInstance().getConferenceManagerNew()
						.disConnectParticipant(
								conferenceWindow.getConference(), participant);
			}
			else if (action.equals("dial"))
			{
				if (conferenceWindow.getConference() != null)
				{
					// With room status 0 the button places an ordinary call to the participant's
					// displayed number; otherwise it reconnects or disconnects the participant.
					if (conferenceWindow.getConference().getRoomStatus() != 0 &&
						participant != null)
					{
						// Status 6 or 0: reconnect, otherwise disconnect
						if (participant.getStatus() == 6 ||
							participant.getStatus() == 0)
						{
							Controller.getInstance().getConferenceManagerNew()
									.reconnectParticipant(
											conferenceWindow.getConference(),
											participant);
						}
						else
						{
							Controller.getInstance().getConferenceManagerNew()
								.disConnectParticipant(
										conferenceWindow.getConference(),
										participant);
						}
					}
					else
					{
						// Same number fallback chain as the constructor, so the call goes to the
						// number the row displays.
						PhoneNumber phoneNumber = participant.getDialNum();
						if (Application.getInstance().isPhoneEmpty(phoneNumber))
							phoneNumber = getContactItem().getPhoneNumByIndex(participant.getPhoneIndex());
						if (Application.getInstance().isPhoneEmpty(phoneNumber))
							phoneNumber = getContactItem().getFirstAvailablePhone();
						Application.getInstance().makeCall(phoneNumber);
					}
				}
			}
			else if (action.equals("email"))
			{
				Application.getInstance().displayEmail(participant.getEmail());
			}
			else if (action.equals("properties"))
			{
				// The dialog is created fresh on every click, with the window as its owner.
				ParticipantInfoDialog participantInfoDialog = new ParticipantInfoDialog(
						conferenceWindow, conferenceWindow.getConference(),
						participant);
				participantInfoDialog.setVisible(true);
			}
			else if (action.equals("im"))
			{		
				// Opens a chat with the participant's current contact item, which
				// updateParticipant may have replaced.
				Application.getInstance().addMessageSession(participant.getContactItem());
			}
		}
	}

	/** {@inheritDoc} */
	public void mouseEntered(MouseEvent e)
	{
		// Shared by the row and each action label. Moving from the row onto a label fires exited
		// on the row and then entered on the label; both resolve to the same row, so the strip
		// reappears.
		ContactPanel contactPanel = null;
		if (e.getSource() instanceof ContactPanel)
			contactPanel = ((ContactPanel) e.getSource());
		else if (e.getSource() instanceof JLabel
				&& ((JLabel) e.getSource()).getParent().getParent() instanceof ContactPanel)
			contactPanel = ((ContactPanel) ((JLabel) e.getSource())
					.getParent().getParent());

		if (contactPanel != null)
		{
			// Highlights the whole row while the pointer is over it or any of its action labels.
			contactPanel.setBackground(ThemeColors.getInstance()
					.getSelectionColor());
			// Options visible
			if (contactPanel.getComponent(2) instanceof OptionsPanel)
				((OptionsPanel) contactPanel.getComponent(2))
						.setOptionsVisible(true);
		}
	}

	/** {@inheritDoc} */
	public void mouseExited(MouseEvent e)
	{
		ContactPanel contactPanel = null;
		if (e.getSource() instanceof ContactPanel)
			contactPanel = ((ContactPanel) e.getSource());
		else if (e.getSource() instanceof JLabel
				&& ((JLabel) e.getSource()).getParent().getParent() instanceof ContactPanel)
			contactPanel = ((ContactPanel) ((JLabel) e.getSource())
					.getParent().getParent());

		if (contactPanel != null)
		{
			// Restores the same list background colour the constructor set.
			contactPanel.setBackground(ThemeColors.getInstance()
					.getThemeColor("ListBoxBackground"));
			// Options hidden
			if (contactPanel.getComponent(2) instanceof OptionsPanel)
				((OptionsPanel) contactPanel.getComponent(2))
						.setOptionsVisible(false);
		}
	}

	/** {@inheritDoc} */
	public void mousePressed(MouseEvent e)
	{

	}

	/** {@inheritDoc} */
	public void mouseReleased(MouseEvent e)
	{

	}

	/**
	 * Inner rather than static so setOptionsVisible can read the enclosing row's conference window
	 * and contact item. Labels are public fields so updatePhoneState can restyle the phone label.
	 */
	public class OptionsPanel extends JPanel
	{

		/** The Constant serialVersionUID. */
		private static final long	serialVersionUID	= 1L;

		public ThemeLabel			phoneLabel, imLabel, emailLabel, 
			propertiesLabel, deleteLabel;

		/**
		 * The addLabel order sets the left-to-right order in the panel's default flow layout:
		 * phone, chat, email, properties, delete.
		 */
		public OptionsPanel(ThemeLabel phoneLabel, ThemeLabel imLabel, 
				ThemeLabel emailLabel, ThemeLabel propertiesLabel, ThemeLabel deleteLabel)
		{
			this.phoneLabel = phoneLabel;
			this.imLabel = imLabel;
			this.propertiesLabel = propertiesLabel;
			this.deleteLabel = deleteLabel;
			this.emailLabel = emailLabel;

			setOpaque(false);
			addLabel(phoneLabel);
			addLabel(imLabel);
			addLabel(emailLabel);
			addLabel(propertiesLabel);
			addLabel(deleteLabel);
		}

		private void addLabel(ThemeLabel label)
		{
			if (label != null)
				add(label);
		}

		private void setItemVisible(ThemeLabel label, boolean visible)
		{
			if (label != null)
				label.setVisible(visible);
		}

		/**
		 * Phone, chat and email simply follow the flag. Delete and properties are always hidden on
		 * false, but shown on true only when the window reports the conference as mine or the
		 * row's contact is me; otherwise they stay hidden from the constructor's initial false
		 * call.
		 */
		public void setOptionsVisible(boolean visible)
		{
			setItemVisible(phoneLabel, visible);
			setItemVisible(imLabel, visible);
			setItemVisible(emailLabel, visible);
			
			if (!visible)
			{
				setItemVisible(deleteLabel, visible);
				setItemVisible(propertiesLabel, visible);
			}
			else if (conferenceWindow.isMyConference(conferenceWindow.getConference()) ||
					Application.getInstance().isMe(getContactItem()))
			{
				setItemVisible(deleteLabel, true);
				setItemVisible(propertiesLabel, true);
			}
		}
	}

	/**
	 * The icon choice here mirrors the dial branch in mouseClicked. Room status 0 gives a plain
	 * dial; otherwise participant status 6 or 0 gives reconnect under the name dial, and any other
	 * status gives release under the name disconnect. Nothing changes while the window has no
	 * conference.
	 */
	public void updatePhoneState()
	{
		if (conferenceWindow.getConference() != null)
		{
			if (conferenceWindow.getConference().getRoomStatus() != 0 && participant != null)
			{
				// Rows built without a number have no phone label, so there is nothing to restyle.
				if (optionsPanel == null || optionsPanel.phoneLabel == null)
					return;
				if (participant.getStatus() == 6 ||
					participant.getStatus() == 0)
				{
					optionsPanel.phoneLabel.setIcons(
						ThemeIcons.getInstance().getThemeIcon("Conference_Participant_Reconnect", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
						ThemeIcons.getInstance().getThemeIconHover("Conference_Participant_Reconnect", 18));
					// Named dial, not reconnect, because mouseClicked's dial branch itself chooses
					// reconnect from the same status check.
					optionsPanel.phoneLabel.setName("dial");
					optionsPanel.phoneLabel.setToolTipText(Controller.getInstance()
							.getDictionary().getPhrase("conference_active_reconnect"));
				}
				else
				{
					optionsPanel.phoneLabel.setIcons(
						ThemeIcons.getInstance().getThemeIcon("DEVICE_Release", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
						ThemeIcons.getInstance().getThemeIconHover("DEVICE_Release", 18));
					optionsPanel.phoneLabel.setName("disconnect");
					optionsPanel.phoneLabel.setToolTipText(Controller.getInstance()
							.getDictionary().getPhrase("disconnect_call"));
				}
			}
			else
			{
				if (optionsPanel == null || optionsPanel.phoneLabel == null)
					return;
				optionsPanel.phoneLabel.setIcons(
						ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 18, ThemeColors.getInstance().getSelectedRowTextColor()),
						ThemeIcons.getInstance().getThemeIconHover("DEVICE_Dial", 18));
				optionsPanel.phoneLabel.setName("dial");
				optionsPanel.phoneLabel.setToolTipText(
						Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"));
			}
		}
	}
	
	public ConferenceParticipantModel getParticipant()
	{
		return participant;
	}
	
	/**
	 * Only logs the contact; the row's display is not changed here.
	 */
	public void updateContact(ContactItem contact)
	{
		Controller.getInstance().getLogger().LogDebug(getClass(), "updateContact", "Contact: " + contact);
	}

	/**
	 * Unlike the constructor, this tolerates a null contact item; in that case setContactItem is
	 * skipped and the number lookups below use the previously set contact item.
	 */
	public void updateParticipant(ConferenceParticipantModel part)
	{
		Controller.getInstance().getLogger().LogDebug(getClass(), "updateParticipant", "Participant: " + part);
		
		participant = part;
		// Starts empty so a participant with neither contact nor name reaches the default avatar
		// and the unknown phrase.
		String contactName = "";
		ImageIcon userIcon = null;
		if (part.getContactItem() != null)
		{
			setContactItem(part.getContactItem());
			if (part.getContactItem().getContactSource() == 0)
			{
				UserItem ui = Controller
						.getInstance()
						.getUserManager()
						.getUser(
								Application.parseInt(part.getContactItem()
										.getEntryID()));
				if (ui != null)
				{
					Object userImage = ui.getUserImageAsyn(Application
							.getInstance().getImageConverter());
					if (userImage != null)
						userIcon = ((ImageIcon) userImage);
				}
			}
			String name = part.getContactItem().getContactFullName();
			if (name.trim().length() > 0)
				contactName = name;
			else if (part.getPartName() != null)
				contactName = part.getPartName();

		}
		else if (part.getPartName() != null)
		{
			contactName = part.getPartName();
		}
		// As in the constructor, the avatar is updated before the unknown phrase replaces an empty
		// name.
		updateContactIconPanel(contactName, userIcon);
		if (contactName.trim().length() == 0)
			contactName = Controller.getInstance().getDictionary().getPhrase("conference_participant_unknown");
		nameLabel.setText(contactName);

		ImageIcon isControllerIcon = (participant.isController()) ? 
				ThemeIcons.getInstance().getThemeIcon("Conference_Owner", 14) :
				ThemeIcons.getInstance().getThemeIcon("ArrowRight", 12);
		numberLabel.setIcon(isControllerIcon);
		
		PhoneNumber phoneNumber = participant.getDialNum();
		if (Application.getInstance().isPhoneEmpty(phoneNumber))
			phoneNumber = getContactItem().getPhoneNumByIndex(participant.getPhoneIndex());
		if (Application.getInstance().isPhoneEmpty(phoneNumber))
			phoneNumber = getContactItem().getFirstAvailablePhone();
		
		String phone = Application.getDisplayNumber(phoneNumber);
		Controller.getInstance().getLogger().LogDebug(getClass(), "updateParticipant", "Phone: " + phone + ", isController: " + part.isController());
		numberLabel.setText(phone);
		
		// Called last so the phone label reflects the new participant's status.
		updatePhoneState();
	}
}
