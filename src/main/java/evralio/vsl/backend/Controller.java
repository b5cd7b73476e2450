package evralio.vsl.backend;

import com.evralio.dictionary.Dictionary;
import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import evralio.vsl.application.LoggerStream;
import evralio.vsl.backend.callmanager.CallManager;
import evralio.vsl.backend.callsjournal.CallHistoryManager;
import evralio.vsl.backend.collaboration.CollaborationManager;
import evralio.vsl.backend.conference.ConferenceManager;
import evralio.vsl.backend.contacts.ContactManager;
import evralio.vsl.backend.contacts.ExternalImageManager;
import evralio.vsl.backend.fax.FaxManager;
import evralio.vsl.backend.favorite.FavoriteManager;
import evralio.vsl.backend.jni.OutlookConnector;
import evralio.vsl.backend.licensing.LicensingManager;
import evralio.vsl.backend.messaging.LanManager;
import evralio.vsl.backend.myattendant.MyAttendantManager;
import evralio.vsl.backend.schedulecalls.ScheduleCallManager;
import evralio.vsl.backend.tools.ImageConveter;
import evralio.vsl.backend.tools.Tools;
import evralio.vsl.backend.users.UserManager;
import evralio.vsl.backend.voicemail.VoiceMailManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's engine: it owns the connection to the server, the database, the logger, the
 * dictionary, the client settings, the timer and the managers. startEngine logs in and loads the
 * modules on a thread of its own and reports to its IEngineStateListener.
 */
public class Controller {

	/** The protocol version the client speaks. */
	public static final int CLIENT_VERSION = 1;

	private static Controller instance;

	private LoggerStream logger;
	private Dictionary dictionary;
	private IClientSettings clientSettings;
	private Proxy proxy = Proxy.NO_PROXY;
	private TCPHM550Connection connection;
	private final Map<ITimmerListener, Long> timmerListeners = new ConcurrentHashMap<ITimmerListener, Long>();
	private Timer timer;
	private Date today = new Date();

	private String user;
	private char[] password;
	private String domain;
	private String server;
	private int loginType;
	private String clientName;
	/** The thread of the running engine; stopEngine ends a restart that is still trying. */
	private volatile Thread engine;

	private UserManager userManager;
	private LicensingManager licensingManager;
	private ContactManager contactManager;
	private VoiceMailManager voiceMailManager;
	private FavoriteManager favoriteManager;
	private CallHistoryManager callHistoryManager;
	private ConferenceManager conferenceManager;
	private FaxManager faxManager;
	private ExternalImageManager externalImageManager;
	private LanManager lanManager;
	private CallManager callManager;
	private ScheduleCallManager scheduleCallManager;
	private CollaborationManager collaborationManager;
	private MyAttendantManager myAttendantManager;
	private OutlookConnector outlookConnector;

	public static synchronized Controller getInstance() {
		if (instance == null)
			instance = new Controller();
		return instance;
	}

