package com.evralio.ui.conference;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.JTextFieldLimit;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.conference.ConferenceManager;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.licensing.LicenseInfo;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.schedulecalls.ScheduledCallParticipant;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Builds or edits a conference room or a scheduled call with its participants, and saves it
 * through ConferenceManager or ScheduleCallManager. A new room is the local user's, who leads it.
 * Rooms of types 0, 1 and 101 have a schedule (start, end time, recurrence); a scheduled call has
 * a start. Opened with contacts, it makes an ad hoc room that starts on OK. Rooms need the user's
 * conference licence: without it they cannot be saved.
 */
public class SetupConferenceWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	/** The types a room can be given here: scheduled, permanent, open. */
	private static final int[] TYPES = { 1, 3, 4 };
	private ConferenceModel conference;
	private ScheduleCallItemNew scheduledCall;
	/** An ad hoc room started with contacts: OK starts it. */
	private boolean start;
	private boolean conferenceEnabled;

	private final JPanel form = new JPanel();
	private final JTextField nameField = new JTextField();
	private final ThemeComboBox typeBox = new ThemeComboBox(new Object[] { Application.getPhrase("scheduled", "Scheduled"),
			Application.getPhrase("permanent_conference", "Permanent"), Application.getPhrase("open_conference", "Open") });
	private final ThemeComboBox patternBox = new ThemeComboBox(new Object[] { Application.getPhrase("conference_occurs_once", "Occurs only once"),
			Application.getPhrase("conference_occurs_daily", "Occurs on a daily bases"),
			Application.getPhrase("conference_occurs_weekly", "Occurs on a weekly bases"),
			Application.getPhrase("conference_occurs_monthly", "Occurs on a monthly bases") });
	private final JSpinner startPicker = picker(Application.getInstance().getDateTimeNoSecondsFormat());
	private final JSpinner endPicker = picker(Application.getInstance().getTimeNoSecondsFormat());
	private final ThemeTextField notesField = new ThemeTextField(1000);
	private final ThemeTextField searchField = new ThemeTextField("", Application.getPhrase("type_name_or_number", "Type a name or number"), 50);
	private final ConferenceSearchContactsPopup searchPopup;
	private final JPanel rowsPanel = new JPanel(new GridLayout(0, 1, 0, 3));
	private final JLabel notice = new JLabel();
	private final ThemeButton okButton = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
	private final JPanel typeRow, patternRow, startRow, endRow;

	public SetupConferenceWindow(ConferenceWindow conferenceWindow) {
		super(conferenceWindow);
		conferenceEnabled = conferenceWindow.isConferenceEnabled();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		form.setLayout(new BoxLayout(form, BoxLayout.Y_AXIS));
		form.setOpaque(false);
		nameField.setDocument(new JTextFieldLimit(100));
		row(Application.getPhrase("conference_name", "Name"), nameField);
		typeRow = row(Application.getPhrase("conference_type", "Type"), typeBox);
		patternRow = row(Controller.getInstance().getDictionary().getPhrase("conference_header_recurrence"), patternBox);
		startRow = row(Controller.getInstance().getDictionary().getPhrase("table_headings_start"), startPicker);
		endRow = row(Application.getPhrase("conference_end", "End"), endPicker);
		row(Controller.getInstance().getDictionary().getPhrase("notes"), notesField);
		row(Controller.getInstance().getDictionary().getPhrase("conference_room_edit_participant"), searchField);
		typeBox.addActionListener(e -> updateRows());

		searchPopup = new ConferenceSearchContactsPopup(searchField, this);
		searchField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				search();
			}

			public void removeUpdate(DocumentEvent e) {
				search();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		searchField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
					searchPopup.moveContactSelection(e.getKeyCode() == KeyEvent.VK_DOWN);
			}
		});
		searchField.setDropTarget(new ConferenceDropTarget(this));

		rowsPanel.setOpaque(false);
		JPanel column = new JPanel(new BorderLayout());
		column.setOpaque(false);
		column.add(rowsPanel, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(column);
		scroll.getVerticalScrollBar().setUnitIncrement(47);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		scroll.setDropTarget(new ConferenceDropTarget(this));

		notice.setText(Application.getPhrase("conference_not_licensed", "Conferencing is not licensed for you."));
		notice.setIcon(ThemeIcons.getInstance().getThemeIcon("Exclamation", 14));
		notice.setForeground(ThemeColors.getInstance().getErrorColor());
		okButton.addActionListener(e -> save());
		ThemeButton cancelButton = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
		cancelButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		buttons.add(okButton);
		buttons.add(cancelButton);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setOpaque(false);
		bottom.add(notice, BorderLayout.NORTH);
		bottom.add(buttons, BorderLayout.SOUTH);

		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout(0, 10));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		main.add(form, BorderLayout.NORTH);
		main.add(scroll, BorderLayout.CENTER);
		main.add(bottom, BorderLayout.SOUTH);
		getContentPane().add(main);
		getRootPane().setDefaultButton(okButton);
		setSize(480, 640);
		setLocationRelativeTo(conferenceWindow);
	}

	/** A labelled field of the form. */
	private JPanel row(String label, JComponent field) {
		JPanel row = new JPanel(new BorderLayout(10, 0));
		row.setOpaque(false);
		row.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
		JLabel text = new JLabel(label);
		text.setForeground(ThemeColors.getInstance().getTextColor());
		text.setPreferredSize(new Dimension(110, 30));
		row.add(text, BorderLayout.WEST);
		row.add(field, BorderLayout.CENTER);
		form.add(row);
		return row;
	}

	private static JSpinner picker(SimpleDateFormat format) {
		JSpinner picker = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));
		picker.setEditor(new JSpinner.DateEditor(picker, format.toPattern()));
		return picker;
	}

	/**
	 * Loads a scheduled call, a room, or (null) a new room of the local user; the rows show the
	 * participants that have a contact.
	 */
	public void loadConference(Object object) {
		rowsPanel.removeAll();
		if (object instanceof ScheduleCallItemNew) {
			scheduledCall = (ScheduleCallItemNew) object;
			if (scheduledCall.getParticipants() != null)
				for (ScheduledCallParticipant part : scheduledCall.getParticipants())
					rowsPanel.add(new SetupConferenceParticipantItem(this, part));
			fill(scheduledCall.getName(), scheduledCall.getNotes(), scheduledCall.getScheduleTime(), null);
			setTitle(Application.getPhrase("scheduled_outbound_call", "Scheduled call"));
		} else {
			conference = object == null ? Controller.getInstance().getConferenceManagerNew().getDefaultAdhocConferenceModel()
					: (ConferenceModel) object;
			for (ConferenceParticipantModel part : conference.getParticipants())
				if (part.getContactItem() != null)
					rowsPanel.add(new SetupConferenceParticipantItem(this, part));
			int type = 0;
			while (type < TYPES.length && TYPES[type] != conference.getConferenceType())
				type++;
			typeRow.setVisible(object == null || type < TYPES.length);
			typeBox.setSelectedIndex(type < TYPES.length ? type : 0);
			int pattern = conference.getRecurrenceModel().getPattern();
			patternBox.setSelectedIndex(pattern >= 0 && pattern < 4 ? pattern : 0);
			Date end = null;
			try {
				end = new SimpleDateFormat("HHmm").parse(conference.getRecurrenceModel().getTmEnd());
			} catch (Exception e) {
			}
			fill(conference.getConferenceName(), conference.getNotes(), conference.isAdhoc() ? null : conference.getNextConferenceTime(), end);
			setTitle(Application.getPhrase("conference_menu_manage", "Conference"));
		}
		updateRows();
	}

	/** Fills the fields; without a start it is the next full hour, without an end an hour later. */
	private void fill(String name, String notes, Date begin, Date end) {
		nameField.setText(Application.notNull(name));
		notesField.setText(Application.notNull(notes));
		if (begin == null) {
			Calendar hour = Calendar.getInstance();
			hour.set(Calendar.MINUTE, 0);
			hour.set(Calendar.SECOND, 0);
			hour.set(Calendar.MILLISECOND, 0);
			hour.add(Calendar.HOUR_OF_DAY, 1);
			begin = hour.getTime();
		}
		startPicker.setValue(begin);
		endPicker.setValue(end != null ? end : new Date(begin.getTime() + 3600000L));
		rowsPanel.revalidate();
		rowsPanel.repaint();
	}

	/** The room's type as chosen, or as it is when it cannot be chosen here. */
	private int type() {
		return typeRow.isVisible() ? TYPES[typeBox.getSelectedIndex()] : conference.getConferenceType();
	}

	/** Shows the fields the item has, and allows saving a room only with the licence. */
	private void updateRows() {
		boolean call = scheduledCall != null;
		int type = call ? -1 : type();
		boolean scheduled = type == 0 || type == 1 || type == 101;
		startRow.setVisible(call || scheduled);
		patternRow.setVisible(scheduled);
		endRow.setVisible(scheduled);
		typeRow.setVisible(!call && typeRow.isVisible());
		notice.setVisible(!call && !conferenceEnabled);
		okButton.setEnabled(call || conferenceEnabled);
		form.revalidate();
	}

	private void search() {
		String text = searchField.getValue().trim();
		if (text.length() > 2)
			searchPopup.showPopup(text);
		else
			searchPopup.hidePopup();
	}

	private Vector<SetupConferenceParticipantItem> rows() {
		Vector<SetupConferenceParticipantItem> rows = new Vector<SetupConferenceParticipantItem>();
		for (Component component : rowsPanel.getComponents())
			rows.add((SetupConferenceParticipantItem) component);
		return rows;
	}

	/** Writes the fields and participants to the item and saves it. */
	private void save() {
		String name = nameField.getText().trim();
		if (scheduledCall != null) {
			scheduledCall.setName(name);
			scheduledCall.setNotes(notesField.getText().trim());
			Vector<ScheduledCallParticipant> parts = new Vector<ScheduledCallParticipant>();
			for (SetupConferenceParticipantItem row : rows())
				parts.add(row.getScheduledCallParticipant());
			scheduledCall.setParticipants(parts.toArray(new ScheduledCallParticipant[0]));
			scheduledCall.setScheduleTime((Date) startPicker.getValue());
			scheduledCall.setActive(true);
			Controller.getInstance().getScheduleCallManager().updateScheduledCall(scheduledCall);
		} else {
			ConferenceManager manager = Controller.getInstance().getConferenceManagerNew();
			if (name.length() > 0)
				conference.setConferenceName(name);
			conference.setNotes(notesField.getText().trim());
			conference.setConferenceType(type());
			if (patternRow.isVisible()) {
				SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
				Date begin = (Date) startPicker.getValue();
				conference.setRecurrence(patternBox.getSelectedIndex(), begin.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
						hhmm.format(begin), hhmm.format((Date) endPicker.getValue()));
			}
			Vector<ConferenceParticipantModel> keep = new Vector<ConferenceParticipantModel>();
			for (SetupConferenceParticipantItem row : rows())
				keep.add(row.getParticipant(conference));
			// New participants pass the checks of Application.addConferenceParticipant (a number not
			// yet in the room, the room limit, the conference ports); then the room is written once.
			Vector<ConferenceParticipantModel> added = new Vector<ConferenceParticipantModel>();
			int leaving = 0;
			for (ConferenceParticipantModel part : conference.getParticipants())
				if (!keep.contains(part) && part.getContactItem() != null)
					leaving++;
			for (ConferenceParticipantModel part : keep) {
				if (conference.getParticipants().contains(part) || part.getDialNum() == null
						|| conference.getParticipantByNumber(part.getDialNum()) != null
						|| conference.getParticipants().size() - leaving >= ConferenceManager.MAX_PERROOM_PARTICIPANTS)
					continue;
				if (conference.getConflictListWithOneMorePart().size() > 0) {
					ThemeDialog.showErrorPane(this, Controller.getInstance().getDictionary().getPhrase("conference_error"),
							Controller.getInstance().getDictionary().getPhrase("conference_resource_conflict").replace("\\n", "<br/>"));
					break;
				}
				conference.getParticipants().add(part);
				added.add(part);
			}
			boolean created = conference.getRoomID() == 0;
			manager.saveConference(conference);
			for (ConferenceParticipantModel part : added) {
				if (!created)
					manager.fireConferenceParticipantAdded(conference, part);
				if (conference.getRoomStatus() == 2 || conference.getRoomStatus() == 3)
					manager.reconnectParticipant(conference, part);
			}
			// Removed after the write, each with its own reload, so the last reload leaves the room as written.
			for (ConferenceParticipantModel part : conference.getParticipants().toArray(new ConferenceParticipantModel[0]))
				if (!keep.contains(part) && part.getContactItem() != null)
					manager.removeParticipant(conference, part, true);
			if (start)
				manager.startConference(conference);
		}
		dispose();
	}

	public void newScheduleOutboundCall(ContactItem contact) {
		loadConference(new ScheduleCallItemNew());
		addParticipant(contact);
	}

	public void startConferenceWithContact(ContactItem contact) {
		Vector<ContactItem> contacts = new Vector<ContactItem>();
		contacts.add(contact);
		startConferenceWithContacts(contacts);
	}

	/** A new ad hoc room of the local user with the contacts, started on OK. */
	public void startConferenceWithContacts(Vector<ContactItem> contacts) {
		start = true;
		loadConference(Controller.getInstance().getConferenceManagerNew().getDefaultAdhocConferenceModel());
		for (ContactItem contact : contacts)
			addParticipant(contact);
		okButton.setText(Controller.getInstance().getDictionary().getPhrase("table_headings_start"));
	}

	public void addParticipant(ContactItem contact) {
		if (contact == null || existsParticipant(contact) || rowsPanel.getComponentCount() >= ConferenceManager.MAX_PERROOM_PARTICIPANTS)
			return;
		rowsPanel.add(new SetupConferenceParticipantItem(this, contact));
		rowsPanel.revalidate();
		rowsPanel.repaint();
	}

	/** The contact is in a row already: the same directory entry, or the same number. */
	public boolean existsParticipant(ContactItem contact) {
		for (SetupConferenceParticipantItem row : rows()) {
			String number = Application.getDisplayNumber(row.getContactItem().getFirstAvailablePhone());
			if (sameEntry(row.getContactItem(), contact)
					|| number.length() > 0 && number.equals(Application.getDisplayNumber(contact.getFirstAvailablePhone())))
				return true;
		}
		return false;
	}

	private static boolean sameEntry(ContactItem a, ContactItem b) {
		return a.getContactSource() >= 0 && a.getContactSource() == b.getContactSource() && a.getEntryID() != null
				&& a.getEntryID().equals(b.getEntryID());
	}

	/** Newer details of a directory contact, for its rows. */
	public void updateContact(ContactItem contact) {
		for (SetupConferenceParticipantItem row : rows())
			if (sameEntry(row.getContactItem(), contact))
				row.updateContact(contact);
	}

	/** The scheduled-call participant for a contact row. */
	public ScheduledCallParticipant loadScheduledCallContact(ContactItem contact) {
		return ScheduleCallItemNew.contactToParticipant(contact);
	}

	/** The participant left the room: its row goes. */
	public void removeParticipant(ConferenceParticipantModel part) {
		for (SetupConferenceParticipantItem row : rows())
			if (row.isParticipant(part))
				removeParticipant(row);
	}

	public void removeParticipant(SetupConferenceParticipantItem row) {
		rowsPanel.remove(row);
		rowsPanel.revalidate();
		rowsPanel.repaint();
	}

	public void licensingUpdated(LicenseInfo info) {
		conferenceEnabled = info.isConferenceEnabled();
		updateRows();
	}
}
