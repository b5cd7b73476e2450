/*
 * Starts a local helper process, connects to it over a loopback TCP socket and exchanges
 * length-prefixed JSON requests and replies, such as status, stores, contacts and appointments.
 * startProxy launches the process; connect starts ConnectThread, which finds the port, keeps the
 * socket open and starts a ReaderThread that splits incoming bytes into frames. Each public query
 * goes through sendMessage, which writes one request and then waits on the shared resLock object
 * until JSONReceived or socketDisconnected fills it and calls notifyAll. Commands other than
 * Status and Shutdown are dropped until a Status reply has marked Outlook ready, and disconnect
 * undoes all of this: it removes the port file, asks the process to shut down, stops the threads
 * and destroys the process.
 */
package evralio.vsl.backend.jni;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.tools.ByteArray;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.jni.contact.PresencePhrase;
import evralio.vsl.backend.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the socket, the connected flag and the single response slot, which the caller, connection
 * and reader threads all share.
 */
public class OutlookConnector {

	/**
	 * The Socket.
	 */
	protected Socket socket;
	/**
	 * The server port.
	 */
	protected int port;
	/**
	 * logFile.
	 */
	protected String logPath = "";
	/**
	 * logger.
	 */
	protected ILoggingSystem logger;
	/**
	 * The Constant CONNECT_TIMEOUT.
	 */
	protected final int CONNECT_TIMEOUT = 3000;
	/**
	 * The Constant RETRY_TIMEOUT.
	 */
	protected final int RETRY_TIMEOUT = 10000;
	/**
	 * The Constant READ_TIMEOUT.
	 */
	protected final int READ_TIMEOUT = 1000;
	/**
	 * The connected.
	 */
	protected boolean connected = false;
	/**
	 * The connection.
	 */
	private ConnectThread connection;
	/**
	 * pendingReq
	 */
	private Vector<OutlookRequest> pendingReq = null;
	/**
	 * resLock
	 */
	private OutlookResponse resLock;
	/**
	 * Constructor
	 * @param portNo
	 * @param log
	 */
	public OutlookConnector(int portNo, ILoggingSystem log) {
		port = portNo;
		// Builds the log path as home/CC-logs/[login/]myPortal/OutlookProxy-yyyy-MM-dd.log, and
		// leaves out the login folder when the trimmed login is empty.
		String strPath = "", stryyyymmdd;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		stryyyymmdd = sdf.format(new Date());
		strPath = Tools.getHomeDirectory() + "/CC-logs/";
		if (Controller.getInstance().getUserManager().getLocalUser().getUserLogin().trim().length() > 0)
			strPath = strPath + Controller.getInstance().getUserManager().getLocalUser().getUserLogin().trim() + "/";
		strPath += "myPortal/";
		File folder = new File(strPath);
		// Creates the folder here because the helper only receives the file path, which it gets
		// through the /l= option in debug mode.
		if (!folder.exists())
			folder.mkdirs();
		logPath = strPath;
		strPath += "OutlookProxy-" + stryyyymmdd + ".log";
		logPath = strPath;
		logger = log;
		pendingReq = new Vector<OutlookRequest>();
		resLock = new OutlookResponse();
	}
	
