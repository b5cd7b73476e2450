package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemePanel;
import com.evralio.ui.directories.company.CompanyContactModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal editor of a company directory entry (contact source 2): first name, last name, company and
 * business phone. A null contact creates a new entry. A saved entry is written to the database and
 * added to the company directory model.
 */
public class CompanyDirectoryEditor extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private ContactItem contact;
	private CompanyContactModel model;
	private JTextField[] fields = new JTextField[4];
	private ThemeButton okButton;
	private boolean saveFailed;

	public CompanyDirectoryEditor(Window parent, ContactItem contact, CompanyContactModel model) {
		super(parent, Controller.getInstance().getDictionary().getPhrase("components_company_directory"), ModalityType.APPLICATION_MODAL);
		this.contact = contact;
		this.model = model;
		String[] labels = { Application.getPhrase("first_name", "First name"), Application.getPhrase("last_name", "Last name"),
				Controller.getInstance().getDictionary().getPhrase("table_headings_company"),
				Controller.getInstance().getDictionary().getPhrase("contacts_phone_number") };
		JPanel form = new JPanel(new GridLayout(4, 2, 5, 5));
		form.setOpaque(false);
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (int i = 0; i < fields.length; i++) {
			form.add(new JLabel(labels[i]));
			fields[i] = new JTextField(20);
			form.add(fields[i]);
		}
		if (contact != null) {
			fields[0].setText(contact.getContactFirstname());
			fields[1].setText(contact.getContactSurname());
			fields[2].setText(contact.getContactCompany());
			fields[3].setText(Application.getDisplayNumber(contact.getFirstAvailablePhone()));
		}
		ThemeButton[] okCancel = DirectoryDialog.okCancel(this);
		okButton = okCancel[0];
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		main.add(form, BorderLayout.CENTER);
		main.add(okCancel[0].getParent(), BorderLayout.SOUTH);
		setContentPane(main);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * OK needs a phone number and a name or company; otherwise a warning is shown and the editor
	 * stays open.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			if (fields[3].getText().trim().length() == 0 || (fields[0].getText() + fields[1].getText() + fields[2].getText()).trim().length() == 0) {
				ThemeDialog.showWarningPane(this, getTitle(), Controller.getInstance().getDictionary().getPhrase("invalid_number"), -1);
				return;
			}
			saveFailed = false;
			save();
			if (saveFailed)
				return;
		}
		dispose();
	}

	private void save() {
		try {
			if (contact == null) {
				contact = new ContactItem("", Controller.getInstance().getLogger(), Controller.getInstance().getConnection(), Controller.getInstance().getUserManager());
				contact.setContactSource(2);
			}
			contact.setContactFirstname(fields[0].getText().trim());
			contact.setContactSurname(fields[1].getText().trim());
			contact.setContactCompany(fields[2].getText().trim());
			contact.setContactPhoneBusiness(0, new PhoneNumber(fields[3].getText().trim()));
			// addRow also replaces the row of an edited contact
			if (contact.writeToDatabase())
				model.addRow(contact);
			else
				throw new IllegalStateException("not written: " + contact);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			saveFailed = true;
			ThemeDialog.showWarningPane(this, getTitle(), Application.getPhrase("save_failed", "The entry could not be saved."), -1);
		}
	}
}
