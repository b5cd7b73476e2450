/*
 * Looks up one contact across several search providers on its own thread, either by phone number
 * or by a table of conditions. Unless there is nothing to search or there are no providers, run
 * first waits until the manager holds fewer than 100 jobs and registers itself. It then starts
 * each ready provider's asynchronous search with a shared internal callback that keeps the first
 * contact reported. It polls every 50 ms until a contact arrives or all provider threads end,
 * passes the result (or an empty contact) to the caller's callback, then deregisters and wakes
 * jobs waiting for a slot.
 */
package evralio.vsl.backend.contacts.providers;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.AsynSearchable;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.contacts.ContactManager;

import java.util.Hashtable;
import java.util.Vector;

public class AsynSearchJob extends Thread
{
	private boolean numberOnly = false;
	private String phoneNum;
	private Hashtable<Integer, String> htbCondition;
	private Object key;
	private AsynSearchable callback;
	private Vector<SearchProvider> providers;
	/**
	 * Written by the internal callback on provider threads and read by run's poll loop; volatile
	 * so the poll sees the write without sharing a lock with the callback.
	 */
	private volatile ContactItem ci = null;
	private ContactManager manager;

	/**
	 * Passed to every provider in place of the caller's callback, so all results funnel into ci;
	 * synchronized so only the first non-null contact is kept and later ones, including those from
	 * providers still running after a hit, are dropped.
	 */
	private AsynSearchable cb = new AsynSearchable()
	{
		public synchronized void searchFound(Object key, String phoneNum, ContactItem ci)
		{
			if (AsynSearchJob.this.ci == null && ci != null)
			{
				Controller.getInstance().getLogger().LogStandard( getClass(), "run", "found for:" + phoneNum + ", with " +
						"contact:" + ci);
				AsynSearchJob.this.ci = ci;
			}
		}
	};

	public AsynSearchJob(ContactManager manager, String phoneNum, Object key, AsynSearchable cb,
			Vector<SearchProvider> providers, boolean numberOnly)
	{
		setName("AsynSearchJob-" + getId());
		this.numberOnly = numberOnly;
		this.manager = manager;
		this.phoneNum = phoneNum;
		this.key = key;
		this.callback = cb;
		this.providers = providers;
	}

	/**
	 * Leaves phoneNum null, which is what makes run search by htbCondition and report a value
	 * taken from the table as the number.
	 */
	public AsynSearchJob(ContactManager manager, Hashtable<Integer, String> htbCondition, Object key, AsynSearchable cb,
			Vector<SearchProvider> providers)
	{
		setName("AsynSearchJob-" + getId());
		this.manager = manager;
		this.htbCondition = htbCondition;
		this.key = key;
		this.callback = cb;
		this.providers = providers;
	}