	/**
	 * Keeps the output-draining thread of startProxy looping; only disconnect clears it.
	 */
	private boolean process = false;
	private Process outlookProxyProcess = null;
	/**
	 * When true, startProxy passes logPath to the helper so that it writes its own log.
	 */
	public static boolean OutlookProxyDebug = false;
	/**
	 * Removes home/<login>_proxy.port, so getProxyPort can only read a port file that is created
	 * after this call.
	 */
	private void deleteProxyPortFile() {
		try {
			String userLogin = Controller.getInstance().getUserManager().getLocalUser().getUserLogin();
			String userHome = System.getProperty("user.home");
			Path filePath = Paths.get(userHome, userLogin + "_proxy.port");
			if (Files.exists(filePath)) {
				Files.delete(filePath);
			}
		} catch (Exception ex) {
			logger.LogException(ex);
		}
	}
	public void startProxy() {
		// before start proxy - delete port file, if exists.
		deleteProxyPortFile();
		// run 
		String userLogin = Controller.getInstance().getUserManager().getLocalUser().getUserLogin();
		// The helper is launched from the running directory with the login as its /u= argument.
		String path = Tools.getRunningPath() + "/OutlookProxy.exe /u=" + userLogin; 
		if (OutlookProxyDebug)
			path += " /l=\"" + logPath + "\"";
		logger.LogDebug(this.getClass(), "startProxy", "cmd:" + path);
		try {			
			outlookProxyProcess = Runtime.getRuntime().exec(path);
			Thread th = new Thread() {
				@Override
				public void run() {  
					// Reads the helper's output once at once and then every ten seconds, so its
					// output stream is drained; read failures are logged and retried after ten
					// seconds.
					process = true;
                	Process ps = outlookProxyProcess;
                	byte [] buf = new byte[4096];
                	boolean firstRead = false;
                	while (process) {
                		try {
                			if (firstRead)
                				try {Thread.sleep(10000);} catch (Exception ex) {}
                			ps.getInputStream().read(buf);
                			firstRead = true;
                		}
                		catch(Exception ex) {
                			logger.LogException(ex);
                			try {Thread.sleep(10000);} catch (Exception ux) {}
                		}
                	}
                	// Runs only after the loop ends, which needs process to turn false.
                	waitForOutlookToBecomeReady();
				}				
			};
			th.start();
		} catch (Exception ex) {
			logger.LogException(ex);
		}
	}
	
	/**
	 * Polls isOutlookReady once a second for at most 600 rounds, about ten minutes plus the time
	 * each Status request takes; it returns at once if the flag is already set.
	 */
	public void waitForOutlookToBecomeReady() {
		if (isOutlookReady)
			return;
		logger.LogStandard(getClass(), "waitForOutlookToBecomeReady", "...");
		int no = 0, la = 600;
		while (!isOutlookReady() && no<la) {
			no++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
		}
		logger.LogStandard(getClass(), "waitForOutlookToBecomeReady", "Ready: " + isOutlookReady);
	}
	
	/**
	 * Connect to Outlook Proxy instance
	 */
	public void connect() {
		// A new thread is created on each call, and disconnect stops only the one held in
		// connection.
		connection = this.new ConnectThread(); 
		connection.start();
	}

