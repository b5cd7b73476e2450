package com.evralio.application;

import com.evralio.application.mac.MacOsIntegration;
import com.evralio.dictionary.Dictionary;
import com.evralio.login.Colors;
import com.evralio.login.LoginWindow;
import com.evralio.login.SplashWindow;
import com.evralio.myattendant.MyAttendantMainWindow;
import com.evralio.myportal.MyPortalMainWindow;
import com.evralio.theme.ThemeConfiguration;
import com.evralio.theme.ThemeController;
import com.evralio.theme.ThemeReader;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.conference.ConferenceWindow;
import com.evralio.ui.directories.internal.ComponentTransferDirectory;
import com.evralio.ui.journal.ComponentJournal;
import com.evralio.ui.notifications.NotificationsManager;
import com.evralio.ui.tooltip.ToolTipManager;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.HM550ResponseQueue;
import com.evralio.vsl.hm550.interfaces.responses.adapters.ErrorAdapter;
import com.evralio.vsl.hm550.tools.TypeCasting;
import com.evralio.vsl.ui.chat.ChatWindow;
import com.evralio.vsl.ui.chat.models.Message;
import com.evralio.vsl.ui.jni.JNIManager;
import com.sun.jna.platform.win32.Kernel32;

import evralio.vsl.application.LoggerStream;
import evralio.vsl.application.Versions;
import evralio.vsl.autoupdate.AutoUpdate;
import evralio.vsl.backend.Controller;
import evralio.vsl.backend.IEngineStateListener;
import evralio.vsl.backend.ITimmerListener;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.collaboration.ProxyConfiguration;
import evralio.vsl.backend.conference.ConferenceManager;
import evralio.vsl.backend.conference.ConferenceModel;
import evralio.vsl.backend.conference.ConferenceParticipantModel;
import evralio.vsl.backend.conference.ConflictItem;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.favorite.FavoriteItem;
import evralio.vsl.backend.jni.EmailSender;
import evralio.vsl.backend.jni.LogUploader;
import evralio.vsl.backend.schedulecalls.ScheduleCallItem;
import evralio.vsl.backend.schedulecalls.ScheduleCallItemNew;
import evralio.vsl.backend.tools.ImageConveter;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.backend.users.UserManager;
import evralio.vsl.backend.users.UserSettings;
import evralio.vsl.ui.settings.model.ConfigItem;
import evralio.vsl.ui.settings.model.DefaultConfigChecker;
import evralio.vsl.ui.settings.profile.Profile;
import evralio.vsl.ui.tools.GraphicsTools;
import evralio.vsl.ui.tools.J2SEImageConveter;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.IconUIResource;

import old.etellicom.vsl.ui.traypop.handlers.ScheduleDialHandler;

/**
 * Process-wide singleton from getInstance, listening to engine load events and the controller
 * timer.
 */
public class Application implements ITimmerListener, IEngineStateListener {
	private static Application app;
	private static ClientSettings settings;
	public static ComponentTransferDirectory transferWindow;

	private Dictionary dict;
	private MainWindow mainWindow;
	private ConferenceWindow conferenceWindow;
	private NotificationsManager notificationManager = null;
	private ToolTipManager toolTipManager;
	private LoginWindow loginWindow;
	private ErrorHandler errorHandler;
	private boolean restarting;
	public SimpleDateFormat durationFormat, dateFormat, timeFormat, timeDateFormat, dateTimeFormat, dateTimeNoSecondsFormat, timeNoSecondsFormat;

	/**
	 * The logger is set up first, because loadTheme reads the log folder. The dictionary is loaded
	 * before being handed to the controller.
	 */
	public Application() {
		try {
			LoggerStream log = new LoggerStream(getClientSettings().getString("logpath"), getClientSettings().getString("username"),
					!getClientSettings().getBoolean("disable_log"));
			log.setDebug(Versions.debug);
			Controller.getInstance().setLogger(log);
			log.LogStandard(getClass(), "()", Versions.app_name + " - Web Client : Started.  Version " + Versions.app_version + ", build: " + Versions.app_build);
			getClientSettings().printSettings(log);
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadTheme();

		Controller.getInstance().setProxy(ProxyConfiguration.getProxy());
		Controller.getInstance().addTimmerListener(this);

		dict = new Dictionary();
		dict.load(dict.getLanguageByDisplayName(getClientSettings().getString("language")));

		Controller.getInstance().setDictionary(dict);
		Controller.getInstance().setClientSettings(getClientSettings());
		this.errorHandler = new ErrorHandler();

	}

	public LoginWindow getLoginWindow() {
		if (loginWindow == null)
			loginWindow = new LoginWindow();
		return loginWindow;
	}

	public boolean hasMainWindow() {
		if (mainWindow != null)
			return true;
		return false;
	}

	/**
	 * logintype 3 selects the MyAttendant window. Every other value selects MyPortal.
	 */
	public MainWindow getMainWindow() {
		if (mainWindow == null)
			if (Application.getInstance().getClientSettings().getInt("logintype") == 3)
				mainWindow = new MyAttendantMainWindow();
			else
				mainWindow = new MyPortalMainWindow();
		return mainWindow;
	}

	public Window getWindow() {
		if (mainWindow != null)
			return mainWindow;
		if (loginWindow != null)
			return loginWindow;
		return null;
	}

	/**
	 * These properties must be set before the first window is created, because they are read when
	 * AWT starts.
	 */
	public void startApp() {
		System.setProperty("suppressSwingDropSupport", "true");
		if (System.getProperty("os.name").toLowerCase().contains("mac")) {
			System.setProperty("apple.awt.application.appearance", "system");
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.eawt.quitStrategy", "CLOSE_ALL_WINDOWS");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "myPortal");
			Versions.mac = true;

			MacOsIntegration mac = new MacOsIntegration();
			mac.addEventHandlers();
		}

		getLoginWindow().setVisible(true);
		setDockIconMac();
	}

	/**
	 * java.awt.Taskbar is reached through reflection so the code also runs where that class does
	 * not exist. If setting the icon that way fails, com.apple.eawt is tried instead.
	 */
	private void setDockIconMac() {
		if (Versions.mac == false){
			return;
		}
		Image appIcon = ThemeIcons.getInstance().getThemeIcon("APP_MyPortal", 128).getImage();
		boolean setIconOk = false;
		try {
			Class<?> cls = null;
			try {
				cls = Class.forName("java.awt.Taskbar");
			} catch (ClassNotFoundException x) {
				System.out.println("ClassNotFoundException: java.awt.Taskbar will try to use: com.apple.eawt");
			}
			if (cls != null) {
				Method getTaskBar = null;
				for (Method m : cls.getMethods()) {
					if (m.getName().equals("getTaskbar")) {
						getTaskBar = m;
						break;
					}
				}
				if (getTaskBar != null) {
					Object taskbar = getTaskBar.invoke(null);
					if (taskbar != null) {
						Method setIconImage = null;
						for (Method m : cls.getMethods()) {
							if (m.getName().equals("setIconImage")) {
								setIconImage = m;
								break;
							}
						}
						if (setIconImage != null) {
							setIconImage.invoke(taskbar, appIcon);
							setIconOk = true;
						}
					}
				}
			}
		} catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
			ex.printStackTrace();
		}
		if (!setIconOk) {
			try {
				com.apple.eawt.Application application = com.apple.eawt.Application.getApplication();
				application.setDockIconImage(appIcon);
				application.requestForeground(true);
				application.requestUserAttention(true);
			} 
			catch(IllegalAccessError e){
				System.out.println("IllegalAccessError:" + e.getMessage());
			}
			catch(Exception e){
				System.out.println("Exception:" + e.getMessage());
			}
		}
	}

	public NotificationsManager getNotificationsManager() {
		if (notificationManager == null)
			notificationManager = new NotificationsManager();
		return notificationManager;
	}

	public ToolTipManager getToolTipManager() {
		if (toolTipManager == null)
			toolTipManager = new ToolTipManager();
		return toolTipManager;
	}

	public void setMainWindow(MainWindow myportal) {
		mainWindow = myportal;
	}

	

	public void setConferenceWindow(ConferenceWindow conference) {
		conferenceWindow = conference;
	}

	public ConferenceWindow getConferenceWindow() {
		if (conferenceWindow == null) {
			conferenceWindow = new ConferenceWindow();
		}
		return conferenceWindow;
	}

	

