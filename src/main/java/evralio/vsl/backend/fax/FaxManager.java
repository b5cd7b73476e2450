package evralio.vsl.backend.fax;

import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import evralio.vsl.backend.Controller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The local user's received faxes (tblfaxes: the user's own and those of the fax groups the user
 * is in) and fax spool jobs (tblspooljobs). Changes go to the server, which answers with
 * OnEvent_Messaging_FaxStatusChanged / OnEvent_Spooler_JobStatusChanged; the row is then read
 * again and the listeners are told.
 */
public class FaxManager implements IHM550ResponseListener {

	private final Vector<FaxEntry> faxes = new Vector<FaxEntry>();
	private final Vector<SpoolJob> jobs = new Vector<SpoolJob>();
	private final List<IFaxListener> listeners = new CopyOnWriteArrayList<IFaxListener>();
	private final List<ISpoolListener> spoolListeners = new CopyOnWriteArrayList<ISpoolListener>();

	public void load() throws Exception {
		read(0);
		IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblspooljobs WHERE sj_user_id=?", localUserID());
		while (rs.next())
			jobs.add(new SpoolJob(rs.getInt("sj_id"), rs.getInt("sj_status")));
	}

	private static int localUserID() {
		return (int) Controller.getInstance().getUserManager().getLocalUser().getUserID();
	}

	/** Newest first. */
	public Vector<FaxEntry> getFaxes() {
		return faxes;
	}

	/** The count of faxes in each folder: [0] new, [1] read, [2] saved, [3] deleted. */
	public int[] getFaxCount() {
		int[] n = new int[4];
		for (FaxEntry f : faxes.toArray(new FaxEntry[0]))
			n[f.get_fax_status()]++;
		return n;
	}

	public void addFaxListener(IFaxListener listener) {
		listeners.add(listener);
	}

	public void addSpoolListener(ISpoolListener listener) {
		spoolListeners.add(listener);
	}

	/** Moves the fax to a folder; a fax moved to the deleted folder twice is erased. */
	public void changeStatus(FaxEntry fax, int status) {
		int to = status == FaxEntry.DELETED && fax.get_fax_status() == FaxEntry.DELETED ? FaxEntry.ERASED : status;
		try {
			Controller.getInstance().getConnection().SendData(Controller.getInstance().getConnection().Request_Messaging_FaxChangeStatus(
					fax.get_fax_id(), to));
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}

	@Override
	public void OnEvent_Messaging_FaxStatusChanged(long request_id, int fax_group_id, int fax_id, int fax_status, int user_id) {
		read(fax_id);
	}

	@Override
	public void OnResult_Messaging_FaxChangeStatus(long request_id, boolean success) {
		if (!success)
			Controller.getInstance().getLogger().LogWarning(getClass(), "FaxChangeStatus", "refused, request " + request_id);
	}

	/**
	 * Brings the list in line with the database, for one fax (faxID) or all (0): new rows become
	 * entries, changed ones are updated, missing ones (or no longer the user's) are dropped.
	 */
	private void read(int faxID) {
		List<Consumer<IFaxListener>> events = new ArrayList<Consumer<IFaxListener>>();
		int uid = localUserID();
		synchronized (faxes) {
			try {
				IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblfaxes WHERE (fax_id=? OR ?=0) AND (fax_user_id=?"
						+ " OR fax_group_id IN (SELECT fgu_fg_id FROM tblfaxgroupsusers WHERE fgu_user_id=?))", faxID, faxID, uid, uid);
				Set<Integer> seen = new HashSet<Integer>();
				while (rs.next()) {
					FaxEntry row = new FaxEntry(rs), f = find(row.get_fax_id());
					seen.add(row.get_fax_id());
					if (f == null) {
						faxes.add(row);
						if (faxID != 0)
							events.add(l -> l.newFax(row));
					} else if (f.get_fax_status() != row.get_fax_status()) {
						int old = f.get_fax_status();
						f.set_fax_status(row.get_fax_status());
						events.add(l -> l.updateFax(f, old, row.get_fax_status()));
					}
				}
				for (FaxEntry f : faxes.toArray(new FaxEntry[0]))
					if (!seen.contains(f.get_fax_id()) && (faxID == 0 || f.get_fax_id() == faxID)) {
						faxes.remove(f);
						events.add(l -> l.deleteFax(f));
					}
				faxes.sort((a, b) -> b.get_fax_date().compareTo(a.get_fax_date()));
			} catch (Exception ex) {
				Controller.getInstance().getLogger().LogException(ex);
			}
		}
		for (IFaxListener l : listeners)
			for (Consumer<IFaxListener> event : events)
				event.accept(l);
	}

	private FaxEntry find(int id) {
		for (FaxEntry f : faxes)
			if (f.get_fax_id() == id)
				return f;
		return null;
	}

	/** A job of the user was added, changed or removed: a job whose row is gone is removed, else it takes the event's status. */
	@Override
	public void OnEvent_Spooler_JobStatusChanged(long request_id, int job_id, int job_status, int user_id) {
		if (user_id != localUserID())
			return;
		SpoolJob row = null;
		List<Consumer<ISpoolListener>> events = new ArrayList<Consumer<ISpoolListener>>();
		try {
			IResultSet rs = Controller.getInstance().getDatabase().getRS("SELECT * FROM tblspooljobs WHERE sj_id=?", job_id);
			if (rs.next())
				row = new SpoolJob(job_id, job_status);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
			return;
		}
		synchronized (jobs) {
			SpoolJob known = findJob(job_id), added = row;
			if (known == null && added != null) {
				jobs.add(added);
				events.add(l -> l.jobAdded(added));
			} else if (known != null && added == null) {
				jobs.remove(known);
				events.add(l -> l.jobDeleted(known));
			} else if (known != null && known.status != added.status) {
				int old = known.status;
				known.status = added.status;
				events.add(l -> l.jobStateChanged(known, old, added.status));
			}
		}
		for (ISpoolListener l : spoolListeners)
			if (l.getUserID() == user_id)
				for (Consumer<ISpoolListener> event : events)
					event.accept(l);
	}

	private SpoolJob findJob(int id) {
		for (SpoolJob j : jobs)
			if (j.get_jobID() == id)
				return j;
		return null;
	}
}