	/**
	 * Checks if is connected.
	 * @return true, if is connected
	 */
	public boolean isConnected() {
		return connected;
	}
	/**
	 * disconnect from Outlook
	 */
	public void disconnect() {
		// Asks the helper to shut down while the socket is still open, then pauses 300 ms before
		// closing the connection thread; the process is destroyed only if it is still alive
		// afterwards.
		deleteProxyPortFile();

		shutdownOutlookProxy();
		
		try {Thread.sleep(300);} catch( Exception ex){}
		
		logger.LogStandard(getClass(), "disconnect", "before disconnect");
		try {
			connection.stopThread();
		} catch (Exception e) { }
		try {
			connection.join(); 
		} catch (Exception e) { }
		logger.LogStandard(getClass(), "disconnect", "disconnected");
		process = false;
		try {
			logger.LogDebug(getClass(), "disconnect", "OutlookProxy process should end now!");
			if (outlookProxyProcess != null && outlookProxyProcess.isAlive())
				outlookProxyProcess.destroy();
		} catch (Exception ex) { }
	}
	private void shutdownOutlookProxy() {
		// Skips the request when there is no live connection, because sendMessage would otherwise
		// wait up to ten minutes for one.
		if (socket == null || !socket.isConnected() || !isConnected())
			return;
		OutlookRequest req = new OutlookRequest();
		req.command = "Shutdown";
		sendMessage(req);
	}
	/**
	 * Set only in isOutlookReady, so once true it stays true for this connector.
	 */
	boolean isOutlookReady = false;
	public boolean isOutlookReady() {
		if (isOutlookReady)
			return true;
		logger.LogDebug(getClass(), "isOutlookReady", "Checking...");
		OutlookRequest req = new OutlookRequest();
		req.command = "Status";
		OutlookResponse resp = sendMessage(req);
		logger.LogStandard(getClass(), "isOutlookReady", "OutlookResponse: " + resp);
		// Any reply whose error is null or "None" counts as ready; a null reply or any other error
		// string leaves the flag false, so the next call asks again.
		isOutlookReady = resp != null && (resp.error == null || resp.error.equals("None"));
		return isOutlookReady;
	}
	public JSONArray getStores() {
		JSONArray arr = new JSONArray();
		OutlookRequest req = new OutlookRequest();
		req.command = "GetStores";
		OutlookResponse resp = sendMessage(req);
		// Returns an empty array, not null, when there is no reply, there is an error, or the
		// content is not an array.
		if (resp != null && (resp.error == null || resp.error.equals("None")))
			if (resp.content instanceof JSONArray)
				arr = (JSONArray)resp.content;
		return arr;
	}	
	public JSONArray getContacts() {
		JSONArray arr = new JSONArray();
		try {
			JSONArray stores = getStores();
			JSONArray stid = new JSONArray();
			for (int i=0;i<stores.length();i++) {
				String sid = stores.getJSONObject(i).getString("ID"); 
				// Caps the serialized list of store IDs: if the list text is 8090 characters long
				// and the next ID has 10, the total of 8100 is over 8096, so that store and all
				// later ones are left out.
				if ((stid.toString().length() + sid.length()) > 8096)
					break;
				stid.put(sid);
			}
			OutlookRequest req = new OutlookRequest();
			req.command = "GetContacts";
			req.param = stid;
			OutlookResponse resp = sendMessage(req);
			// The reply is expected as an object keyed by store, each key mapping to an array of
			// contacts; all of these arrays are merged into one flat result.
			if (resp != null && (resp.error == null || resp.error.equals("None")) && resp.content instanceof JSONObject) {
				JSONObject oSt = (JSONObject)resp.content;
				String[] keys = JSONObject.getNames(oSt);
				if (keys != null) {
					for (int i=0;i<keys.length;i++) {
						JSONArray cArr = oSt.getJSONArray(keys[i]);
						if (cArr != null)
							for (int j=0;j<cArr.length();j++)
								arr.put(cArr.get(j));
					}				
				}
				else
					logger.LogStandard(getClass(), "getContacts", "no name keys found!");
			}
			else
				logger.LogStandard(getClass(), "getContacts", "no response/error response");
		}
		catch (Exception ex) {
			// Failures are logged and whatever contacts were collected before the failure are
			// returned.
			Controller.getInstance().getLogger().LogException(ex);
		}
		return arr;
	}
	public JSONObject createAppointment(Date dtStart, Date dtEnd, String title, boolean busy) {
		JSONObject result = null, objApp = new JSONObject();
		try {
			// Times are sent as local-time strings such as 2024-01-31 14:00:00; the empty ID and
			// AllDayEvent false describe a new single appointment.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			objApp.put("ID", "");
			objApp.put("AllDayEvent", false);
			objApp.put("Start", sdf.format(dtStart));
			objApp.put("End", sdf.format(dtEnd));
			objApp.put("Subject", title);
			objApp.put("BusyStatus", busy ? "olBusy" : "olFree");
			objApp.put("IsRecurrence",  false);
			OutlookRequest req = new OutlookRequest();
			req.command = "SetAppointment";
			// The param is passed as a string of JSON text, which sendMessage inserts verbatim as
			// the Content value.
			req.param = objApp.toString();
			OutlookResponse resp = sendMessage(req);
			if (resp != null && (resp.error == null || resp.error.equals("None")))
				if (resp.content instanceof JSONObject)
					result = (JSONObject) resp.content;
		} catch (Exception ex) {
			logger.LogException(ex);
		}
		return result;
	}
	public JSONArray getAppointments(Vector<PresencePhrase> keywords) {
		// Returns null, not an empty array, when there is no reply, there is an error or the
		// content is not an array.
		JSONArray result = null;
		JSONObject objApp = new JSONObject();
		try {
			JSONArray kws = new JSONArray();
			for (int i=0;i<keywords.size();i++)
				kws.put(keywords.get(i).getPhrase());
			objApp.put("Keywords", kws);
			objApp.put("SearchBusyStatus", true);
			OutlookRequest req = new OutlookRequest();
			req.command = "GetAppointments";
			req.param = objApp.toString();
			OutlookResponse resp = sendMessage(req);
			if (resp != null && (resp.error == null || resp.error.equals("None")))
				if (resp.content instanceof JSONArray)
					result = (JSONArray) resp.content;
		} catch (Exception ex) {
			logger.LogException(ex);
		}
		return result;
	}
	/**
	 * The method lock lets one request through at a time; the inner resLock is released by wait so
	 * that the connection threads can fill in the reply.
	 */
	private synchronized OutlookResponse sendMessage(OutlookRequest req) {
		try {
			synchronized (resLock) {	
				if (socket == null || !socket.isConnected() || !isConnected()) {
					logger.LogWarning(getClass(), "sendMessage", "Socket not connected waiting for connection (max 10 mins)!");
					int i = 0;
					// Polls once a second and stops after 601 sleeps at most, or as soon as a
					// socket is connected and the connected flag is set.
					do {Thread.sleep(1000);} while(i++<600 && (socket == null || !socket.isConnected() || !isConnected()));
					if (socket == null || !socket.isConnected() || !isConnected()) {
						logger.LogWarning(getClass(), "sendMessage", "Socket not connected after 10 min of waiting!");
						return null;
					}
				}
				// Status and Shutdown may pass before readiness, since Status is what sets
				// readiness in the first place.
				if (!isOutlookReady && !req.command.equals("Status") && !req.command.equals("Shutdown")) {
					logger.LogWarning(getClass(), "sendMessage", "Outlook not ready! Ignore command: " + req.command);
					return null;
				}
				// REQID is static, so IDs keep rising across all connectors in the process.
				req.id = REQID; REQID ++;
				// For ID 3 and the Status command with no param, the text is {, then
				// "RequestID":"3", and "Action":"Status", each on its own CRLF line, then } and
				// CRLF.
				String raw = "{\r\n";
				raw += "\"RequestID\":\"" + req.id + "\",\r\n";
				raw += "\"Action\":\"" + req.command + "\",\r\n";
				if (req.param != null)
					raw += "\"Content\":" + req.param.toString() + ",\r\n";
				raw += "}\r\n";
				logger.LogDebug(getClass(), "sendMessage", "message:" + raw + ", len:" + raw.getBytes("utf-8").length);
				// frame: 4-byte length followed by the message
				ByteArray ba = new ByteArray(raw.getBytes("utf-8").length + 4);
				// The frame length counts UTF-8 bytes, not characters, so multi-byte text gets the
				// correct prefix.
				ba.addLongNumber(raw.getBytes("utf-8").length);
				ba.addString(raw);
				pendingReq.add(req);
				socket.getOutputStream().write(ba.getBytes());
				socket.getOutputStream().flush();
				// Blocks with no timeout until JSONReceived or socketDisconnected calls notifyAll
				// on resLock.
				resLock.wait();
				// Drops the pending entry whose ID equals the reply's ID; if none matches, the
				// list is left unchanged.
				for (int i=0;i<pendingReq.size();i++)
					if (pendingReq.get(i).id == resLock.id) {
						pendingReq.remove(i);
						break;
					}
				// An id below 0 means RequestID was null or unparsable, or no reply could be read, and
				// the caller gets null. Otherwise the caller gets its own copy of the reply.
				if (resLock.id < 0)
					return null;
				// Copies the fields out, because the next reply overwrites resLock.
				OutlookResponse res = new OutlookResponse();
				res.id = resLock.id;
				res.command = resLock.command;
				res.error = resLock.error;
				res.content = resLock.content;
				return res;
			}
		} catch (Exception ex) {
			logger.LogException(ex);
		}
		return null;
	}
	private static int REQID = 1; 
	/**
	 * The param is sent through toString, so it can be a JSONArray or a string that already holds
	 * JSON.
	 */
	private class OutlookRequest {
		int id = -1;
		String command = "";
		Object param = null;
	}
	/**
	 * read portNo from file
	 */
	private int getProxyPort() {
		// A port that is already known, from the constructor or an earlier read, is reused without
		// reading the file.
		if (port > 0)
			return port;
		try {
			String userLogin = Controller.getInstance().getUserManager().getLocalUser().getUserLogin();
			String userHome = System.getProperty("user.home");
			Path filePath = Paths.get(userHome, userLogin + "_proxy.port");
			logger.LogDebug(getClass(), "getProxyPort", "From: " + filePath);
			long checkTime = System.currentTimeMillis() + 60000;
			// Waits up to 60 seconds, checking every 500 ms, for the port file to appear.
			while (!Files.exists(filePath) && System.currentTimeMillis() < checkTime)
				Thread.sleep(500);
			if (Files.exists(filePath)) {
				String fileContent = new String(Files.readAllBytes(filePath)).trim();
				// The file must hold only a decimal port number once trimmed; a parse failure is
				// logged and the current port value is returned.
				port = Integer.parseInt(fileContent);
				logger.LogDebug(getClass(), "getProxyPort", "Port: " + port);
			} else {
				logger.LogWarning(getClass(), "getProxyPort", "File does not exists " + filePath + ", used default: 5330!");
				// The fallback 5330 is returned but not stored, so the next call reads the file
				// again.
				return 5330;
			}
		} catch (Exception e) {
			logger.LogException(e);
		}
		return port;
	}	
	/**
	 * One instance serves as the shared resLock slot; an ID of -1 marks a failed or missing reply.
	 */
	private class OutlookResponse {
		int id = -1;
		String error = "";
		String command = "";
		Object content = null;

