package com.evralio.vsl.hm550.tcp;

import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.HM550ResponseQueue;
import com.evralio.vsl.hm550.HM550ServerInfoItem;
import com.evralio.vsl.hm550.IHM550Connection;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The connection to the server over TCP. Requests are written as HM550Message frames; results and
 * events are read by an HM550ResponseQueue and handed to the listeners.
 */
public class TCPHM550Connection implements IHM550Connection, HM550Declarations {

	/** Result of connectToServer when the server does not answer. */
	public static final int SERVER_OFFLINE = 99;

	private static final int HEARTBEAT_INTERVAL = 30000;

	private final List<IHM550ResponseListener> listeners = new CopyOnWriteArrayList<IHM550ResponseListener>();
	private ILoggingSystem logger;
	private Socket socket;
	private OutputStream output;
	private HM550ResponseQueue queue;
	private Timer heartbeat;
	private InetAddress serverAddress;
	private HM550ServerInfoItem serverInfo;
	private DBConnection dbConnection;
	private long loginRequestID;
	private CountDownLatch loginDone;
	private int loginResult = SERVER_OFFLINE;
	private int attemptsLeft;
	private int maxPasswordLength = 6;

	public void addListener(IHM550ResponseListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(IHM550ResponseListener listener) {
		listeners.remove(listener);
	}

	public int getListenerCount() {
		return listeners.size();
	}

	public void setLogger(ILoggingSystem logger) {
		this.logger = logger;
	}

	/**
	 * The database the server named at login, on the server's host; opened on first use.
	 */
	public DBConnection getDBConnection() throws Exception {
		if (dbConnection == null && serverInfo != null)
			dbConnection = new DBConnection(serverAddress.getHostAddress(), serverInfo.getMv_DatabasePort(),
					serverInfo.DatabaseName(), serverInfo.DatabaseUserName(), serverInfo.DatabaseUserPassword());
		return dbConnection;
	}

	public void setDBConnection(DBConnection dbConnection) {
		this.dbConnection = dbConnection;
	}

	/**
	 * Opens the socket, sends the login and waits for its result: 0 logged in, otherwise the
	 * server's refusal code, or SERVER_OFFLINE when no answer comes. Encryption is not offered.
	 */
	public int connectToServer(InetAddress serverIPAddress, int serverSessionPort, int clientVersion, String user,
			char[] password, int passwordLen, String clientName, boolean withEncryption) throws Exception {
		serverAddress = serverIPAddress;
		socket = new Socket();
		socket.connect(new InetSocketAddress(serverIPAddress, serverSessionPort), 10000);
		output = socket.getOutputStream();
		queue = new HM550ResponseQueue(socket.getInputStream(), listeners, logger);
		addListener(this);
		queue.start();
		loginDone = new CountDownLatch(1);
		loginResult = SERVER_OFFLINE;
		HM550Message msg = Request_Administration_ProtocolLogin(user, password, clientVersion, clientName);
		loginRequestID = msg.getRequestID();
		try {
			SendData(msg);
			msg.scrubSensitiveInData();
			loginDone.await(10, TimeUnit.SECONDS);
		} finally {
			if (loginDone.getCount() > 0) {
				queue.close();
				socket.close();
			}
		}
		return loginResult;
	}

	/**
	 * config carries the password rules ("CONFIG;pwd_len=N"), server_data the database the client
	 * is to use.
	 */
	@Override
	public void OnResult_Administration_ProtocolLogin(long request_id, int result, int attempts_left, String config,
			String server_data) {
		if (request_id != loginRequestID)
			return;
		attemptsLeft = attempts_left;
		HM550ServerInfoItem rules = new HM550ServerInfoItem(serverAddress);
		rules.appendData(config);
		rules.translateData(logger, false);
		maxPasswordLength = rules.getPasswordLen();
		serverInfo = new HM550ServerInfoItem(serverAddress);
		serverInfo.appendData(server_data);
		serverInfo.translateData(logger, false);
		loginResult = result;
		loginDone.countDown();
	}

	public int getAttemptsLeft() {
		return attemptsLeft;
	}

	public int getMaxPasswordLength() {
		return maxPasswordLength;
	}

	public boolean isHeartSupported() {
		return true;
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void startHeartBeat() {
		stopHeartBeat();
		heartbeat = new Timer("HM550Heartbeat", true);
		heartbeat.schedule(new TimerTask() {
			public void run() {
				try {
					SendData(Request_Administration_Heartbeat(true));
				} catch (Exception ex) {
					logger.LogException(ex);
				}
			}
		}, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
	}

	public void stopHeartBeat() {
		if (heartbeat != null)
			heartbeat.cancel();
		heartbeat = null;
	}

	public InetAddress getServerAddress() {
		return serverAddress;
	}

	public void disconnect() throws Exception {
		stopHeartBeat();
		if (queue != null)
			queue.close();
		if (socket != null)
			socket.close();
		if (dbConnection != null)
			dbConnection.close();
		dbConnection = null;
	}

	public void SendData(HM550Message pHM550Message) throws Exception {
		byte[] frame = pHM550Message.Encode().getBytes();
		synchronized (this) {
			output.write(frame);
			output.flush();
		}
	}

	private HM550Message message(int code, Object... units) {
		return message(logger, code, units);
	}

	/**
	 * A new message of the given HM550Declarations number, one unit for each String, Boolean,
	 * char[] (kept secret), byte[] or number.
	 */
	public static HM550Message message(ILoggingSystem logger, int code, Object... units) {
		HM550Message msg = new HM550Message(true, logger);
		msg.PrepareForEncode(0, code >> 8, code & 0xFF);
		for (Object unit : units) {
			if (unit instanceof String)
				msg.appendString((String) unit);
			else if (unit instanceof Boolean)
				msg.appendBoolean((Boolean) unit);
			else if (unit instanceof char[])
				msg.appendSecretChars((char[]) unit);
			else if (unit instanceof byte[])
				msg.appendByteArray((byte[]) unit);
			else
				msg.appendLongNumber(((Number) unit).longValue());
		}
		return msg;
	}

	public HM550Message Request_Administration_ProtocolLogin(String username, char[] password, int port, String host) {
		return message(Administration_ProtocolLogin, username, password, port, host);
	}

	public HM550Message Request_Administration_StartDeviceMonitor(int monitorValue, String mask) {
		return message(Administration_StartDeviceMonitor, monitorValue, mask);
	}

	public HM550Message Request_Administration_StopDeviceMonitor(int monitorValue, String mask) {
		return message(Administration_StopDeviceMonitor, monitorValue, mask);
	}

	public HM550Message Request_Administration_StartCallMonitor(int monitorValue) {
		return message(Administration_StartCallMonitor, monitorValue);
	}

	public HM550Message Request_Administration_StopCallMonitor(int monitorValue) {
		return message(Administration_StopCallMonitor, monitorValue);
	}

	public HM550Message Request_Administration_StartNetworkMonitor(int interval, int adapter) {
		return message(Administration_StartNetworkMonitor, interval, adapter);
	}

	public HM550Message Request_Administration_StopNetworkMonitor() {
		return message(Administration_StopNetworkMonitor);
	}

	public HM550Message Request_Administration_StartCPUMonitor(int interval) {
		return message(Administration_StartCPUMonitor, interval);
	}

	public HM550Message Request_Administration_StopCPUMonitor() {
		return message(Administration_StopCPUMonitor);
	}

	public HM550Message Request_Administration_GetRunLevel() {
		return message(Administration_GetRunLevel);
	}

	public HM550Message Request_Administration_ChangeRunLevel(int runLevel) {
		return message(Administration_ChangeRunLevel, runLevel);
	}

	public HM550Message Request_Administration_GetServerVersion() {
		return message(Administration_GetServerVersion);
	}

	public HM550Message Request_Administration_GetKernelVersion() {
		return message(Administration_GetKernelVersion);
	}

	public HM550Message Request_Administration_GetLinuxDistribution() {
		return message(Administration_GetLinuxDistribution);
	}

	public HM550Message Request_Administration_GetServerUpTime() {
		return message(Administration_GetServerUpTime);
	}

	public HM550Message Request_Administration_GetSwitchConnectionState(int switchId) {
		return message(Administration_GetSwitchConnectionState, switchId);
	}

	public HM550Message Request_Administration_ReloadPreferences(int module) {
		return message(Administration_ReloadPreferences, module);
	}

	public HM550Message Request_Administration_SendFile(String tokenid) {
		return message(Administration_SendFile, tokenid);
	}

	public HM550Message Request_Administration_GetConfigParameter(String key, String options) {
		return message(Administration_GetConfigParameter, key, options);
	}

	public HM550Message Request_Administration_ExecuteCommand(String command) {
		return message(Administration_ExecuteCommand, command);
	}

	public HM550Message Request_Administration_DeleteVMGroup(int groupId) {
		return message(Administration_DeleteVMGroup, groupId);
	}

	public HM550Message Request_Administration_ResetUser(int userId) {
		return message(Administration_ResetUser, userId);
	}

	public HM550Message Request_Administration_AddRemoteSite(String server, String adminPort) {
		return message(Administration_AddRemoteSite, server, adminPort);
	}

	public HM550Message Request_Administration_ReloadSite(int siteId) {
		return message(Administration_ReloadSite, siteId);
	}

	public HM550Message Request_Administration_QuerySite(int siteId) {
		return message(Administration_QuerySite, siteId);
	}

	public HM550Message Request_Administration_RemoveSite(int siteId) {
		return message(Administration_RemoveSite, siteId);
	}

	public HM550Message Request_Administration_CampaignImport(int campaignid, int pbxid) {
		return message(Administration_CampaignImport, campaignid, pbxid);
	}

	public HM550Message Request_Administration_CampaignExport(int campaignid, int pbxid) {
		return message(Administration_CampaignExport, campaignid, pbxid);
	}

	public HM550Message Request_Administration_Heartbeat(boolean acknowledge) {
		return message(Administration_Heartbeat, acknowledge);
	}

	public HM550Message Request_Administration_DataTransformationReload(long context) {
		return message(Administration_DataTransformationReload, context);
	}

	public HM550Message Request_Administration_DataTransformationStart(long callid) {
		return message(Administration_DataTransformationStart, callid);
	}

	public HM550Message Request_Administration_GetUTCTime(int timeformat) {
		return message(Administration_GetUTCTime, timeformat);
	}

	public HM550Message Request_Administration_DoCleanup(String xmltimefilter) {
		return message(Administration_DoCleanup, xmltimefilter);
	}

	public HM550Message Request_Administration_STARTTLS(String username) {
		return message(Administration_STARTTLS, username);
	}

	public HM550Message Request_Administration_QueryServer(String servername) {
		return message(Administration_QueryServer, servername);
	}

	public HM550Message Request_Administration_ChangePassword(String oldp, String newp, String cpassword) {
		return message(Administration_ChangePassword, oldp, newp, cpassword);
	}

	public HM550Message Request_User_ReloadUser(long user_id) {
		return message(User_ReloadUser, user_id);
	}

	public HM550Message Request_User_ChangeOfficeStatus(long user_id, int presence, String return_date, int source) {
		return message(User_ChangeOfficeStatus, user_id, presence, return_date, source);
	}

	public HM550Message Request_User_SetStatusText(int user_id, int presence, String text) {
		return message(User_SetStatusText, user_id, presence, text);
	}

	public HM550Message Request_User_SetONS(long user_id, String number, String status_text) {
		return message(User_SetONS, user_id, number, status_text);
	}

	public HM550Message Request_User_GetLicenses(int user_id) {
		return message(User_GetLicenses, user_id);
	}

	public HM550Message Request_User_QueryStates() {
		return message(User_QueryStates);
	}

	public HM550Message Request_Streaming_EnumerateFiles(String path, String mask) {
		return message(Streaming_EnumerateFiles, path, mask);
	}

	public HM550Message Request_Streaming_ReadFile(int site, int user_id, String path, long offset) {
		return message(Streaming_ReadFile, site, user_id, path, offset);
	}

	public HM550Message Request_Streaming_WriteResource(int resource_type, String name, int user_id, long offset, byte[] data) {
		return message(Streaming_WriteResource, resource_type, name, user_id, offset, data);
	}

	public HM550Message Request_Streaming_DeleteResource(int resource_type, String name, int user_id) {
		return message(Streaming_DeleteResource, resource_type, name, user_id);
	}

	public HM550Message Request_Conference_RoomReload(int room_id) {
		return message(Conference_RoomReload, room_id);
	}

	public HM550Message Request_CallControl_MakeCall(String device, String number) {
		return message(CallControl_MakeCall, device, number);
	}

	public HM550Message Request_CallControl_AnswerCall(int connection_id) {
		return message(CallControl_AnswerCall, connection_id);
	}

	public HM550Message Request_CallControl_ReleaseCall(int connection_id) {
		return message(CallControl_ReleaseCall, connection_id);
	}

	public HM550Message Request_CallControl_HoldCall(int connection_id) {
		return message(CallControl_HoldCall, connection_id);
	}

	public HM550Message Request_CallControl_ReconnectCall(int connection_id) {
		return message(CallControl_ReconnectCall, connection_id);
	}

	public HM550Message Request_CallControl_TransferCall(int connection_id, String number) {
		return message(CallControl_TransferCall, connection_id, number);
	}

	public HM550Message Request_CallControl_ParkCall(int connection_id) {
		return message(CallControl_ParkCall, connection_id);
	}

	public HM550Message Request_CallControl_UnparkCall(int connection_id, int park_slot) {
		return message(CallControl_UnparkCall, connection_id, park_slot);
	}

	public HM550Message Request_CallControl_StartRecord(int connection_id) {
		return message(CallControl_StartRecord, connection_id);
	}

	public HM550Message Request_CallControl_StopRecord(int connection_id) {
		return message(CallControl_StopRecord, connection_id);
	}

	public HM550Message Request_CallControl_RedirectVoiceMail(int connection_id) {
		return message(CallControl_RedirectVoiceMail, connection_id);
	}

	public HM550Message Request_Conference_StartConference(int room_id) {
		return message(Conference_StartConference, room_id);
	}

	public HM550Message Request_Conference_StopConference(int room_id, int timeout) {
		return message(Conference_StopConference, room_id, timeout);
	}

	public HM550Message Request_Conference_ExtendConference(int room_id, int seconds) {
		return message(Conference_ExtendConference, room_id, seconds);
	}

	public HM550Message Request_Conference_CallParticipant(int room_id, int part_id) {
		return message(Conference_CallParticipant, room_id, part_id);
	}

	public HM550Message Request_Conference_DisconnectParticipant(int room_id, int part_id) {
		return message(Conference_DisconnectParticipant, room_id, part_id);
	}

	public HM550Message Request_Conference_Record(int room_id, boolean start) {
		return message(Conference_Record, room_id, start);
	}

	public HM550Message Request_Conference_QueryRooms() {
		return message(Conference_QueryRooms);
	}

	public HM550Message Request_InstantMessaging_CreateRoom(String name) {
		return message(InstantMessaging_CreateRoom, name);
	}

	public HM550Message Request_InstantMessaging_AddMember(int roomid, String endpoint) {
		return message(InstantMessaging_AddMember, roomid, endpoint);
	}

	public HM550Message Request_InstantMessaging_LeaveRoom(int roomid) {
		return message(InstantMessaging_LeaveRoom, roomid);
	}

	public HM550Message Request_InstantMessaging_SendMessage(int roomid, String content) {
		return message(InstantMessaging_SendMessage, roomid, content);
	}

	public HM550Message Request_InstantMessaging_SetRoomName(int roomid, String name) {
		return message(InstantMessaging_SetRoomName, roomid, name);
	}

	public HM550Message Request_InstantMessaging_SetTyping(int roomid, boolean istyping) {
		return message(InstantMessaging_SetTyping, roomid, istyping);
	}

	public HM550Message Request_InstantMessaging_GetRoomList() {
		return message(InstantMessaging_GetRoomList);
	}

	public HM550Message Request_InstantMessaging_ObserveRoom(int roomid, int activityid) {
		return message(InstantMessaging_ObserveRoom, roomid, activityid);
	}

	public HM550Message Request_InstantMessaging_GetRoomHistory(int roomid) {
		return message(InstantMessaging_GetRoomHistory, roomid);
	}

	public HM550Message Request_InstantMessaging_DeleteEntry(int type, String id) {
		return message(InstantMessaging_DeleteEntry, type, id);
	}

	public HM550Message Request_Messaging_StopRecordMessage() {
		return message(Messaging_StopRecordMessage);
	}

	public HM550Message Request_Messaging_StopPlayMessage() {
		return message(Messaging_StopPlayMessage);
	}

	public HM550Message Request_Messaging_AllocateMPChannel(String extension) {
		return message(Messaging_AllocateMPChannel, extension);
	}

	public HM550Message Request_Messaging_StartPlayMessage(String file, boolean on_channel) {
		return message(Messaging_StartPlayMessage, file, on_channel);
	}

	public HM550Message Request_Messaging_StartRecordMessage(String file, boolean on_channel) {
		return message(Messaging_StartRecordMessage, file, on_channel);
	}

	public HM550Message Request_Messaging_VoiceMailChangeStatus(int vm_id, int status) {
		return message(Messaging_VoiceMailChangeStatus, vm_id, status);
	}

	public HM550Message Request_Messaging_VoiceMailForward(int vm_id, int user_id) {
		return message(Messaging_VoiceMailForward, vm_id, user_id);
	}

	public HM550Message Request_Messaging_FaxChangeStatus(int fax_id, int status) {
		return message(Messaging_FaxChangeStatus, fax_id, status);
	}

	public HM550Message Request_Collaboration_GetStatus() {
		return message(Collaboration_GetStatus);
	}

	public HM550Message Request_Collaboration_StartSession(int room_id) {
		return message(Collaboration_StartSession, room_id);
	}

	public HM550Message Request_Collaboration_StartSessionByCall(long connection_id) {
		return message(Collaboration_StartSessionByCall, connection_id);
	}

	public HM550Message Request_Collaboration_StopSession(int session_id) {
		return message(Collaboration_StopSession, session_id);
	}
}
