/*
 * Shows a login-time frame that makes the user replace a numeric password before the session
 * continues. The current password is displayed read-only. The two entry fields accept only digits,
 * and OK is enabled only when both hold exactly maxPassword characters. Pressing OK with matching
 * entries repeats the login with the current password and registers this frame as the engine-state
 * listener. A result of code 7 then validates the new password against the database and sends a
 * change request, whose reply reaches passwordChanged. On success the frame closes and a new login
 * with the new password reports to the caller's listener; any other login result is shown in the
 * status label and forwarded to that listener.
 */
package com.evralio.login;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemePasswordField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.interfaces.responses.adapters.AdministrationAdapter;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.IEngineStateListener;
import evralio.vsl.backend.tools.PasswordValidater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Implements WindowListener so that closing the window asks to quit the application, and
 * IEngineStateListener so that the login started from OK reports back to loginComplete here.
 */
public class ResetPasswordDlgLogin extends JFrame implements WindowListener, IEngineStateListener {

	private static final long serialVersionUID = 1L;

	private JLabel lblImage;

	private ThemePasswordField pwdNew;

	private ThemePasswordField pwdConfirm;

	private ThemePasswordField pwdOld;

	private ThemeButton btnOk, btnCancel;

	private JLabel lblStatus = null;

	/**
	 * The exact length both new-password fields must reach. It is 6 unless a connection exists to
	 * report its own maximum.
	 */
	private int maxPassword;

	private String username = "";

	/**
	 * The current password, which is displayed in pwdOld and sent again when OK triggers the
	 * re-login.
	 */
	private char passwordBytes[];

	private int loginType = 0;

	private String domain = "";

	private String serverIP = "";
	
	/**
	 * The caller's listener. It receives every login result except code 7, and the result of the
	 * final login made with the new password.
	 */
	private IEngineStateListener listener;