		@Override
		public String toString() {
			return "{id:" + id + ", command=\"" + command + "\", error:\"" + error + "\"}";  
		}
	}

	/**
	 * Thread to connect to Outlook Proxy
	 */
	private class ConnectThread extends Thread implements SocketEventListener {

		/** The finished. */
		private boolean finished = false;
		/**
		 * The reader
		 */
		private ReaderThread reader = null;
		/**
		 * Keeps the connection to the Outlook Proxy open, retrying on failure
		 */
		@Override
		public synchronized void run() {
			// Loops until stopThread sets finished, checking the connection about every ten
			// seconds.
			while (finished == false) {
				// Refreshes the port on each loop; after the first successful read it stays cached
				// in port.
				port = getProxyPort();
				// try to connect to the Outlook Proxy
				try {
					logger.LogDebug(getClass(), "connectThread", "before socket connect, isConencted:" + isConnected() + (socket == null ? "" : ", SOCKET isConnected:" + socket.isConnected() + ", isBound:" + socket.isBound() + ", isClosed:" + socket.isClosed()));
					// Opens a new socket and reader only when the connection is gone; otherwise it
					// only renews connected and waits again.
					if (!isConnected() || socket == null || !socket.isConnected()) {
						// create new socket and try to connect
						socket = new Socket();
						InetSocketAddress sa = new InetSocketAddress("127.0.0.1", port);
						socket.connect(sa, CONNECT_TIMEOUT);
						// check the socket connection
						logger.LogStandard(getClass(), "connectThread", "after socket connect: " + socket.isConnected());
						if (socket.isConnected()) {
							socketConnected();
							reader = new ReaderThread(socket, logger, this);
							reader.start();
						}
					} 
					connected = true;
					// run is synchronized, so this wait releases the thread's monitor; stopThread
					// and socketDisconnected call notifyAll to wake it before ten seconds pass.
					wait(RETRY_TIMEOUT);
				} catch (Exception ex) {
					logger.LogWarning(this.getClass(), "ConnectThread", "ex:" + ex.getMessage() + " 127.0.0.1:" + port + ", isConnected:" + socket.isConnected() + ", isBound:" + socket.isBound() + ", isClosed:" + socket.isClosed());
					// On a failed connect the socket is closed and the thread sleeps ten seconds
					// before the next try.
					connected = false;
					// close socket
					try {
						if (socket != null)
							socket.close();
					} catch (IOException e) {
						logger.LogWarning(this.getClass(), "ConnectThread", "Close socket, ex:" + ex.getMessage() + " 127.0.0.1:" + port);
					}
					try {Thread.sleep(RETRY_TIMEOUT);} catch (Exception e1) { }
				}
			}
		}

