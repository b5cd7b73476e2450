package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemePasswordField;
import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Modal prompt for the local user's password before the setup opens. isPasswordOK is read after
 * setVisible(true) returns.
 */
public class PasswordCheckDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private ThemePasswordField passwordField;
	private ThemeButton cancelButton;
	private boolean passwordOK;

	public PasswordCheckDialog(MainWindow owner) {
		super(owner, Controller.getInstance().getDictionary().getPhrase("setup_personal_password_title"), true);
		passwordField = new ThemePasswordField();
		passwordField.setPreferredSize(new Dimension(250, 30));
		passwordField.addActionListener(this);
		ThemeButton[] okCancel = DirectoryDialog.okCancel(this);
		cancelButton = okCancel[1];
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout(5, 5));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		main.add(new JLabel(Controller.getInstance().getDictionary().getPhrase("windows_login_label_password")), BorderLayout.NORTH);
		main.add(passwordField, BorderLayout.CENTER);
		main.add(okCancel[0].getParent(), BorderLayout.SOUTH);
		setContentPane(main);
		pack();
		setLocationRelativeTo(owner);
	}

	public boolean isPasswordOK() {
		return passwordOK;
	}

	/**
	 * OK and Enter check the password; a wrong one shows an error and keeps the prompt open.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != cancelButton) {
			passwordOK = checkPassword(new String(passwordField.getPassword()));
			passwordField.setText("");
			passwordField.clearInternalPasswordBuffer();
			if (!passwordOK) {
				ThemeDialog.showErrorPane(this, getTitle(), Controller.getInstance().getDictionary().getPhrase("setup_personal_bad_password_title"));
				return;
			}
		}
		setVisible(false);
		dispose();
	}

	/**
	 * The typed password, encoded the way the server stores it, must equal the stored one.
	 */
	private boolean checkPassword(String password) {
		int userID = (int) Application.getInstance().getLocalUserId();
		try {
			IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT user_password FROM tblusers WHERE user_id=?", userID);
			return rs.next() && rs.getString("user_password").equals(Application.getInstance().encodeUserPassword(userID, password));
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return false;
		}
	}
}
