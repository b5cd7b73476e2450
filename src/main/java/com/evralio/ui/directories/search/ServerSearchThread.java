package com.evralio.ui.directories.search;

import com.evralio.application.Application;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.contacts.providers.ContactCursor;
import evralio.vsl.backend.contacts.providers.SearchContactIterator;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One contact search over every search provider of ContactManager, by a text or by field values
 * (AdvSearchFieldPanel's keys). The scope is a mask of directories as Application.getSearchScope
 * makes it; 0 takes the user's scope from the settings. Results go to the listeners until the
 * search ends or is stopped; then they are told it finished.
 */
public class ServerSearchThread extends Thread {

	/** How long a provider may search, in milliseconds. */
	static final int TIMEOUT = 10000;

	private final String text;
	private final Hashtable<Integer, String> keys;
	private final boolean fullWord;
	private final int scope, limit;
	private final Vector<ISearchListener> listeners = new Vector<ISearchListener>();
	private volatile boolean stopped, finished;

	public ServerSearchThread(String text, boolean fullWord, int scope) {
		this(text, null, fullWord, scope, 0);
	}

	public ServerSearchThread(Hashtable<Integer, String> keys, boolean fullWord, int scope, int limit) {
		this(null, keys, fullWord, scope, limit);
	}

	private ServerSearchThread(String text, Hashtable<Integer, String> keys, boolean fullWord, int scope, int limit) {
		super("ServerSearch");
		this.text = text;
		this.keys = keys;
		this.fullWord = fullWord;
		this.scope = scope;
		this.limit = limit;
	}

	public void addSearchListener(ISearchListener listener) {
		listeners.add(listener);
	}

	/** No more results are handed on; the listeners are still told that the search finished. */
	public void stopSearch() {
		stopped = true;
	}

	public boolean isSearchFinished() {
		return finished;
	}

	public void run() {
		try {
			int mask = scope == 0 ? Application.getInstance().getSearchScope() : scope;
			ContactCursor cursor = text != null
					? new SearchContactIterator(Controller.getInstance().getLogger(), Controller.getInstance().getContactManager()
							.getSearchProviders(), text, mask, fullWord, limit, TIMEOUT, false)
					: new SearchContactIterator(Controller.getInstance().getLogger(), Controller.getInstance().getContactManager()
							.getSearchProviders(), keys, mask, fullWord, limit, TIMEOUT);
			try {
				while (!stopped && cursor.hasNext()) {
					ContactItem ci = cursor.next();
					for (ISearchListener listener : listeners)
						if (!stopped && ci != null)
							listener.searchResultFound(ci);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		} finally {
			finished = true;
			for (ISearchListener listener : listeners)
				listener.searchFinished();
		}
	}
}
