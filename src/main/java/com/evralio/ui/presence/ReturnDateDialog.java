package com.evralio.ui.presence;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;

/**
 * Asks when the user will be back from an office state (1 to 8) and for a status message. A quick
 * choice fills in the return date, which can then be changed by hand. Modal: the caller reads the
 * answer after setVisible(true); cancel or closing leaves the return date null.
 */
public class ReturnDateDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/** The quick choices: phrase, default text, Calendar field and amount, as getReturnTime takes them. */
	private static final Object[][] CHOICES = { { "return_in_15_minutes", "In 15 minutes", Calendar.MINUTE, 15 },
			{ "return_in_30_minutes", "In 30 minutes", Calendar.MINUTE, 30 },
			{ "return_in_1_hour", "In 1 hour", Calendar.HOUR_OF_DAY, 1 },
			{ "return_in_2_hours", "In 2 hours", Calendar.HOUR_OF_DAY, 2 },
			{ "return_in_4_hours", "In 4 hours", Calendar.HOUR_OF_DAY, 4 },
			{ "return_tomorrow", "Tomorrow", Calendar.DATE, 1 },
			{ "return_in_2_days", "In 2 days", Calendar.DATE, 2 },
			{ "return_in_1_week", "In 1 week", Calendar.DATE, 7 } };
	/** The quick choice each state starts with, by state: a break 15 minutes, sick or home a day, a holiday a week. */
	private static final int[] DEFAULT_CHOICE = { 2, 2, 5, 0, 2, 7, 2, 5, 2 };

	private final JSpinner returnDateSpinner;
	private final ThemeTextField messageField;
	private final ThemeButton cancelBtn;
	private Date returnDate;
	private String statusMessage;

	public ReturnDateDialog(int presenceStatus, final UserStatusPanel userStatusPanel) {
		super(SwingUtilities.getWindowAncestor(userStatusPanel));
		setTitle(SelectPresenceStatusMenu.getStatusName(presenceStatus));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		setResizable(false);

		final ThemeComboBox choices = new ThemeComboBox();
		for (Object[] choice : CHOICES)
			choices.addItem(Application.getPhrase((String) choice[0], (String) choice[1]));
		Object[] start = CHOICES[DEFAULT_CHOICE[presenceStatus]];
		choices.setSelectedIndex(DEFAULT_CHOICE[presenceStatus]);

		returnDateSpinner = new JSpinner(new SpinnerDateModel(userStatusPanel.getReturnTime((Integer) start[2], (Integer) start[3]),
				null, null, Calendar.MINUTE));
		returnDateSpinner.setEditor(new JSpinner.DateEditor(returnDateSpinner, Application.getInstance().getDateTimeNoSecondsFormat().toPattern()));
		GraphicsTools.restrictSpinnerTimeInput(returnDateSpinner);
		// Days count from the business start time, the rest from now (see getReturnTime).
		choices.addActionListener(e -> {
			Object[] choice = CHOICES[choices.getSelectedIndex()];
			returnDateSpinner.setValue(userStatusPanel.getReturnTime((Integer) choice[2], (Integer) choice[3]));
		});

		messageField = new ThemeTextField(Controller.getInstance().getUserManager().getLocalUser().getOfficeStatusText(),
				Application.getPhrase("set_status_message", "Set status message"));
		messageField.addActionListener(this);

		cancelBtn = layout(this, this, Application.getPhrase("return_time", "Back"), choices, null, returnDateSpinner,
				Application.getPhrase("status_message", "Status message"), messageField);
	}

	/**
	 * Lays out a dialog of this package: the fields as label text (null for none) and component
	 * pairs, above OK and Cancel, which report to the listener. Returns Cancel.
	 */
	static ThemeButton layout(JDialog dialog, ActionListener listener, Object... labelsAndFields) {
		JPanel fields = new JPanel(new GridLayout(0, 2, 10, 10));
		fields.setOpaque(false);
		for (int i = 0; i < labelsAndFields.length; i += 2) {
			JLabel label = new JLabel((String) labelsAndFields[i]);
			label.setForeground(ThemeColors.getInstance().getTextColor());
			fields.add(label);
			fields.add((Component) labelsAndFields[i + 1]);
		}

		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		ThemeButton okBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
		ThemeButton cancelBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
		for (ThemeButton button : new ThemeButton[] { okBtn, cancelBtn }) {
			button.setPreferredSize(new Dimension(80, 30));
			button.addActionListener(listener);
			buttons.add(button);
		}

		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout(0, 10));
		main.setBorder(BorderFactory.createCompoundBorder(ThemeTools.getDialogWindowBorder(), BorderFactory.createEmptyBorder(15, 15, 10, 15)));
		main.add(fields, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		dialog.getContentPane().add(main);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		return cancelBtn;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != cancelBtn) {
			// A date typed by hand counts only once it parses; until then the dialog stays open.
			try {
				returnDateSpinner.commitEdit();
			} catch (ParseException ex) {
				return;
			}
			returnDate = (Date) returnDateSpinner.getValue();
			statusMessage = messageField.getValue().trim();
		}
		dispose();
	}

	/** The chosen return date, null when cancelled. */
	public Date getReturnDate() {
		return returnDate;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
