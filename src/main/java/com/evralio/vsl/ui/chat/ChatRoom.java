package com.evralio.vsl.ui.chat;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.vsl.ui.chat.models.Room;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One room in the chat window's list: its name, its last message, in bold while unread. A click
 * selects it.
 */
public class ChatRoom extends JPanel {
	private static final long serialVersionUID = 1L;

	private final int roomId;

	public ChatRoom(final ChatWindow chatWindow, Room room, boolean unread, boolean selected) {
		super(new BorderLayout());
		roomId = room.getID();
		setOpaque(selected);
		setBackground(ThemeColors.getInstance().getSelectionColor());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance()
				.getAppBorderColor()), BorderFactory.createEmptyBorder(6, 8, 6, 8)));
		JLabel name = new JLabel(room.getContactName());
		name.setFont(unread ? ThemeFonts.getFont13Bold() : ThemeFonts.getFont13());
		name.setForeground(ThemeColors.getInstance().getTextColor());
		add(name, BorderLayout.NORTH);
		if (room.getLastMesage() != null && room.getLastMesage().getType() == 0) {
			JLabel last = new JLabel(room.getLastMesage().getData());
			last.setFont(ThemeFonts.getFont12Italic());
			last.setForeground(ThemeColors.getInstance().getTextColor());
			add(last, BorderLayout.SOUTH);
		}
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				chatWindow.selectRoom(roomId);
			}
		});
	}

	public int getRoomID() {
		return roomId;
	}
}