		public void stopThread() {
			logger.LogStandard(getClass(), "stopThread", "stopping connection thread");
			// Clearing the flag and notifying lets run leave its wait and its loop.
			finished = true;
			connected = false;
			try {
				synchronized (this) {
					notifyAll();
				}
			} catch (Exception ex) {

			}
			if (reader != null) {
				reader.threadTerminated = true;
				try {
					// Closing the socket makes a blocked read fail, so the reader ends and the
					// join can return.
					socket.close();
				}
				catch(Exception ex){}
				try {
					reader.join();
				}
				catch(Exception ex){}
			}
			try {
				synchronized (this) {
					notifyAll();
				}
			} catch (Exception ex) {

			}
			logger.LogStandard(getClass(), "stopThread", "connection thread stopped");
		}

		@Override
		public void socketConnected() {
			logger.LogStandard(this.getClass(), "socketConnected", "socket connected");
		}

		@Override
		public void socketDisconnected(String reason) {
			logger.LogStandard(this.getClass(), "socketDisconnected", "reason:" + reason);
			if (reader != null) {
				reader.threadTerminated = true;
				// Only the current reader's connection counts, so the flag is cleared only when a
				// reader exists.
				connected = false;
				try {
					socket.close();
				} catch (Exception ex) {
				}
			}
			synchronized (resLock) {
				// An ID of -1 wakes a waiting sendMessage, which then returns null.
				resLock.id = -1;
				resLock.notifyAll();
			}
			synchronized (this) {
				// Wakes run early so that it reconnects without waiting out the ten-second
				// interval.
				notifyAll();
			}
		}

