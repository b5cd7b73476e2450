/*
 * Fetches chat data from the server on a Swing background thread and hands the parsed result to a
 * ChatWindow. The data is either the room list or a message history, chosen by the action code.
 * Static helpers choose the service URL: an HTTPS servlet, or a plain HTTP port 8101 service when
 * the servlet does not answer. They also obtain the bearer token through a GetConfigParameter
 * request on the controller connection. doInBackground waits for that token, reads the response
 * body as one string, and done() turns the JSON into Room, Member or Message objects on the event
 * thread. requestBearerToken (or a fallback in getChatLoadServiceUrl) should run before execute(),
 * or each worker stalls in waitForBearerToken.
 */
package com.evralio.vsl.ui.chat;

import com.evralio.application.Application;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.interfaces.responses.adapters.AdministrationAdapter;
import com.evralio.vsl.ui.chat.models.Member;
import com.evralio.vsl.ui.chat.models.Message;
import com.evralio.vsl.ui.chat.models.Room;

import evralio.vsl.backend.Controller;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("restriction")
public class HttpDownloader extends SwingWorker<String, Object> {

	/**
	 * Receives the parsed results in done(); when null (second constructor), results are only
	 * parsed and logged.
	 */
	private ChatWindow chatWindow = null;
	/**
	 * Selects the branch in done(); a value other than ROOM_LIST or HISTORY downloads the data but
	 * discards it.
	 */
	private int action = 0;
	private String urlString = null; 
	/**
	 * Once set, it stays set, so later calls to getChatLoadServiceUrl skip the HTTPS probe and go
	 * straight to the legacy URL.
	 */
	private static boolean useLegacyService = false; // set once the legacy IM service has to be used
	public static final int ROOM_LIST = 1;
	public static final int HISTORY = 2;

	public HttpDownloader(ChatWindow chatWindow, String url, int actn) {
		urlString = url;
		this.chatWindow = chatWindow;
		this.action = actn;
	}

	public HttpDownloader(String url, int actn) {
		urlString = url;
		this.chatWindow = null;
		this.action = actn;
	}

	/*
	 * IM chat load service url 
	 */
	public static String getChatLoadServiceUrl(String downloadtoken) {
		// The download token travels as the "path" query parameter of the servlet URL.
		String url = "https://"+ Controller.getInstance().getConnection().getServerAddress().getHostAddress() +
				"/VSAdmin/servlet/IM?path=" + downloadtoken;
		// Falling back also sets bearerToken to a non-null value, which releases
		// waitForBearerToken at once, because the legacy service needs no token.
		if(useLegacyService || !urlExists(url)) {
			useLegacyService = true;
			bearerToken = "not-used";  // legacy service does not use a token
			url =  "http://"+ Controller.getInstance().getConnection().getServerAddress().getHostAddress() +
					":8101/ausvc/im/" +
					downloadtoken;
		} 
		return url;
	}


