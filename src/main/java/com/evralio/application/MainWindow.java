/*
 * Abstract Swing frame that declares the operations the rest of the application calls on the main
 * window: placing, popping in or out and hiding the favorites, showing the conference and recent
 * contacts, returning the journal, voicemail, fax and directory panels, showing contact tips, and
 * opening setup and other views. It also implements the call and transfer listener interfaces but
 * leaves all their work to subclasses. Apart from the constants, showSpoolJob is the only member
 * with a body, and that body is empty.
 */
package com.evralio.application;

import com.evralio.myportal.favorite.FavoritePanel;
import com.evralio.myportal.mainpanel.MainViewManager;
import com.evralio.myportal.mainpanel.SplitViewPanel;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.presence.UserStatusPanel;

import evralio.vsl.backend.callmanager.IMakeCallListener;
import evralio.vsl.backend.callmanager.ITransferListener;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.ui.settings.SetupWindow;
import evralio.vsl.ui.tools.WaitLayerUI;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import old.etellicom.vsl.ui.traypop.TraypopManager;

/**
 * Container class for the main panels of the application.
 * 
 * @see JFrame
 * @see IMakeCallListener
 * @see ITransferListener
 * 
 */
public abstract class MainWindow extends JFrame implements IMakeCallListener, ITransferListener
{

	/**
	 * JFrame is Serializable, so this fixed version ID keeps serialized forms matching across
	 * builds; changing it makes previously serialized windows unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public abstract void hideFavorites();

	public abstract void showFavoritesRight();

	public abstract void showFavoritesLeft();

	public abstract void popInFavorites();

	public abstract void popOutFavorites();

	public abstract void showRecentContacts(final boolean notify);

	public abstract void hideConference();

	public abstract void showConference();

	/**
	 * These four ids are distinct values from 0 to 3, listed in the same order as the getJournal,
	 * getVoicemails, getFaxes and getDirectories accessors below.
	 */
	public static final int COMPONENT_JOURNAL = 0;
	public static final int COMPONENT_VOICEMAILS = 1;
	public static final int COMPONENT_FAXES = 2;
	public static final int COMPONENT_DIRECTORIES = 3;

	public abstract ComponentPanel getJournal(boolean selectFirstElement);

	public abstract ComponentPanel getVoicemails(boolean selectFirstElement);

	public abstract ComponentPanel getFaxes(boolean selectFirstElement);

	public abstract ComponentPanel getDirectories(boolean selectFirstElement);

	public abstract ComponentPanel getMenuComponent(int offset, boolean selectFirstElement);

	public abstract SplitViewPanel getMainSplitViewPanel();

	public abstract MainViewManager getMainViewManager();

	public abstract void reloadRecentCall();

	public abstract boolean isMyAttendant();

	public abstract void hideContactTip();

	/**
	 * The target is typed as Object, so each implementation decides which kinds of item it can
	 * show a tip for at position x, y.
	 */
	public abstract void showContactTip(Object c, int x, int y);

	public abstract void showContactTipCheckSize(Object c, int x, int y);

	public abstract void resetContactTip(Object c);

	public abstract WaitLayerUI getWaitLayerUI();

	public abstract void contactSearch(String value);

	/**
	 * Get the favorites panel.
	 */
	public abstract FavoritePanel getFavoritePanel();

	/**
	 * Get the traypop manager.
	 * 
	 * @return Return the traypop manager.
	 */
	public abstract TraypopManager getTrayPopManager();

	public abstract void addMessageSession(final ContactItem contact);

	public abstract void showJournal(int showMode);

	public abstract void showScheduleCall();

	public abstract void showVoiceMail();

	/*
	 * Shows the newFax view panel
	 */
	public abstract void showNewFax();

	/**
	 * The body is empty rather than abstract, so subclasses need not override it, and a call on a
	 * subclass that does not override it does nothing.
	 */
	public void showSpoolJob()
	{

	}

	public abstract void notifyUnreadInstantMessages(final int unread);

	public abstract SetupWindow getSetupWindow();

	public abstract void checkCompVisibility();

	public abstract void dialOrSearch(final String phone);

	public abstract void openMenu(int id);

	public abstract ActionListener getKeyListener();

	public abstract void hideSetup();

	public abstract UserStatusPanel getUserStatusPanel();

	public abstract void showSetupWindow(Component c);

	public abstract boolean isVmEnabled();

	public abstract int getSelectedView();

}