		@Override
		public void JSONReceived(String jsonData) {
			synchronized (resLock) {
				logger.LogDebug(getClass(), "JSONReceived", "data length:" + jsonData.length());
				// handle received message
				try {
					JSONObject jobj = new JSONObject(jsonData);
					// A null RequestID becomes -1; a missing Action, Error or Content field throws
					// and sets the ID to -1 too, so the sender always gets woken.
					resLock.id = Integer.parseInt(jobj.isNull("RequestID") ? "-1" : jobj.getString("RequestID"));
					resLock.command = jobj.getString("Action");
					resLock.error = jobj.getString("Error");
					resLock.content = jobj.get("Content");
				} catch (Exception ex) {
					logger.LogException(ex);
					resLock.id = -1;
				}
				resLock.notifyAll();
			}
		}

	}

	/**
	 * Lets the reader report connect, disconnect and complete JSON frames to ConnectThread.
	 */
	private interface SocketEventListener {
		public void socketConnected();
		public void socketDisconnected(String reason);
		public void JSONReceived(String jsonData);
	}

	/**
	 * Reads the socket and collects bytes until a whole frame of 4-byte length plus UTF-8 JSON has
	 * arrived.
	 */
	private class ReaderThread extends Thread {

		/**
		 * The Constant MAX_BUF_SIZE.
		 */
		private static final int MAX_BUF_SIZE = 1024 * 1024 * 10;
		/**
		 * The Constant FRAME_SIZE.
		 */
		private static final int FRAME_SIZE = 1024 * 8;
		/**
		 * The data.
		 */
		private byte[] data = new byte[FRAME_SIZE];
		/**
		 * The current buf index.
		 */
		private int currentBufIndex = 0;
		/**
		 * Socket attached
		 */
		Socket sckAttached = null;
		/**
		 * logger.
		 */
		private ILoggingSystem logger;
		/**
		 * threadTerminated
		 */
		boolean threadTerminated = false;
		/**
		 * SocketEventListener is listening for events
		 */
		private SocketEventListener listener = null;

