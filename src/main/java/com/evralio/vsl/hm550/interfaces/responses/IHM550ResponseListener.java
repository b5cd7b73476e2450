package com.evralio.vsl.hm550.interfaces.responses;

/**
 * Results and events of the server. HM550ResponseQueue calls the method named after the message,
 * OnResult_ for a result (it carries the id of its request) and OnEvent_ for an event. Every
 * method does nothing unless a listener overrides it.
 */
public interface IHM550ResponseListener {

	default void onDuplicatedLogin() {}

	default void OnSocketError(String msg) {}

	// Administration
	default void OnResult_Administration_ProtocolLogin(long request_id, int result, int attempts_left, String config, String server_data) {}

	default void OnResult_Administration_Heartbeat(long request_id) {}

	default void OnResult_Administration_ChangePassword(long request_id, boolean successful) {}

	default void OnResult_Administration_GetConfigParameter(long request_id, String parameter_group, String parameter_name, String parameter_value) {}

	default void OnEvent_Administration_ReloadPreferences(int preferenceType) {}

	// User
	default void OnResult_User_ReloadUser(long request_id, int user_id) {}

	default void OnResult_User_GetLicenses(long request_id, int user_id, boolean im, boolean vm, boolean inbound_fax, boolean conference) {}

	default void OnEvent_User_PresenceChanged(long request_id, int user_id, int presence, String return_date) {}

	default void OnEvent_User_StatusTextChanged(long request_id, int user_id, String text) {}

	default void OnEvent_User_OnlineStatusChanged(long request_id, int user_id, int online) {}

	default void OnEvent_User_NumbersChanged(long request_id, int user_id, String ons, String forward) {}

	// Call control
	default void OnEvent_CallControl_CallCleared(long request_id, int connection_id, int cause) {}

	default void OnEvent_CallControl_CallCleared(long request_id, int connection_id) {}

	default void OnEvent_CallControl_CallEstablished(long request_id, int connection_id, String calling_number, String called_number, String answering_number) {}

	default void OnEvent_CallControl_DeviceStateChange(long request_id, String device, int device_state) {}

	default void OnEvent_CallControl_CallDelivered(long request_id, int connection_id, String calling_number, String called_number, String original_number, boolean outbound) {}

	default void OnEvent_CallControl_CallStateChanged(long request_id, int connection_id, int call_state, int park_slot) {}

	default void OnResult_CallControl_MakeCall(long request_id, boolean successful, int connection_id) {}

	default void OnResult_CallControl_TransferCall(long request_id, boolean successful) {}

	default void OnResult_CallControl_StartRecord(long request_id, boolean successful) {}

	default void OnResult_CallControl_StopRecord(long request_id, boolean successful) {}

	// Messaging
	default void OnEvent_Messaging_AMStateChanged(long request_id, int connection_id, int am_state, String last_call_cli) {}

	default void OnEvent_Messaging_FaxStatusChanged(long request_id, int fax_group_id, int fax_id, int fax_status, int user_id) {}

	default void OnEvent_Messaging_LANMessageReceived(long request_id, int from_user_id, boolean is_group_msg, String message_text) {}

	default void OnEvent_Messaging_VoiceMailStatusChanged(long request_id, int owing_user_id, int voice_mail_id, int voice_mail_status) {}

	default void OnEvent_Messaging_ChannelStatusChanged(long request_id, String channel, int state, String cli) {}

	default void OnResult_Messaging_AMListen(long request_id, int result) {}

	default void OnResult_Messaging_AMTakeCall(long request_id, int result) {}

	default void OnResult_Messaging_AllocateMPChannel(long request_id, boolean successful, String channel, int call_id) {}

	default void OnResult_Messaging_FaxChangeStatus(long request_id, boolean success) {}

	default void OnResult_Messaging_FaxForward(long request_id, boolean success) {}

	default void OnResult_Messaging_SendEmailFromFile(long request_id, boolean success) {}

	default void OnResult_Messaging_SendLANMessage(long request_id, boolean success, boolean sent) {}

	default void OnResult_Messaging_StartPlayMessage(long request_id, boolean successful) {}

	default void OnResult_Messaging_StartRecordMessage(long request_id, boolean successful) {}

	default void OnResult_Messaging_StopPlayMessage(long request_id, boolean successful) {}

	default void OnResult_Messaging_StopRecordMessage(long request_id, boolean successful) {}

