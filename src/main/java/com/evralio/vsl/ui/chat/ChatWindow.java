package com.evralio.vsl.ui.chat;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeInputDialog;
import com.evralio.theme.components.ThemeRoundedButton;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.ui.chat.models.Member;
import com.evralio.vsl.ui.chat.models.Message;
import com.evralio.vsl.ui.chat.models.Room;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The instant messaging window: the local user's rooms on the left, the selected room's messages
 * on the right. It needs the user's IM licence; without one it only says so and sends nothing.
 * Rooms and histories arrive as download tokens that HttpDownloader fetches; messages, typing and
 * read markers arrive as events through ChatListener.
 */
public class ChatWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	private final boolean licensed;
	private Vector<Room> rooms = new Vector<Room>();
	/** The members of all rooms, by member id. */
	private final Map<Integer, ChatContact> contacts = new HashMap<Integer, ChatContact>();
	private final Vector<Message> messages = new Vector<Message>();
	/** End points to add to the room being created. */
	private final Vector<String> pending = new Vector<String>();
	private int selectedRoomId, wantedRoomId;
	private final JPanel roomsPanel = new JPanel(), messagesPanel = new JPanel();
	private final JLabel titleLabel = new JLabel(), typingLabel = new JLabel(" ");
	private final JTextField input = new JTextField();
	private final JScrollPane messagesScroll = new JScrollPane(messagesPanel);
	private final JPanel roomButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private boolean typing;
	private final Timer typingTimer = new Timer(3000, e -> setTyping(false));

	public ChatWindow() {
		super(Controller.getInstance().getDictionary().getPhrase("messages"));
		ThemeIcons.getInstance().setFrameTitleIcons(this);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setSize(760, 520);
		setLocationRelativeTo(null);
		getContentPane().setBackground(ThemeColors.getInstance().getThemeColor("DataGridRowBackground"));

		roomsPanel.setLayout(new BoxLayout(roomsPanel, BoxLayout.Y_AXIS));
		roomsPanel.setOpaque(false);
		JPanel roomsHolder = new JPanel(new BorderLayout());
		roomsHolder.setOpaque(false);
		roomsHolder.add(roomsPanel, BorderLayout.NORTH);
		JScrollPane roomsScroll = new JScrollPane(roomsHolder);
		roomsScroll.setPreferredSize(new Dimension(230, 0));
		roomsScroll.getViewport().setOpaque(false);
		roomsScroll.setOpaque(false);
		// A contact dropped on a room joins it; dropped beside the rooms, it gets a new room.
		roomsScroll.setDropTarget(new ChatDropTarget(this));
		roomsPanel.setDropTarget(new ChatDropTarget(this));

		titleLabel.setFont(ThemeFonts.getFont16Bold());
		titleLabel.setForeground(ThemeColors.getInstance().getTextColor());
		ThemeRoundedButton rename = new ThemeRoundedButton(Application.getPhrase("chat_rename", "Rename"), 20);
		rename.addActionListener(e -> renameRoom());
		ThemeRoundedButton leave = new ThemeRoundedButton(Application.getPhrase("chat_leave", "Leave"), 20);
		leave.addActionListener(e -> leaveRoom());
		roomButtons.setOpaque(false);
		roomButtons.add(rename);
		roomButtons.add(leave);
		JPanel header = new JPanel(new BorderLayout());
		header.setOpaque(false);
		header.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		header.add(titleLabel, BorderLayout.CENTER);
		header.add(roomButtons, BorderLayout.EAST);

		messagesPanel.setLayout(new BoxLayout(messagesPanel, BoxLayout.Y_AXIS));
		messagesPanel.setOpaque(false);
		messagesScroll.getViewport().setOpaque(false);
		messagesScroll.setOpaque(false);
		messagesScroll.setBorder(BorderFactory.createEmptyBorder());

		typingLabel.setFont(ThemeFonts.getFont12Italic());
		typingLabel.setForeground(ThemeColors.getInstance().getTextColor());
		input.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					sendText();
				} else {
					setTyping(true);
					typingTimer.restart();
				}
			}
		});
		typingTimer.setRepeats(false);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setOpaque(false);
		bottom.setBorder(BorderFactory.createEmptyBorder(4, 10, 10, 10));
		bottom.add(typingLabel, BorderLayout.NORTH);
		bottom.add(input, BorderLayout.CENTER);

		JPanel room = new JPanel(new BorderLayout());
		room.setOpaque(false);
		room.add(header, BorderLayout.NORTH);
		room.add(messagesScroll, BorderLayout.CENTER);
		room.add(bottom, BorderLayout.SOUTH);
		add(roomsScroll, BorderLayout.WEST);
		add(room, BorderLayout.CENTER);

		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				observe();
			}
		});

		licensed = Controller.getInstance().getLicensingManager()
				.getUserLicenseInfo((int) Application.getInstance().getLocalUserId()).isImEnabled();
		if (licensed) {
			Controller.getInstance().getConnection().addListener(new ChatListener(this));
			HttpDownloader.requestBearerToken();
			send(Controller.getInstance().getConnection().Request_InstantMessaging_GetRoomList());
		} else {
			titleLabel.setText(Controller.getInstance().getDictionary().getPhrase("no_license"));
		}
		showRoom();
	}

	public ILoggingSystem getLogger() {
		return Controller.getInstance().getLogger();
	}

	private void send(HM550Message msg) {
		try {
			Controller.getInstance().getConnection().SendData(msg);
		} catch (Exception e) {
			getLogger().LogException(e);
		}
	}

	public static String resolveContactName(int vslId) {
		UserItem user = Controller.getInstance().getUserManager().getUser(vslId);
		return user != null ? user.getUserFullname() : "";
	}

	/** Null while the picture is loading or when there is none. */
	public static ImageIcon loadUserImage(int vslId) {
		UserItem user = Controller.getInstance().getUserManager().getUser(vslId);
		return user != null ? (ImageIcon) user.getUserImageAsyn(Application.getInstance().getImageConverter()) : null;
	}

	/** A user by name, a member from outside by its XMPP id. */
	public static String memberName(Member member) {
		return member.getVslID() > 0 ? resolveContactName(member.getVslID()) : member.getEndPoint();
	}

	/** Users are reached by their id, other contacts by their XMPP id. */
	private static String endPoint(ContactItem ci) {
		return ci.getContactSource() == 0 ? ci.getEntryID() : ci.getXMPPID();
	}

	private Room room(int id) {
		for (Room room : rooms)
			if (room.getID() == id)
				return room;
		return null;
	}

	private boolean isUnread(Room room) {
		ChatContact me = contacts.get(room.getLocalMember().getID());
		return room.getLastMesage() != null && room.getLastMesage().getId() > me.getLastObservedActivity();
	}

	/** Opens the room of the local user and this user alone, creating it when there is none. */
	public void addMessageSession(int userId) {
		openSession(String.valueOf(userId));
	}

	public void addMessageSession(ContactItem ci) {
		openSession(endPoint(ci));
	}

	private void openSession(String endPoint) {
		setState(NORMAL);
		setVisible(true);
		toFront();
		if (!licensed)
			return;
		for (Room room : rooms) {
			int others = 0;
			boolean found = false;
			for (Member member : room.getMembers())
				if (member.isActive() && member != room.getLocalMember()) {
					others++;
					found |= endPoint.equals(member.getEndPoint());
				}
			if (others == 1 && found) {
				selectRoom(room.getID());
				return;
			}
		}
		createRoom(endPoint);
	}

	/** End points asked for before the server has answered join the same new room. */
	private void createRoom(String endPoint) {
		pending.add(endPoint);
		if (pending.size() == 1)
			send(Controller.getInstance().getConnection().Request_InstantMessaging_CreateRoom(""));
	}

	/** Room 0 stands for a new room. */
	public void dropChatContact(int roomId, ContactItem ci) {
		if (roomId > 0)
			send(Controller.getInstance().getConnection().Request_InstantMessaging_AddMember(roomId, endPoint(ci)));
		else
			createRoom(endPoint(ci));
	}

	/** The room just created: the waiting end points are added and the room is shown. */
	public void setSelectedChatRoom(final int roomId) {
		SwingUtilities.invokeLater(() -> {
			if (roomId > 0) {
				for (String endPoint : pending)
					send(Controller.getInstance().getConnection().Request_InstantMessaging_AddMember(roomId, endPoint));
				wantedRoomId = roomId;
				send(Controller.getInstance().getConnection().Request_InstantMessaging_GetRoomList());
			}
			pending.clear();
		});
	}

	/** Keeps the rooms the local user is still in, newest activity first. */
	public void loadChatRooms(Vector<Room> list) {
		rooms = new Vector<Room>();
		contacts.clear();
		for (Room room : list) {
			if (room.getLocalMember() == null || !room.getLocalMember().isActive())
				continue;
			rooms.add(room);
			for (Member member : room.getMembers()) {
				ChatContact contact = new ChatContact(member);
				contact.setContactName(memberName(member));
				contacts.put(member.getID(), contact);
			}
		}
		int id = room(wantedRoomId) != null ? wantedRoomId : room(selectedRoomId) != null ? selectedRoomId
				: rooms.isEmpty() ? 0 : rooms.get(0).getID();
		wantedRoomId = 0;
		if (id != selectedRoomId || messages.isEmpty())
			selectRoom(id);
		else
			showRoom();
	}

	public void selectRoom(int roomId) {
		selectedRoomId = roomId;
		messages.clear();
		typingLabel.setText(" ");
		if (roomId > 0)
			send(Controller.getInstance().getConnection().Request_InstantMessaging_GetRoomHistory(roomId));
		showRoom();
	}

	public void loadChatHistory(Vector<Message> history) {
		messages.clear();
		messages.addAll(history);
		showRoom();
		if (isActive())
			observe();
	}

	public void processMessage(final int roomId, final int activityId, final int memberId, final String time, final int type,
			final String content) {
		SwingUtilities.invokeLater(() -> {
			Room room = room(roomId);
			// A new room, or a room whose members or name changed: the list is read again.
			if (room == null || type != 0)
				send(Controller.getInstance().getConnection().Request_InstantMessaging_GetRoomList());
			if (room != null) {
				room.setLastMessage(new Message(memberId, type, time, content, activityId));
				rooms.remove(room);
				rooms.add(0, room);
			}
			if (roomId == selectedRoomId)
				messages.add(new Message(memberId, type, time, content, activityId));
			showRoom();
			// another member's message opens the window and rings, unless the Notifications page says no
			if (type == 0 && (room == null || room.getLocalMember().getID() != memberId)) {
				if (!Application.getInstance().getClientSettings().getString("chat_open_on_message").equals("0")) {
					setState(NORMAL);
					setVisible(true);
				}
				if (!Application.getInstance().getClientSettings().getString("chat_sound").equals("0"))
					Application.beep();
			}
			if (isActive())
				observe();
		});
	}

	public void memberTyping(final int memberId, final boolean isTyping) {
		SwingUtilities.invokeLater(() -> {
			Room room = room(selectedRoomId);
			ChatContact contact = contacts.get(memberId);
			if (room != null && contact != null && room.getLocalMember().getID() != memberId)
				for (Member member : room.getMembers())
					if (member.getID() == memberId)
						typingLabel.setText(isTyping ? Application.getPhrase("chat_is_typing", "%1 is typing...", contact
								.getContactName()) : " ");
		});
	}

	/** A member has read the room up to this activity. */
	public void roomObserved(final int memberId, final int activityId) {
		SwingUtilities.invokeLater(() -> {
			ChatContact contact = contacts.get(memberId);
			if (contact != null) {
				contact.setLastObservedActivity(activityId);
				showRoom();
			}
		});
	}

	/** Type 0 is a message, by its activity id. */
	public void entryDeleted(final int type, final String id) {
		SwingUtilities.invokeLater(() -> {
			if (type == 0 && messages.removeIf(m -> String.valueOf(m.getId()).equals(id)))
				showRoom();
		});
	}

	/** Marks the shown room read up to its last message. */
	private void observe() {
		Room room = room(selectedRoomId);
		if (room != null && isUnread(room))
			send(Controller.getInstance().getConnection().Request_InstantMessaging_ObserveRoom(room.getID(),
					room.getLastMesage().getId()));
	}

	private void setTyping(boolean now) {
		if (typing != now && selectedRoomId > 0)
			send(Controller.getInstance().getConnection().Request_InstantMessaging_SetTyping(selectedRoomId, now));
		typing = now;
	}

	private void sendText() {
		String text = input.getText().trim();
		if (text.length() > 0 && selectedRoomId > 0) {
			try {
				Controller.getInstance().getConnection().SendData(
						Controller.getInstance().getConnection().Request_InstantMessaging_SendMessage(selectedRoomId, text));
			} catch (Exception e) {
				getLogger().LogException(e);
				return;
			}
			input.setText("");
			typingTimer.stop();
			setTyping(false);
		}
	}

	private void renameRoom() {
		Room room = room(selectedRoomId);
		if (room == null)
			return;
		String name = ThemeInputDialog.showInputDialog(this, Application.getPhrase("chat_rename", "Rename"), "",
				room.getContactName(), "");
		if (name != null && name.trim().length() > 0)
			send(Controller.getInstance().getConnection().Request_InstantMessaging_SetRoomName(room.getID(), name.trim()));
	}

	private void leaveRoom() {
		Room room = room(selectedRoomId);
		if (room != null && ThemeDialog.showConfirmPane(this, Application.getPhrase("chat_leave", "Leave"),
				room.getContactName()) == 0)
			send(Controller.getInstance().getConnection().Request_InstantMessaging_LeaveRoom(room.getID()));
	}

	private void deleteMessage(Message msg) {
		if (ThemeDialog.showConfirmPane(this, Controller.getInstance().getDictionary().getPhrase("delete"), msg.getData()) == 0)
			send(Controller.getInstance().getConnection().Request_InstantMessaging_DeleteEntry(0, String.valueOf(msg.getId())));
	}

	/** Redraws the room list, the shown room and the unread count of the main window. */
	private void showRoom() {
		Room selected = room(selectedRoomId);
		int unread = 0;
		roomsPanel.removeAll();
		for (Room room : rooms) {
			boolean isUnread = isUnread(room);
			if (isUnread)
				unread++;
			roomsPanel.add(new ChatRoom(this, room, isUnread, room == selected));
		}
		if (licensed)
			titleLabel.setText(selected != null ? selected.getContactName() : "");
		roomButtons.setVisible(selected != null);
		input.setEnabled(selected != null);

		messagesPanel.removeAll();
		for (final Message msg : messages) {
			ChatContact contact = contacts.get(msg.getMemberId());
			String name = contact != null ? contact.getContactName() : "";
			Date date = msg.getDate();
			String time = date != null ? Controller.getInstance().getDictionary().getDateTimeString(date) : "";
			String text = msg.getData().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			JLabel line = new JLabel("<html><b>" + name + "</b> <small>" + time + "</small><br>"
					+ (msg.getType() == 0 ? text : "<i>" + text + "</i>") + "</html>");
			line.setForeground(ThemeColors.getInstance().getTextColor());
			line.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
			if (msg.getType() == 0 && selected != null && msg.getMemberId() == selected.getLocalMember().getID())
				line.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (Application.isRightClickEvent(e))
							deleteMessage(msg);
					}
				});
			messagesPanel.add(line);
		}
		roomsPanel.revalidate();
		roomsPanel.repaint();
		messagesPanel.revalidate();
		messagesPanel.repaint();
		SwingUtilities.invokeLater(() -> messagesScroll.getVerticalScrollBar().setValue(
				messagesScroll.getVerticalScrollBar().getMaximum()));
		if (Application.getInstance().hasMainWindow())
			Application.getInstance().getMainWindow().notifyUnreadInstantMessages(unread);
	}
}
