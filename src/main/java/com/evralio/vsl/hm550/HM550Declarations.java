package com.evralio.vsl.hm550;

/**
 * The message class (high byte) and subclass (low byte) of every request, result and event. A result
 * carries the number of its request; HM550ResponseQueue finds the callback by the constant's name.
 */
public interface HM550Declarations {

	// class 1
	int Administration_ProtocolLogin = 0x0101;
	int Administration_StartDeviceMonitor = 0x0102;
	int Administration_StopDeviceMonitor = 0x0103;
	int Administration_StartCallMonitor = 0x0104;
	int Administration_StopCallMonitor = 0x0105;
	int Administration_StartNetworkMonitor = 0x0106;
	int Administration_StopNetworkMonitor = 0x0107;
	int Administration_StartCPUMonitor = 0x0108;
	int Administration_StopCPUMonitor = 0x0109;
	int Administration_GetRunLevel = 0x010A;
	int Administration_ChangeRunLevel = 0x010B;
	int Administration_GetServerVersion = 0x010C;
	int Administration_GetKernelVersion = 0x010D;
	int Administration_GetLinuxDistribution = 0x010E;
	int Administration_GetServerUpTime = 0x010F;
	int Administration_GetSwitchConnectionState = 0x0110;
	int Administration_ReloadPreferences = 0x0111;
	int Administration_SendFile = 0x0112;
	int Administration_GetConfigParameter = 0x0113;
	int Administration_ExecuteCommand = 0x0114;
	int Administration_DeleteVMGroup = 0x0115;
	int Administration_ResetUser = 0x0116;
	int Administration_AddRemoteSite = 0x0117;
	int Administration_ReloadSite = 0x0118;
	int Administration_QuerySite = 0x0119;
	int Administration_RemoveSite = 0x011A;
	int Administration_CampaignImport = 0x011B;
	int Administration_CampaignExport = 0x011C;
	int Administration_Heartbeat = 0x011D;
	int Administration_DataTransformationReload = 0x011E;
	int Administration_DataTransformationStart = 0x011F;
	int Administration_GetUTCTime = 0x0120;
	int Administration_DoCleanup = 0x0121;
	int Administration_STARTTLS = 0x0122;
	int Administration_QueryServer = 0x0123;
	int Administration_ChangePassword = 0x0124;
	int Administration_DuplicatedLogin = 0x0125;
	int Administration_LicenseLost = 0x0126;

	// class 3
	int CallControl_CallCleared = 0x0301;
	int CallControl_CallEstablished = 0x0302;
	int CallControl_DeviceStateChange = 0x0303;
	int CallControl_MakeCall = 0x0340;
	int CallControl_AnswerCall = 0x0341;
	int CallControl_ReleaseCall = 0x0342;
	int CallControl_HoldCall = 0x0343;
	int CallControl_ReconnectCall = 0x0344;
	int CallControl_TransferCall = 0x0345;
	int CallControl_UnparkCall = 0x0346;
	int CallControl_StartRecord = 0x0347;
	int CallControl_StopRecord = 0x0348;
	int CallControl_RedirectVoiceMail = 0x0349;
	int CallControl_CallDelivered = 0x034A;
	int CallControl_CallStateChanged = 0x034B;
	int CallControl_ParkCall = 0x034C;

	// class 4
	int User_ReloadUser = 0x0401;
	int User_ChangeOfficeStatus = 0x0402;
	int User_SetStatusText = 0x0403;
	int User_SetONS = 0x0404;
	int User_GetLicenses = 0x0405;
	int User_QueryStates = 0x0406;
	int User_PresenceChanged = 0x0407;
	int User_StatusTextChanged = 0x0408;
	int User_OnlineStatusChanged = 0x0409;
	int User_NumbersChanged = 0x040A;

	// class 5
	int Streaming_EnumerateFiles = 0x0501;
	int Streaming_ReadFile = 0x0502;
	int Streaming_WriteResource = 0x05E0;
	int Streaming_DeleteResource = 0x05E1;

	// class 6
	int Conference_RoomReload = 0x0601;
	int Conference_StartConference = 0x0680;
	int Conference_StopConference = 0x0681;
	int Conference_ExtendConference = 0x0682;
	int Conference_CallParticipant = 0x0683;
	int Conference_DisconnectParticipant = 0x0684;
	int Conference_Record = 0x0685;
	int Conference_QueryRooms = 0x0686;
	int Conference_RoomStatusChanged = 0x0687;
	int Conference_ParticipantStatusChanged = 0x0688;
	int Conference_RecordingChanged = 0x0689;

	// class 7
	int Spooler_JobStatusChanged = 0x0760;

	// class 8
	int InstantMessaging_CreateRoom = 0x0801;
	int InstantMessaging_AddMember = 0x0802;
	int InstantMessaging_LeaveRoom = 0x0803;
	int InstantMessaging_SendMessage = 0x0804;
	int InstantMessaging_RemoveMember = 0x0805;
	int InstantMessaging_SetRoomName = 0x0806;
	int InstantMessaging_DisableRoom = 0x0807;
	int InstantMessaging_SetTyping = 0x0808;
	int InstantMessaging_GetRoomList = 0x0809;
	int InstantMessaging_GetRoomMembers = 0x080A;
	int InstantMessaging_ObserveRoom = 0x080B;
	int InstantMessaging_GetRoomHistory = 0x080C;
	int InstantMessaging_DeleteEntry = 0x080D;
	int InstantMessaging_NewActivity = 0x080E;
	int InstantMessaging_MemberTyping = 0x080F;
	int InstantMessaging_RoomObserved = 0x0810;
	int InstantMessaging_EntryDeleted = 0x0811;

	// class 10
	int Messaging_StopRecordMessage = 0x0A01;
	int Messaging_StopPlayMessage = 0x0A02;
	int Messaging_AllocateMPChannel = 0x0A03;
	int Messaging_StartPlayMessage = 0x0A04;
	int Messaging_StartRecordMessage = 0x0A05;
	int Messaging_AMStateChanged = 0x0A06;
	int Messaging_FaxStatusChanged = 0x0A07;
	int Messaging_LANMessageReceived = 0x0A08;
	int Messaging_VoiceMailStatusChanged = 0x0A09;
	int Messaging_ChannelStatusChanged = 0x0A0A;
	int Messaging_AMListen = 0x0A0B;
	int Messaging_AMTakeCall = 0x0A0C;
	int Messaging_FaxChangeStatus = 0x0A0D;
	int Messaging_FaxForward = 0x0A0E;
	int Messaging_SendEmailFromFile = 0x0A0F;
	int Messaging_SendLANMessage = 0x0A10;
	int Messaging_VoiceMailChangeStatus = 0x0A11;
	int Messaging_VoiceMailForward = 0x0A12;
	int Messaging_VoicemailSkipToX = 0x0A13;

	// class 11
	int Collaboration_GetStatus = 0x0B60;
	int Collaboration_StartSession = 0x0B61;
	int Collaboration_StartSessionByCall = 0x0B62;
	int Collaboration_StopSession = 0x0B63;
	int Collaboration_SessionStatusChanged = 0x0B64;
}
