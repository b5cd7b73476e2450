/*
 * Shows a fixed-size login form, starts a background login through the Controller engine, and
 * swaps the form for a ring-shaped progress indicator while that login runs. performLogin
 * validates the three inputs, writes them to the client settings and starts a BackgroundLoginTask,
 * whose progress events drive the ring through ProgressListener and ProgressCircleUI. setResult
 * later reports the outcome, sets the task's finished flag and shows a message for failure codes.
 * The password travels through the shared passwordValue field: performLogin fills it from the
 * password field only when it is null, autoLogin and login fill it beforehand, and clearLogin
 * wipes it after a refusal.
 */
package com.evralio.login;

import com.evralio.application.Application;
import com.evralio.application.ClientSettings;
import com.evralio.theme.ThemeController;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeCheckbox;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.components.ThemePasswordField;
import com.evralio.theme.components.ThemeTextField;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.application.Versions;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.tools.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class LoginWindow extends JFrame implements WindowListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Runs the engine start and then animates the progress ring by publishing SwingWorker progress
	 * values; the done override supplied in performLogin runs on the event thread afterwards.
	 */
	class BackgroundLoginTask extends SwingWorker<String, Void> {
		private String username;
		private String server;
		/**
		 * Set through setFinish by setResult or stopLoading; while false the loop wraps its
		 * counter, once true it stops wrapping.
		 */
		boolean finished = false;

		public BackgroundLoginTask(String username, String server) {
			this.username = username;
			this.server = server;
		}

		@Override
		protected String doInBackground() throws InterruptedException {
			// startEngine is called before the loop on this worker thread, so the ring only starts
			// moving after that call returns; any exception it throws is printed and the loop
			// still runs.
			vslLogin();

			int current = 0;
			int lengthOfTask = 100;

			// keeps the progress circle running; it speeds up once the login result has arrived
			while ((!isCancelled()) || ((finished) && (current <= lengthOfTask))) {
				Application.sleep(finished ? 10 : 100);
				// With lengthOfTask at 100 the percentage equals current, e.g. current 37 gives
				// progress 37, which ProgressListener copies into the bar.
				setProgress(100 * current / lengthOfTask);
				current++;
				// While unfinished the counter wraps from 101 back to 0, giving a repeating 0 to
				// 100 sweep of about 10 seconds at 100 ms a step; after finished is set it keeps
				// climbing from where it stood.
				if (current > 100 && !finished) current = 0;
			}

			setProgress(100);
			return "Done";
		}

		protected void vslLogin() throws InterruptedException {
			try {
				System.out.println("vslLogin...");

				// Port 8779 is fixed here; the login type comes from the settings (3 when the
				// second checkbox is ticked, otherwise 0, as performLogin stores it), and
				// passwordValue is the window's field as performLogin left it.
				Controller.getInstance().startEngine(username, passwordValue, "", server, 8779, Application.getInstance().getClientSettings().getInt("logintype"), Versions.app_name + Versions.app_version, Application.getInstance().getImageConverter(),
						Application.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setFinish(boolean finish) {
			this.finished = finish;
		}
	}

	/**
	 * appIcon is the fallback picture; userProfilePicture is decoded from the settings at start
	 * and replaced by updateNameAndUserIcon.
	 */
	private ImageIcon appIcon = null, userProfilePicture = null;
	private RoundedPanel userIconPanel;
	private JLabel appOrUserName, userInitialsAndPictureLabel;
	/**
	 * Name shown under the picture; read from the settings at start and refreshed from the local
	 * user by updateNameAndUserIcon.
	 */
	private String nameValue = null;
	private JLabel statusMessage, menuLanguage;
	private ThemeTextField serverField, usernameField;
	private ThemePasswordField passwordField;
	private ThemeCheckbox savePassword, myAttendant;

	private JPanel loginParameters, loginProgressPanel;
	private JProgressBar loginProgress;

	private ThemeButton loginButton, quitButton;
	/**
	 * Most recent login task; setResult, stopLoading and waitForWorkerTask act on it, and each
	 * successful performLogin replaces it.
	 */
	private BackgroundLoginTask workerTask;

	private ThemePanel main;

	/**
	 * The order matters: createLoginPanel builds the fields before hookEvents attaches listeners
	 * to them and before autoLogin, which decides when the window becomes visible and may start a
	 * login at once.
	 */
	public LoginWindow() {
		updateTitle();
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		setContentPane(createLoginPanel());
		pack();
		setLocationRelativeTo(null);
		addWindowListener(this);
		hookEvents();
		autoLogin();
	}

	public void updateTitle() {
		// Login type 3 forces the global app name before the title is built, so the title's
		// %branding% placeholder shows that name.
		if (Application.getInstance().getClientSettings().getInt("logintype") == 3) Versions.app_name = "myAttendant";
		setTitle(Controller.getInstance().getDictionary().getPhrase("welcome_to").replace("%branding%", Versions.app_name));
	}

	private void autoLogin() {
		final ClientSettings cs = Application.getInstance().getClientSettings();
		// Auto login needs the save flag plus a non-empty saved username and server; otherwise the
		// window is simply shown with the form.
		if ((cs.getBoolean("savepassword")) && (cs.getString("username").length() > 0) && (cs.getString("server").length() > 0)) {
			loginParameters.setVisible(false);
			loginProgressPanel.setVisible(true);
			new SwingWorker<char[], Void>() {
				@Override
				protected char[] doInBackground() {
					// The stored password is read off the event thread; the copy goes into
					// passwordValue so performLogin uses it instead of the empty password field,
					// and the temporary array is zeroed.
					char[] tempPwd = cs.getPassword("password");
					passwordValue = copyCharArray(tempPwd);
					clearCharArray(tempPwd);
					tempPwd = null;
					return passwordValue;
				}

				@Override
				protected void done() {
					char[] pwd = null;
					try {
						// Any failure in the background read is swallowed and leaves pwd null,
						// which falls back to the manual form.
						pwd = get();
					} catch (Exception e) {}

					setVisible(true);

					if ((pwd == null) || (pwd.length == 0)) {
						loginProgressPanel.setVisible(false);
						loginParameters.setVisible(true);
					} else {
						// Ticking the box keeps savepassword true when performLogin writes the
						// settings again.
						savePassword.setSelected(true);
						performLogin();
					}
				}
			}.execute();
		} else setVisible(true);
	}

	private ThemePanel createLoginPanel() {
		main = new ThemePanel();
		main.setLayout(new BorderLayout());

		// TOP part
		JPanel topPanel = new JPanel();
		// Every panel uses absolute positioning, so all bounds below are fixed pixel values inside
		// the 360-pixel width.
		topPanel.setLayout(null);
		topPanel.setOpaque(false);
		topPanel.setPreferredSize(new Dimension(360, 200));
		appIcon = ThemeIcons.getInstance().getThemeIcon("APP_MyPortal", 100);
		ThemeIcons.getInstance().setFrameTitleIcons(this);

		String serverValue = Application.getInstance().getClientSettings().getString("server");
		String usernameValue = Application.getInstance().getClientSettings().getString("username");
		nameValue = Application.getInstance().getClientSettings().getString("name");
		String user_profile_picture = Application.getInstance().getClientSettings().getString("user_profile_picture");
		// Name and picture cached in the settings by updateNameAndUserIcon on an earlier login let
		// the header show the user before connecting.
		userProfilePicture = ThemeTools.base64StringToImage(user_profile_picture);

		userIconPanel = new RoundedPanel(100, ThemeColors.getInstance().getTransparentColor());
		userIconPanel.setOpaque(false);
		userInitialsAndPictureLabel = new JLabel("", SwingConstants.CENTER);
		userInitialsAndPictureLabel.setHorizontalTextPosition(JLabel.CENTER);
		userInitialsAndPictureLabel.setFont(ThemeFonts.getFont40());
		userInitialsAndPictureLabel.setForeground(Color.WHITE);
		appOrUserName = new JLabel(Versions.app_name);
		appOrUserName.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));

		_updateNameAndUserIcon();

		userIconPanel.setBounds(130, 15, 100, 100);
		userInitialsAndPictureLabel.setBounds(0, 0, 100, 100);
		userIconPanel.add(userInitialsAndPictureLabel);
		topPanel.add(userIconPanel);

		appOrUserName.setHorizontalAlignment(JLabel.CENTER);
		appOrUserName.setFont(ThemeFonts.getFont20Bold());
		appOrUserName.setBounds(15, 120, 330, 30);
		topPanel.add(appOrUserName);

		statusMessage = new JLabel(Controller.getInstance().getDictionary().getPhrase("generic_login"));
		statusMessage.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
		statusMessage.setHorizontalAlignment(JLabel.CENTER);
		statusMessage.setVerticalAlignment(JLabel.CENTER);
		statusMessage.setFont(ThemeFonts.getFont16Bold());
		statusMessage.setBounds(15, 160, 330, 40);
		topPanel.add(statusMessage);

		// CENTER part
		loginParameters = new JPanel();
		loginParameters.setOpaque(false);
		loginParameters.setLayout(null);
		loginParameters.setPreferredSize(new Dimension(360, 220));

		usernameField = new ThemeTextField(usernameValue, Controller.getInstance().getDictionary().getPhrase("windows_login_label_username"), 50);
		usernameField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				checkUsernameChanged();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkUsernameChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				checkUsernameChanged();
			}

			// Starts true because the field opens holding the saved username, whose name and
			// picture are already shown.
			private boolean lastUser = true;

			private void checkUsernameChanged() {
				// The first edit swaps in the app icon and name; typing the saved username back,
				// e.g. deleting the extra letter from abcx to get abc again, restores the saved
				// name and picture. An empty saved username never restores.
				if ((!lastUser) && (usernameValue.length() > 0) && (usernameField.getText().equals(usernameValue))) {
					_updateNameAndUserIcon();
					lastUser = true;
				} else if (lastUser) {
					userInitialsAndPictureLabel.setText("");
					userInitialsAndPictureLabel.setIcon(appIcon);
					userIconPanel.setBgColor(null);
					appOrUserName.setText(Versions.app_name);
					lastUser = false;
				}
			}
		});
		passwordField = new ThemePasswordField("", Controller.getInstance().getDictionary().getPhrase("windows_login_label_password"), 50);
		savePassword = new ThemeCheckbox(Controller.getInstance().getDictionary().getPhrase("windows_login_label_savePassword"));
		myAttendant = new ThemeCheckbox("myAttendant");
		myAttendant.setSelected(Application.getInstance().getClientSettings().getInt("logintype") == 3);
		myAttendant.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking sets login type 3 and unticking sets 0; the setting, app name and title
				// change at once, before any login.
				int loginType = (myAttendant.isSelected() ? 3 : 0);
				Application.getInstance().getClientSettings().setInt("logintype", loginType);
				Versions.app_name = (myAttendant.isSelected() ? "myAttendant" : "myPortal");
				updateTitle();
			}
		});
		serverField = new ThemeTextField(serverValue, Controller.getInstance().getDictionary().getPhrase("windows_login_label_ip"), 50);
		// Shown only when no server is saved; setStatusErrorMessage reveals it later so a wrong
		// server can be corrected.
		serverField.setVisible(serverField.getText().length() == 0);

		loginButton = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_login"));
		// Enabled by the key listener from hookEvents once username, password and server all hold
		// text.
		loginButton.setEnabled(false);

		quitButton = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_quit"));

		JLabel versionLabel = new JLabel(Versions.app_version);
		versionLabel.setForeground(Color.gray);
		versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		loginProgress = new JProgressBar() {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateUI() {
				super.updateUI();
				setUI(new ProgressCircleUI());
			}
		};
		loginProgress.setOpaque(false);
		loginProgress.setBorder(null);
		loginProgressPanel = new JPanel();
		loginProgressPanel.setLayout(null);
		loginProgressPanel.setOpaque(false);
		loginProgress.setBounds(0, 0, 360, 200);
		loginProgressPanel.add(loginProgress);
		loginProgressPanel.setPreferredSize(new Dimension(360, 250));
		// Hidden at first; BorderLayout lays out only visible children, so the form and the
		// progress panel take turns in the space under the top panel.
		loginProgressPanel.setVisible(false);

		loginButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				performLogin();
			}
		});

		Language currentLanguage = Application.getInstance().getDictionary().getCurrentLanguage();
		String languageFlagId = Application.getInstance().getDictionary().getLanguageFlag(currentLanguage.getShortname());
		menuLanguage = new JLabel(currentLanguage.getDisplayname());
		menuLanguage.setIcon(ThemeController.getThemeConfiguration().getImageIcon(languageFlagId, 24, 24));
		menuLanguage.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
		menuLanguage.setCursor(ThemeTools.getHandCursor());
		final SelectLanguageMenu selectLanguageMenu = new SelectLanguageMenu(this);
		menuLanguage.setComponentPopupMenu(selectLanguageMenu);
		menuLanguage.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseExited(MouseEvent e) {}

			@Override
			public void mouseClicked(MouseEvent e) {
				// The popup opens on a plain click at a fixed offset under the label, besides the
				// platform popup trigger set above.
				selectLanguageMenu.show(menuLanguage, -5, 25);
			}
		});

		// Rows stack from y = 10: username at 10, password at 55, both checkboxes at 90, server at
		// 125, login at 175, quit at 220, and the language and version row at 265.
		int y = 10;
		usernameField.setBounds(15, y, 330, 35);
		y += 45;
		passwordField.setBounds(15, y, 330, 35);
		y += 35;
		savePassword.setBounds(11, y, 180, 35);
		myAttendant.setBounds(195, y, 145, 35);
		y += 35;
		serverField.setBounds(15, y, 330, 35);
		y += 50;
		loginButton.setBounds(15, y, 330, 35);
		y += 45;
		quitButton.setBounds(15, y, 330, 35);
		y += 45;
		menuLanguage.setBounds(15, y, 220, 35);
		versionLabel.setBounds(245, y, 100, 35);

		loginParameters.add(usernameField);
		loginParameters.add(passwordField);
		loginParameters.add(savePassword);
		loginParameters.add(myAttendant);
		loginParameters.add(serverField);
		loginParameters.add(loginButton);
		loginParameters.add(quitButton);
		loginParameters.add(menuLanguage);
		loginParameters.add(versionLabel);

		main.add(topPanel, BorderLayout.NORTH);
		main.add(loginParameters, BorderLayout.CENTER);
		main.add(loginProgressPanel, BorderLayout.SOUTH);
		// 500 pixels tall: the 200-pixel top panel plus whichever of the form or the progress
		// panel is visible.
		main.setPreferredSize(new Dimension(360, 500));

		return main;
	}

	class ProgressCircleUI extends BasicProgressBarUI {
		@Override
		public Dimension getPreferredSize(JComponent c) {
			Dimension d = super.getPreferredSize(c);
			// Squares the size on its larger side, e.g. 146 by 12 becomes 146 by 146.
			int v = Math.max(d.width, d.height);
			d.setSize(v, v);
			return d;
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			Rectangle rect = SwingUtilities.calculateInnerArea(progressBar, null);
			// Nothing is drawn when the insets leave no area.
			if (rect.isEmpty()) return;

			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			double start = 90.0;
			double degree = -360.0 * progressBar.getPercentComplete();

			// degree is never positive, so start is always degree minus 90, and a negative extent
			// runs clockwise. At 25% the sector runs from 180 to 90 degrees (nine to twelve
			// o'clock), at 50% from twelve to six o'clock, at 100% the whole ring, so the arc both
			// grows and turns.
			start = Math.min(90, degree - 90);

			double sz = Math.min(rect.width, rect.height);
			double cx = rect.getCenterX();
			double cy = rect.getCenterY();
			// Outer radius is half the shorter side and the hole is 67% of it; with the 360 by 200
			// bounds set earlier and no border that is 100 and 67 pixels.
			double or = sz * .5;
			double ir = or * .67;

			Shape inner = new Ellipse2D.Double(cx - ir, cy - ir, ir * 2.0, ir * 2.0);
			Shape outer = new Ellipse2D.Double(cx - or, cy - or, sz, sz);
			Shape sector = new Arc2D.Double(cx - or, cy - or, sz, sz, start, degree, Arc2D.PIE);

			Area foreground = new Area(sector);
			Area background = new Area(outer);
			Area hole = new Area(inner);

			// Cutting the hole from both the sector and the full disc turns them into ring shapes.
			foreground.subtract(hole);
			background.subtract(hole);

			g2.setPaint(new Color(0xdd_dd_dd));
			g2.fill(background);

			g2.setPaint(ThemeColors.getInstance().getProgressBarColor());
			g2.fill(foreground);

			// The copy is disposed before paintString, which draws on the original graphics.
			g2.dispose();
			if (progressBar.isStringPainted()) {
				Insets ins = progressBar.getInsets();
				paintString(g, rect.x, rect.y, rect.width, rect.height, 0, ins);
			}
		}
	}

	class ProgressListener implements PropertyChangeListener {
		private final JProgressBar progressBar;

		protected ProgressListener(JProgressBar progressBar) {
			this.progressBar = progressBar;
			// Each new task's listener resets the bar to 0 before the first event.
			this.progressBar.setValue(0);
		}

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			String strPropertyName = e.getPropertyName();
			if ("progress".equals(strPropertyName)) {
				progressBar.setIndeterminate(false);
				// SwingWorker progress is 0 to 100, matching the bar's default range, so
				// getPercentComplete in the ring is progress divided by 100.
				int progress = (Integer) e.getNewValue();
				progressBar.setValue(progress);
			}
		}
	}

	public void setStatusInfoMessage(String message) {
		statusMessage.setIcon(null);

		// Null or blank text restores the default login caption in its larger bold style; any
		// other text is shown smaller in the secondary colour.
		if ((message != null) && (message.trim().length() > 0)) {
			statusMessage.setText(message);
			statusMessage.setFont(ThemeFonts.getFont14());
			statusMessage.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockH2Foreground"));
		} else {
			statusMessage.setText(Controller.getInstance().getDictionary().getPhrase("generic_login"));
			statusMessage.setFont(ThemeFonts.getFont16Bold());
			statusMessage.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
		}
	}

	private void setStatusErrorMessage(String message) {
		// Wrapping the text in HTML lets the fixed-width label break long messages over several
		// lines.
		statusMessage.setText("<html><span>" + message + "</span></html>");
		statusMessage.setFont(ThemeFonts.getFont12());
		statusMessage.setForeground(ThemeColors.getInstance().getErrorColor());
		statusMessage.setIcon(ThemeIcons.getInstance().getThemeIcon("Exclamation", 14));
		serverField.setVisible(true);
	}

	public void setSelectedLanguage(String shortName, String displayName, Icon icon) {
		// Every visible label is re-read from the dictionary after changeLanguage; the title here
		// is the app name plus the login phrase, not the welcome phrase used by updateTitle.
		Application.getInstance().changeLanguage(shortName, displayName);
		menuLanguage.setText(displayName);
		menuLanguage.setIcon(icon);

		usernameField.setPlaceholder(Controller.getInstance().getDictionary().getPhrase("windows_login_label_username"));
		passwordField.setPlaceholder(Controller.getInstance().getDictionary().getPhrase("windows_login_label_password"));
		serverField.setPlaceholder(Controller.getInstance().getDictionary().getPhrase("windows_login_label_ip"));
		savePassword.setText(Controller.getInstance().getDictionary().getPhrase("windows_login_label_savePassword"));
		loginButton.setText(Controller.getInstance().getDictionary().getPhrase("generic_login"));
		quitButton.setText(Controller.getInstance().getDictionary().getPhrase("generic_quit"));
		setTitle(Versions.app_name + " " + Controller.getInstance().getDictionary().getPhrase("generic_login"));
		setStatusInfoMessage(null);
	}

	@Override
	public void windowActivated(WindowEvent e) {}

	@Override
	public void windowClosed(WindowEvent e) {}

	@Override
	public void windowClosing(WindowEvent e) {
		// With DO_NOTHING_ON_CLOSE set, the close button only leads to this quit prompt.
		Application.getInstance().promptQuitApplication(this);
	}

	@Override
	public void windowDeactivated(WindowEvent e) {}

	@Override
	public void windowDeiconified(WindowEvent e) {}

	@Override
	public void windowIconified(WindowEvent e) {}

	@Override
	public void windowOpened(WindowEvent e) {}

	private void hookEvents() {
		quitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Application.getInstance().promptQuitApplication(LoginWindow.this);
			}
		});
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Password length comes from the document, so no password characters are copied
				// here. Enter starts a login only when all three fields hold text; otherwise the
				// button is disabled.
				if ((usernameField.getValue().length() > 0) && (passwordField.getDocument().getLength() > 0) && (serverField.getValue().length() > 0)) {
					loginButton.setEnabled(true);
					if (e.getKeyChar() == '\n') performLogin();
				} else loginButton.setEnabled(false);
			}
		};
		usernameField.addKeyListener(keyAdapter);
		passwordField.addKeyListener(keyAdapter);
		serverField.addKeyListener(keyAdapter);
	}

	/**
	 * Password for the current login, owned by this window: performLogin fills it from the field
	 * only when null, autoLogin and login preset it, and clearLogin zeroes and nulls it.
	 */
	protected char[] passwordValue = null;

	protected void performLogin() {
		String usernameValue = usernameField.getValue();
		// A preset value wins over the field; the temporary array from the field and the field's
		// own buffer are wiped right after copying.
		if (passwordValue == null) {
			char[] tempPwd = passwordField.getPassword();
			passwordValue = copyCharArray(tempPwd);
			clearCharArray(tempPwd);
			tempPwd = null;
			passwordField.clearInternalPasswordBuffer();
		}
		String serverValue = serverField.getValue();
		System.out.println("Perform login: {username:" + usernameValue + ",server:" + serverValue + "}");

		// Checks run in this order: username or password over 50 characters gives the credentials
		// error, a server over 50 gives the server-offline message, and any empty value also gives
		// the server-offline message.
		if ((usernameValue.length() <= 50) && (passwordValue.length <= 50)) {
			if (serverValue.length() > 50) {
				setStatusErrorMessage(Controller.getInstance().getDictionary().getPhrase("disconnection_state_server_offline", Versions.app_name));
				loginButton.setEnabled(false);
			} else if ((usernameValue.length() > 0) && (passwordValue.length > 0) && (serverValue.length() > 0)) {
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("connection_state_connecting"));
				// Settings are updated before the login runs, whatever its outcome.
				Application.getInstance().getClientSettings().setString("username", usernameValue);
				Application.getInstance().getClientSettings().setString("server", serverValue);
				Application.getInstance().getClientSettings().setString("domain", "");
				Application.getInstance().getClientSettings().setBoolean("savepassword", savePassword.isSelected());
				int loginType = (myAttendant.isSelected() ? 3 : 0);
				Application.getInstance().getClientSettings().setInt("logintype", loginType);
				Versions.app_name = (myAttendant.isSelected() ? "myAttendant" : "myPortal");
				setTitle(Controller.getInstance().getDictionary().getPhrase("welcome_to").replace("%branding%", Versions.app_name));
				loginParameters.setVisible(false);
				loginProgressPanel.setVisible(true);
				workerTask = new BackgroundLoginTask(usernameValue, serverValue) {
					@Override
					protected void done() {
						loginProgressPanel.setVisible(false);
						loginParameters.setVisible(true);
					}
				};
				workerTask.addPropertyChangeListener(new ProgressListener(loginProgress));
				workerTask.execute();
				// Re-enabled while still hidden, so the button works once done shows the form
				// again.
				loginButton.setEnabled(true);
			} else {
				setStatusErrorMessage(Controller.getInstance().getDictionary().getPhrase("disconnection_state_server_offline", Versions.app_name));
				loginButton.setEnabled(false);
			}
		} else {
			setStatusErrorMessage(Controller.getInstance().getDictionary().getPhrase("disconnection_state_username_password"));
			loginButton.setEnabled(false);
		}
	}

	public void setResult(int errorCode, String param) {
		// Marks the task finished so the ring speeds through its remaining steps.
		if (workerTask != null) workerTask.setFinish(true);
		String errorMsg = "";

		// Any nonzero code stops the engine; code 0 leaves it running and only resets the status
		// line below.
		if (errorCode != 0) Controller.getInstance().stopEngine();

		// Code 7 hides this window, disconnects (a failure is only logged) and hands the username,
		// a password copy and the server to ResetPasswordDlgLogin.
		if (errorCode == 7) {
			Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnResult_Administration_ProtocolLogin()", "Change password");
			this.setVisible(false);
			String usernameValue = usernameField.getValue();
			// This local array shadows the passwordValue field. It is a copy of the password the
			// login used (the field itself was cleared then) and is wiped in finally, even if the
			// dialog constructor throws.
			char[] passwordValue = copyCharArray(this.passwordValue);
			String serverValue = serverField.getValue();
			try {
				Controller.getInstance().getConnection().disconnect();
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
			try {
				new ResetPasswordDlgLogin(usernameValue, passwordValue, 0, "", serverValue, Application.getInstance());
			} finally {
				clearCharArray(passwordValue);
				passwordField.clearInternalPasswordBuffer();
			}
		} else {
			Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnResult_Administration_ProtocolLogin()", "Login Failed:" + errorCode);
			switch (errorCode) {
			case 1:
			case 2:
				try {
					// Codes 1 and 2 append the remaining attempts when positive, e.g. with 2 left
					// the credentials phrase, a comma, then the attempts phrase filled with 2; if
					// the connection lookup throws, errorMsg stays empty.
					if (Controller.getInstance().getConnection().getAttemptsLeft() > 0)
						errorMsg = Controller.getInstance().getDictionary().getPhrase("disconnection_state_username_password") + "," + Controller.getInstance().getDictionary().getPhrase("attempts_remain", "" + Controller.getInstance().getConnection().getAttemptsLeft());
					else errorMsg = Controller.getInstance().getDictionary().getPhrase("disconnection_state_username_password");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 3:
				errorMsg = Controller.getInstance().getDictionary().getPhrase("disconnection_state_extension_used", param);
				break;
			case 4:
				errorMsg = Controller.getInstance().getDictionary().getPhrase("disconnection_state_no_licence", Versions.app_name);
				break;
			case 5:
				// Code 5 is only logged, so errorMsg stays empty and the error style shows just
				// the icon.
				Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnResult_Administration_ProtocolLogin", "DuplicatedClient");
				break;
			case 6:
				errorMsg = Controller.getInstance().getDictionary().getPhrase("disconnection_state_invalid_site", "");
				break;
			case TCPHM550Connection.SERVER_OFFLINE:
				errorMsg = Controller.getInstance().getDictionary().getPhrase("disconnection_state_server_offline", Versions.app_name);
				break;
			}
			// Positive codes use the error style, which also reveals the server field; zero and
			// negative codes restore the default caption. Unlisted positive codes show an empty
			// error.
			if (errorCode > 0) setStatusErrorMessage(errorMsg);
			else setStatusInfoMessage(null);
		}
		// A refused login forgets its password, so the next one reads the field again.
		if (errorCode != 0) clearLogin();
		loginButton.setEnabled(true);
	}

	public void waitForWorkerTask() {
		// Polls every 10 ms on the calling thread until the task has completed; returns at once if
		// no login was started.
		if (workerTask != null) {
			while (!workerTask.isDone())
				Application.sleep(10);
		}
	}

	public void stopLoading() {
		// Sets the finished flag without cancelling, so the worker's loop only speeds up.
		if (workerTask != null) workerTask.setFinish(true);
	}

	public void updateNameAndUserIcon() {
		try {
			// Takes name and picture from the logged-in local user and stores both in the
			// settings, the picture as Base64 or an empty string, so the next window start shows
			// them before connecting.
			nameValue = Controller.getInstance().getUserManager().getLocalUser().getUserFullname();
			Object userImage = Controller.getInstance().getUserManager().getLocalUser().getUserImage(Application.getInstance().getImageConverter());
			if (userImage != null) {
				// The converter's result is cast to ImageIcon; any exception here is logged, and
				// the settings and header are then left as they were.
				userProfilePicture = (ImageIcon) userImage;
				Application.getInstance().getClientSettings().setString("user_profile_picture", ThemeTools.imageIconToBase64(userProfilePicture));
			} else {
				userProfilePicture = null;
				Application.getInstance().getClientSettings().setString("user_profile_picture", "");
			}

			Application.getInstance().getClientSettings().setString("name", nameValue);
			_updateNameAndUserIcon();
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	private void _updateNameAndUserIcon() {
		// Precedence: picture over initials on a name-derived colour, with the app icon only when
		// no initials can be formed; the name label falls back to the app name when the name is
		// blank.
		String initial = Application.getInstance().getColors().nameToLetters(nameValue);
		userInitialsAndPictureLabel.setText(initial);
		userInitialsAndPictureLabel.setIcon(null);
		userIconPanel.setBgColor(null);

		if (initial.length() > 0) userIconPanel.setBgColor(Application.getInstance().getColors().nameToColor(nameValue));
		else userInitialsAndPictureLabel.setIcon(appIcon);

		if (userProfilePicture != null) {
			userInitialsAndPictureLabel.setText("");
			userInitialsAndPictureLabel.setIcon(ThemeTools.scaleImage(userProfilePicture, 100));
			userIconPanel.setBgColor(null);
		}

		if (nameValue.trim().length() > 0) appOrUserName.setText(nameValue);
		else appOrUserName.setText(Versions.app_name);
	}

	public void login(String username, char[] password, String server) {
		usernameField.setText(username);
		serverField.setText(server);
		loginButton.setEnabled(true);
		// Sleeps one second on the calling thread before logging in; setting the username text
		// also fires the document listener that updates the header.
		Application.sleep(1000);
		// The copy lets performLogin skip the password field; the caller's array is zeroed after
		// performLogin returns, so callers must not reuse it.
		passwordValue = copyCharArray(password);
		performLogin();
		clearCharArray(password);
	}

	public char[] copyCharArray(char[] array) {
		// Null stays null and an empty array gives an empty copy; the copy is a separate array, so
		// wiping one leaves the other intact.
		if (array == null) return null;
		char[] copy = new char[array.length];
		System.arraycopy(array, 0, copy, 0, array.length);
		return copy;
	}

	public void clearCharArray(char[] array) {
		if (array == null) return;
		// Controller.overwrite runs first, then each element is set to char 0, so the array ends
		// all zeros whatever overwrite wrote.
		Controller.getInstance().overwrite(array);
		Arrays.fill(array, (char) 0x0);
	}

	public void updateTheme() {
		// Only the background and the name label are recoloured; the other labels keep their
		// colours.
		main.updateBackground();
		appOrUserName.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
	}

	public void clearLogin() {
		// Zeroing then nulling makes the next performLogin read the password field again; a null
		// passwordValue is ignored by clearCharArray.
		clearCharArray(passwordValue);
		passwordValue = null;

		// The null check lets this run before createLoginPanel has built the field.
		if (passwordField != null) passwordField.clearInternalPasswordBuffer();
	}
}