	/** Until setLogger, a logger that writes nothing. */
	public LoggerStream getLogger() {
		if (logger == null) {
			try {
				logger = new LoggerStream(Tools.getHomeDirectory(), "", false);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return logger;
	}

	public void setLogger(LoggerStream logger) {
		this.logger = logger;
		if (connection != null)
			connection.setLogger(logger);
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void setClientSettings(IClientSettings clientSettings) {
		this.clientSettings = clientSettings;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public IHM550Connection getConnection() {
		return connection;
	}

	/** The server's database, or null before a login. */
	public DBConnection getDatabase() {
		try {
			return connection == null ? null : connection.getDBConnection();
		} catch (Exception ex) {
			getLogger().LogException(ex);
			return null;
		}
	}

	/**
	 * Calls each listener's timmerFired every getTimmerInterval() seconds, and dateShifted when
	 * the day changes.
	 */
	public synchronized void addTimmerListener(ITimmerListener listener) {
		timmerListeners.put(listener, System.currentTimeMillis());
		if (timer != null)
			return;
		timer = new Timer("Timmer", true);
		timer.schedule(new TimerTask() {
			public void run() {
				tick(new Date());
			}
		}, 1000, 1000);
	}

	public void removeTimmerListener(ITimmerListener listener) {
		timmerListeners.remove(listener);
	}

	void tick(Date now) {
		Calendar before = Calendar.getInstance();
		before.setTime(today);
		Calendar after = Calendar.getInstance();
		after.setTime(now);
		boolean shifted = before.get(Calendar.YEAR) != after.get(Calendar.YEAR)
				|| before.get(Calendar.DAY_OF_YEAR) != after.get(Calendar.DAY_OF_YEAR);
		Date old = today;
		today = now;
		for (Map.Entry<ITimmerListener, Long> entry : timmerListeners.entrySet()) {
			ITimmerListener listener = entry.getKey();
			try {
				if (shifted)
					listener.dateShifted(old, now);
				if (now.getTime() - entry.getValue() >= listener.getTimmerInterval() * 1000L) {
					entry.setValue(now.getTime());
					listener.timmerFired();
				}
			} catch (Exception ex) {
				getLogger().LogException(ex);
			}
		}
	}

	/**
	 * Logs in and loads the modules on a thread of its own; the listener hears of each step.
	 */
	public void startEngine(String user, char[] password, String domain, String server, final int port, int loginType,
			String clientName, ImageConveter converter, final IEngineStateListener listener) {
		this.user = user;
		this.password = password.clone();
		this.domain = domain;
		this.server = server;
		this.loginType = loginType;
		this.clientName = clientName;
		startEngine(port, listener, false);
	}

	private void startEngine(final int port, final IEngineStateListener listener, final boolean retry) {
		engine = new Thread("Engine") {
			public void run() {
				runEngine(port, listener, retry);
			}
		};
		engine.start();
	}

	/**
	 * Logs in again with the last credentials, e.g. after the connection was lost, trying every two
	 * seconds while the server can't be reached; a login it answers ends the tries.
	 */
	public void reStartEngine(IEngineStateListener listener, ImageConveter converter, int port) {
		stopEngine();
		startEngine(port, listener, true);
	}

	public void stopEngine() {
		engine = null;
		try {
			if (connection != null)
				connection.disconnect();
		} catch (Exception ex) {
			getLogger().LogException(ex);
		}
		if (outlookConnector != null)
			outlookConnector.disconnect();
		outlookConnector = null;
	}

	private void runEngine(int port, IEngineStateListener listener, boolean retry) {
		listener.loadStarted();
		TCPHM550Connection connection;
		int result;
		while (true) {
			connection = new TCPHM550Connection();
			connection.setLogger(getLogger());
			synchronized (this) {
				// a newer engine owns the connection field
				if (engine != Thread.currentThread())
					return;
				this.connection = connection;
			}
			try {
				result = connection.connectToServer(InetAddress.getByName(server), port, CLIENT_VERSION, user, password,
						password.length, clientName, false);
			} catch (Exception ex) {
				getLogger().LogException(ex);
				result = TCPHM550Connection.SERVER_OFFLINE;
			}
			if (engine != Thread.currentThread()) {
				try {
					connection.disconnect();
				} catch (Exception ex) {
					getLogger().LogException(ex);
				}
				return;
			}
			if (result != TCPHM550Connection.SERVER_OFFLINE || !retry)
				break;
			try {
				connection.disconnect();
				Thread.sleep(2000);
			} catch (Exception ex) {
				getLogger().LogException(ex);
			}
			// stopEngine ends the tries
			if (engine != Thread.currentThread())
				return;
		}
		// The listener may keep the password and wipes the array it is given.
		listener.loginComplete(result, server, password.clone(), connection.getAttemptsLeft());
		if (result != 0)
			return;
		try {
			connection.startHeartBeat();
			userManager = new UserManager(user);
			licensingManager = new LicensingManager();
			contactManager = new ContactManager();
			voiceMailManager = new VoiceMailManager();
			favoriteManager = new FavoriteManager();
			callHistoryManager = new CallHistoryManager();
			conferenceManager = new ConferenceManager();
			faxManager = new FaxManager();
			externalImageManager = new ExternalImageManager();
			lanManager = new LanManager();
			callManager = new CallManager();
			scheduleCallManager = new ScheduleCallManager();
			collaborationManager = new CollaborationManager();
			myAttendantManager = new MyAttendantManager();
			Object[] managers = { userManager, licensingManager, contactManager, voiceMailManager, favoriteManager, callHistoryManager,
					conferenceManager, faxManager, externalImageManager, lanManager, callManager, scheduleCallManager,
					collaborationManager, myAttendantManager };
			for (Object manager : managers)
				if (manager instanceof IHM550ResponseListener)
					connection.addListener((IHM550ResponseListener) manager);
			userManager.load();
			listener.moduleLoaded(1);
			licensingManager.load();
			callManager.load();
			contactManager.load();
			listener.moduleLoaded(2);
			voiceMailManager.load();
			listener.moduleLoaded(3);
			favoriteManager.load();
			listener.moduleLoaded(4);
			callHistoryManager.load();
			listener.moduleLoaded(6);
			conferenceManager.load();
			listener.moduleLoaded(7);
			faxManager.load();
			listener.moduleLoaded(8);
			externalImageManager.load();
			listener.moduleLoaded(10);
			lanManager.load();
			listener.moduleLoaded(11);
			scheduleCallManager.load();
			collaborationManager.load();
			myAttendantManager.load();
		} catch (Exception ex) {
			getLogger().LogException(ex);
		}
		listener.loadFinished();
	}

	/** Asks the server for every user's state, once the windows are there to show it. */
	public void sendInitQuery() {
		try {
			connection.SendData(connection.Request_User_QueryStates());
		} catch (Exception ex) {
			getLogger().LogException(ex);
		}
	}

	/** Connects to the Outlook add-in, when the desktop has Outlook (a version is known). */
	public void loadOutlook(String version) {
		if (version == null || version.isEmpty())
			return;
		final OutlookConnector connector = outlookConnector = new OutlookConnector(0, getLogger());
		connector.startProxy();
		connector.connect();
		// "importoutlook": Outlook's contacts become a directory (source 3) once the proxy is ready
		if (clientSettings.isImportOutlookContacts()) {
			Thread contacts = new Thread("OutlookContacts") {
				public void run() {
					connector.waitForOutlookToBecomeReady();
					contactManager.loadOutlook(connector.getContacts());
				}
			};
			contacts.setDaemon(true);
			contacts.start();
		}
	}

	/** The connector to Outlook's proxy, or null when none is started. */
	public OutlookConnector getOutlookConnector() {
		return outlookConnector;
	}

	/** Overwrites a secret with random characters before the caller clears it. */
	public void overwrite(char[] secret) {
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < secret.length; i++)
			secret[i] = (char) random.nextInt(Character.MAX_VALUE);
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public LicensingManager getLicensingManager() {
		return licensingManager;
	}

	public ContactManager getContactManager() {
		return contactManager;
	}

	public VoiceMailManager getVoiceMailManager() {
		return voiceMailManager;
	}

	public FavoriteManager getFavoriteManager() {
		return favoriteManager;
	}

	public CallHistoryManager getCallHistoryManager() {
		return callHistoryManager;
	}

	public ConferenceManager getConferenceManagerNew() {
		return conferenceManager;
	}

	public FaxManager getFaxManager() {
		return faxManager;
	}

	public ExternalImageManager getExternalImageManager() {
		return externalImageManager;
	}

	public LanManager getLanManager() {
		return lanManager;
	}

	public CallManager getCallManager() {
		return callManager;
	}

	public ScheduleCallManager getScheduleCallManager() {
		return scheduleCallManager;
	}

	public CollaborationManager getCollaborationManager() {
		return collaborationManager;
	}

	public MyAttendantManager getMyAttendantManager() {
		return myAttendantManager;
	}
}