	/**
	 * Synchronized because run calls this.wait(50) as its pause between polls, and wait needs the
	 * caller to own this object's monitor.
	 */
	public synchronized void run()
	{
		Controller.getInstance().getLogger().LogStandard(getClass(), "run", "phoneNum:" + (phoneNum == null ? "" :
				phoneNum));

		// Returns without registering and without calling callback when both the condition table
		// and the number are empty or null; the same holds when providers is empty.
		if ((htbCondition == null || htbCondition.keySet().size() == 0) && (phoneNum == null || phoneNum.length() == 0))
		{
			Controller.getInstance().getLogger().LogStandard(getClass(), "run", "search nothing find nothing....");
			return;
		}
		if (providers.size() == 0)
			return;

		synchronized (manager.getCurrentJobs())
		{
			while (true)
			{
				// Caps concurrent jobs at 100: when full, wait(5000) releases the list's lock
				// until a finishing job calls notifyAll or 5 s pass, then the size is checked
				// again. Holding the list's monitor is required for wait and keeps the size check
				// and the add as one step.
				if (manager.getCurrentJobs().size() < 100)
				{
					manager.addSearchJob(this);
					break;
				}
				else
				{
					try
					{
						manager.getCurrentJobs().wait(5000);
					}
					catch (Exception e)
					{
						Controller.getInstance().getLogger().LogException(e);
					}
				}
			}
		}
		Controller.getInstance().getLogger().LogStandard( getClass(), "run", "JOB search for (" + phoneNum + ") " +
				"started, current:" + manager.getCurrentJobs().size() + "/" + 100);

		// Slots line up with providers by index; a provider that is not ready leaves its slot
		// null, and the termination checks below skip null slots.
		Thread[] subThreads = new Thread[providers.size()];
		//subThreads ---> providers
		for (int i = 0; i < providers.size(); i++)
		{
			if (providers.get(i).isAvailableSearch())
			{
				Controller.getInstance().getLogger().LogStandard( getClass(), "run",
						"start searching (" + phoneNum + ")+with provider:" + providers.get(i).getClass(
								)
						.getCanonicalName());
				// A non-null phoneNum takes priority, so only the condition constructor reaches
				// the table search.
				if (phoneNum != null)
					subThreads[i] = providers.get(i).findContactAsyn(phoneNum, key, cb, numberOnly);
				else
					subThreads[i] = providers.get(i).findContactAsyn(htbCondition, key, cb);

			}
			else
			{
				Controller.getInstance().getLogger().LogStandard( getClass(), "run", "provider:" +
						providers.get(i).getClass().getCanonicalName() + " is " +
						"not ready for searching");
			}
		}
		Controller.getInstance().getLogger().LogStandard( getClass(), "run",
				"searching phoneNum:" + phoneNum + " " +
						"waiting for " + providers.size() + " providers");

		
		//waiting for sub-threads; 
		boolean finished = true;
		// If no provider thread is still alive at this point, the poll loop is skipped and the
		// result is decided right after it.
		for (Thread anThread : subThreads)
		{
			if (anThread != null && anThread.getState() != Thread.State.TERMINATED)
			{
				finished = false;
				break;
			}
		}
		while (!finished)
		{
			//FOUND
			if (ci != null)
			{
				// A hit is reported as soon as it is seen, without waiting for slower providers;
				// their threads keep running and whatever they report later is dropped by cb.
				Controller.getInstance().getLogger().LogStandard(getClass(), "run",
						"found (" + ci + "), notify callback");
				// For a condition search the number passed on is the first value the Hashtable's
				// iteration yields, which need not be the first one inserted.
				if (phoneNum != null)
					callback.searchFound(key, phoneNum, ci);
				else
					callback.searchFound(key, htbCondition.values().toArray()[0].toString(), ci);

				synchronized (manager.getCurrentJobs())
				{
					manager.removeSearchJob(this);
					manager.getCurrentJobs().notifyAll();
					Controller.getInstance().getLogger().LogStandard( getClass(), "run", "current:" +
							manager.getCurrentJobs().size() + "/" + 100);
				}
				return;
			}

			try
			{
				// Acts as a 50 ms pause between checks of ci and of the provider threads.
				this.wait(50);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			finished = true;
			for (Thread anThread : subThreads)
			{
				if (anThread != null && anThread.getState() != Thread.State.TERMINATED)
				{
					finished = false;
					break;
				}
			}
		}
		
	
		//FOUND:
		if (ci != null)
		{
			// Catches a contact reported by the last provider just before its thread ended, after
			// the final poll had still found ci null.
			Controller.getInstance().getLogger().LogStandard( getClass(), "run",
					"found (" + ci + ")," +
							" number (" + phoneNum + "), notify callback: " + callback.getClass());
			if (phoneNum != null)
				callback.searchFound(key, phoneNum, ci);
			else
				callback.searchFound(key, htbCondition.values().toArray()[0].toString(), ci);

			synchronized (manager.getCurrentJobs())
			{
				manager.removeSearchJob(this);
				manager.getCurrentJobs().notifyAll();
				Controller.getInstance().getLogger().LogStandard( getClass(), "run",
						"currentJobs:" + manager.getCurrentJobs
								().size
										() + "/" + 100);
			}

			return;
		}
		//NOT FOUND
			Controller.getInstance().getLogger().LogStandard( getClass(), "run",
					"Not found, number (" + phoneNum + "), notify callback: " + callback
							.getClass());
			// On a miss the callback still receives a contact item, built with an empty string,
			// rather than null; this local shadows the field.
			ContactItem ci = new ContactItem("", Controller.getInstance().getLogger(),
					Controller.getInstance().getConnection(), Controller.getInstance()
					.getUserManager());
			if (phoneNum != null)
				callback.searchFound(key, phoneNum, ci);
			else
				callback.searchFound(key, htbCondition.values().toArray()[0].toString(), ci);

			if (phoneNum != null)
			{
				Controller.getInstance().getLogger().LogStandard(getClass(), "run",
						"find nothing.... for:" + phoneNum);
			}
			else
				Controller.getInstance().getLogger().LogStandard(getClass(), "run",
						"find nothing.... for:" + htbCondition
								.values().toArray()[0
						].toString());
			// Frees this job's slot and wakes jobs blocked in the capacity loop.
			synchronized (manager.getCurrentJobs())
			{
				manager.removeSearchJob(this);
				manager.getCurrentJobs().notifyAll();
				Controller.getInstance().getLogger().LogStandard( getClass(), "run",
						"currentJobs:" + manager.getCurrentJobs
								().size
										() + "/" + 100);
			}
	}
}
