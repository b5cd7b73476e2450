/*
 * Swing side panel inside a ConferenceWindow that shows one conference or one scheduled call: a
 * header with the name and a delete/leave button, the dial-in number and ID, the owner's contact
 * card, the schedule and recurrence details, and read-only notes. The constructor builds every
 * widget once; loadConferenceInformation only refills text, icons, names and visibility for the
 * object it is given. Several labels keep their action target (number to dial, e-mail, button
 * mode) in their component name, which the click listeners read later. The delete button's
 * listener asks the window for its current conference or scheduled call, so the window and the
 * last loaded object should agree.
 */
package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.login.RoundedPanel;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import evralio.vsl.ui.tools.GraphicsTools;

/**
 * Every control here is for display only: the combo box, the time spinners and the notes field are
 * disabled or not editable, and clicks act only through the listeners added below.
 */
public class ConferenceInformationPanel extends JPanel {
	private static final long	serialVersionUID	= 1L;
	private JLabel			conferenceName;
	private ThemeButton		deleteButton;
	private ConferenceWindow conferenceWindow;
	private JPanel			conferenceIdDidPanel;
	/**
	 * The component name holds the number to dial, or null when there is none; the click handler
	 * dials only when the name is non-null.
	 */
	private JLabel			confDid;
	private JLabel			confId;
	private ThemeTextField txtNotes;
	private JLabel			nameLabel;
	private JLabel			numberLabel;
	private JLabel			chatLabel;
	private JLabel			emailLabel;
	private JLabel			departmentLabel;
	private JLabel			scheduledTime;
	private JLabel			nextRecurrence;
	private RoundedPanel	contactIconPanel;
	private JLabel			contactInitialsAndPictureLabel;
	/**
	 * Set on each load to the conference's controller or owner, or to the local user for a
	 * scheduled call; the contact-panel click handler reads it. If the loaded object is of neither
	 * type, the previous value stays.
	 */
	private UserItem		userItem;
	private JPanel			nextRecurrencePanel;
	/**
	 * The recurrence pattern is used directly as the index, so the item order (once, daily,
	 * weekly, monthly) is tied to pattern values 0 to 3.
	 */
	private ThemeComboBox	selectOccurenceType;
	private JPanel			occurrencePanel;
	private JSpinner		endTimePicker;
	private JSpinner		startTimePicker;
	private JLabel			occurenceDescription;
	private JPanel			scheduledPanel;

