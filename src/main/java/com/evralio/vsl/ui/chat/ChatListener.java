/*
 * Receives instant messaging results and events from the HM550 layer by overriding
 * InstantMessagingAdapter callbacks. Each callback writes a log line, and a few pass their data on
 * to the ChatWindow given at construction: a new room is selected, and new activity, typing,
 * observation and deleted entries are forwarded. Room list and room history results start an
 * HttpDownloader for the returned download token. Other results are only logged.
 */
package com.evralio.vsl.ui.chat;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.interfaces.responses.adapters.InstantMessagingAdapter;

public class ChatListener extends InstantMessagingAdapter
{

	private ChatWindow chatWindow;
	/**
	 * Static, so it is shared by all instances and holds the logger of the ChatWindow passed to
	 * the most recently built listener.
	 */
	private static ILoggingSystem logger;
	public ChatListener(ChatWindow chatWindow)
	{
		this.chatWindow = chatWindow;
		logger = chatWindow.getLogger();
	}
	
	public void OnResult_InstantMessaging_CreateRoom(long request_id,  int result, int channelid)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_CreateRoom","request_id:"+request_id+"result:"+result+",channelid:"+channelid);
		
		// The new channel becomes the selected room; result is logged but not consulted.
		chatWindow.setSelectedChatRoom(channelid);
	}

	public void OnResult_InstantMessaging_AddMember(long request_id,  int result, int memberid)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_AddMember","request_id:"+request_id+"result:"+result+",memberid:"+memberid);
	}

	public void OnResult_InstantMessaging_LeaveRoom(long request_id,  int result)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_LeaveRoom","request_id:"+request_id+",result:"+result);

	}

	public void OnResult_InstantMessaging_SendMessage(long request_id,  int result)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_SendMessage","request_id:"+request_id+",result:"+result);

	}

	public void OnResult_InstantMessaging_RemoveMember(long request_id,  int result)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_RemoveMember","request_id:"+request_id+",result:"+result);

	}

	public void OnResult_InstantMessaging_SetRoomName(long request_id,  int result)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_SetRoomName","request_id:"+request_id+"result:"+result);

	}

	public void OnResult_InstantMessaging_DisableRoom(long request_id,  int result)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_DisableRoom","request_id:"+request_id+"result:"+result);

	}

	public void OnResult_InstantMessaging_SetTyping(long request_id,  int result)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_SetTyping","request_id:"+request_id+"result:"+result);

	}

	public void OnEvent_InstantMessaging_NewActivity(int roomid, int activityid, int memberid, String time, int type, String content)
	{

		logger.LogStandard(this.getClass(),"OnEvent_InstantMessaging_NewActivity","roomid:"+roomid+",activityid:"+activityid+",memberid:"+memberid+",time:"+time+",type:"+type+",content:"+content);
		// Passes every field on unchanged; no filtering by room or type happens here.
		chatWindow.processMessage(roomid, activityid, memberid, time, type, content);
	}

	public void OnResult_InstantMessaging_GetRoomList(long request_id,  int result, String downloadtoken)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_GetRoomList","request_id:"+request_id+",result:"+result+",downloadtoken:"+downloadtoken);

		// The token is turned into a URL by HttpDownloader; mode 1 marks the download as a room
		// list, and execute starts it.
		String url = HttpDownloader.getChatLoadServiceUrl(downloadtoken);
		
		// 1: room list download
		HttpDownloader dl = new HttpDownloader(chatWindow, url, 1);
		dl.execute();
		
	}

	public void OnResult_InstantMessaging_GetRoomMembers(long request_id,  int result, String downloadtoken)
	{
		// Unlike room list and history, the token here is only logged and no download is started.
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_GetRoomMembers","request_id:"+request_id+",result:"+result+",downloadtoken:"+downloadtoken);

	}

	public void OnResult_InstantMessaging_ObserveRoom(long request_id,  int result)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_ObserveRoom","request_id:"+request_id+",result:"+result);

	}
	
	public void OnResult_InstantMessaging_GetRoomHistory(long request_id,  int result, String downloadtoken)
	{
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_GetRoomHistory","request_id:"+request_id+",result:"+result+",downloadtoken:"+downloadtoken);
		
		// Same path as the room list, but mode 2 marks the download as room history.
		String url = HttpDownloader.getChatLoadServiceUrl(downloadtoken);
		
		// 2: room history download
		HttpDownloader dl = new HttpDownloader(chatWindow, url, 2);
		dl.execute();
	}

	//////Delete Entry.
	public void OnResult_InstantMessaging_DeleteEntry(long request_id,  int result)
	{
		// Only the result code is logged; the request id is left out.
		logger.LogStandard(this.getClass(),"OnResult_InstantMessaging_DeleteEntry","result:"+result);

	}

	public void OnEvent_InstantMessaging_MemberTyping(int memberid, boolean istyping)
	{
		
		logger.LogStandard(this.getClass(),"OnEvent_InstantMessaging_MemberTyping","memberid:"+memberid+",istyping:"+istyping);

		// Typing state goes straight to ChatWindow.memberTyping, keyed by member id.
		chatWindow.memberTyping(memberid, istyping);
	}
	
	public void OnEvent_InstantMessaging_RoomObserved(int memberid, int activityid)
	{

		logger.LogStandard(this.getClass(),"OnEvent_InstantMessaging_RoomObserved","memberid:"+memberid+",activityid:"+activityid);
		// Forwards which member observed up to which activity id.
		chatWindow.roomObserved(memberid, activityid);
	}

	public void OnEvent_InstantMessaging_EntryDeleted(int type, String id)
	{
		logger.LogStandard(this.getClass(),"OnEvent_InstantMessaging_EntryDeleted","type:"+type+",id:"+id);
		// Passes the entry type and id string on as received.
		chatWindow.entryDeleted(type, id);
	}
}