	default void OnResult_Messaging_VoiceMailChangeStatus(long request_id, boolean success) {}

	default void OnResult_Messaging_VoiceMailForward(long request_id, boolean success) {}

	default void OnResult_Messaging_VoicemailSkipToX(long request_id, int first) {}

	// Spooler (a job of the user was added, changed or removed)
	default void OnEvent_Spooler_JobStatusChanged(long request_id, int job_id, int job_status, int user_id) {}

	// Collaboration (session status 0 ended, 1 running, 2 starting)
	default void OnResult_Collaboration_GetStatus(long request_id, boolean online, String client_url) {}

	default void OnResult_Collaboration_StartSession(long request_id, boolean success) {}

	default void OnResult_Collaboration_StartSessionByCall(long request_id, boolean success) {}

	default void OnResult_Collaboration_StopSession(long request_id, boolean success) {}

	default void OnEvent_Collaboration_SessionStatusChanged(long request_id, int session_id, int owner_id, int room_id, int connection_id, int status, String url) {}

	// Streaming
	default void OnResult_Streaming_EnumerateFiles(long request_id, int result, int index, int found) {}

	default void OnResult_Streaming_ReadFile(long request_id, int file_size, byte[] data) {}

	default void OnResult_Streaming_WriteResource(long request_id, boolean successful) {}

	default void OnResult_Streaming_DeleteResource(long request_id, boolean successful) {}

	// Conference (a room's rows changed: reload them; statuses: room 0 idle, 1 stopping, 2 started, 3 joined;
	// participant 0 idle, 1 ringing, 2 calling, 3 joined, 4 authenticating, 6 disconnected)
	default void OnResult_Conference_RoomReload(long request_id, boolean successful) {}

	default void OnResult_Conference_StartConference(long request_id, boolean successful) {}

	default void OnResult_Conference_StopConference(long request_id, boolean successful) {}

	default void OnResult_Conference_ExtendConference(long request_id, boolean successful) {}

	default void OnResult_Conference_CallParticipant(long request_id, boolean successful) {}

	default void OnResult_Conference_DisconnectParticipant(long request_id, boolean successful) {}

	default void OnResult_Conference_Record(long request_id, boolean successful) {}

	default void OnResult_Conference_QueryRooms(long request_id, boolean successful) {}

	default void OnEvent_Conference_RoomReload(long request_id, int room_id) {}

	default void OnEvent_Conference_RoomStatusChanged(long request_id, int room_id, int status, int remain_time) {}

	default void OnEvent_Conference_ParticipantStatusChanged(long request_id, int room_id, int part_id, int status) {}

	default void OnEvent_Conference_RecordingChanged(long request_id, int room_id, boolean recording) {}

	// Instant messaging
	default void OnResult_InstantMessaging_CreateRoom(long request_id, int result, int channelid) {}

	default void OnResult_InstantMessaging_AddMember(long request_id, int result, int memberid) {}

	default void OnResult_InstantMessaging_LeaveRoom(long request_id, int result) {}

	default void OnResult_InstantMessaging_SendMessage(long request_id, int result) {}

	default void OnResult_InstantMessaging_RemoveMember(long request_id, int result) {}

	default void OnResult_InstantMessaging_SetRoomName(long request_id, int result) {}

	default void OnResult_InstantMessaging_DisableRoom(long request_id, int result) {}

	default void OnResult_InstantMessaging_SetTyping(long request_id, int result) {}

	default void OnResult_InstantMessaging_GetRoomList(long request_id, int result, String downloadtoken) {}

	default void OnResult_InstantMessaging_GetRoomMembers(long request_id, int result, String downloadtoken) {}

	default void OnResult_InstantMessaging_ObserveRoom(long request_id, int result) {}

	default void OnResult_InstantMessaging_GetRoomHistory(long request_id, int result, String downloadtoken) {}

	default void OnResult_InstantMessaging_DeleteEntry(long request_id, int result) {}

	default void OnEvent_InstantMessaging_NewActivity(int roomid, int activityid, int memberid, String time, int type, String content) {}

	default void OnEvent_InstantMessaging_MemberTyping(int memberid, boolean istyping) {}

	default void OnEvent_InstantMessaging_RoomObserved(int memberid, int activityid) {}

	default void OnEvent_InstantMessaging_EntryDeleted(int type, String id) {}
}
