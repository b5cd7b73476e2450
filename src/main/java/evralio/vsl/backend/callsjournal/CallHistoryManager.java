package evralio.vsl.backend.callsjournal;

import com.evralio.vsl.hm550.db.IResultSet;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.CallEventAdapter;
import evralio.vsl.backend.contacts.AsynSearchable;
import evralio.vsl.backend.contacts.ContactItem;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local user's calls journal. The server writes a row to tblcallhistory for each call that
 * ends; the manager reads the new rows when one of the user's calls is over, and looks up the
 * contact of each call in the background.
 */
public class CallHistoryManager {

	/** How many calls, one a number, the recent contacts show. */
	static final int LATEST = 10;

	/** Newest first. */
	private final Vector<CallHistoryItem> items = new Vector<CallHistoryItem>();
	private final List<ICallHistory> listeners = new CopyOnWriteArrayList<ICallHistory>();
	private int lastID;

	public void load() throws Exception {
		loadCallHistory();
		Controller.getInstance().getCallManager().subscribe(new CallEventAdapter() {
			@Override
			public void OnEventCallDestroyed(CallEntry call, boolean successful, boolean missed) {
				for (CallHistoryItem item : readNew())
					for (ICallHistory listener : listeners)
						listener.newItemsLoaded(item);
			}
		});
	}

	public void addCallHistoryListener(ICallHistory listener) {
		listeners.add(listener);
	}

	/** Reads the whole journal again, e.g. on a new day. */
	public void loadCallHistory() {
		synchronized (this) {
			items.clear();
			lastID = 0;
		}
		readNew();
	}

	/** The rows written since the last read, oldest first. */
	private synchronized Vector<CallHistoryItem> readNew() {
		Vector<CallHistoryItem> found = new Vector<CallHistoryItem>();
		try {
			IResultSet rs = Controller.getInstance().getDatabase().getRS(
					"SELECT * FROM tblcallhistory WHERE ch_user_id=? AND ch_id>? ORDER BY ch_id",
					(int) Controller.getInstance().getUserManager().getLocalUser().getUserID(), lastID);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while (rs.next()) {
				CallHistoryItem item = new CallHistoryItem(rs.getInt("ch_id"), rs.getInt("ch_direction"), rs.getString("ch_calling"),
						rs.getString("ch_called"), format.parse(rs.getString("ch_start")), rs.getInt("ch_duration"), rs.getInt("ch_state") == 1);
				lastID = item.getId();
				items.add(0, item);
				found.add(item);
			}
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
		for (CallHistoryItem item : found)
			Controller.getInstance().getContactManager().findContact(item.getFarNumber().getCanonicalNumber(), item, new AsynSearchable() {
				public void searchFound(Object key, String phoneNum, ContactItem ci) {
					((CallHistoryItem) key).setAssociatedContact(ci);
					for (ICallHistory listener : listeners)
						listener.infoUpdatedForItem((CallHistoryItem) key);
				}
			});
		return found;
	}

	/** The whole journal, newest first. */
	public Vector<CallHistoryItem> getCallHistoryItems() {
		return items;
	}

	/** The latest calls, one a far number, newest first. */
	public Vector<CallHistoryItem> getLatestCallItems() {
		Vector<CallHistoryItem> latest = new Vector<CallHistoryItem>();
		Set<String> numbers = new HashSet<String>();
		for (CallHistoryItem item : items.toArray(new CallHistoryItem[0]))
			if (latest.size() < LATEST && numbers.add(item.getFarNumber().getPureNumber()))
				latest.add(item);
		return latest;
	}

	/** The missed calls not yet seen. */
	public int getOpenCallCount() {
		int count = 0;
		for (CallHistoryItem item : items.toArray(new CallHistoryItem[0]))
			if (item.isOpen())
				count++;
		return count;
	}

	/** Writes the calls of that day, oldest first, as CSV: time, direction, calling, called, seconds, contact. */
	public void exportTodayJournal(File file, Date day) throws Exception {
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			out.println("time,direction,calling,called,duration,contact");
			for (int i = items.size() - 1; i >= 0; i--) {
				CallHistoryItem item = items.get(i);
				if (!date.format(item.getStartTime()).equals(date.format(day)))
					continue;
				ContactItem ci = item.getAssociatedContact();
				out.println(time.format(item.getStartTime()) + "," + (item.getDirection() == CallHistoryItem.INBOUND ? "in" : "out") + ","
						+ item.getCallingNumber().getDisplayNumber() + "," + item.getCalledNumber().getDisplayNumber() + ","
						+ item.getDuration() + "," + (ci == null ? "" : ci.getContactFullName().replace(",", " ")));
			}
		}
	}
}
