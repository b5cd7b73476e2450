package com.evralio.ui.voicemail;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemeMenu;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The menu of the selected voicemails of a mailbox: play on the local user's phone, mark played,
 * save, forward to a colleague, delete (erase when already deleted), call back. Playing takes a
 * media-player channel to the phone first, as the prompt recorder does; a new voicemail that
 * starts playing counts as played.
 */
public class VoiceMailsMenu extends ThemePopupMenu implements IHM550ResponseListener {
	private static final long serialVersionUID = 1L;
	private static final int CHANNEL_CONNECTED = 2;

	private final int userID;
	private VoiceMailEntry[] entries = new VoiceMailEntry[0];
	// the voicemail waiting for its channel, and the requests of that play
	private VoiceMailEntry playing;
	private String channel;
	private int call;
	private long channelRequest = -1, playRequest = -1;

	public VoiceMailsMenu(int userID) {
		this.userID = userID;
	}

	/** Builds the items for these entries. */
	public void load(VoiceMailEntry[] voiceMailEntries) {
		entries = voiceMailEntries;
		removeAll();
		boolean one = entries.length == 1;
		if (one)
			item(this, phrase("windows_traypop_voicemail_play"), () -> play(entries[0]));
		if (!all(VoiceMailEntry.PLAYED))
			item(this, phrase("voicemail_tab_played"), () -> move(VoiceMailEntry.PLAYED));
		if (!all(VoiceMailEntry.SAVED))
			item(this, phrase("voicemail_tab_saved"), () -> move(VoiceMailEntry.SAVED));
		ThemeMenu forward = new ThemeMenu(phrase("voicemail_forward"));
		Vector<UserItem> users = new Vector<UserItem>(Controller.getInstance().getUserManager().getUserList());
		users.sort(Comparator.comparing(UserItem::getUserFullname, String.CASE_INSENSITIVE_ORDER));
		for (final UserItem user : users)
			if (user.getUserID() != userID)
				item(forward, user.getUserFullname(), () -> {
					for (VoiceMailEntry vme : entries)
						Controller.getInstance().getVoiceMailManager().forwardEntry(vme, (int) user.getUserID());
				});
		forward.setEnabled(forward.getMenuComponentCount() > 0);
		add(forward);
		item(this, phrase("delete"), this::delete);
		if (one)
			item(this, phrase("callback_call"), () -> Application.getInstance().makeCall(entries[0].getCallingNumber()));
	}

	private static String phrase(String key) {
		return Controller.getInstance().getDictionary().getPhrase(key);
	}

	private void item(JComponent menu, String text, Runnable action) {
		ThemeMenuItem item = new ThemeMenuItem(text);
		item.addActionListener(e -> action.run());
		menu.add(item);
	}

	private boolean all(int status) {
		for (VoiceMailEntry vme : entries)
			if (vme.getStatus() != status)
				return false;
		return true;
	}

	private void move(int status) {
		for (VoiceMailEntry vme : entries)
			Controller.getInstance().getVoiceMailManager().moveEntry(vme, status);
	}

	/** Asks as the Delete key does; deleted entries are erased for good. */
	private void delete() {
		String count = entries.length + "";
		int answer = entries[0].getStatus() == VoiceMailEntry.DELETED
				? ThemeDialog.showConfirmPane(phrase("right_context_menu_permanent"),
						Controller.getInstance().getDictionary().getPhrase("voicemail_error_permanent_delete_content", count))
				: ThemeDialog.showConfirmPane(phrase("delete"), Controller.getInstance().getDictionary().getPhrase("mvdelvm", count));
		if (answer == 0)
			move(VoiceMailEntry.DELETED);
	}

	/** Asks for a media-player channel to the local user's phone; the message plays once it is up. */
	private void play(VoiceMailEntry vme) {
		playing = vme;
		channel = null;
		try {
			HM550Message msg = Controller.getInstance().getConnection().Request_Messaging_AllocateMPChannel(
					Controller.getInstance().getUserManager().getLocalUser().getUserExtension().getCanonicalNumber());
			channelRequest = msg.getRequestID();
			Controller.getInstance().getConnection().addListener(this);
			Controller.getInstance().getConnection().SendData(msg);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			Controller.getInstance().getConnection().removeListener(this);
		}
	}

	@Override
	public void OnResult_Messaging_AllocateMPChannel(long request_id, boolean successful, String channel, int call_id) {
		if (request_id != channelRequest)
			return;
		if (successful) {
			this.channel = channel;
			call = call_id;
		} else
			Controller.getInstance().getConnection().removeListener(this);
	}

	@Override
	public void OnEvent_Messaging_ChannelStatusChanged(long request_id, String channel, int state, String cli) {
		if (state != CHANNEL_CONNECTED || !channel.equals(this.channel))
			return;
		this.channel = null;
		try {
			// as the prompt recorder names its files: the server adds the extension
			String base = Controller.getInstance().getUserManager().getUserSettings().getSystemData("general_folder");
			HM550Message msg = Controller.getInstance().getConnection().Request_Messaging_StartPlayMessage((base == null ? "" : base)
					+ Controller.getInstance().getVoiceMailManager().getBasePath(playing.getUserID()) + "/" + playing.getID(), true);
			playRequest = msg.getRequestID();
			Controller.getInstance().getConnection().SendData(msg);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			Controller.getInstance().getConnection().removeListener(this);
		}
	}

	@Override
	public void OnResult_Messaging_StartPlayMessage(long request_id, boolean successful) {
		if (request_id != playRequest)
			return;
		Controller.getInstance().getConnection().removeListener(this);
		if (successful) {
			if (playing.getStatus() == VoiceMailEntry.NEW)
				Controller.getInstance().getVoiceMailManager().moveEntry(playing, VoiceMailEntry.PLAYED);
			return;
		}
		// nothing to play: the phone is let go, as the prompt recorder does
		Controller.getInstance().getLogger().LogWarning(getClass(), "OnResult_Messaging_StartPlayMessage", "cannot play " + playing);
		CallEntry ce = Controller.getInstance().getCallManager().getCall(call);
		if (ce != null)
			Controller.getInstance().getCallManager().releaseCall(ce.getConnectionID());
	}
}