	/**
	 * The flag makes loadUserSettings keep this choice and makes loadFinished push it to the
	 * server.
	 */
	public void changeLanguage(String langShortName, String langLongName) {
		changeLanguage = true;
		getClientSettings().setString("language", langLongName);
		getClientSettings().save();
		dict.load(dict.getLanguageByShortName(langShortName));
		Controller.getInstance().setDictionary(dict);
	}

	public Dictionary getDictionary() {
		return dict;
	}

	

	public static void main(String[] args) {
		getInstance().startApp();
	}

	public static Application getInstance() {
		if (app == null)
			app = new Application();
		return app;
	}

	public ClientSettings getClientSettings() {
		if (settings == null) {
			settings = new ClientSettings();
			settings.load();
		}
		return settings;
	}

	
	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public void timmerFired() {
	}

	/**
	 * Runs when the date changes. The log is reopened and the call history reloaded.
	 */
	public void dateShifted(Date oldDate, Date newDate) {
		// reload the log file!
		Controller.getInstance().getLogger().LogStandard(getClass(), "dateShifted", "Date shifted reload");
		try {
			Controller.getInstance().getLogger().LogStandard(getClass(), "dateShifted", "close old log file");
			Controller.getInstance().getLogger().close();
			LoggerStream log = new LoggerStream(getClientSettings().getString("logpath"), getClientSettings().getString("username"),
					!getClientSettings().getBoolean("disable_log"));
			log.setDebug(Versions.debug);
			Controller.getInstance().setLogger(log);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
		// Each of the two steps has its own try, so a logger failure does not stop the journal
		// reload.
		try {
			{
				// Reload call history and refresh Journal
				Controller.getInstance().getLogger().LogStandard(getClass(), "dateShifted", "Reload call history");
				Controller.getInstance().getCallHistoryManager().loadCallHistory();
				// Only an existing main window has a journal to reload.
				ComponentPanel cp = mainWindow != null ? mainWindow.getJournal(false) : null;
				if (cp != null)
					((ComponentJournal)cp).reloadJournal();
			}
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	public int getTimmerInterval() {
		return 3600;
	}

	public boolean promptQuitApplication(Frame frame) {
		int result = ThemeDialog.showLogoutPane(frame,
				Controller.getInstance().getDictionary().getPhrase("windows_login_prompt_close_title", Versions.app_name),
				Controller.getInstance().getDictionary().getPhrase("windows_login_prompt_close_message", Versions.app_name));
		if (result == JOptionPane.YES_OPTION) {
			exitApp();
			return true;
		}
		return false;
	}

	public void exitApp() {
		Controller.getInstance().getLogger().LogStandard(getClass(), "exitApp", "User has opted to quit " + Versions.app_name + ".  Terminating program");
		// Without a main window the process ends here. Journal export, settings save and log
		// upload are all skipped.
		if (mainWindow == null){
			System.exit(0);
		}
		try {
			// Open tray pops are cleared before any window is disposed.
			if (Application.getInstance() != null && Application.getInstance().getMainWindow() != null && Application.getInstance().getMainWindow().getTrayPopManager() != null)
				Application.getInstance().getMainWindow().getTrayPopManager().removeAll();
			// The export file is "<exportjournalpath>/<login>-yyyyMMdd.csv" for the current day.
			// Export errors are printed and shutdown carries on.
			if (Application.getInstance().getClientSettings().getString("exportjournalenable").equals("1")) {
				SimpleDateFormat dtfmt = new SimpleDateFormat("yyyyMMdd");
				Date dt = new Date();
				File file = new File(Application.getInstance().getClientSettings().getString("exportjournalpath") + "/"
						+ Controller.getInstance().getUserManager().getLocalUser().getUserLogin() + "-" + dtfmt.format(dt) + ".csv");
				try {
					Controller.getInstance().getCallHistoryManager().exportTodayJournal(file, dt);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Settings are saved before the windows are disposed and before the engine stops. Chat
			// and conference windows go before the main window.
			Application.getInstance().getClientSettings().save();
			if (conferenceWindow != null)
				conferenceWindow.dispose();
			if (chatWindow != null)
				chatWindow.dispose();
			if (mainWindow != null) {
				mainWindow.dispose();
			}
			Controller.getInstance().getLogger().LogDebug(getClass(), "exitApp", "after main window disposed");
			// The JNI manager is stopped before the engine. The log upload runs after the engine
			// stops and needs the server name to resolve.
			if (jniManager != null)
				jniManager.stop();
			Controller.getInstance().stopEngine();
			if (Controller.getInstance().getUserManager().getUserSettings() != null
					&& Controller.getInstance().getUserManager().getUserSettings().isEnableLogUpload()) {
				LogUploader.upload(InetAddress.getByName(Application.getInstance().getClientSettings().getString("server")).getHostAddress(), Versions.app_name,
						Controller.getInstance().getLogger().getLogPath());
				Controller.getInstance().getLogger().LogDebug(getClass(), "exitApp", "after log upload");
			}

			// The log is flushed before either exit path, because the Windows path force-kills the
			// process and skips shutdown hooks.
			Controller.getInstance().getLogger().getOutputStream().flush();
			
			if (Versions.mac) {
				System.exit(0);
			}
			else
			{
				// On Windows a separate thread deletes the JNA temp libraries and then
				// force-terminates this process by its own PID.
				Application.setTimeout(0, new Runnable() {
					public void run() {
						try {
							Kernel32 kernel = Kernel32.INSTANCE;
							int pid = kernel.GetCurrentProcessId();
							System.out.println("Taskkill /PID " + pid + " /F");
							
							try {
								String strTmpPath = System.getProperty("java.io.tmpdir".toString());
								// This relies on java.io.tmpdir ending with a path separator,
								// because no separator is added before "jna*.dll".
								String cmd = "cmd /C del /F /Q " + strTmpPath + "jna*.dll";
								System.out.println(cmd);
								Runtime.getRuntime().exec(cmd);
							} catch (Throwable eee) {
								Controller.getInstance().getLogger().LogException(eee);
							}
							
							Runtime.getRuntime().exec("Taskkill /PID " + pid + " /F");
						} catch (Exception ex) {
							Controller.getInstance().getLogger().LogException(ex);
						}
					}
				}, true);
				// Gives the kill thread two seconds to act. If the process is still alive,
				// System.exit below ends it.
				Application.sleep(2000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Controller.getInstance().getLogger().LogError(getClass(), "exitApp", "IOException when shutting down.");
		}
		// Reached on every path that does not exit earlier, including after an exception above.
		System.exit(0);
	}

	public SimpleDateFormat getDurationFormat() {
		if (durationFormat == null)
			durationFormat = new SimpleDateFormat("HH:mm:ss");
		return durationFormat;
	}
	
	/**
	 * Each format is built once from the dictionary active on first use, so later language changes
	 * do not reach it. These are shared SimpleDateFormat instances with mutable state, so
	 * concurrent use needs outside coordination.
	 */
	public SimpleDateFormat getDateFormat() {
		if (dateFormat == null)
			dateFormat = new SimpleDateFormat(Controller.getInstance().getDictionary().getPhrase("date_time_format_SDATE"));
		return dateFormat;
	}

	public SimpleDateFormat getTimeFormat() {
		if (timeFormat == null)
			timeFormat = new SimpleDateFormat(Controller.getInstance().getDictionary().getPhrase("date_time_format_TIME"));
		return timeFormat;
	}

	public SimpleDateFormat getTimeDateFormat() {
		if (timeDateFormat == null)
			timeDateFormat = new SimpleDateFormat(Controller.getInstance().getDictionary().getPhrase("date_time_format_TIME") + " "
					+ Controller.getInstance().getDictionary().getPhrase("date_time_format_SDATE"));
		return timeDateFormat;
	}

	public SimpleDateFormat getDateTimeFormat() {
		if (dateTimeFormat == null)
			dateTimeFormat = new SimpleDateFormat(Controller.getInstance().getDictionary().getPhrase("date_time_format_SDATE") + " "
					+ Controller.getInstance().getDictionary().getPhrase("date_time_format_TIME"));
		return dateTimeFormat;
	}

	/**
	 * Only the ":ss" part of the time pattern is removed, for example "HH:mm:ss" becomes "HH:mm".
	 * A pattern without ":ss" is used as it is.
	 */
	public SimpleDateFormat getDateTimeNoSecondsFormat() {
		if (dateTimeNoSecondsFormat == null)
			dateTimeNoSecondsFormat = new SimpleDateFormat(Controller.getInstance().getDictionary().getPhrase("date_time_format_SDATE") + " "
					+ Controller.getInstance().getDictionary().getPhrase("date_time_format_TIME").replace(":ss", ""));
		return dateTimeNoSecondsFormat;
	}
	

	public SimpleDateFormat getTimeNoSecondsFormat() {
		if (timeNoSecondsFormat == null)
			timeNoSecondsFormat = new SimpleDateFormat(Controller.getInstance().getDictionary().getPhrase("date_time_format_TIME").replace(":ss", ""));
		return timeNoSecondsFormat;
	}
	

	/**
	 * Both bounds are inclusive: rand(1, 6) returns 1 to 6. If max - min + 1 overflows int, the
	 * result is not within range.
	 */
	public static int rand(int min, int max) {
		return min + (int) (Math.random() * ((max - min) + 1));
	}

	
	public static ContactItem createContact(int customType, int phoneID, String firstName, String lastName, String companyName, String phone, String notes) {
		ContactItem ci = new ContactItem("", Controller.getInstance().getLogger(), Controller.getInstance().getConnection(), Controller.getInstance().getUserManager());
		ci.setContactSource(customType);
		ci.setEntryID(phoneID + "");
		ci.setContactFirstname(firstName);
		ci.setContactSurname(lastName);
		ci.setContactCompany(companyName);
		// The number is stored with a "U" prefix. The notes argument is stored through
		// setContactEmail.
		ci.setContactPhoneBusiness(0, new PhoneNumber("U" + phone));
		ci.setContactEmail(notes);
		return ci;
	}

	public static ContactItem createContact(int customType, int phoneID, String firstName, String lastName, String companyName, String phone, String notes,
			String imageName) {

		ContactItem c = createContact(customType, phoneID, firstName, lastName, companyName, phone, notes);
		// The image is loaded from ~/CC-Logs by file name.
		String icon = System.getProperty("user.home") + File.separator + "CC-Logs" + File.separator + imageName;
		c.setContactImage(GraphicsTools.loadFileImage(icon));
		return c;

	}

	

	private Colors colors = null;
	private ImageConveter imageConveter;
	private JNIManager jniManager;
	private ChatWindow chatWindow;
	private SplashWindow splashWindow;
	private AutoUpdate autoUpdateThread;
	private String defaultLanguage;
	public Colors getColors() {
		if (colors == null)
			colors = new Colors();
		return colors;
	}

	/**
	 * With newThread the delay is spent sleeping on a new thread and r runs there. Otherwise a
	 * one-shot Swing Timer runs r on the event thread.
	 */
	public static void setTimeout(final int delay, final Runnable r, boolean newThread) {
		setTimeout(delay, r, newThread, null);
	}

	public static void setTimeout(final int delay, final Runnable r, boolean newThread, String name) {
		if (r == null)
			return;

		if (newThread) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					Application.sleep(delay);
					r.run();
				}
			});
			if (name == null || name.trim().length() == 0)
				name = "Thread";
			// A blank name becomes "Thread", so a thread gets a name like "Thread-57".
			t.setName(name + "-" + t.getId());
			t.start();
		} else {
			Timer timer = new Timer(delay, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					r.run();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	public static String notNull(String val) {
		if (val == null)
			return "";
		return val;
	}

	public void showHelp() {
		String serverIP = Application.getInstance().getClientSettings().getString("server");
		// The resolved connection address is preferred. The configured server string is kept if
		// resolving fails.
		try {
			serverIP = Controller.getInstance().getConnection().getServerAddress().getHostAddress();
		} catch (Exception e) {
		}
		String strURI = serverIP + Controller.getInstance().getDictionary().getPhrase("web_help") + "index.htm";
		// For logintype 3 every "myportal" in the path becomes "myattendant".
		if (Application.getInstance().getClientSettings().getInt("logintype") == 3)
			strURI = strURI.replace("myportal", "myattendant");
		strURI = strURI.replace(" ", "%20");
		strURI = strURI.replace("/", "\\");
		strURI = "https:\\\\" + strURI;
		openURL(strURI);
	}

	/**
	 * Desktop.browse gets the URI with backslashes turned back into slashes. If that is
	 * unsupported or fails, a shell command is used.
	 */
	public void openURL(String strURI) {
		Controller.getInstance().getLogger().LogStandard(getClass(), "openURL", "OPEN LINK:" + strURI);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(strURI.replace("\\", "/")));
				return;
			}
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
		try {
			String cmd = "";
			if (Versions.mac) {
				cmd = "open " + strURI.replace("\\", "/");
			} else {
				// On Windows the fallback receives the string unchanged, backslashes included.
				cmd = "rundll32 url.dll,FileProtocolHandler " + strURI;
			}
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	public static void beep() {
		try {
			Toolkit.getDefaultToolkit().beep();
		} catch (Exception e) {
		}
	}

	/**
	 * The listener is registered toolkit-wide for the lifetime of the JVM and is never removed. A
	 * click anywhere inside the component's screen bounds, on any child, reaches the listener.
	 */
	public static void addRecursiveMouseListener(final Component component, final MouseListener listener) {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (!(event instanceof MouseEvent))
					return;
				MouseEvent mouseEvent = (MouseEvent) event;
				if (event.getID() == MouseEvent.MOUSE_CLICKED) {
					// Both components must be showing, because getLocationOnScreen throws for a
					// component that is not on screen.
					if (mouseEvent.getComponent().isShowing() && component.isShowing()) {
						if (containsScreenLocation(component, mouseEvent.getLocationOnScreen())) {
							listener.mouseClicked(mouseEvent);
						}
					}
				}
			}
		}, AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * The bounds are half-open: for a width of 100, x from 0 to 99 is inside and 100 is outside.
	 */
	public static boolean containsScreenLocation(Component c, Point screenLoc) {
		Point topLeft = c.getLocationOnScreen();
		Dimension size = c.getSize();
		int x = screenLoc.x - topLeft.x;
		int y = screenLoc.y - topLeft.y;
		if (x >= 0 && x < size.width && y >= 0 && y < size.height)
			return true;
		return false;
	}

	/**
	 * A middle-button click also counts as a right click here.
	 */
	public static boolean isRightClickEvent(MouseEvent evt) {

		if ((evt != null) && ((evt.getButton() == MouseEvent.BUTTON3) || (SwingUtilities.isRightMouseButton(evt)) || SwingUtilities.isMiddleMouseButton(evt)))
			return true;
		return false;
	}

	public boolean changeLanguage = false;

	private String conferenceDID;

	private Profile profile;

	public ImageConveter getImageConverter() {
		if (imageConveter == null)
			imageConveter = new J2SEImageConveter();
		return imageConveter;
	}

	/**
	 * -1 means no local user, and isMe then compares against "-1".
	 */
	public long getLocalUserId() {
		if (Controller.getInstance().getUserManager() != null && Controller.getInstance().getUserManager().getLocalUser() != null)
			return Controller.getInstance().getUserManager().getLocalUser().getUserID();
		return -1;
	}

	public void openFile(File file) {
		if(Versions.mac){
			String cmd = "open";
			String filePath = file.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(new String[] { cmd, filePath });
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
		else{
			String cmd = "explorer";
			String filePath = file.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(new String[] { cmd, filePath });
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
	}

	public static String getDisplayNumber(PhoneNumber number) {
		if (number != null && number.getDisplayNumber() != null)
			return number.getDisplayNumber();
		return "";
	}

	public static String getCanonicalNumber(PhoneNumber number) {
		if (number != null && number.getCanonicalNumber() != null)
			return number.getCanonicalNumber();
		return "";
	}

	/**
	 * An explicit phone number wins. Otherwise the contact's phone at phoneIndex is used, and -1
	 * means none.
	 */
	public PhoneNumber getSchedulePhoneNumber(ScheduleCallItem item) {
		if (item == null)
			return null;
		PhoneNumber pn = null;
		if (item.getPhoneNumber() != null)
			pn = item.getPhoneNumber();
		if (pn == null && item.getContactItem() != null && item.getPhoneIndex() > -1) {
			pn = item.getContactItem().getPhoneNumByIndex(item.getPhoneIndex());
		}
		return pn;
	}

	/**
	 * The theme file is searched in the working directory, then the log folder, then ~/CC-Logs.
	 */
	public void loadTheme() {
		String fname = "Default.ITF";
		File file = new File(fname);
		if (file.exists() == false) {
			file = new File(Controller.getInstance().getLogger().getLogFolder(), fname);
			if (file.exists() == false) {
				String path = System.getProperty("user.home") + File.separator + "CC-Logs";
				file = new File(path, fname);
			}
		}
		
		ThemeReader themeReader = new ThemeReader(file);
		ThemeConfiguration themeConfiguration = ThemeController.getGson().fromJson(themeReader.getJsonData(), ThemeConfiguration.class);
		// Without a readable theme the application cannot build its UI, so it shows a dialog and
		// exits with status 1.
		if(themeConfiguration == null){
			JOptionPane.showMessageDialog(new JFrame(), "<html>Unable to load myPortal theme file!<br/><br/>Java version: <b>" +  System.getProperty("java.version") + "</b> out of date?<br/>Please try to update it and check if that will resolve the issue. &nbsp<br/><br/></html>", "myPortal",
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		// UIManager defaults are applied after the template is selected. Components created before
		// this keep their old values.
		themeConfiguration.setSelectedTemplate(getClientSettings().getString("theme"));
		ThemeController.setThemeConfiguration(themeConfiguration);
		customUIManagerSettings();
	}

	/**
	 * Set custom  UIManager settings. Call this after changing the theme to apply the changes.
	 */
	private void customUIManagerSettings() {
		UIManager.put("TabbedPane.contentOpaque", false);
		UIManager.put("Skin.preferencesBorderTitleColor", ThemeColors.getInstance().getTextColor());
		UIManager.put("Skin.preferencesBorder", BorderFactory.createLineBorder(ThemeColors.getInstance().getAppBorderColor(),1));
		UIManager.put("CheckBox.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("CheckBox.select", ThemeColors.getInstance().getTextColor());
		UIManager.put("CheckBox.font", ThemeFonts.getFont11());
		UIManager.put("RadioButton.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("MenuItem.selectionBackground", ThemeColors.getInstance().getSelectionColor());
		UIManager.put("MenuItem.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("MenuItem.acceleratorForeground", ThemeColors.getInstance().getTextColor());
		UIManager.put("MenuItem.acceleratorSelectionForeground", ThemeColors.getInstance().getTextColor());
		UIManager.put("Menu.arrowIcon", new IconUIResource(ThemeIcons.getInstance().getAngleRightIcon()));
		UIManager.put("Menu.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("Label.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("Label.font", ThemeFonts.getFont11());
		UIManager.put("Label.disabledForeground", ThemeColors.getInstance().getThemeColor("TextBlockDisabledForeground"));
		UIManager.put("Label.disabledShadow", ThemeColors.getInstance().getThemeColor("TextBlockDisabledForeground"));
		UIManager.put("TextField.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("TextField.background", ThemeColors.getInstance().getThemeColor("TextBoxBackground"));
		UIManager.put("TextField.caretForeground", ThemeColors.getInstance().getTextColor());
		UIManager.put("TextField.disabledBackground", ThemeColors.getInstance().getThemeColor("TextBoxDisabledBackground"));
		UIManager.put("TextField.inactiveForeground", ThemeColors.getInstance().getThemeColor("TextBoxDisabledForeground"));
		UIManager.put("TextField.inactiveBackground", ThemeColors.getInstance().getThemeColor("TextBoxDisabledBackground"));
		UIManager.put("TextField.selectionBackground", ThemeColors.getInstance().getTextSelectionColor());
		UIManager.put("TextField.selectionForeground", ThemeColors.getInstance().getThemeColor("TextBoxHighlightForeground"));
		UIManager.put("FormattedTextField.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("FormattedTextField.background", ThemeColors.getInstance().getThemeColor("TextBoxBackground"));
		UIManager.put("FormattedTextField.disabledBackground", ThemeColors.getInstance().getThemeColor("TextBoxDisabledBackground"));
		UIManager.put("FormattedTextField.inactiveForeground", ThemeColors.getInstance().getThemeColor("TextBoxDisabledForeground"));
		UIManager.put("FormattedTextField.inactiveBackground", ThemeColors.getInstance().getThemeColor("TextBoxDisabledBackground"));
		UIManager.put("FormattedTextField.selectionBackground", ThemeColors.getInstance().getTextSelectionColor());
		UIManager.put("FormattedTextField.selectionForeground", ThemeColors.getInstance().getThemeColor("TextBoxHighlightForeground"));
		UIManager.put("Spinner.foreground", ThemeColors.getInstance().getTextColor());
		UIManager.put("Spinner.background", ThemeColors.getInstance().getThemeColor("TextBoxBackground"));
		UIManager.put("ComboBox.font", ThemeFonts.getFont12());
		UIManager.put("ComboBox.forceOpaque", false);
		UIManager.put("ComboBox.border", BorderFactory.createEmptyBorder());
		UIManager.put("ComboBox.editorBorder", BorderFactory.createEmptyBorder());
		UIManager.put("PopupMenu.border", ThemeTools.getToolTipBorder());
		UIManager.put("Menu.border", ThemeTools.getToolTipBorder());
		UIManager.put("Tree.collapsedIcon", new IconUIResource(ThemeIcons.getInstance().getCollapsedIcon()));
		UIManager.put("Tree.expandedIcon", new IconUIResource(ThemeIcons.getInstance().getExpandedIcon()));
		UIManager.put("Tree.drawsFocusBorderAroundIcon", false);
		UIManager.put("Tree.drawDashedFocusIndicator", false);
		UIManager.put("Tree.drawHorizontalLines", false);
		UIManager.put("Tree.drawVerticalLines", false);
	}

	/**
	 * Receives connection errors after login. It handles a duplicate login by shutting down and a
	 * socket error by restarting the engine with its own state callback.
	 */
	private class ErrorHandler extends ErrorAdapter {
		private IEngineStateListener callback = new IEngineStateListener() {

			public void loadStarted() {
			}

			public void moduleLoaded(int moduleID) {
			}

			// The flag is cleared before Application.loadFinished is called. Because of that, a
			// finished reconnect rebuilds the main window instead of being skipped.
			public void loadFinished() {
				Controller.getInstance().getLogger().LogStandard(getClass(), "loadFinished", "reconnect completed");
				restarting = false;
				Application.this.loadFinished();
			}

			// Every successful reconnect login registers the error handler on the current
			// connection, so later socket errors still arrive here.
			@Override
			public void loginComplete(int error, String host, char[] a, int strikes) {
				Controller.getInstance().getConnection().addListener(errorHandler);
			}

		};

		public ErrorHandler() {
		}

		private void duplicateLoginConfirmation() throws ClassNotFoundException, NoClassDefFoundError, Exception {
			ThemeDialog.showWarningPane(Controller.getInstance().getDictionary().getPhrase("disconnection_server_duplicate_user_title"), Controller
					.getInstance().getDictionary().getPhrase("disconnection_server_duplicate_user_message").replace("\\n", "<br>"), -1);
		}

		/**
		 * The engine is stopped before the warning is shown, so no further server traffic is
		 * handled while the dialog is open.
		 */
		@Override
		public void onDuplicatedLogin() {
			Controller.getInstance().stopEngine();
			Controller.getInstance().getLogger().LogStandard(getClass(), "onDuplicatedLogin", "engine stopped!");
			try {
				duplicateLoginConfirmation();
			} catch (ClassNotFoundException e) {
				Controller.getInstance().getLogger().LogError(getClass(), "onDuplicatedLogin", "class not found: " + e.getMessage());
			} catch (NoClassDefFoundError e) {
				Controller.getInstance().getLogger().LogError(getClass(), "onDuplicatedLogin", "no class def found: " + e.getMessage());
			} catch (Exception e) {
				Controller.getInstance().getLogger().LogError(getClass(), "onDuplicatedLogin", "exception: " + e.getMessage());
			}

			// Log upload and flush run on a separate thread that always ends with System.exit(0),
			// even when the upload fails.
			Thread t = new Thread() {
				public void run() {
					if (Controller.getInstance().getUserManager().getUserSettings().isEnableLogUpload()) {
						try {
							LogUploader.upload(InetAddress.getByName(Application.getInstance().getClientSettings().getString("server")).getHostAddress(),
									Versions.app_name, Controller.getInstance().getLogger().getLogPath());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					try {
						Controller.getInstance().getLogger().getOutputStream().flush();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					System.exit(0);
				}
			};
			t.start();
		}

		@Override
		synchronized public void OnSocketError(final String msg) {
			Thread t = new Thread() {
				@Override
				public void run() {

					Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnSocketError", "HM550ResponseQueue.licenseLost:" + HM550ResponseQueue.licenseLost);

					// A lost license ends the application rather than reconnecting. exitApp does
					// not return.
					if (HM550ResponseQueue.licenseLost) {
						ThemeDialog.showWarningPane(Controller.getInstance().getDictionary().getPhrase("no_license").replace("\\n", ""),
								Controller.getInstance().getDictionary().getPhrase("no_license").replace("\\n", ""),
								0);
						Application.getInstance().exitApp();
						return;
					}
					// While a reconnect is in progress, further socket errors are only logged. The
					// flag is cleared by the callback's loadFinished or by
					// Application.loadFinished.
					if (Application.this.restarting == true) {
						Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnSocketError", "already restarting ingore, thread id[" + getId() + "]");
						return;
					}
					// The two-second wait runs before the flag is set. The flag is checked again
					// and set under a lock, so only one thread restarts the engine.
					Application.sleep(2000);
					synchronized (Application.this) {
						if (Application.this.restarting == true) {
							Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnSocketError", "already restarting ingore, thread id[" + getId() + "]");
							return;
						}
						Application.this.restarting = true;
					}

					// Windows are hidden and the main window shows its wait layer until the
					// reconnect callback reports loadFinished.
					Controller.getInstance().getLogger().LogError(Application.this.getClass(), "OnSocketError: " + msg);
					if (chatWindow != null && chatWindow.isVisible())
						chatWindow.setVisible(false);
					if (conferenceWindow != null && conferenceWindow.isVisible())
						conferenceWindow.setVisible(false);
					
					if (mainWindow != null && mainWindow.isVisible()) {
						mainWindow.hideSetup();
						mainWindow.getWaitLayerUI().start();
					}
					
					if (mainWindow != null && mainWindow.getTrayPopManager() != null)
						mainWindow.getTrayPopManager().removeAll();
					Controller.getInstance().reStartEngine(callback, new J2SEImageConveter(), 8779);

				}
			};
			t.setName("ReconnectThread-" + t.getId());
			t.start();
		}
	}

	/**
	 * Blank messages are ignored, and so are messages arriving while there is no login window.
	 */
	public void setStatusInfoMessage(String statusInfoMessage) {
		if (statusInfoMessage != null && statusInfoMessage.trim().length() > 0 && loginWindow != null) {
			loginWindow.setStatusInfoMessage(statusInfoMessage);
		}
	}

	/**
	 * Login completion callback for full login
	 */
	public void loginComplete(int error, String host, char[] code, int strikes) {
		try {
			if (error == 0) {
				Controller.getInstance().getConnection().addListener(errorHandler);

				loadUserSettings();

				getLoginWindow().updateTitle();

				getLoginWindow().setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("service_status_connected"));

				if (getInstance().getClientSettings().getBoolean("savepassword")) {
					getInstance().getClientSettings().setPassword("password", code);
					getInstance().getClientSettings().save();
				}

				// The default handler is installed only after a successful login, so uncaught
				// errors before that point are not routed to the log.
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable ex) {
						Controller.getInstance().getLogger().LogError(Application.class, "uncaughtException:" + t.getName());
						Controller.getInstance().getLogger().LogException(ex);
						if (ex != null)
							ex.printStackTrace(System.out);
					}
				});
				// next step
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_appearance"));
			} else {
				// A non-zero error code goes back to the login window together with the host. No
				// listener is registered in that case.
				getLoginWindow().setResult(error, host);
			}
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		} finally {
			// The code array is wiped on every path, including errors, and only after it may have
			// been stored by setPassword. The caller's array holds zeros afterwards and must not
			// be reused.
			if (code != null) {
				Controller.getInstance().overwrite(code);
				Arrays.fill(code, (char) 0);
			}
		}
	}

	/**
	 * Uses the static settings directly, so getClientSettings must already have run. The
	 * constructor ensures this.
	 */
	public void loadUserSettings() {
		try {
			UserSettings us = UserManager.loadLocalUserSettings(Controller.getInstance().getConnection(), settings.getString("username"));
			if (us == null)
				return;
			String str = us.getLogPath();

			// For logintype 3 the log path and Versions.app_name switch to myAttendant before the
			// new logger opens.
			if (Application.getInstance().getClientSettings().getInt("logintype") == 3) {
				str = str.replace("myPortal", "myAttendant");
				Versions.app_name = "myAttendant";
			}

			// The old logger is closed before the new one is created. Old logs are pruned under
			// the server path, not the rewritten one.
			Controller.getInstance().getLogger().close();
			LoggerStream log = new LoggerStream(str, settings.getString("username"), !us.isDisableLogging());
			log.removeOldLogs(us.getLogPath());
			log.setDebug(Versions.debug);
			Controller.getInstance().setLogger(log);

			// The theme is reloaded live only when the server skin is non-empty and differs from
			// the stored theme.
			if (us.getSkin() != null && us.getSkin().length() > 0 && (settings.getString("theme") == null || !settings.getString("theme").equals(us.getSkin()))) {
				// themes changed. reload live
				Controller.getInstance().getLogger().LogStandard(getClass(), "loadUserSettings", "Theme changed: " + us.getSkin());

				settings.setString("theme", us.getSkin());

				ThemeIcons.getInstance().reset();
				ThemeColors.getInstance().reset();
				ThemeController.getThemeConfiguration().setSelectedTemplate(settings.getString("theme"));
				customUIManagerSettings();
				if (loginWindow != null)
					loginWindow.updateTheme();
			}

			settings.setString("logpath", us.getLogPath());
			settings.setString("skin", us.getSkin());
			// A language the user picked this session through changeLanguage is not overwritten by
			// the server language.
			if (!changeLanguage)
				settings.setString("language", Controller.getInstance().getDictionary().getLanguageByShortName(us.getLanguage()).getDisplayname());
			settings.setInt("branding", us.getBranding());

			settings.setBoolean("disable_log", us.isDisableLogging());
			settings.setInt("system_type", us.getSystemType());
			settings.save();

			// now it's loaded apply language changes on the fly
			if (!changeLanguage)
				Controller.getInstance().getDictionary().load(Controller.getInstance().getDictionary().getLanguageByShortName(us.getLanguage()));

			// Remembered so checkLanguage can tell whether the user changed the language.
			defaultLanguage = us.getLanguage();
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public void loadStarted() {
		System.out.println("LoginWindow.loadStarted");
	}

	private void loadAllUserImagesAsyn() {
		if (Controller.getInstance().getUserManager() == null)
			return;
		Controller.getInstance().getLogger().LogDebug(Application.class, "loadAllUserImagesAsyn", "start");

		for (UserItem u : Controller.getInstance().getUserManager().getUserList()) {
			u.getUserImageAsyn(getImageConverter());
		}
	}

	/** Part of IEngineStateListener, callback for module loads */
	public void moduleLoaded(int moduleID) {
		// Case order does not matter in a Java switch. Module IDs not listed fall to default.
		switch (moduleID) {
			case 1:
				Controller.getInstance().getLogger().LogStandard(Application.class, "moduleLoaded", "Internal Users");
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("status_internal"));
				if (loginWindow != null)
					loginWindow.updateNameAndUserIcon();
				loadAllUserImagesAsyn();
				Controller.getInstance().getLogger().LogStandard(getClass(), "moduleLoaded", "before load default value");
				DefaultConfigChecker checker = new DefaultConfigChecker();
				checker.checkDefaultValues();
				Controller.getInstance().getLogger().LogStandard(getClass(), "moduleLoaded", "after load default value");

				break;
			case 10:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("status_external"));
				break;
			case 9:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("status_outlook"));
				break;
			default:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_appearance"));
				break;
			case 2:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_contacts"));
				break;
			case 4:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_starting", Controller.getInstance().getDictionary().getPhrase("components_favorites")));
				break;
			case 6:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_starting", Controller.getInstance().getDictionary().getPhrase("components_calls_journal")));
				break;
			case 7:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_starting", Controller.getInstance().getDictionary().getPhrase("conference_menu_toobar")));
				break;
			case 3:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_starting", Controller.getInstance().getDictionary().getPhrase("components_voicemail")));
				break;
			case 8:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_starting", Controller.getInstance().getDictionary().getPhrase("components_faxes")));
				break;
			case 11:
				setStatusInfoMessage(Controller.getInstance().getDictionary().getPhrase("session_loading_messages"));
				break;
		}
	}

	public void loadFinished() {
		Controller.getInstance().getLogger().LogStandard(Application.class, "loadFinished", Controller.getInstance().getDictionary().getCurrentLanguage().getShortname());
		// The rebuild is skipped while restarting is true. The flag is cleared at the end in
		// either case.
		if (!restarting) {

			// The previous main window is kept until the new one is visible. Nulling the field
			// makes getMainWindow construct a fresh window of the type chosen by logintype.
			MainWindow old = null;

			if (mainWindow != null) {
				old = mainWindow;
				mainWindow = null;
			}
			// checkLanguage runs before the new window is created and sends a language chosen at
			// login to the server.
			if (changeLanguage) {
				checkLanguage();
			}

			getMainWindow();
			getLoginWindow().stopLoading();
			getLoginWindow().waitForWorkerTask();

			// The init query is sent only after the login window has finished its worker task.
			Controller.getInstance().sendInitQuery();

			getLoginWindow().setVisible(false);

			// Short pause after hiding the login window before the old main window is disposed.
			sleep(100);
			if (old != null)
				old.dispose();

			// Any earlier JNI manager is stopped, because a new one is bound to the new main
			// window below.
			if (jniManager != null)
				jniManager.stop();

			hideSplashWindow();

			getMainWindow().setVisible(true);

			if (!isDisabledIM()) {
				getChatWindow();
			}
			jniManager = new JNIManager(getMainWindow());
			jniManager.start();

			// loadOutlook needs the JNI manager created just above. It does nothing when there is
			// none.
			loadOutlook();
			JNIManager.doOverview();

			loadProfile();
			// The auto-update thread is started only on macOS.
			if (Versions.mac) {
				getAutoUpdate();
			}
			getLoginWindow().clearLogin();
		}
		restarting = false;
	}

	/**
	 * Returns false while no profile has been loaded.
	 */
	public boolean isRecentContactsProfileLocked() {
		if (profile != null) {
			boolean bLocked = profile.isKeyLocked("36000", ConfigItem.ConfigSource.TBLUSERCONFIG);
			Controller.getInstance().getLogger().LogStandard(getClass(), "isRecentContactsProfileLocked", "Locked:" + bLocked);
			return bLocked;
		}
		return false;
	}

	public Profile getProfile() {
		if (profile == null)
			loadProfile();
		return profile;
	}

	private void loadProfile() {
		Controller.getInstance().getLogger().LogStandard(getClass(), "loadProfile", "Load user profile!");
		try {
			// 116: user's current profile id
			if (Controller.getInstance().getUserManager().getUserSettings().hasKey(116)) {
				// A non-numeric value throws and is logged, and profile then keeps its earlier
				// value, possibly null.
				int profileID = Integer.parseInt(Controller.getInstance().getUserManager().getUserSettings().getUserData(116));
				Controller.getInstance().getLogger().LogStandard(getClass(), "loadProfile", "User profile loaded: " + profileID);
				profile = new Profile(profileID);
				profile.load();
				if (mainWindow != null && mainWindow instanceof MyPortalMainWindow) {
					((MyPortalMainWindow) mainWindow).getFavoritePanel().OnEventUserReloaded(null);
				}
			} else {
				Controller.getInstance().getLogger().LogStandard(getClass(), "loadProfile", "User profile NOT loaded!");
				// Without the key, a profile with ID -1 is used so that getProfile does not keep
				// reloading.
				profile = new Profile(-1);
			}
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	private void loadOutlook() {
		if (jniManager == null)
			return;
		if (!Versions.mac) {
			String strVersion = jniManager.getoutlookVersion();
			Controller.getInstance().getLogger().LogStandard(getClass(), "loadOutlook", "strVersion:" + strVersion);
			Controller.getInstance().loadOutlook(strVersion);
		} else {
			// On macOS the Outlook load gets an empty version string.
			Controller.getInstance().loadOutlook("");
		}
	}

	private void checkLanguage() {
		try {
			Controller.getInstance().getLogger().LogDebug(getClass(), "checkLanguage",
					"Default language:" + getDefaultLanguage() + ", selected language:" + Application.getInstance().getDictionary().getCurrentLanguage().getShortname());
			// The new language is sent to the server only when it differs from the server default,
			// ignoring case. A null default sends nothing.
			if (getDefaultLanguage() != null && !getDefaultLanguage().equalsIgnoreCase(Application.getInstance().getDictionary().getCurrentLanguage().getShortname())) {
				Controller.getInstance().getUserManager().setUserLanguage(Application.getInstance().getDictionary().getCurrentLanguage().getShortname());
			}
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	
	// Messaging functionality
	public void addMessageSession(ContactItem contactItem) {
		if (contactItem == null)
			return;
		if (contactItem.getContactSource() == 0)// local contact
			getChatWindow().addMessageSession(contactItem);
	}

	public long makeCall(PhoneNumber phoneNumber) {
		if (phoneNumber != null) {
			return Controller.getInstance().getCallManager().makecall(phoneNumber, getMainWindow(), getMainWindow());
		}
		return -1;
	}

	public long makeCall(String phoneNumber, boolean askSFG) {
		if (phoneNumber != null && phoneNumber.trim().length() > 0) {
			return Controller.getInstance().getCallManager().makeCall(phoneNumber.trim(), askSFG, getMainWindow(), getMainWindow());
		}
		return -1;
	}

	public boolean isPhoneEmpty(PhoneNumber phoneNumber) {
		if (phoneNumber == null || phoneNumber.getDisplayNumber() == null || phoneNumber.getDisplayNumber().length() == 0)
			return true;
		return false;
	}

	public long makeCall(String phoneNumber) {
		return makeCall(phoneNumber, true);
	}

	/**
	 * Only the first available phone is dialled. The return value is -1 when there is no contact
	 * or no phone.
	 */
	public long makeCall(ContactItem contactItem) {
		if (contactItem != null) {
			PhoneNumber number = contactItem.getFirstAvailablePhone();
			if (number == null)
				return -1;
			if (number.getSource() == 0 || isSpeedDialContact(contactItem)) {
				// A raw number starting with "N" is dialled as a PhoneNumber with its source set
				// to 2. This changes the contact's number object.
				if (number.getRawNumber().startsWith("N")) {
					number.setSource(2);
					return getInstance().makeCall(number);
				}
				// dial the display number with a "U" prefix
				String strNumber = "U" + Application.getDisplayNumber(number);
				// Any other local or speed-dial number is dialled as the string "U" plus its
				// display number, with askSFG true.
				return getInstance().makeCall(strNumber);
			} else {
				return makeCall(number);
			}
		}
		return -1;
	}

	private boolean isSpeedDialContact(Object object) {
		if (object == null)
			return false;
		if (object instanceof ContactItem) {
			if (((ContactItem) object).getContactSystemType() == 1)
				return true;
			else
				return false;
		} else if (object instanceof SystemDirectoryEntry) {
			if (((SystemDirectoryEntry) object).getType() == 1)
				return true;
			else
				return false;
		}
		return false;
	}

	public void underConstructionInfo(Window main) {
	}

	public void underConstructionInfo() {
	}

	/**
	 * Any parse failure returns -1, which looks the same as the input "-1".
	 */
	public static int parseInt(String val) {
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
		}
		return -1;
	}

	public static long parseLong(String val) {
		try {
			return Long.parseLong(val);
		} catch (Exception e) {
		}
		return -1;
	}

	public void displayEmail(String contactEmail) {
		if (contactEmail == null || contactEmail.trim().length() == 0) {
			return;
		}
		EmailSender mailSender = new EmailSender();
		mailSender.displayMail(contactEmail.trim(), Versions.mac);
	}

	public void showEmail(String address, String subject, String text) {
		EmailSender mailSender = new EmailSender();
		mailSender.showEmail(address, subject, text);
	}

	public void displaySMS(String contactMobile) {
		if (contactMobile == null || contactMobile.trim().length() == 0) {
			return;
		}
		// check if there is predefined sms provider name;
		String smsProvider = null;
		try {
			smsProvider = Controller.getInstance().getUserManager().getUserSettings().getSystemData("sms_provider");
		} catch (Exception e) {
		}
		if (smsProvider == null || smsProvider.trim().length() == 0) {
			return;
		}
		EmailSender mailSender = new EmailSender();
		// The mail goes to "<mobile>@<provider>". When no provider is configured, nothing is
		// opened.
		mailSender.displayMail(contactMobile + "@" + smsProvider, Versions.mac);
	}

	

	public static boolean notEmpty(String b) {
		if (b != null && b.trim().length() > 0)
			return true;
		return false;
	}

	public ContactItem userToContact(UserItem ui) {
		if (ui == null)
			return null;
		try {
			String dn = "SourceID=0,ObjectID='" + ui.getUserID() + "'";
			ContactItem nc = new ContactItem(dn, Controller.getInstance().getLogger(), Controller.getInstance().getConnection(), Controller.getInstance()
					.getUserManager());
			nc.setFullyLoaded(true);
			nc.setContactSource(0);
			nc.setEntryID(ui.getUserID() + "");
			nc.setContactPhoneAssistant(ui.getUserContactAssistant());
			nc.setContactPhoneBusiness(0, ui.getUserContactExternal());
			nc.setContactPhoneBusiness(1, ui.getUserContactExternal2());
			nc.setContactPhoneOfficeFax(ui.getUserContactFax());
			nc.setContactPhoneHome(0, ui.getUserContactHome());
			nc.setContactPhoneMobile(ui.getUserContactMobile());
			nc.setContactEmail(ui.getUserEmail());
			nc.setContactPhoneExtension(ui.getUserExtension());
			nc.setContactFirstname(ui.getUserFirstname());
			nc.setContactSurname(ui.getUserSurname());
			nc.setContactCompany(ui.getDepartmentName());
			// The XMPP ID has the form "<vsl:login>".
			nc.setXMPPID("<vsl:" + ui.getUserLogin() + ">");
			return nc;
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
		return null;
	}

	public ContactItem systemToContact(SystemDirectoryEntry systemUser) {
		if (systemUser == null)
			return null;
		try {
			String dn = "SourceID=32,ObjectID='" + systemUser.getId() + "'";
			ContactItem nc = new ContactItem(dn, Controller.getInstance().getLogger(), Controller.getInstance().getConnection(), Controller.getInstance()
					.getUserManager());
			nc.setFullyLoaded(true);
			nc.setContactSource(32);
			nc.setEntryID(systemUser.getId() + "");
			nc.setContactPhoneExtension(new PhoneNumber(TypeCasting.nullToEmpty(systemUser.getExtension())));
			nc.setContactFirstname(TypeCasting.nullToEmpty(systemUser.getFirstname()));
			nc.setContactSurname(TypeCasting.nullToEmpty(systemUser.getLastname()));
			// The company field holds the directory entry type as text.
			nc.setContactCompany("" + systemUser.getType());
			return nc;
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
		return null;
	}

	public ContactItem objectToContact(Object object) {
		if (object == null)
			return null;
		ContactItem contact = null;
		if (object instanceof ContactItem) {
			contact = (ContactItem) object;
		} else if (object instanceof UserItem) {
			UserItem ui = (UserItem) object;
			contact = userToContact(ui);
		}else if (object instanceof SystemDirectoryEntry) {
			SystemDirectoryEntry ui = (SystemDirectoryEntry) object;
			contact = systemToContact(ui);
		}

		return contact;
	}

	

	/**
	 * Nothing is done when the index is already set. The database update runs on a new thread, and
	 * the in-memory index changes only after it succeeds.
	 */
	public void updateFavoriteContactPhone(final FavoriteItem favorite, final int index) {
		if (favorite == null || favorite.getPrefredPhoneIndex() == index)
			return;

		setTimeout(0, new Runnable() {
			public void run() {
				String sql = "UPDATE tblfavoriteitems SET fi_reference_phone_index=" + index + " WHERE fi_reference_id=" + favorite.getFavID();
				try {
					Controller.getInstance().getDatabase().execute(sql);
					favorite.setPrefredPhoneIndex(index);
					// notify
					Controller.getInstance().getFavoriteManager().fireFavoriteItemStatusChanged(favorite);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, true);
	}

	

	

	public void removeFavoriteContact(final FavoriteItem favorite) {
		if (favorite == null)
			return;
		setTimeout(0, new Runnable() {
			public void run() {
				Controller.getInstance().getFavoriteManager().removeFavoriteItem(favorite);
			}
		}, true);
	}

	public void removeConference(ConferenceModel conference) {
		if (conference == null)
			return;
		try {
			Controller.getInstance().getConferenceManagerNew().removeConference(conference);
			HM550Message message = Controller.getInstance().getConnection().Request_Conference_RoomReload(conference.getRoomID());
			Controller.getInstance().getConnection().SendData(message);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	public boolean hasSmsProviderConfigured() {
		if (Controller.getInstance().getUserManager() != null) {
			try {
				String temp = Controller.getInstance().getUserManager().getUserSettings().getSystemData("sms_provider");
				return notEmpty(temp);
			} catch (Exception e) {
				Controller.getInstance().getLogger().LogException(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the user's license enables IM and system data disabled_IM is "1". A
	 * missing license or a read error returns false.
	 */
	public boolean isDisabledIM() {
		if (Controller.getInstance().getUserManager() != null) {
			boolean imEnabled = Controller.getInstance().getLicensingManager().getUserLicenseInfo((int) Controller.getInstance().getUserManager().getLocalUser().getUserID())
					.isImEnabled();
			if (imEnabled) {
				try {
					String temp = Controller.getInstance().getUserManager().getUserSettings().getSystemData("disabled_IM");
					if (temp != null && temp.equals("1"))
						return true;
					return false;
				} catch (Exception e) {
					Controller.getInstance().getLogger().LogException(e);
				}
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * The default is true when the setting is missing or cannot be read.
	 */
	public boolean showOpenCalls() {
		try {
			String temp = Controller.getInstance().getUserManager().getUserSettings().getSystemData("disable_conversation_tracking");
			if (temp != null && temp.equals("1"))
				return false;
			return true;
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
		return true;
	}

	/**
	 * The thread is created and started only once.
	 */
	public AutoUpdate getAutoUpdate() {
		if (autoUpdateThread == null) {
			autoUpdateThread = new AutoUpdate();
			autoUpdateThread.start();
		}
		return autoUpdateThread;
	}
	
	public JNIManager getJNIManager(){
		return jniManager;
	}

	public synchronized ChatWindow getChatWindow(){
		if(chatWindow == null)
			chatWindow = new ChatWindow();
		return chatWindow;
	}
	
	/**
	 * Any splash that is already shown is disposed first, so only one exists.
	 */
	public void showSplashWindow() {
		hideSplashWindow();
		splashWindow = new SplashWindow();
	}

	public void hideSplashWindow() {
		if (splashWindow != null) {
			splashWindow.dispose();
			splashWindow = null;
		}
	}

	/**
	 * Matches contacts built by userToContact, which have source 0 and the user ID as entry ID.
	 */
	public boolean isMe(ContactItem contactItem) {
		if (contactItem != null && contactItem.getContactSource() == 0 && contactItem.getEntryID().equals(Long.toString(getLocalUserId())))
			return true;
		return false;
	}

	/**
	 * Nothing is added when the dial number is null, already in the room, or the room is at
	 * MAX_PERROOM_PARTICIPANTS.
	 */
	public void addConferenceParticipant(ConferenceModel conference, ConferenceParticipantModel ptModel, boolean checkConflict) {
		if (conference != null && ptModel != null) {
			Controller.getInstance().getLogger().LogStandard(getClass(), "addConferenceParticipant",
					"Conference:[" + conference.getRoomID() + "] " + conference.getConferenceName() + ", contact: " + ptModel);
			if (ptModel.getDialNum() == null || conference.getParticipantByNumber(ptModel.getDialNum()) != null
					|| conference.getParticipants().size() >= ConferenceManager.MAX_PERROOM_PARTICIPANTS)
				return;
			boolean savePendingChanges = true;

			Vector<ConflictItem> vct = conference.getConflictListWithOneMorePart();
			System.out.println("Conflict size:" + vct.size());
			// When adding one more participant would cause a conflict, an error is shown and the
			// conference is left unchanged.
			if (vct.size() > 0) {
				ThemeDialog.showErrorPane(Controller.getInstance().getDictionary().getPhrase("conference_error"),
						Controller.getInstance().getDictionary().getPhrase("conference_resource_conflict").replace("\\n", "<br/>"));
			} else {
				// Ad hoc rooms and rooms with status 2 or 3 get the participant live through the
				// manager. There is no separate save.
				if (conference.isAdhoc() || conference.getRoomStatus() == 3
						|| conference.getRoomStatus() == 2)// started
				{
					Controller.getInstance().getConferenceManagerNew().addParticipant(conference, ptModel, true);
					savePendingChanges = false;
				} else {
					// For other rooms the participant is added only locally, and listeners are
					// notified.
					conference.getParticipants().add(ptModel);
					Controller.getInstance().getConferenceManagerNew().fireConferenceParticipantAdded(conference, ptModel);
				}
				// The local change is saved to the server only when checkConflict is set.
				if (checkConflict && savePendingChanges)// force save
				{
					Controller.getInstance().getConferenceManagerNew().saveConference(conference);
				}
			}
		}
	}

	/**
	 * The default is used when the dictionary returns null, an empty string or the key itself.
	 */
	public static String getPhrase(String key, String def) {
		String phrase = Controller.getInstance().getDictionary().getPhrase(key);
		if (phrase == null || phrase.length() == 0 || phrase.equals(key))
			phrase = def;
		return phrase;
	}

	/**
	 * The dictionary's own result already contains the parameter. For the default, "%1" is
	 * replaced with param.
	 */
	public static String getPhrase(String key, String def, String param) {
		String phrase = Controller.getInstance().getDictionary().getPhrase(key, param);
		if (phrase == null || phrase.length() == 0 || phrase.equals(key))
			phrase = def.replace("%1", param);
		return phrase;
	}

	public ContactItem createContactForNumber(String phoneNumber){
		ContactItem ci = new ContactItem("", Controller.getInstance().getLogger(), Controller.getInstance().getConnection(), Controller.getInstance().getUserManager());
		ci.setContactSource(-1); 
		ci.setEntryID("-1"); 
		ci.setContactPhoneBusiness(0, new PhoneNumber("U" + phoneNumber) );
		return ci;
	}
	

	public void scheduleCall(Object object) {
	}

	

	public void startAdHocConference(ContactItem toJoin) {
		if (toJoin == null)
			return;
		getMainWindow().showConference();
		getConferenceWindow().startConferenceWithContact(toJoin);

	}
	

	public void startAdHocConference(Vector<ContactItem> participants) {
		if (participants == null || participants.size() <= 0)
			return;
		getMainWindow().showConference();
		getConferenceWindow().startConferenceWithContacts(participants);
	}

	public void scheduleOutboundCall(ContactItem contactItem) {
		if (contactItem == null)
			return;
		getMainWindow().showConference();
		getConferenceWindow().newScheduleOutboundCall(contactItem);
	}

	public void scheduleOutboundCall(ScheduleCallItemNew schedule) {
		if (schedule == null)
			return;
		getMainWindow().showConference();
		getConferenceWindow().editConference(schedule);

	}

	public static void showUnreadMessage(String chatRoomDisplayName, ImageIcon chatRoomIcon, Message lastMesage) {
		System.out.println("Show unread message [" + chatRoomDisplayName + "] " + lastMesage.getData());
	}

	/**
	 * The result is cached even when it is empty, so an empty indial number is not fetched again.
	 */
	public String getConferenceDID() {
		if (conferenceDID == null)
			conferenceDID = Application.getDisplayNumber(Controller.getInstance().getConferenceManagerNew().getConferenceIndial());
		return conferenceDID;
	}

	public void startScheduledCall(ScheduleCallItemNew selectedScheduledCall, ScheduleDialHandler parentHandler) {
		// start calls
		if (selectedScheduledCall == null || selectedScheduledCall.getParticipants().length <= 0)
			return;
		// A single participant is a direct call and the handler subscribes to the call manager.
		// Two or more start an ad hoc conference and the handler listens to the conference
		// manager.
		if (selectedScheduledCall.getParticipants().length != 1) {
			// this is a conference call, started the ad hoc way
			Vector<ContactItem> participants = new Vector<ContactItem>();
			for (int i = 0; i < selectedScheduledCall.getParticipants().length; i++) {
				participants.add(selectedScheduledCall.getParticipants()[i].getContactItem());
			}
			Controller.getInstance().getConferenceManagerNew().addListener(parentHandler);
			startAdHocConference(participants);
		} else {
			// just a normal call
			Controller.getInstance().getCallManager().subscribe(parentHandler);
			makeCall(selectedScheduledCall.getParticipants()[0].getPhonenumber());
		}
	}

	public void handleAbout() {
		ThemeDialog.showSuccessPane(Versions.app_name, Versions.app_name + " " + Versions.app_version, JOptionPane.DEFAULT_OPTION);
	}

	public boolean handleQuit() {
		return promptQuitApplication(mainWindow != null ? mainWindow : loginWindow);
	}

	public String getVoiceMailName() {
		String vmName = Controller.getInstance().getUserManager().getUserSettings().getSystemData("voicemail_name");
		if (vmName == null || vmName.trim().length() == 0)
			vmName = Controller.getInstance().getDictionary().getPhrase("setup_forwarding_destinationVoiceMail");
		return vmName;
	}

	/**
	 * When Versions.UserPasswordEncoding is off, the password is returned unchanged. When it is
	 * on, the result is the Base64 form of SHA-256 over "<userID>:<password>" in UTF-8. For user
	 * 42 the hashed text is "42:" followed by the password, and the output is always 44
	 * characters.
	 */
	public String encodeUserPassword(int userID, String password) {
		if (!Versions.UserPasswordEncoding) {
			return password;
		}

		String encoded = password;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The user ID comes first and is joined by a colon. Changing the order, the separator
			// or the charset changes every stored value. A null password is hashed as the text
			// "null" through string concatenation.
			byte[] hash = digest.digest((Integer.toString(userID) + ":" + password).getBytes(StandardCharsets.UTF_8));
			encoded = new String(Base64.getEncoder().encode(hash));
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogStandard(getClass(), "encodeUserPassword", "Failed to encode password (uid:" + userID + "): " + e.getMessage());
			Controller.getInstance().getLogger().LogException(e);
		}
		return encoded;
	}

	public int getSearchScope() {
		int val = Application.getInstance().getClientSettings().getInt("searchOptions");
		int scope = 0;
		// The searchOptions bits map onto a different scope bit set. Any value of 2 or less (0, 1,
		// 2 or negative) also turns on scope bit 1. For example, searchOptions 6 gives 1 for bit
		// 2, plus 2+16+64 for bit 4, which is 83.
		if (val <= 2 || (val & 2) == 2) {
			scope += 1;
		}
		if ((val & 4) == 4) {
			// speed dials
			scope += 2;
			scope += 16;
			scope += 64;
		}
		if ((val & 8) == 8) {
			// local addresses
			scope += 4;
		}
		if ((val & 16) == 16) {
			// external cosec addresses
			scope += 8;
		}

		// searchInternalOptions adds 512 when any of bits 2, 4, 8 or 16 is set, or when it is 2 or
		// less. So 0 adds 512, and with the example above the result is 595, while a value such as
		// 32 adds nothing.
		val = Application.getInstance().getClientSettings().getInt("searchInternalOptions");
		if ((val & 16) == 16 || (val & 8) == 8 || (val & 4) == 4 || val <= 2 || (val & 2) == 2) {
			// xml users
			scope += 512;
		}

		// 0 can only come out when both settings hold values above 2 with none of the tested bits
		// set. It is turned into -1 so callers never get an empty scope.
		if (scope == 0)
			scope = -1;

		return scope;
	}
}