		/**
		 * Constructor
		 * @param sock
		 * @param logger
		 */
		public ReaderThread(Socket sock, ILoggingSystem logger, SocketEventListener listener) {
			this.logger = logger;
			sckAttached = sock;
			this.listener = listener;
		}

		@Override
		public synchronized void run() {
			setName("SocketReader");
			byte[] dataReceived = new byte[FRAME_SIZE];
			int iRead = 0;
			int len = 0;
			boolean pendingData = false;
			if (sckAttached == null)
				return;
			while(!threadTerminated) {
				try {
					// The one-second timeout lets the loop check threadTerminated about once a
					// second; the resulting timeouts are ignored.
					sckAttached.setSoTimeout(READ_TIMEOUT);
					iRead = sckAttached.getInputStream().read(dataReceived);
					// A result of -1 means the other end closed the stream, and the listener then
					// ends this loop through threadTerminated.
					if (iRead < 0) {
						if ((iRead == -1) || sckAttached.isInputShutdown()) {
							listener.socketDisconnected("disconnected");
						}
					} else {
						if (currentBufIndex + iRead < MAX_BUF_SIZE) {
							logger.LogDebug(this.getClass(), "run", "read:" + iRead  + " bytes, total:" + (currentBufIndex + iRead) + " bytes");
							
							byte[] oldata = data;
							// Grows the buffer by copying the old bytes and the new ones into a
							// fresh array of the exact total size.
							data = new byte[currentBufIndex + iRead];
							System.arraycopy(oldata, 0, data, 0, currentBufIndex);
							System.arraycopy(dataReceived, 0, data, currentBufIndex, iRead);
							oldata = null;
							currentBufIndex += iRead;
							// Waits until at least the 4 length bytes are present.
							if (currentBufIndex < 4)
								continue;
							ByteArray ba = new ByteArray(data);
							if (pendingData == false)
								len = (int) ba.getLong(0, 4);
							// Example: a prefix of 20 needs 24 bytes; after a first read of 10 it
							// waits, and after 14 more it decodes bytes 4 to 23 and keeps any
							// bytes that follow.
							if ((len+4) > currentBufIndex) {
								pendingData = true;
								continue;
							} else
								pendingData = false;
							// remove len
							byte [] temp = new byte[len];
							System.arraycopy(data, 4, temp, 0, len);
							String json = new String(temp, "UTF-8");
							listener.JSONReceived(json);
							// trim data
							temp = new byte[currentBufIndex-len-4];
							System.arraycopy(data, len+4, temp, 0, currentBufIndex-len-4);
							currentBufIndex = currentBufIndex-len-4;
							data = temp;
						} else {
							// Calls the enclosing connector's disconnect and then reports a buffer
							// overflow.
							disconnect();
							listener.socketDisconnected("buffer overflow");
						}
					}
				} catch (SocketTimeoutException tex) {
				} catch (SocketException socketEx) {// the read operation threw socket closed exception because of the break the loop immediately
					logger.LogStandard(this.getClass(), "run", "SocketRead Exception socket closed");
					// When stopThread closed the socket, threadTerminated is already set, so no
					// second disconnect is reported.
					if (!threadTerminated) {
						try { sckAttached.close(); } catch (IOException closeEx) { }
						listener.socketDisconnected("socket exception:" + socketEx.getMessage());
					}
					threadTerminated = true;
				} catch (IOException e) {
					logger.LogStandard(this.getClass(), "run", "io error socket closed");
					if (!threadTerminated) {
						try { sckAttached.close(); } catch (IOException closeEx) { }
						listener.socketDisconnected("io exception:" + e.getMessage());
					}
					threadTerminated = true;
				}
			}
			logger.LogStandard(this.getClass(), "run", "run finished");
		}
	}

}
