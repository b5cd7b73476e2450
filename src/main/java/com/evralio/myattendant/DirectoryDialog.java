package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemePanel;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.directories.ComponentDirectories;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal window showing one directory (ComponentDirectories fixed to a mode) to pick a contact. One
 * dialog per mode is built on first use and kept.
 */
public class DirectoryDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static HashMap<Integer, DirectoryDialog> dialogs = new HashMap<Integer, DirectoryDialog>();
	private ComponentDirectories directories;
	private ThemeButton okButton;
	private ContactItem contact;

	/** OK and Cancel, both telling listener, in a row for the bottom of a dialog. */
	static ThemeButton[] okCancel(ActionListener listener) {
		ThemeButton[] okCancel = { new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok")),
				new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel")) };
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.setOpaque(false);
		for (ThemeButton button : okCancel) {
			button.addActionListener(listener);
			buttons.add(button);
		}
		return okCancel;
	}

	private DirectoryDialog(int mode) {
		super(Application.getInstance().getMainWindow(), getTitlePerMode(mode), true);
		directories = new ComponentDirectories(this, mode);
		ThemeButton[] okCancel = DirectoryDialog.okCancel(this);
		okButton = okCancel[0];
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		main.add(directories, BorderLayout.CENTER);
		main.add(okCancel[0].getParent(), BorderLayout.SOUTH);
		setContentPane(main);
		setSize(700, 500);
	}

	/**
	 * Menu ids of ComponentDirectories: 0 internal, 1 personal, 2 company, any other the search.
	 */
	public static String getTitlePerMode(int mode) {
		String[] phrases = { "components_internal_directory", "components_personal_directory", "components_company_directory" };
		return Controller.getInstance().getDictionary().getPhrase(mode >= 0 && mode < 3 ? phrases[mode] : "components_directories_search");
	}

	/**
	 * Opens the directory of the mode and returns the contact selected when OK was pressed, or
	 * null.
	 */
	public static ContactItem selectContact(int mode) {
		DirectoryDialog dialog = dialogs.get(mode);
		if (dialog == null) {
			dialog = new DirectoryDialog(mode);
			dialogs.put(mode, dialog);
		}
		dialog.contact = null;
		dialog.directories.init(0);
		dialog.setLocationRelativeTo(Application.getInstance().getMainWindow());
		dialog.setVisible(true);
		return dialog.contact;
	}

	public void actionPerformed(ActionEvent e) {
		CustomTable table = directories.getTable();
		if (e.getSource() == okButton) {
			if (table.getSelectedRow() < 0 || !(table.getModel() instanceof CustomTableModel))
				return;
			contact = Application.getInstance().objectToContact(
					((CustomTableModel) table.getModel()).getValueAtRow(table.convertRowIndexToModel(table.getSelectedRow())));
		}
		setVisible(false);
	}
}
