package evralio.vsl.backend.voicemail;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The voicemails of the users, from tblvoicemails: the entries of each user whose list was asked
 * for (the local user's from login on) and the counts of any user. Changes go to the server,
 * which answers with OnEvent_Messaging_VoiceMailStatusChanged; the row is then read again and the
 * listeners are told.
 */
public class VoiceMailManager implements IHM550ResponseListener {

	private final Map<Integer, Vector<VoiceMailEntry>> entries = new HashMap<Integer, Vector<VoiceMailEntry>>();
	private final Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
	private final List<IVoiceMailListener> listeners = new CopyOnWriteArrayList<IVoiceMailListener>();

	public void load() throws Exception {
		loadVMs();
	}

	/** The server's folder of a user's mailbox. */
	public String getBasePath(long userID) {
		return "audio/voicemail/mailboxes/" + TypeCasting.VSLObjectIDToPatternedID(userID);
	}

	public void addVMListener(IVoiceMailListener listener) {
		listeners.add(listener);
	}

	public void removeVMListener(IVoiceMailListener listener) {
		listeners.remove(listener);
	}

	/** Reads the local user's voicemails again; the entries already known stay the same objects. */
	public void loadVMs() {
		read((int) Controller.getInstance().getUserManager().getLocalUser().getUserID(), 0);
	}

	/** The entries of a user in every folder, newest first; read on first ask. */
	public Vector<VoiceMailEntry> getVoiceMails(int userID) {
		Vector<VoiceMailEntry> list;
		synchronized (entries) {
			list = entries.get(userID);
		}
		return list != null ? list : read(userID, 0);
	}

	/**
	 * The counts of a user's voicemails: [0] all but the deleted, [1] played, [2] saved, [3] new.
	 * The last counts are kept; reload reads them again.
	 */
	public int[] getVmNum(int userID, boolean reload) {
		synchronized (counts) {
			int[] n = counts.get(userID);
			return n == null || reload ? readCounts(userID) : n;
		}
	}

	/** Moves the entry to a folder; an entry moved to the deleted folder twice is erased. */
	public void moveEntry(VoiceMailEntry entry, int status) {
		int to = status == VoiceMailEntry.DELETED && entry.getStatus() == VoiceMailEntry.DELETED ? VoiceMailEntry.ERASED : status;
		send(Controller.getInstance().getConnection().Request_Messaging_VoiceMailChangeStatus(entry.getID(), to));
	}

	/** Leaves a copy of the entry in another user's inbox. */
	public void forwardEntry(VoiceMailEntry entry, int userID) {
		send(Controller.getInstance().getConnection().Request_Messaging_VoiceMailForward(entry.getID(), userID));
	}

	private void send(HM550Message msg) {
		try {
			Controller.getInstance().getConnection().SendData(msg);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	@Override
	public void OnEvent_Messaging_VoiceMailStatusChanged(long request_id, int owing_user_id, int voice_mail_id, int voice_mail_status) {
		boolean known;
		synchronized (entries) {
			known = entries.containsKey(owing_user_id);
		}
		if (known)
			read(owing_user_id, voice_mail_id);
		int[] n = readCounts(owing_user_id);
		for (IVoiceMailListener l : listeners)
			l.OnEventUserVoiceMailNumChanged(owing_user_id, n);
	}

	@Override
	public void OnResult_Messaging_VoiceMailChangeStatus(long request_id, boolean success) {
		if (!success)
			Controller.getInstance().getLogger().LogWarning(getClass(), "VoiceMailChangeStatus", "refused, request " + request_id);
	}

	@Override
	public void OnResult_Messaging_VoiceMailForward(long request_id, boolean success) {
		if (!success)
			Controller.getInstance().getLogger().LogWarning(getClass(), "VoiceMailForward", "refused, request " + request_id);
	}

	/**
	 * Brings a user's list in line with the database, for one entry (vmID) or all of them (0): new
	 * rows become entries, changed ones are updated, missing ones are dropped. Returns the list.
	 */
	private Vector<VoiceMailEntry> read(int userID, int vmID) {
		Vector<VoiceMailEntry> list;
		List<Consumer<IVoiceMailListener>> events = new ArrayList<Consumer<IVoiceMailListener>>();
		synchronized (entries) {
			list = entries.get(userID);
			if (list == null)
				entries.put(userID, list = new Vector<VoiceMailEntry>());
			try {
				IResultSet rs = Controller.getInstance().getDatabase().getRS(
						"SELECT * FROM tblvoicemails WHERE vm_user_id=? AND (vm_id=? OR ?=0)", userID, vmID, vmID);
				Set<Integer> seen = new HashSet<Integer>();
				while (rs.next()) {
					VoiceMailEntry row = new VoiceMailEntry(rs), e = find(list, row.getID());
					seen.add(row.getID());
					if (e == null) {
						list.add(row);
						events.add(l -> l.newVioceMail(row));
						if (vmID != 0 && row.getStatus() == VoiceMailEntry.NEW)
							events.add(l -> l.OnEventNewVoiceMail(row));
					} else if (e.getStatus() != row.getStatus()) {
						int old = e.getStatus();
						e.setStatus(row.getStatus());
						events.add(l -> l.updateVoiceMail(e, old, row.getStatus()));
					}
				}
				for (VoiceMailEntry e : new Vector<VoiceMailEntry>(list))
					if (!seen.contains(e.getID()) && (vmID == 0 || e.getID() == vmID)) {
						list.remove(e);
						events.add(l -> l.deleteVoiceMail(e));
					}
				list.sort((a, b) -> b.getDate().compareTo(a.getDate()));
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
		for (IVoiceMailListener l : listeners)
			if (l.getUserID() == userID)
				for (Consumer<IVoiceMailListener> event : events)
					event.accept(l);
		return list;
	}

	private static VoiceMailEntry find(Vector<VoiceMailEntry> list, int id) {
		for (VoiceMailEntry e : list)
			if (e.getID() == id)
				return e;
		return null;
	}

	private int[] readCounts(int userID) {
		int[] n = new int[4];
		try {
			IResultSet rs = Controller.getInstance().getDatabase().getRS(
					"SELECT vm_status, count(*) AS n FROM tblvoicemails WHERE vm_user_id=? GROUP BY vm_status", userID);
			while (rs.next()) {
				int status = rs.getInt("vm_status"), count = rs.getInt("n");
				if (status != VoiceMailEntry.DELETED)
					n[0] += count;
				if (status == VoiceMailEntry.NEW)
					n[3] = count;
				else if (status < VoiceMailEntry.DELETED)
					n[status] = count;
			}
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			synchronized (counts) {
				int[] old = counts.get(userID);
				return old != null ? old : n;
			}
		}
		synchronized (counts) {
			counts.put(userID, n);
		}
		return n;
	}
}