	public ResetPasswordDlgLogin(String aUserName, char[] aPassword, int aLoginType, String aDomain, String aServerIP,
			IEngineStateListener aListener) {
		super(Controller.getInstance().getDictionary().getPhrase("setup_personal_password_title"));
		ThemeIcons.getInstance().setFrameTitleIcons(this);
		setPreferredSize(new Dimension(418, 270));
		setResizable(false);
		// Closing goes through windowClosing, which prompts to quit, instead of simply hiding the
		// frame.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		username = aUserName;
		// A copy: the caller wipes its array once the frame is built, and OK logs in with it.
		passwordBytes = aPassword.clone();
		loginType = aLoginType;
		domain = aDomain;
		serverIP = aServerIP;
		listener = aListener;
		
		lblImage = new JLabel();
		lblImage.setIcon(ThemeIcons.getInstance().getThemeIcon("APP_MyPortal", 72));
		lblImage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));

		pwdOld = new ThemePasswordField("", Controller.getInstance().getDictionary().getPhrase("oldpassword") + ":", 30);
		// The old-password field only displays the current password: it cannot take focus or be
		// edited, but the shared key listener still counts its length.
		pwdOld.setFocusable(false);
		pwdOld.setBackground(Color.lightGray);
		pwdNew = new ThemePasswordField("", Controller.getInstance().getDictionary().getPhrase("newpassword") + ":", 30);
		pwdConfirm = new ThemePasswordField("", Controller.getInstance().getDictionary().getPhrase("confirmpassword") + ":",
				30);

		pwdOld.setText(new String(passwordBytes));
		pwdOld.setEditable(false);

		btnOk = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
		btnCancel = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
		lblStatus = new JLabel();
		lblStatus.setText(Controller.getInstance().getDictionary().getPhrase("connection_state_idle", Versions.app_name,
				Versions.app_version.replace("OMP_HOO_", "")));
		lblStatus.setPreferredSize(new Dimension(lblStatus.getPreferredSize().width, 35));

		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 20));

		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);

		JPanel fieldsPanel = new JPanel(new GridLayout(3, 1, 10, 10));
		fieldsPanel.setOpaque(false);

		fieldsPanel.add(pwdOld);
		fieldsPanel.add(pwdNew);
		fieldsPanel.add(pwdConfirm);

		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		btnOk.setPreferredSize(new Dimension(80, 30));
		btnCancel.setPreferredSize(btnOk.getPreferredSize());

		buttons.add(btnOk);
		buttons.add(btnCancel);

		panel.add(lblImage, BorderLayout.WEST);
		panel.add(fieldsPanel, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);

		main.add(panel, BorderLayout.CENTER);
		main.add(lblStatus, BorderLayout.SOUTH);

		// OK starts disabled; the key listener in hookEvents enables it once the lengths are
		// right.
		btnOk.setEnabled(false);

		addWindowListener(this);

		maxPassword = 6;
		if (Controller.getInstance().getConnection() != null) {
			maxPassword = Controller.getInstance().getConnection().getMaxPasswordLength();
		}
		Controller.getInstance().getLogger().LogStandard(this.getClass(), "ResetPasswordDlgLogin", "login type:" + loginType);

		hookEvents();

		add(main);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Wires the key and button handlers. It must run before the frame is shown, because it reads
	 * maxPassword, which is set just above.
	 */
	private void hookEvents() {
		KeyAdapter ka = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// OK is enabled by length alone, not by equality; a mismatch is caught later in
				// the OK handler. With maxPassword 6, new "123456" and confirm "12345" keep OK
				// disabled. Once both fields hold six digits OK is enabled, and releasing Enter
				// (char 10) clicks it.
				if ((pwdOld.getPassword().length > 0 && pwdNew.getPassword().length > 0 && pwdConfirm.getPassword().length > 0)
						&& pwdConfirm.getPassword().length == maxPassword && pwdNew.getPassword().length == maxPassword) {
					btnOk.setEnabled(true);
					if (e.getKeyChar() == 10) {
						btnOk.requestFocus();
						btnOk.doClick();
					}
				} else {
					btnOk.setEnabled(false);
				}

			}
		};

		// Drops any typed character outside 0–9. It also drops the key when the field is already
		// full and nothing is selected, so a selected range can still be typed over. With 6 of 6
		// digits and no selection, a seventh digit is discarded.
		KeyAdapter digitFilter = new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				JPasswordField pass = (JPasswordField) e.getSource();
				if (e.getKeyChar() < "0".toCharArray()[0] || e.getKeyChar() > "9".toCharArray()[0]) {
					e.consume();
				}
				if (pass.getSelectedText() == null || pass.getSelectedText().length() == 0) {
					if (pass.getPassword().length == maxPassword) {
						e.consume();
					}
				}
			}
		};
		pwdOld.addKeyListener(ka);
		pwdNew.addKeyListener(ka);
		pwdConfirm.addKeyListener(ka);

		// Only the editable fields get the digit filter.
		pwdNew.addKeyListener(digitFilter);
		pwdConfirm.addKeyListener(digitFilter);

		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				String pass1 = new String(pwdNew.getPassword());
				String pass2 = new String(pwdConfirm.getPassword());
				if (!pass1.equals(pass2)) {
					// Only the first line of the phrase is shown, split at the newline.
					setErrorMsg(Controller.getInstance().getDictionary().getPhrase("setup_personal_nomatch_password_message").split("\\n")[0]);
				} else {
					// OK stays disabled while the login runs. loginComplete re-enables it for
					// codes other than 7, or when the change attempt throws.
					btnOk.setEnabled(false);
					lblStatus.setText(Controller.getInstance().getDictionary().getPhrase("connection_state_idle",
							Versions.app_name, Versions.app_version.replace("OMP_HOO_", "")));
					// This repeats the login with the current password and names this frame as
					// listener, so the server's result arrives in loginComplete.
					Controller.getInstance().startEngine(
							username,
							passwordBytes,
							domain,
							serverIP,
							8779,
							loginType,
							Versions.app_name + Versions.app_version,
							Application.getInstance().getImageConverter(), ResetPasswordDlgLogin.this);
				}
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Cancel behaves the same as closing the window.
				Application.getInstance().promptQuitApplication(ResetPasswordDlgLogin.this);
			}
		});

	}

	public void windowActivated(WindowEvent arg0) {
	}

	public void windowClosed(WindowEvent arg0) {
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowClosing(WindowEvent arg0) {
		Application.getInstance().promptQuitApplication(this);
	}

	public void windowOpened(WindowEvent arg0) {
		// Focus starts in the new-password field because the old one cannot take focus.
		pwdNew.requestFocus();
	}

	/**
	 * The HTML wrapper lets long text wrap inside the label. The error colour set here is not
	 * reset by the later setText calls in this class.
	 */
	public void setErrorMsg(String strErrorMsg) {
		lblStatus.setForeground(ThemeColors.getInstance().getErrorColor());
		lblStatus.setText("<HTML>" + strErrorMsg + "</HTML>");
	}

	@Override
	public void loginComplete(int errorCode, String param1, char[] param2, int attemptsLeft) {
		// 7: login accepted but the password has to be changed
		if (errorCode == 7) {
			Controller.getInstance().getLogger().LogStandard(this.getClass(), "loginComplete", "new style reset password");
			try {
				// Any failure here, including a connection that is not TCP, is caught below,
				// printed and shown in the status label.
				TCPHM550Connection tcp = (TCPHM550Connection) Controller.getInstance().getConnection();
				DBConnection dbConn = tcp.getDBConnection();
				// The validator is initialised with the database connection before
				// validatePassword uses it.
				PasswordValidater.init(dbConn);

				String length = "" + maxPassword;
				// Literal "\n" sequences in the phrase become HTML line breaks, and maxPassword is
				// substituted as the length.
				String strMessage = "<HTML>" + Controller.getInstance().getDictionary().getPhrase("weakpass", length).replace("\\n", "<BR>")
						.replace("112233", "111222") + "</HTML>";

				int validatePassword = PasswordValidater.validatePassword(dbConn, new String(pwdNew.getPassword()), username);
				if (validatePassword == PasswordValidater.VALID) {
					// Single quotes in the username are escaped with a backslash before the change
					// request is built.
					HM550Message msg = Controller.getInstance().getConnection()
							.Request_Administration_ChangePassword(username.replace("'", "\\'"), new String(pwdOld.getPassword()), new String(pwdNew.getPassword()));
					// The result adapter is registered before SendData so the reply can reach
					// passwordChanged. A new adapter is added each time code 7 arrives.
					Controller.getInstance().getConnection().addListener(new AdministrationAdapter() {
						public void OnResult_Administration_ChangePassword(long request_id, boolean successful) {
							Controller.getInstance().getLogger()
									.LogStandard(this.getClass(), "OnResult_Administration_ChangePassword", "result:" + successful);
							passwordChanged(successful);
						};
					});
					Controller.getInstance().getConnection().SendData(msg);
				} else {
					Controller.getInstance().getLogger()
							.LogError(this.getClass(), "loginComplete", "Wrong password code: " + validatePassword);
					ThemeDialog.showErrorPane(this, Controller.getInstance().getDictionary().getPhrase("setup_personal_bad_password_title"),
							strMessage);
				}
			} catch (Exception ex) {
				// The exception is shown in the status label, and OK is re-enabled so the user can
				// retry.
				ex.printStackTrace();
				btnOk.setEnabled(true);
				setErrorMsg(ex.toString());
			}

			// Other error codes are passed on to the original listener below.
			return;
		}
		// A code of 0 leaves the status text unchanged. SERVER_OFFLINE selects the offline phrase,
		// and any other nonzero code selects the username/password phrase. In every case the
		// result is then forwarded to the caller's listener.
		btnOk.setEnabled(true);
		if (errorCode != 0)
			setErrorMsg(Controller.getInstance().getDictionary().getPhrase(errorCode == TCPHM550Connection.SERVER_OFFLINE
					? "disconnection_state_server_offline" : "disconnection_state_username_password", Versions.app_name));
		listener.loginComplete(errorCode, param1, param2, attemptsLeft);
	}

	/**
	 * Receives the change-request result from the connection's adapter. Window work is posted with
	 * invokeLater. On success Application.setTimeout starts a new login with the new password and
	 * reports to the caller's listener rather than to this frame. On failure OK is re-enabled and
	 * the weak-password dialog is shown.
	 */
	protected void passwordChanged(boolean successful) {
		if (successful) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dispose();
					Application.getInstance().showSplashWindow();
				}
			});
			
			Application.setTimeout(0, new Runnable() {
				@Override
				public void run() {
					Controller.getInstance().startEngine(
							username,
							pwdNew.getPassword(),
							domain,
							serverIP,
							8779,
							loginType,
							Versions.app_name + Versions.app_version,
							Application.getInstance().getImageConverter(), 
							listener);
				}
			}, true);

		} else {
			btnOk.setEnabled(true);
			String length = "" + maxPassword;
			String strMessage = "<HTML>" + Controller.getInstance().getDictionary().getPhrase("weakpass", length).replace("\\n", "<BR>")
					.replace("112233", "111222") + "</HTML>";
			ThemeDialog.showErrorPane(this, Controller.getInstance().getDictionary().getPhrase("setup_personal_bad_password_title"),
					strMessage);
		}
	}

	@Override
	public void loadStarted() {
	}

	@Override
	public void moduleLoaded(int module) {
	}

	@Override
	public void loadFinished() {
	}
}
