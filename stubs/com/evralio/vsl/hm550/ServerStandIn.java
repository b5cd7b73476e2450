package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.standin.CallsHandler;
import com.evralio.vsl.hm550.standin.ChatHandler;
import com.evralio.vsl.hm550.standin.ConferenceHandler;
import com.evralio.vsl.hm550.standin.MediaHandler;
import com.evralio.vsl.hm550.standin.SettingsHandler;
import com.evralio.vsl.hm550.standin.UsersHandler;
import com.evralio.vsl.hm550.tcp.TCPHM550Connection;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the telephony (HM550) server, a host that cannot be had here. It listens on
 * 127.0.0.1 at the port of stubs/server.properties, answers the client's requests from the
 * database named there and from what it keeps in memory, and sends the events that follow.
 *
 * Event commands, one a line on standard input:
 *   reload <module>                    preferences of a module changed (to every client)
 *   lan <from user id> <login|*> <text>  a LAN message to one user, or to all
 *
 * A second login of a user sends Administration_DuplicatedLogin to the user's earlier session.
 * It reports no feature licence for any user.
 */
public class ServerStandIn implements HM550Declarations {

	/** Login results, as the client's login window reads them. */
	static final int LOGIN_OK = 0, LOGIN_NO_USER = 1, LOGIN_WRONG_PASSWORD = 2, LOGIN_CHANGE_PASSWORD = 7;
	static final int LOGIN_ATTEMPTS = 3;

	public static final ILoggingSystem LOG = (ILoggingSystem) Proxy.newProxyInstance(ServerStandIn.class.getClassLoader(),
			new Class<?>[] { ILoggingSystem.class }, (proxy, method, args) -> {
				if (method.getName().equals("getOutputStream"))
					return System.err;
				System.err.println(method.getName() + " " + java.util.Arrays.toString(args));
				return null;
			});

	private final Properties properties;
	private final DBConnection db;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final Map<String, Integer> attemptsLeft = new HashMap<String, Integer>();
	/** The parts that answer each module's requests and commands. */
	private final List<Handler> handlers = new ArrayList<Handler>();
	private ServerSocket server;
	private Thread accept;

	public ServerStandIn(Properties properties) throws SQLException {
		this.properties = properties;
		db = new DBConnection("127.0.0.1", "5432", properties.getProperty("db.name"), properties.getProperty("db.user"),
				properties.getProperty("db.password"));
		// Each module's handler, asked in this order (handlers.add(new ...Handler(this));).
		handlers.add(new CallsHandler(this));
		handlers.add(new ConferenceHandler(this));
		handlers.add(new MediaHandler(this));
		handlers.add(new UsersHandler(this));
		handlers.add(new ChatHandler());
		handlers.add(new SettingsHandler(this));
	}

	/**
	 * One module of the stand-in: it answers the requests it knows and carries out its commands.
	 */
	public interface Handler {
		/** Answers the request and returns true, or returns false when it is not this module's. */
		boolean answer(Session session, long id, int code, Vector<Object> units) throws Exception;

		/** Carries out the command and says what it did, or returns null when it is not this module's. */
		String command(String[] words) throws Exception;
	}

	public DBConnection getDatabase() {
		return db;
	}

	/** A setting of the properties file, or fallback when it is not set. */
	public String getProperty(String name, String fallback) {
		return properties.getProperty(name, fallback);
	}