	/**
	 * Sends a HEAD request with one-second connect and read timeouts; any 2xx or 3xx status counts
	 * as existing (for example 302 gives true, 404 gives false), and any exception such as a
	 * timeout or refused connection yields false.
	 */
	public static boolean urlExists(String url) {
		try {
			URL urlObj = new URL(url);
			if(url.startsWith("https")) {
				trustAllCertificates();
			}

			HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
			urlConnection.setRequestMethod("HEAD");
			urlConnection.setConnectTimeout(1000);
			urlConnection.setReadTimeout(1000);
			int statusCode = urlConnection.getResponseCode();
			Controller.getInstance().getLogger().LogDebug(HttpDownloader.class, "urlExists", "URL: " + url + " ? [" + statusCode + "]");
			return (statusCode >= 200 && statusCode < 400);		  
		}catch(Exception e) {
			Controller.getInstance().getLogger().LogException(e);
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------------------
	// bearer token
	// ---------------------------------------------------------------------------------------------------
	public static boolean requestBearerTokenSend = false;
	/**
	 * Volatile so that a value written on one thread is seen by the polling loop in
	 * waitForBearerToken, which runs on the worker thread.
	 */
	public static volatile String bearerToken = null;

	/**
	 * Registers a listener for config-parameter results, then requests "IMToken"; the value
	 * arrives asynchronously through the listener, not as a return value.
	 */
	public static void requestBearerToken() {
		try {
			Controller.getInstance().getLogger().LogDebug(HttpDownloader.class, "requestBearerToken", "already requested: " + requestBearerTokenSend);
			if(requestBearerTokenSend) {
				return;
			}
			Controller.getInstance().getConnection().addListener(new AdministrationAdapter() {
				@Override
				public void OnResult_Administration_GetConfigParameter(long request_id, String parameter_group, String parameter_name, String parameter_value) {
					// The listener sees every GetConfigParameter result on the connection, so the
					// name is matched case-insensitively and other parameters are only logged; the
					// token itself is masked in the log.
					boolean isToken = parameter_name != null && parameter_name.equalsIgnoreCase("IMToken");
					Controller.getInstance().getLogger().LogDebug(getClass(), "OnResult_Administration_GetConfigParameter",
							"parameter_name:"+ parameter_name + ", parameter_value:"+ (isToken ? "***" : parameter_value) );
					if(isToken) {
						bearerToken = parameter_value;
						return;
					}
				}
			});
			HM550Message msg = Controller.getInstance().getConnection().Request_Administration_GetConfigParameter("", "IMToken");
			Controller.getInstance().getConnection().SendData(msg); 
			// Set only after SendData returns normally, so if the request throws, a later call
			// sends it again.
			requestBearerTokenSend = true;
		}catch(Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	public static String getBearerToken() {
		return bearerToken;
	}


	@Override
	protected String doInBackground() throws Exception {
		// Runs on the worker thread, so the wait below blocks this download but not the Swing
		// event thread.
		waitForBearerToken();

		StringBuilder res = new StringBuilder();
		InputStream inputStream = null;
		try {
			Controller.getInstance().getLogger().LogDebug(HttpDownloader.class, "doInBackground", urlString);
			URL url = new URL(urlString);
			if(urlString.startsWith("https")) {
				trustAllCertificates();

				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				// Only the HTTPS branch sends the token; the plain HTTP branch opens the stream
				// with no authorization header.
				conn.setRequestProperty("Authorization", "Bearer:" + getBearerToken());
				inputStream = conn.getInputStream();
			}else {
				inputStream = url.openStream();
			}

			// Lines are appended without separators, so line breaks are dropped; that does not
			// change JSON content outside strings.
			BufferedReader in = new BufferedReader( new InputStreamReader(inputStream, "UTF-8"));

			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				res.append(inputLine);
			}
			in.close();

		}catch(Exception e) {
			Controller.getInstance().getLogger().LogException(e);
			// Rethrown so that get() in done() fails, and the window is then not updated.
			throw e;
		}finally {
			// Closing again after in.close() is wrapped so an error here is logged rather than
			// masking the result.
			if(inputStream != null) {
				try {
					inputStream.close();
				}catch(Exception e) {
					Controller.getInstance().getLogger().LogException(e);
				}
			}
		}
		return res.toString();
	}

	/**
	 * Polls every 200 ms, at most 1500 times (about 300 seconds), then returns whether or not a
	 * token has arrived; the download then proceeds with whatever getBearerToken returns.
	 */
	private void waitForBearerToken() {
		if(bearerToken != null) {
			return;
		}
		int waitCount = 0;
		while(bearerToken == null && waitCount < 1500) {
			Application.sleep(200);
			waitCount++;
		}
		Controller.getInstance().getLogger().LogDebug(HttpDownloader.class, "waitForBearerToken", "bearerToken: " + (bearerToken != null ? "set" : "null") + ", waitCount: " + waitCount);
	}

	/**
	 * Returns null for a null parent, an empty tag, a missing key, or a value that is not an
	 * object, in which case the JSONException is printed.
	 */
	private JSONObject getJSONObject(JSONObject parent, String tag) {
		JSONObject obj = null;
		if( parent == null || tag == null || tag.length() <=0 ) {
			return obj;
		}
		try {
			if(parent.has(tag)) {
				obj = parent.getJSONObject(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Same contract as getJSONObject, but for string values.
	 */
	private String getString(JSONObject parent, String tag) {
		String string = null;
		if( parent == null || tag == null || tag.length() <=0 ) {
			return string;
		}
		try {
			if(parent.has(tag)) {
				string = parent.getString(tag);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Expects a JSON array whose entries hold a "Room" object and optionally "LastMessage" and
	 * "RoomCreatedTime". Because the whole loop sits in one try, a malformed entry (for example a
	 * room without "IsActive") stops parsing and returns only the rooms collected before it.
	 */
	private Vector<Room> parseMembers(String dataStr) {
		Vector<Room> rooms = new Vector<Room>();
		try {
			if(dataStr != null && dataStr.length() > 0) {
				JSONArray data = new JSONArray(dataStr);

				for(int i = 0; i < data.length(); i++) {
					JSONObject jsonRoomObj = data.getJSONObject(i);

					JSONObject lastMessageObj = getJSONObject(jsonRoomObj, "LastMessage");
					JSONObject roomObj = getJSONObject(jsonRoomObj, "Room");


					// Entries without a Room object are skipped rather than treated as errors.
					if(roomObj == null) {
						continue;
					}
					Message lastMessage = null;
					if(lastMessageObj != null) {
						// A last message is kept only when all five fields are present; otherwise
						// the room gets a null last message.
						if(lastMessageObj.has("MemberID") && lastMessageObj.has("Type") && lastMessageObj.has("Time") 
								&& lastMessageObj.has("Data") && lastMessageObj.has("ID")) {
							int memberId = lastMessageObj.getInt("MemberID");
							int msgId = lastMessageObj.getInt("ID");
							int type = lastMessageObj.getInt("Type");
							String text = lastMessageObj.getString("Data");
							String time = lastMessageObj.getString("Time");
							lastMessage = new Message(memberId, type, time, text, msgId);
						}
					}

					Room room = new Room(lastMessage, 
							roomObj.getInt("ID"),
							getString(roomObj, "Name"),
							roomObj.getBoolean("IsActive"),
							getString(jsonRoomObj, "RoomCreatedTime") );

					// optJSONArray returns null when "Members" is absent, so such a room is still
					// added with no members.
					JSONArray membersArray = roomObj.optJSONArray("Members");

					if(membersArray != null) {
						for(int j = 0; j < membersArray.length(); j++) {
							JSONObject memberObj = membersArray.getJSONObject(j);
							Member member = new Member(memberObj.getInt("ID"), 
									memberObj.getInt("RoomID"), 
									memberObj.getString("EndPoint"), 
									memberObj.getBoolean("IsActive"),
									memberObj.getBoolean("IsSpy"), 
									memberObj.getBoolean("IsMuted"),
									memberObj.getInt("LastObservedActivity"));
							room.addMember(member);
						}
					}
					rooms.add(room);
				}
			}
		}catch(Exception e) {
			Controller.getInstance().getLogger().LogWarning(HttpDownloader.class, "parseMembers", e.getMessage());
		}
		return rooms;
	}

	private Vector<Message> parseMessages(String dataStr) {
		Vector<Message> messages = new Vector<Message>();
		try {
			if(dataStr != null && dataStr.length() > 0) {
				JSONArray data = new JSONArray(dataStr);
				for(int i = 0; i < data.length(); i++) {
					JSONObject jsonMessageObj = data.getJSONObject(i);
					// Entries missing any of the five fields are skipped silently; a parse error
					// stops the loop and keeps the messages gathered so far.
					if(jsonMessageObj.has("MemberID") && jsonMessageObj.has("Type") && jsonMessageObj.has("Time") 
							&& jsonMessageObj.has("Data") && jsonMessageObj.has("ID"))
					{
						Message msg = new Message(jsonMessageObj.getInt("MemberID"), 
								jsonMessageObj.getInt("Type"), 
								jsonMessageObj.getString("Time"), 
								jsonMessageObj.getString("Data"),
								jsonMessageObj.getInt("ID"));
						messages.add(msg);		
					}
				}
			}
		}catch(Exception e) {
			Controller.getInstance().getLogger().LogWarning(HttpDownloader.class, "parseMessages", e.getMessage());
		}
		return messages;
	}

	@Override
	protected void done() {
		try {
			// get() rethrows a failure from doInBackground wrapped in an ExecutionException, which
			// the outer catch logs.
			String data = get();
			if(action == ROOM_LIST) {
				Vector<Room> chatRooms = parseMembers(data);
				// newest activity first
				Collections.sort(chatRooms, new Comparator<Room>() {
					@Override
					public int compare(Room o1, Room o2) {
						Date date1 = null;
						Date date2 = null;
						if(o1 != null) {
							if(o1.getLastMesage() != null && o1.getLastMesage().getDate() != null) {
								date1 = o1.getLastMesage().getDate();
							}else if(o1.getRoomCreatedTime() != null) {
								date1 = ChatUtils.parseDateTime(o1.getRoomCreatedTime());
							}
						}
						if(date1 == null) {
							date1 = new Date();	// current date
						}

						if(o2 != null) {
							if(o2.getLastMesage() != null && o2.getLastMesage().getDate() != null) {
								date2 = o2.getLastMesage().getDate();
							}else if(o2.getRoomCreatedTime() != null) {
								date2 = ChatUtils.parseDateTime(o2.getRoomCreatedTime());
							}

						}
						if(date2 == null) {
							date2 = new Date();	// current date
						}
						return date2.compareTo(date1);
					}
				});

				for(Room r : chatRooms) {
					Controller.getInstance().getLogger().LogDebug(HttpDownloader.class, "done", 
							"Room:[" + r.getID() + "] " + r.getContactName() + ", " +r.getLastMesage());
				}
				// With no window, the sorted rooms are only logged above.
				if(chatWindow != null) {
					chatWindow.loadChatRooms(chatRooms);
				}
			}else if(action == HISTORY) {
				Vector<Message> chatMessages = parseMessages(data);
				Controller.getInstance().getLogger().LogStandard(HttpDownloader.class, "done", 
						"Loaded " + chatMessages.size() + " instant messages!");
				if(chatWindow != null) {
					chatWindow.loadChatHistory(chatMessages);
				}
			}
		}catch(Exception e) {
			Controller.getInstance().getLogger().LogWarning(HttpDownloader.class, "done", e.getMessage());
		}
	}

	private static void trustAllCertificates() throws Exception {
		try {
			TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {}

				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
			} };

			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			HostnameVerifier allHostsValid = (hostname, session) -> true;
			HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
		}catch(Exception e) {
			Controller.getInstance().getLogger().LogWarning(HttpDownloader.class, "trustAllCertificates", e.getMessage());
		}
	}

}
