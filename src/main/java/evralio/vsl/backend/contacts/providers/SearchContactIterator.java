/*
 * Merges contact results from several search providers into one cursor that callers drain with
 * hasNext and next. Each constructor asks every ready provider for its own cursor and starts a
 * FetchThread per cursor that copies its items into the shared contacts vector, setting its slot
 * in finished when done. Providers that are not ready or return no cursor are marked finished at
 * once. hasNext and next poll every 50 ms until an item is queued or every slot is finished, and
 * items come out in the order they were added.
 */
package evralio.vsl.backend.contacts.providers;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;

import evralio.vsl.backend.contacts.ContactItem;

import java.util.Hashtable;
import java.util.Vector;

public class SearchContactIterator implements ContactCursor
{
	private Vector<SearchProvider> providers;
	private FetchThread[] threads;
	/**
	 * One flag per provider, guarded by the array's own monitor; a true flag means that provider
	 * will add nothing more, so an empty queue with all flags true ends the iteration.
	 */
	private boolean[] finished;
	private Vector<ContactItem> contacts = new Vector<ContactItem>();

	/**
	 * Static, so each new iterator replaces the logger used by the FetchThreads of every instance.
	 */
	private static ILoggingSystem logger;

	/**
	 * Starts fetching immediately, so items may already be queued before the first hasNext; with
	 * an empty provider list every check finds all slots finished and iteration ends at once.
	 */
	public SearchContactIterator(ILoggingSystem _logger, Vector<SearchProvider> providers, String strCondition, int scope,
			boolean fullWord, int limit, int timeout, boolean numberOnly)
	{
		SearchContactIterator.logger = _logger;
		this.providers = providers;
		threads = new FetchThread[providers.size()];
		finished = new boolean[providers.size()];

		logger.LogStandard(getClass(), "SearchContactIterator", "Search(" + strCondition + ") " +
				"started with " + providers.size() + " providers,scope:" + scope);

		for (int i = 0; i < providers.size(); i++)
		{
			if (providers.get(i).isAvailableSearch())
			{
				ContactCursor ci = this.providers.get(i).searchContacts(strCondition, scope,
						fullWord, limit, timeout, numberOnly);
				if (ci != null)
				{
					threads[i] = new FetchThread(ci, i);
					threads[i].start();
				}
				else
				{
					logger.LogStandard(getClass(), "SearchContactIterator", "Provider" + providers.get(i).getClass().getCanonicalName() +
							" " +
							"is not ready for search");
					finished[i] = true;
				}
			}
			else
			{
				logger.LogStandard(getClass(), "SearchContactIterator", "Provider" + providers.get(i).getClass().getCanonicalName() +
						" " +
						"is not ready for search");
				finished[i] = true;
			}
		}
	}

	/**
	 * Same flow as the text constructor, but each provider is handed the condition table.
	 */
	public SearchContactIterator(ILoggingSystem _logger, Vector<SearchProvider> providers,
			Hashtable<Integer, String> htbConditions, int scope, boolean fullWord,
			int limit, int timeout)
	{
		SearchContactIterator.logger = _logger;
		this.providers = providers;
		threads = new FetchThread[providers.size()];
		finished = new boolean[providers.size()];

		logger.LogStandard(getClass(), "SearchContactIterator", "Search started with " +
				providers.size() + " providers,scope:" + scope);

		for (int i = 0; i < providers.size(); i++)
		{
			if (providers.get(i).isAvailableSearch())
			{
				ContactCursor ci = this.providers.get(i).searchContacts(htbConditions, scope,
						fullWord, limit, timeout);
				if (ci != null)
				{
					threads[i] = new FetchThread(ci, i);
					threads[i].start();
				}
				else
				{
					logger.LogStandard(getClass(), "SearchContactIterator", "Provider" + providers.get(i).getClass().getCanonicalName() +
							" " +
							"is not ready for search");
					finished[i] = true;
				}
			}
			else
			{
				logger.LogStandard(getClass(), "SearchContactIterator", "Provider" + providers.get(i).getClass().getCanonicalName() +
						" " +
						"is not ready for search");
				finished[i] = true;
			}
		}
	}

	/**
	 * Blocks, polling every 50 ms, while nothing is queued and some provider is still fetching;
	 * returns true as soon as an item is queued, even before all providers finish, and false only
	 * when every flag is set and the queue is empty.
	 */
	public boolean hasNext()
	{
		while (true)
		{
			boolean allFinished = true;
			synchronized (finished)
			{
				for (int i = 0; i < finished.length; i++)
				{
					if (!finished[i])
					{
						allFinished = false;
						break;
					}
				}
			}
			if (allFinished)
			{
				if (contacts.size() > 0)
					return true;
				else
					return false;
			}
			else if (contacts.size() > 0)
				return true;
			else
			{
				try
				{
					// An interrupt is swallowed and polling simply continues.
					Thread.sleep(50);
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	/**
	 * Waits the same way as hasNext and removes the oldest queued item; returns null rather than
	 * throwing once all providers are finished and the queue is empty.
	 */
	public ContactItem next()
	{
		while (true)
		{
			boolean allFinished = true;
			synchronized (finished)
			{
				for (int i = 0; i < finished.length; i++)
				{
					if (!finished[i])
					{
						allFinished = false;
						break;
					}
				}
			}
			if (allFinished)
			{
				if (contacts.size() > 0)
				{
					ContactItem ci;
					// The removal holds the contacts lock, the same one FetchThread holds while
					// adding.
					synchronized (contacts)
					{
						ci = contacts.get(0);
						contacts.remove(ci);
					}
					return ci;
				}
				else
					return null;
			}
			else if (contacts.size() > 0)
			{
				ContactItem ci;
				synchronized (contacts)
				{
					ci = contacts.get(0);
					contacts.remove(ci);
				}return ci;
			}
			else
			{
				try
				{
					Thread.sleep(50);
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	/**
	 * Does nothing; fetch threads keep running until their provider cursors are exhausted.
	 */
	public void close()
	{

	}

	/**
	 * Drains one provider cursor into contacts; index ties it to its flag in finished.
	 */
	private class FetchThread extends Thread
	{
		private ContactCursor ci;
		private int index;

		public FetchThread(ContactCursor ci, int index)
		{
			this.ci = ci;
			this.index = index;
		}

		public void run()
		{
			logger.LogStandard(getClass(), "run", "FETCH " + index + ":" + ci.getClass().getCanonicalName() +
					" STARTED, contacts: " + contacts.size());

			try
			{
				while (ci.hasNext())
				{
					// The provider's next runs under the contacts lock, so the read and the add
					// happen as one step relative to consumers removing items; null items are
					// skipped.
					synchronized (contacts)
					{
						ContactItem cInfo = ci.next();
						if (cInfo != null)
						{
							contacts.add(cInfo);

							logger.LogDebug(getClass(), "run", "FETCH " + index + ":" + ci.getClass().getCanonicalName() +
									":::" + cInfo.getContactFullName());
						}
					}
				}
			}
			finally
			{
				// Set only after the cursor is exhausted or has failed, so this provider adds
				// nothing more afterwards.
				synchronized (finished)
				{
					finished[index] = true;
				}
			}
			logger.LogStandard(getClass(), "run", "FETCH " + index + ":" + ci.getClass().getCanonicalName() +
								" FINISHED, contacts: " + contacts.size());

		}
	};

}