	/** True while a client of the user is logged in. */
	public boolean isOnline(int userID) {
		for (Session session : sessions)
			if (session.login != null && session.userID == userID)
				return true;
		return false;
	}

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/server.properties")) {
			properties.load(in);
		}
		ServerStandIn standIn = new ServerStandIn(properties);
		System.out.println("server stand-in on 127.0.0.1:" + standIn.start());
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null;)
			System.out.println(standIn.command(line));
		// Without commands it serves on until it is stopped.
		standIn.accept.join();
	}

	/** A result (with the id of its request) or an event (id 0) as it goes on the wire. */
	public static byte[] frame(long requestID, int code, Object... units) {
		HM550Message msg = TCPHM550Connection.message(LOG, code, units);
		msg.setRequestID(requestID);
		return msg.Encode().getBytes();
	}

	/** Listens at the configured port (0: any free one) and returns the port. */
	public int start() throws IOException {
		server = new ServerSocket(Integer.parseInt(properties.getProperty("port", "8779")), 50, InetAddress.getLoopbackAddress());
		accept = new Thread(() -> {
			try {
				while (true) {
					Session session = new Session(server.accept());
					sessions.add(session);
					session.start();
				}
			} catch (IOException closed) {}
		}, "accept");
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	/** Carries out one event command and says what it did. */
	public String command(String line) throws Exception {
		String[] word = line.trim().split(" +", 4);
		for (Handler handler : handlers) {
			String done = handler.command(word);
			if (done != null)
				return done;
		}
		switch (word[0]) {
		case "reload":
			return "sent to " + broadcast(null, Administration_ReloadPreferences, Integer.parseInt(word[1]));
		case "lan":
			String to = word[2].equals("*") ? null : word[2];
			return "sent to " + broadcast(to, Messaging_LANMessageReceived, Integer.parseInt(word[1]), to == null, word[3]);
		default:
			return "unknown command: " + line;
		}
	}

	/** Sends an event to the logged-in clients of one user (login), or of all when null. */
	public int broadcast(String login, int code, Object... units) throws IOException {
		int count = 0;
		for (Session session : sessions)
			if (session.login != null && (login == null || login.equals(session.login))) {
				session.send(0, code, units);
				count++;
			}
		return count;
	}

	private String config(String name, String fallback) throws SQLException {
		String value = db.getConfigurationParameter(name);
		return value == null ? fallback : value;
	}

	/** One connected client: its requests are read and answered on its own thread. */
	public class Session extends HM550ResponseQueue {
		final Socket socket;
		final OutputStream output;
		/** Set once the client has logged in, or must change its password. */
		public String login;
		public int userID;

		Session(Socket socket) throws IOException {
			super(socket.getInputStream(), new ArrayList<>(), LOG);
			this.socket = socket;
			this.output = socket.getOutputStream();
		}

		@Override
		public void run() {
			super.run();
			sessions.remove(this);
			try {
				if (login != null && !isOnline(userID))
					broadcast(null, User_OnlineStatusChanged, userID, 0);
			} catch (IOException ex) {
				LOG.LogException(ex);
			}
		}

		public synchronized void send(long requestID, int code, Object... units) throws IOException {
			output.write(frame(requestID, code, units));
			output.flush();
		}

		@Override
		void dispatch(long id, int code, Vector<Object> units) {
			try {
				answer(id, code, units);
			} catch (Exception ex) {
				LOG.LogException(ex);
			}
		}

		public String text(Vector<Object> units, int index) {
			return ((TVSProtocolMessageUnit) units.get(index)).stringValue;
		}

		public long number(Vector<Object> units, int index) {
			return ((TVSProtocolMessageUnit) units.get(index)).longValue;
		}

		public boolean flag(Vector<Object> units, int index) {
			return ((TVSProtocolMessageUnit) units.get(index)).booleanValue;
		}

		private void answer(long id, int code, Vector<Object> units) throws Exception {
			switch (code) {
			case Administration_ProtocolLogin:
				login(id, text(units, 0), text(units, 1));
				break;
			case Administration_ChangePassword:
				// user (quotes escaped by the client), old password, new password
				send(id, code, login != null && db.execute("UPDATE tblusers SET user_password=?, user_change_password=0"
						+ " WHERE user_login=? AND user_password=?", text(units, 2), text(units, 0).replace("\\'", "'"),
						text(units, 1)) == 1);
				break;
			case Administration_GetConfigParameter:
				send(id, code, text(units, 0), text(units, 1), config(text(units, 1), ""));
				break;
			case Administration_Heartbeat:
				send(id, code);
				break;
			default:
				for (Handler handler : handlers)
					if (handler.answer(this, id, code, units))
						return;
				LOG.LogWarning(getClass(), "answer", "no answer for " + Integer.toHexString(code));
			}
		}

		private void login(long id, String user, String password) throws Exception {
			String rules = "CONFIG;pwd_len=" + config("pwd_len", "6");
			IResultSet rs = db.getRS("SELECT user_id, user_password, user_change_password FROM tblusers WHERE user_login=?",
					user);
			if (!rs.next()) {
				send(id, Administration_ProtocolLogin, LOGIN_NO_USER, 0, rules, "");
				return;
			}
			synchronized (attemptsLeft) {
				int left = attemptsLeft.getOrDefault(user, LOGIN_ATTEMPTS);
				if (left == 0 || !rs.getString("user_password").equals(password)) {
					left = Math.max(0, left - 1);
					attemptsLeft.put(user, left);
					send(id, Administration_ProtocolLogin, LOGIN_WRONG_PASSWORD, left, rules, "");
					return;
				}
				attemptsLeft.remove(user);
			}
			// The user's earlier session hears that the user logged in again (its socket may be gone).
			for (Session earlier : sessions)
				if (user.equals(earlier.login))
					try {
						earlier.send(0, Administration_DuplicatedLogin);
					} catch (IOException gone) {}
			login = user;
			userID = rs.getInt("user_id");
			// The info text names the database the client is to use: tag;version;name;user;password;encryption;end
			String info = "VSL;1.0;" + properties.getProperty("db.name") + ";" + properties.getProperty("db.user") + ";"
					+ properties.getProperty("db.password") + ";false;end";
			send(id, Administration_ProtocolLogin, rs.getInt("user_change_password") == 1 ? LOGIN_CHANGE_PASSWORD : LOGIN_OK,
					LOGIN_ATTEMPTS, rules, info);
			broadcast(null, User_OnlineStatusChanged, userID, 1);
		}
	}
}