	/**
	 * The header is a fixed 60 px row: the name label takes the centre and the delete/leave button
	 * sits on the right, above the scrolling details built by createMainPanel.
	 */
	public ConferenceInformationPanel(ConferenceWindow conferenceWindow) {
		super(new BorderLayout());
		this.conferenceWindow = conferenceWindow;

		setOpaque(false);
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setOpaque(false);
		conferenceName = new JLabel();
		conferenceName.setFont(ThemeFonts.getFont16Bold());
		conferenceName.setForeground(ThemeColors.getInstance().getTextColor());
		headerPanel.setPreferredSize(new Dimension(headerPanel.getPreferredSize().width, 60));
		String deleteString = Controller.getInstance().getDictionary().getPhrase("delete");

		deleteButton = new ThemeButton(deleteString);
		deleteButton.setToolTipText(deleteString);
		deleteButton.setName("delete");

		deleteButton.setPreferredSize(new Dimension(80, 35));
		deleteButton.setEnabled(true);
		// The component name, not the localized caption, decides the action: "leave" removes only
		// the local user's participant, anything else deletes the whole item after confirmation.
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The window's conference is checked first, so a scheduled call is handled only
				// when no conference is set.
				if (conferenceWindow.getConference() != null) {
					if (deleteButton.getName().equals("leave"))// can't delete conference
					{
						Controller.getInstance().getLogger().LogStandard(getClass(), "actionPerformed",
								("LEAVE CONFERENCE: " + conferenceWindow.getConference()));
						// Finds the local user as an internal contact (source 0) whose entry ID
						// equals the local user ID as text. Only the first match is removed; if
						// none matches, the click does nothing.
						for (ConferenceParticipantModel participant : conferenceWindow.getConference().getParticipants()) {
							if (participant.getContactItem() != null
									&& participant.getContactItem().getContactSource() == 0
									&& participant.getContactItem().getEntryID() != null
									&& participant.getContactItem().getEntryID().equals(Application.getInstance().getLocalUserId() + "")) {
								conferenceWindow.removeParticipant(participant);
								return;
							}
						}
					} else {
						Controller.getInstance().getLogger().LogStandard(getClass(), "actionPerformed",
								("REMOVE CONFERENCE: " + conferenceWindow.getConference()));
						int result = -1;
						String caption = Controller.getInstance().getDictionary().getPhrase("delete") + "?";
						// The bold conference name is passed as the argument for the %1
						// placeholder in the default text.
						String message = Application.getPhrase("conference_delete_confirm", "Are you sure you want to delete the conference\n%1?",
								"<b>" + conferenceWindow.getConference().getConferenceName() + "</b>");
						// Both the two-character backslash-n sequence and real newline characters
						// become HTML breaks, so the dialog breaks lines whichever form the phrase
						// uses.
						message = message.replace("\\n", "<br/>");
						message = message.replace("\n", "<br/>");
						result = ThemeDialog.showConfirmPane(conferenceWindow, caption, message);
						// Only an explicit Yes removes the conference; No or closing the dialog
						// leaves it untouched.
						if (result == JOptionPane.YES_OPTION) {
							Application.getInstance().removeConference(conferenceWindow.getConference());
						}
					}
				} else if (conferenceWindow.getScheduledCall() != null) {
					if (deleteButton.getName().equals("leave"))// can't delete scheduled call
					{
						Controller.getInstance().getLogger().LogStandard(getClass(), "actionPerformed",
								("LEAVE SCHEDULED CALL: " + conferenceWindow.getScheduledCall()));
						for (ScheduledCallParticipant scheduledParticipant : conferenceWindow.getScheduledCall().getParticipants()) {
							// Same local-user match as for conferences, but scheduled participants
							// expose the source and object ID directly.
							if (scheduledParticipant.getSource() == 0
								&& scheduledParticipant.getObject_id() != null
								&& scheduledParticipant.getObject_id().equals(Application.getInstance().getLocalUserId() + "")) {
								conferenceWindow.removeParticipant(scheduledParticipant);
								return;
							}
						}
					} else {
						Controller.getInstance().getLogger().LogStandard(getClass(), "actionPerformed",
								("DELETE SCHEDULED CALL: " + conferenceWindow.getScheduledCall()));
						int result = -1;
						String caption = Controller.getInstance().getDictionary().getPhrase("delete") + "?";
						String message = Controller.getInstance().getDictionary().getPhrase("delete_confirm");
						result = ThemeDialog.showConfirmPane(conferenceWindow, caption, message);
						// Only an explicit Yes removes the scheduled call.
						if (result == JOptionPane.YES_OPTION) {
							Controller.getInstance().getScheduleCallManager().removeScheduledCall(conferenceWindow.getScheduledCall());
						}
					}
				}
			}
		});

		// A GridBagLayout with a single child and default constraints centres the button
		// vertically within the 60 px header.
		JPanel deletePanel = new JPanel(new GridBagLayout());
		deletePanel.setOpaque(false);
		deletePanel.add(deleteButton);
		headerPanel.add(conferenceName, BorderLayout.CENTER);
		headerPanel.add(deletePanel, BorderLayout.EAST);
		// A one-pixel bottom line separates the header from the details, and the inner empty
		// border adds horizontal padding.
		headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance()
				.getAppBorderColor()), BorderFactory.createEmptyBorder(0, 10, 0, 13)));
		add(headerPanel, BorderLayout.NORTH);
		
		add(createMainPanel(), BorderLayout.CENTER);
	}

	/**
	 * Stacks the sections in rows 0 to 5; the last row is an empty label with weighty 1 that takes
	 * up the spare height, so the real sections stay packed at the top.
	 */
	private JPanel createMainPanel() {
		JPanel main = new JPanel();
		main.setLayout(new GridBagLayout());
		main.setOpaque(false);
		conferenceIdDidPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		conferenceIdDidPanel.setOpaque(false);
		conferenceIdDidPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 20, 5));
		JLabel confDidLabel = new JLabel(Controller.getInstance().getDictionary().getPhrase("conference_room_edit_general_indial") + ":");
		confDidLabel.setForeground(ThemeColors.getInstance().getTextBrighterColor());
		confDid = new JLabel();
		confDid.setForeground(ThemeColors.getInstance().getAccentColor());
		confDid.setCursor(ThemeTools.getHandCursor());

		// Debounced dial: a click is ignored when no number is stored or when it comes 1000 ms or
		// less after the last accepted call. Example: accepted at t=5000, ignored at 5800 (800
		// ms), accepted at 6001 (1001 ms).
		confDid.addMouseListener(new MouseAdapter() {
			private long	lastMakeCall	= 0;

			@Override
			public void mouseClicked(MouseEvent e) {
				// Because lastMakeCall starts at 0, the first click always passes the time check.
				long clickTime = System.currentTimeMillis();
				if (!(confDid.getName() == null || clickTime - lastMakeCall <= 1000)) {
					lastMakeCall = clickTime;
					Application.getInstance().makeCall(confDid.getName());
				}
			}
		});

		JLabel confIdLabel = new JLabel(Controller.getInstance().getDictionary().getPhrase("conference_participant_id_code") + ":");
		confIdLabel.setForeground(confDidLabel.getForeground());
		confId = new JLabel();
		confId.setForeground(confIdLabel.getForeground());
		conferenceIdDidPanel.add(confDidLabel);
		conferenceIdDidPanel.add(confDid);
		conferenceIdDidPanel.add(confIdLabel);
		conferenceIdDidPanel.add(confId);
		// One constraints object is reused; GridBagLayout copies constraints on add, so changing
		// gridy or weighty afterwards does not affect rows already added.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		main.add(conferenceIdDidPanel, c);
		c.gridy ++;
		main.add(createContactPanel(), c);
		c.gridy++;
		scheduledPanel = createScheduledPanel();
		main.add(scheduledPanel, c);
		c.gridy++;
		main.add(createNextRecurrencePanel(), c);
		c.gridy++;
		main.add(createNotesPanel(), c);
		c.gridy++;
		// Only the trailing filler row gets vertical weight.
		c.weighty = 1.0;
		main.add(new JLabel(" "), c);
		return main;
	}

	/**
	 * Builds the schedule section: a recurrence description, the occurrence combo box, the
	 * start-to-end time spinners and, below them, the scheduledTime label used for a scheduled
	 * call's date or the expired notice.
	 */
	private JPanel createScheduledPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JLabel lblScheduled = new JLabel(Controller.getInstance().getDictionary().getPhrase("scheduled"));
		lblScheduled.setForeground(ThemeColors.getInstance().getTextColor());
		lblScheduled.setFont(ThemeFonts.getFont14Bold());
		lblScheduled.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

		scheduledTime = new JLabel();
		scheduledTime.setFont(ThemeFonts.getFont12());
		scheduledTime.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		Vector<String> ocurrenceTypes = new Vector<String>();
		ocurrenceTypes.add(Application.getPhrase("conference_occurs_once", "Occurs only once"));
		ocurrenceTypes.add(Application.getPhrase("conference_occurs_daily", "Occurs on a daily bases"));
		ocurrenceTypes.add(Application.getPhrase("conference_occurs_weekly", "Occurs on a weekly bases"));
		ocurrenceTypes.add(Application.getPhrase("conference_occurs_monthly", "Occurs on a monthly bases"));

		DefaultComboBoxModel<Object> defaultComboBoxModel = new DefaultComboBoxModel<Object>();
		for (String type : ocurrenceTypes) {
			defaultComboBoxModel.addElement(type);
		}

		selectOccurenceType = new ThemeComboBox();
		selectOccurenceType.setModel(defaultComboBoxModel);
		selectOccurenceType.setEnabled(false);
		selectOccurenceType.setSelectedIndex(0);
		// Uses this panel's preferred width at construction time; only the 33 px height is
		// intended to be fixed.
		selectOccurenceType.setPreferredSize(new Dimension(getPreferredSize().width, 33));

		JPanel temp = new JPanel(new BorderLayout());
		temp.setOpaque(false);

		occurrencePanel = new JPanel(new BorderLayout());
		occurrencePanel.setOpaque(false);

		JPanel durationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		durationPanel.setOpaque(false);
		durationPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		// Minutes and seconds are zeroed and then two hours are added. Example: 14:37:12 becomes
		// 16:00:12 minus the 12 seconds, i.e. 16:00:00 plus the current milliseconds. Both
		// spinners start at this same value until a load overwrites them.
		Calendar currentHour = Calendar.getInstance();
		currentHour.set(Calendar.MINUTE, 0);
		currentHour.set(Calendar.SECOND, 0);
		currentHour.add(Calendar.HOUR_OF_DAY, 1);
		currentHour.add(Calendar.HOUR_OF_DAY, 1);

		Date current = currentHour.getTime();

		// Null bounds leave the spinner unbounded; the step field is the hour.
		SpinnerDateModel startModel = new SpinnerDateModel(current, null, null, Calendar.HOUR_OF_DAY);
		startTimePicker = new JSpinner(startModel);
		// The dictionary's time format with ":ss" removed hides seconds. Example: "HH:mm:ss"
		// becomes "HH:mm".
		JSpinner.DateEditor startEditor = new JSpinner.DateEditor(startTimePicker,
				Controller.getInstance().getDictionary().getPhrase("date_time_format_TIME").replace(":ss", ""));
		startTimePicker.setEditor(startEditor);
		startTimePicker.setEnabled(false);
		startTimePicker.setPreferredSize(new Dimension(startTimePicker.getPreferredSize().width + 10, 30));

		SpinnerDateModel endModel = new SpinnerDateModel(currentHour.getTime(), null, null, Calendar.HOUR_OF_DAY);
		endTimePicker = new JSpinner(endModel);
		JSpinner.DateEditor endEditor = new JSpinner.DateEditor(endTimePicker,
				Controller.getInstance().getDictionary().getPhrase("date_time_format_TIME").replace(":ss", ""));
		endTimePicker.setEditor(endEditor);
		endTimePicker.setEnabled(false);
		endTimePicker.setPreferredSize(new Dimension(endTimePicker.getPreferredSize().width + 10, 30));

		JLabel lblDuration = new JLabel(ThemeIcons.getInstance().getThemeIcon("Clock", 16));

		durationPanel.add(lblDuration);
		durationPanel.add(new JLabel("  "));
		durationPanel.add(startTimePicker);
		durationPanel.add(new JLabel("  "));
		durationPanel.add(new JLabel(ThemeIcons.getInstance().getThemeIcon("ArrowRight", 8)));
		durationPanel.add(new JLabel("  "));
		durationPanel.add(endTimePicker);

		occurenceDescription = new JLabel();
		occurenceDescription.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		occurenceDescription.setForeground(ThemeColors.getInstance().getTextBrighterColor());

		occurrencePanel.add(occurenceDescription, BorderLayout.NORTH);
		occurrencePanel.add(selectOccurenceType, BorderLayout.CENTER);
		occurrencePanel.add(durationPanel, BorderLayout.SOUTH);
		temp.add(occurrencePanel, BorderLayout.CENTER);
		temp.add(scheduledTime, BorderLayout.SOUTH);

		panel.add(lblScheduled, BorderLayout.NORTH);
		panel.add(temp, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Hidden at first; loadConferenceInformation shows it for conferences that are ad hoc or still
	 * have a next time.
	 */
	private JPanel createNextRecurrencePanel() {
		nextRecurrencePanel = new JPanel(new BorderLayout());
		nextRecurrencePanel.setOpaque(false);
		nextRecurrencePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		nextRecurrencePanel.setVisible(false);

		JLabel nextRecurrenceLbl = new JLabel(Controller.getInstance().getDictionary().getPhrase("conference_header_recurrence"));
		nextRecurrenceLbl.setForeground(ThemeColors.getInstance().getTextColor());
		nextRecurrenceLbl.setFont(ThemeFonts.getFont14Bold());
		nextRecurrenceLbl.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

		nextRecurrence = new JLabel();
		nextRecurrence.setIcon(ThemeIcons.getInstance().getThemeIcon("Conference_Recurrence", 14));
		nextRecurrence.setFont(ThemeFonts.getFont12());

		nextRecurrencePanel.add(nextRecurrenceLbl, BorderLayout.NORTH);

		nextRecurrencePanel.add(nextRecurrence, BorderLayout.CENTER);

		return nextRecurrencePanel;
	}

	/**
	 * Builds the owner card: a 40 px round avatar on the leading side, then a row with the name
	 * and department, then a row of number, e-mail and chat links.
	 */
	private JPanel createContactPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 7, 10, 10));

		JPanel contactPanel = new JPanel(new BorderLayout());
		contactPanel.setOpaque(false);

		JPanel temp = new JPanel(new BorderLayout());
		temp.setOpaque(false);
		temp.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		contactIconPanel = new RoundedPanel(40, null);
		contactIconPanel.setOpaque(false);
		contactIconPanel.setLayout(new BorderLayout());
		contactIconPanel.setPreferredSize(new Dimension(40, 40));

		contactInitialsAndPictureLabel = new JLabel();
		contactInitialsAndPictureLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contactInitialsAndPictureLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		contactInitialsAndPictureLabel.setForeground(Color.WHITE);
		contactInitialsAndPictureLabel.setFont(ThemeFonts.getFont18());

		contactIconPanel.add(contactInitialsAndPictureLabel);
		temp.add(contactIconPanel, BorderLayout.CENTER);

		nameLabel = new JLabel();
		nameLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Conference_Owner", 14));
		nameLabel.setForeground(ThemeColors.getInstance().getTextColor());
		nameLabel.setFont(ThemeFonts.getFont12Bold());

		departmentLabel = new JLabel();
		departmentLabel.setForeground(ThemeColors.getInstance().getTextBrighterColor());
		departmentLabel.setFont(ThemeFonts.getFont12Italic());

		JPanel namePanel = new JPanel(new BorderLayout());
		namePanel.setOpaque(false);
		namePanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 2, 0));

		namePanel.add(nameLabel, BorderLayout.WEST);
		namePanel.add(departmentLabel, BorderLayout.CENTER);
		contactPanel.add(namePanel, BorderLayout.NORTH);

		numberLabel = new JLabel();
		numberLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 12));
		numberLabel.setCursor(ThemeTools.getHandCursor());

		chatLabel = new JLabel("<html><u>" + Application.getPhrase("chat", "Chat") + "</u></html>");
		chatLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Messages_Chat", 12));
		chatLabel.setCursor(ThemeTools.getHandCursor());

		emailLabel = new JLabel();
		emailLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("Email", 12));
		emailLabel.setForeground(ThemeColors.getInstance().getAccentColor());
		emailLabel.setCursor(ThemeTools.getHandCursor());

		JPanel numberChatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 0));
		numberChatPanel.setOpaque(false);
		numberChatPanel.add(numberLabel);
		numberChatPanel.add(emailLabel);
		numberChatPanel.add(chatLabel);
		contactPanel.add(numberChatPanel, BorderLayout.CENTER);

		// One listener serves all three links, and its timestamp is updated before the source is
		// checked. As a result, any click within 1000 ms of the previous one is dropped, even on a
		// different link; for example, chat clicked 600 ms after the number does nothing.
		MouseAdapter mouseListener = new MouseAdapter() {
			long	lastClickTime	= 0;

			@Override
			public void mouseClicked(MouseEvent e) {
				long clickTime = System.currentTimeMillis();
				if (clickTime - lastClickTime < 1000)
					return;
				else
					lastClickTime = clickTime;
				if (e.getSource() == numberLabel) {
					// Calling and chatting are skipped when the shown user is the local user,
					// matching the dimmed link colour set during loading.
					if (numberLabel.getName() != null && userItem != null && userItem.getUserID() != Application.getInstance().getLocalUserId()) {
						Application.getInstance().makeCall(numberLabel.getName());
					}
				} else if (e.getSource() == chatLabel) {
					if (userItem != null && userItem.getUserID() != Application.getInstance().getLocalUserId()) {
						Application.getInstance().getChatWindow().addMessageSession((int) userItem.getUserID());
					}
				} else if (e.getSource() == emailLabel) {
					// E-mail opens only for a non-empty address.
					if (userItem != null && Application.notEmpty(userItem.getUserEmail())) {
						Application.getInstance().displayEmail(userItem.getUserEmail());
					}
				}
			}
		};

		numberLabel.addMouseListener(mouseListener);
		chatLabel.addMouseListener(mouseListener);
		emailLabel.addMouseListener(mouseListener);

		// BEFORE_LINE_BEGINS puts the avatar at the leading edge, to the left of the text in
		// left-to-right layouts.
		panel.add(temp, BorderLayout.BEFORE_LINE_BEGINS);
		panel.add(contactPanel, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Chooses the avatar and records the choice in the label's name. If there are initials, they
	 * are shown on a colour derived from the name ("user_initials"). A non-null picture overrides
	 * this, scaled to the 40 px panel width, with no background ("user_picture"). With neither,
	 * the default contact icon is shown on the list background colour.
	 */
	private void initContactIconPanel(String contactName, ImageIcon userProfilePicture) {
		String initial = Application.getInstance().getColors().nameToLetters(contactName);
		// The icon and name are cleared first, so nothing from the previously loaded user remains
		// when initials are used.
		contactInitialsAndPictureLabel.setIcon(null);
		contactInitialsAndPictureLabel.setDisabledIcon(null);
		contactInitialsAndPictureLabel.setName(null);
		if (initial.length() > 0) {
			contactInitialsAndPictureLabel.setText(initial);
			contactInitialsAndPictureLabel.setName("user_initials");
			contactIconPanel.setBgColor(Application.getInstance().getColors().nameToColor(contactName));
		}
		if (userProfilePicture != null) {
			contactInitialsAndPictureLabel.setName("user_picture");
			contactInitialsAndPictureLabel.setText("");
			contactInitialsAndPictureLabel.setIcon(ThemeTools.scaleImage(userProfilePicture, contactIconPanel.getPreferredSize().width));
			contactIconPanel.setBgColor(null);
		} else if (initial.length() == 0) {
			contactInitialsAndPictureLabel.setName("user_picture");
			contactInitialsAndPictureLabel.setText("");
			contactInitialsAndPictureLabel.setIcon(ThemeIcons.getInstance().getThemeIcon("DefaultContact", contactIconPanel.getPreferredSize().width));
			contactIconPanel.setBgColor(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		}
	}

	/**
	 * Read-only notes field; its text is replaced on every load.
	 */
	private JPanel createNotesPanel() {
		JPanel notes = new JPanel(new BorderLayout());
		notes.setOpaque(false);
		notes.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel lblNotes = new JLabel(Controller.getInstance().getDictionary().getPhrase("notes"));
		lblNotes.setForeground(ThemeColors.getInstance().getTextColor());
		lblNotes.setFont(ThemeFonts.getFont14Bold());
		lblNotes.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		txtNotes = new ThemeTextField(1000);
		txtNotes.setPreferredSize(new Dimension(notes.getPreferredSize().width, 33));
		txtNotes.setEditable(false);
		notes.add(lblNotes, BorderLayout.NORTH);
		notes.add(txtNotes, BorderLayout.CENTER);
		return notes;
	}

	/**
	 * Accepts either a ConferenceModel or a ScheduleCallItemNew. For any other object, only the
	 * shared part at the end runs: the name becomes empty, the button becomes "leave", and the
	 * contact links are reset.
	 */
	public void loadConferenceInformation(Object objConf) {
		String confName = "";
		ContactItem contactItem = null;
		boolean myConf = false;
		int phoneIndex = -1;
		if (objConf instanceof ConferenceModel) {
			ConferenceModel conference = (ConferenceModel) objConf;
			confName = conference.getConferenceName();
			myConf = conferenceWindow.isMyConference(conference);
			txtNotes.setText(conference.getNotes());
			updateConferenceIdDid(conference);
			// The controller user takes priority over the owner; if both are missing, userItem is
			// null and the contact card is not refilled.
			userItem = conference.getControllerUser() != null ? conference.getControllerUser() : (conference.getOwner() != null ? conference.getOwner()
					: null);
			// phoneIndex stays -1 unless the shown user is a participant as an internal contact
			// (source 0) with a matching entry ID; it selects which of that contact's numbers to
			// show.
			for (ConferenceParticipantModel participant : conference.getParticipants()) {
				if (userItem != null
						&& participant.getContactItem() != null
						&& participant.getContactItem().getContactSource() == 0
						&& participant.getContactItem().getEntryID() != null
						&& participant.getContactItem().getEntryID().equals(userItem.getUserID() + "")) {
					phoneIndex = participant.getPhoneIndex();
					break;
				}
			}

			// The schedule section is shown only for conference type 1; the occurrence controls
			// inside it are always enabled for conferences.
			scheduledPanel.setVisible(conference.getConferenceType() == 1);
			occurrencePanel.setVisible(true);
			// A conference that is not ad hoc and has no next time shows the expired notice with a
			// warning icon instead of the next-recurrence section.
			if (!conference.isAdhoc() && conference.getNextConferenceTime() == null) {
				nextRecurrencePanel.setVisible(false);
				scheduledTime.setText(Controller.getInstance().getDictionary().getPhrase("conference_infomation_expired"));
				scheduledTime.setIcon(ThemeIcons.getInstance().getThemeIcon("Exclamation", 14));
				scheduledTime.setVisible(true);
			} else {
				nextRecurrencePanel.setVisible(true);
				scheduledTime.setVisible(false);
				scheduledTime.setIcon(null);
			}
			nextRecurrence.setText(ConferenceItemPanel.getRecurrenceText(conference));
			boolean occurenceDescriptionSet = false;
			// Patterns 0 to 3 select the combo entry, and only patterns above 0 get a recurrence
			// description. A null model, an out-of-range pattern or pattern 0 hides and clears the
			// description; an out-of-range pattern also leaves the previous combo selection.
			if (conference.getRecurrenceModel() != null && conference.getRecurrenceModel().getPattern() >= 0
					&& conference.getRecurrenceModel().getPattern() < 4) {
				selectOccurenceType.setSelectedIndex(conference.getRecurrenceModel().getPattern());
				if (conference.getRecurrenceModel().getPattern() > 0) {
					occurenceDescription.setVisible(true);
					occurenceDescription.setText("<html>" + GraphicsTools.getRecurrenceString(Controller.getInstance().getDictionary(), conference.getRecurrenceModel())
							+ "</html>");
					occurenceDescriptionSet = true;
				}
			}
			if (!occurenceDescriptionSet) {
				occurenceDescription.setVisible(false);
				occurenceDescription.setText("");
			}
			// Times are stored as "HHmm" strings. Example: "0930" parses to 09:30 on 1 January
			// 1970; the editor shows only the time. A value that fails to parse is logged and
			// leaves the spinner's previous time.
			SimpleDateFormat sdfTime = new SimpleDateFormat("HHmm");
			if (conference.getRecurrenceModel() != null && Application.notEmpty(conference.getRecurrenceModel().getTmStart())) {
				try {
					((SpinnerDateModel) startTimePicker.getModel()).setValue(sdfTime.parse(conference.getRecurrenceModel().getTmStart()));
				} catch (Exception e) {
					Controller.getInstance().getLogger().LogWarning(getClass(), "setModel",
							"Cannot parse TmStart:[" + conference.getRecurrenceModel().getTmStart() + "]");
				}
			}
			if (conference.getRecurrenceModel() != null && Application.notEmpty(conference.getRecurrenceModel().getTmEnd())) {
				try {
					((SpinnerDateModel) endTimePicker.getModel()).setValue(sdfTime.parse(conference.getRecurrenceModel().getTmEnd()));
				} catch (Exception e) {
					Controller.getInstance().getLogger().LogWarning(getClass(), "setModel",
							"Cannot parse TmEnd:[" + conference.getRecurrenceModel().getTmEnd() + "]");
				}

			}

		} else if (objConf instanceof ScheduleCallItemNew) {
			// A scheduled call always counts as the user's own, so the button reads delete. It has
			// no dial-in row, and its owner card shows the local user.
			ScheduleCallItemNew scheduledCall = (ScheduleCallItemNew) objConf;
			confName = scheduledCall.getName();
			myConf = true;
			updateConferenceIdDid(null);
			txtNotes.setText(scheduledCall.getNotes());
			userItem = Controller.getInstance().getUserManager().getLocalUser();
			for (ScheduledCallParticipant participant : scheduledCall.getParticipants()) {
				if (participant.getSource() == 0 && participant.getObject_id() != null
						&& participant.getObject_id().equals(userItem.getUserID() + "")) {
					// Scheduled participants give the phone index through getIndex rather than
					// getPhoneIndex.
					phoneIndex = participant.getIndex();
					break;
				}
			}
			scheduledPanel.setVisible(true);
			nextRecurrencePanel.setVisible(false);
			nextRecurrence.setText("");
			String time = "";
			// Without a schedule time, the label is shown empty.
			if (scheduledCall.getScheduleTime() != null) {
				time = Application.getInstance().getDateTimeNoSecondsFormat().format(scheduledCall.getScheduleTime());
			}
			// The occurrence controls are hidden because only the single scheduled date and time
			// are shown.
			occurrencePanel.setVisible(false);
			scheduledTime.setVisible(true);
			scheduledTime.setText(time);
			scheduledTime.setIcon(null);
		}
		// The links are reset before refilling, so a user without an e-mail does not keep the
		// previous user's address or action target.
		emailLabel.setVisible(false);
		emailLabel.setText("");
		chatLabel.setName(null);
		numberLabel.setName(null);
		emailLabel.setName(null);
		if (userItem != null) {
			// The contact is looked up as an internal contact (source 0) keyed by the user ID as
			// text.
			contactItem = Controller.getInstance().getContactManager()
					.getContactItem(0, userItem.getUserID() + "");
			// For another user, the links use the accent colour and chat stores the user ID; for
			// the local user, they are dimmed and the click handler ignores them.
			if (userItem.getUserID() != Application.getInstance().getLocalUserId()) {
				chatLabel.setForeground(ThemeColors.getInstance().getAccentColor());
				numberLabel.setForeground(ThemeColors.getInstance().getAccentColor());
				chatLabel.setName(userItem.getUserID() + "");
			} else {
				chatLabel.setForeground(ThemeColors.getInstance().getTextBrighterColor());
				numberLabel.setForeground(ThemeColors.getInstance().getTextBrighterColor());
			}
			if (userItem.getUserEmail() != null && userItem.getUserEmail().length() > 0) {
				emailLabel.setVisible(true);
				emailLabel.setName(userItem.getUserEmail());
				String email = userItem.getUserEmail();
				boolean shorten = false;
				// trim the address until it fits into 150 pixels
				while (SwingUtilities.computeStringWidth(emailLabel.getFontMetrics(emailLabel.getFont()), email) > 150) {
					email = email.substring(0, email.length() - 1);
					shorten = true;
				}
				if (shorten)
					email += "...";
				emailLabel.setToolTipText(userItem.getUserEmail());
				emailLabel.setText("<html><u>" + email + "</u></div></html>");
			}
		}

		// The card is refilled only when a contact is found. Otherwise the name, number and
		// department labels keep what they showed before.
		if (contactItem != null) {
			ImageIcon userIcon = null;
			if (userItem != null) {
				// When no image is returned, userIcon stays null and the avatar falls back to
				// initials or the default icon.
				Object userImage = userItem.getUserImageAsyn(Application.getInstance().getImageConverter());
				if (userImage != null) {
					userIcon = (ImageIcon) userImage;
				}
			}
			// The avatar uses the raw full name, before a blank name is replaced by the
			// unknown-participant phrase.
			initContactIconPanel(contactItem.getContactFullName(), userIcon);
			String contactName = contactItem.getContactFullName();
			if (contactName.trim().length() == 0)
				contactName = Controller.getInstance().getDictionary().getPhrase("conference_participant_unknown");
			// Falls back to the contact's first available number when the index is -1 or matches
			// no number.
			PhoneNumber phoneNumber = contactItem.getPhoneNumByIndex(phoneIndex);
			if (phoneNumber == null)
				phoneNumber = contactItem.getFirstAvailablePhone();
			String phone = Application.getDisplayNumber(phoneNumber);
			nameLabel.setText(contactName);
			numberLabel.setText("<html><u>" + phone + "</u></html>");
			numberLabel.setName(phone);
			numberLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"));
			// userItem is non-null here, because contactItem is only set inside the userItem
			// check.
			departmentLabel.setText("  " + (userItem.getDepartmentName() != null ? userItem.getDepartmentName() : ""));
		}

		// HTML lets a long conference name wrap inside the header.
		conferenceName.setText("<html>" + confName + "</html>");
		String deleteString = "";
		// Whether the conference is the user's own picks the button caption and the name that the
		// delete listener reads.
		if (myConf == false) {
			deleteString = Controller.getInstance().getDictionary().getPhrase("leave");
			deleteButton.setName("leave");
		} else {
			deleteString = Controller.getInstance().getDictionary().getPhrase("delete");
			deleteButton.setName("delete");
		}
		deleteButton.setText(deleteString);
		deleteButton.setToolTipText(deleteString);
	}

	/**
	 * The dial-in row is shown only for a non-null conference whose remote site ID is 0 or the
	 * local site ID. The ID shown is the customer ID when it is positive, else the local user's
	 * participant ID, else the room ID. Room and customer IDs come from the window's current
	 * conference, but the participants come from the argument, so the window should already hold
	 * the conference being loaded.
	 */
	private void updateConferenceIdDid(ConferenceModel conference) {
		if (conference != null
				&& (conference.getRemoteSiteID() == 0 || conference.getRemoteSiteID() == Controller.getInstance().getUserManager().getLocalSiteID())) {
			String conferenceDID = Application.getInstance().getConferenceDID();
			// With no dial-in number configured, the name is cleared so clicks do nothing, and a
			// single space keeps the label's height.
			if (conferenceDID.length() > 0) {
				confDid.setText("<html><u>" + conferenceDID + "</u></html>");
				confDid.setName(conferenceDID);
				confDid.setToolTipText(Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial"));
			} else {
				confDid.setName(null);
				confDid.setText(" ");
				confDid.setToolTipText(null);
			}
			int cid = conferenceWindow.getConference().getRoomID();
			// Example: with customer ID 0 and the local user as participant 57, the row shows 57;
			// with customer ID 1200, it shows 1200; with customer ID 0 and no matching
			// participant, it shows the room ID.
			if (!(conferenceWindow.getConference().getCustomerID() > 0)) {
				for (ConferenceParticipantModel participant : conference.getParticipants()) {
					if (participant.getContactItem() != null
							&& participant.getContactItem().getContactSource() == 0
							&& participant.getContactItem().getEntryID() != null
							&& participant.getContactItem().getEntryID().equals(Application.getInstance().getLocalUserId() + "")) {
						cid = participant.getPartID();
						break;
					}
				}
			} else {
				cid = conferenceWindow.getConference().getCustomerID();
			}
			confId.setText(cid + "");
			conferenceIdDidPanel.setVisible(true);
		} else {
			confDid.setName(null);
			confDid.setToolTipText(null);
			confDid.setText(" ");
			confId.setText(" ");
			conferenceIdDidPanel.setVisible(false);
		}
	}
}
