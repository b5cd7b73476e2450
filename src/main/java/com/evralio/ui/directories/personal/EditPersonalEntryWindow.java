package com.evralio.ui.directories.personal;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The modal editor of a personal contact: one field for each column of the personal directory.
 */
public class EditPersonalEntryWindow extends JDialog {
	private static final long serialVersionUID = 1L;

	private final ThemeTextField[] fields = new ThemeTextField[PersonalTableModel.FIELDS.length];
	private boolean accepted;

	public EditPersonalEntryWindow() {
		super(Application.getInstance().getMainWindow(), Controller.getInstance().getDictionary().getPhrase(
				"components_personal_directory"), true);
		ThemeIcons.getInstance().setFrameIcons(this, "ContactSource_Personal");
		ThemePanel content = new ThemePanel();
		content.setLayout(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel form = new JPanel(new GridLayout(0, 2, 8, 6));
		form.setOpaque(false);
		for (int i = 0; i < fields.length; i++) {
			JLabel label = new JLabel(Controller.getInstance().getDictionary().getPhrase(PersonalTableModel.FIELDS[i]));
			label.setForeground(ThemeColors.getInstance().getTextColor());
			form.add(label);
			form.add(fields[i] = new ThemeTextField(50));
		}
		ThemeButton ok = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
		ok.addActionListener(e -> {
			accepted = true;
			dispose();
		});
		ThemeButton cancel = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setOpaque(false);
		buttons.add(ok);
		buttons.add(cancel);
		content.add(form, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** Shows the contact and waits; when the user accepts, the fields go into the contact. */
	public boolean editPersonalContact(ContactItem ci) {
		String[] values = PersonalTableModel.values(ci);
		for (int i = 0; i < fields.length; i++)
			fields[i].setText(values[i]);
		setVisible(true);
		if (accepted) {
			for (int i = 0; i < fields.length; i++)
				values[i] = fields[i].getText();
			PersonalTableModel.setValues(ci, values);
		}
		return accepted;
	}
}
