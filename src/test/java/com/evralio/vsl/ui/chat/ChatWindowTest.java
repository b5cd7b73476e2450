package com.evralio.vsl.ui.chat;

import static com.evralio.vsl.hm550.Ui.edt;
import static com.evralio.vsl.hm550.Ui.find;
import static com.evralio.vsl.hm550.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evralio.application.Application;
import com.evralio.theme.TestTheme;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.ui.directories.ContactMenu;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.interfaces.responses.adapters.InstantMessagingAdapter;

import evralio.vsl.backend.Controller;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stand-in grants no IM licence: chat stays off. The chat jobs are tried behind the check,
 * with a window and a listener made by the test.
 */
class ChatWindowTest {

	@BeforeAll
	static void login() throws Exception {
		TestTheme.load();
		TestServer.loginController("alice", "secret1");
	}

	private static boolean shows(ChatWindow w, String text) {
		return find(w.getContentPane(), JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null;
	}

	@Test
	void chatStaysOffWithoutTheImLicence() throws Exception {
		BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		Controller.getInstance().getConnection().addListener(new InstantMessagingAdapter() {
			public void OnResult_InstantMessaging_CreateRoom(long request_id, int result, int channelid) {
				results.add("create " + request_id);
			}

			public void OnResult_InstantMessaging_GetRoomList(long request_id, int result, String downloadtoken) {
				results.add("list " + request_id);
			}
		});
		String messages = Controller.getInstance().getDictionary().getPhrase("messages");
		edt(() -> {
			ChatWindow w = Application.getInstance().getChatWindow();
			w.addMessageSession(2);
			assertNotNull(find(w.getContentPane(), JLabel.class, l -> l.getText().equals(Controller.getInstance().getDictionary()
					.getPhrase("no_license"))));
			assertFalse(find(w.getContentPane(), JTextField.class, f -> true).isEnabled());
			w.dispose();
			assertNull(find(new ContactMenu(Controller.getInstance().getUserManager().getUser(2)), ThemeMenuItem.class,
					i -> i.getText().equals(messages)));
		});
		// The server answers in turn: the window's requests, had it sent any, come first.
		HM550Message list = Controller.getInstance().getConnection().Request_InstantMessaging_GetRoomList();
		Controller.getInstance().getConnection().SendData(list);
		assertEquals("list " + list.getRequestID(), results.poll(5, TimeUnit.SECONDS));
	}

	/** The rooms, history and activities reach the window; a room listed without members is passed over. */
	@Test
	void roomsHistoryAndActivitiesReachTheWindow() throws Exception {
		Map<String, String> files = Map.of("/ausvc/im/rooms", "[{\"Room\":{\"ID\":6,\"Name\":\"\",\"IsActive\":true},\"RoomCreatedTime\":\"2024-01-02 08:00:00\"},"
				+ "{\"Room\":{\"ID\":7,\"Name\":\"\",\"IsActive\":true,\"Members\":["
				+ "{\"ID\":1,\"RoomID\":7,\"EndPoint\":\"1\",\"IsActive\":true,\"IsSpy\":false,\"IsMuted\":false,\"LastObservedActivity\":5},"
				+ "{\"ID\":2,\"RoomID\":7,\"EndPoint\":\"2\",\"IsActive\":true,\"IsSpy\":false,\"IsMuted\":false,\"LastObservedActivity\":5}]},"
				+ "\"LastMessage\":{\"MemberID\":2,\"Type\":0,\"Time\":\"2024-01-02 10:00:00\",\"Data\":\"hello alice\",\"ID\":5},"
				+ "\"RoomCreatedTime\":\"2024-01-02 09:00:00\"}]", "/ausvc/im/hist",
				"[{\"MemberID\":2,\"Type\":0,\"Time\":\"2024-01-02 10:00:00\",\"Data\":\"hello alice\",\"ID\":5}]");
		// The legacy IM service the client falls back to.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8101), 0);
		http.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		ChatWindow[] w = new ChatWindow[1];
		try {
			edt(() -> w[0] = new ChatWindow());
			ChatListener listener = new ChatListener(w[0]);
			listener.OnResult_InstantMessaging_GetRoomList(1, 0, "rooms");
			waitFor("room 7", () -> find(w[0].getContentPane(), ChatRoom.class, r -> r.getRoomID() == 7) != null);
			edt(() -> assertNotNull(find(find(w[0].getContentPane(), ChatRoom.class, r -> true), JLabel.class,
					l -> l.getText().equals("Bob Baker"))));
			listener.OnResult_InstantMessaging_GetRoomHistory(2, 0, "hist");
			waitFor("history", () -> shows(w[0], "hello alice"));
			listener.OnEvent_InstantMessaging_NewActivity(7, 6, 1, "2024-01-02 10:01:00", 0, "hi bob");
			listener.OnEvent_InstantMessaging_MemberTyping(2, true);
			waitFor("new message and typing", () -> shows(w[0], "hi bob") && shows(w[0], "Bob Baker is typing"));
			listener.OnEvent_InstantMessaging_EntryDeleted(0, "5");
			waitFor("deleted entry gone", () -> !shows(w[0], "hello alice"));
		} finally {
			http.stop(0);
			edt(() -> w[0].dispose());
		}
	}
}
