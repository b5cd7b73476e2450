/*
 * Builds the favorites sidebar: a header with an add-group button and an options menu, above a
 * scrollable column of group panels. The first panel is a local "recent contacts" group that is
 * filled from call history. The panel listens to the favorite manager, the call history manager
 * and the user manager. Group events add, remove or reorder panels in the shared favorites
 * container, and item events resort or refresh the panel that owns the item. Call-history and
 * user-reload events re-read the show-recent flag and reload the recent list. The add, rename and
 * remove actions only call the favorite manager and never touch the panels themselves.
 */
package com.evralio.myportal.favorite;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeInputDialog;
import com.evralio.theme.components.ThemeLabel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallManager;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.callsjournal.CallHistoryItem;
import evralio.vsl.backend.callsjournal.ICallHistory;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.favorite.FavoriteGroup;
import evralio.vsl.backend.favorite.FavoriteItem;
import evralio.vsl.backend.favorite.IFavoriteListener;
import evralio.vsl.backend.users.IUserEvent;
import evralio.vsl.backend.users.SystemDirectoryEntry;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Acts as a listener for favorites, call history and user events, so one instance keeps its group
 * panels in step with all three managers.
 */
public class FavoritePanel extends JPanel implements IFavoriteListener, ICallHistory, IUserEvent {

	private static final long serialVersionUID = 1L;
	/**
	 * Id of the local recent-contacts group. favoriteGroupAdded skips panels with this id when it
	 * picks an alphabetical slot, so the recent group stays at the top.
	 */
	public final static int RECENT_CONTACTS_FAV_GROUP_ID = -999;

	private FavoriteOptionsMenu favoriteOptionsMenu;

	private JPanel headerPanel;
	private FavoriteGroupPanel recentContactsPanel;
	private JPanel favorites;

	/**
	 * Constraints shared by every add into favorites. gridx stays 0 with horizontal fill and
	 * weightx 1, so each group panel becomes a full-width row below the one before it.
	 */
	private GridBagConstraints c;

	public static final int FAVORITE_POSITION_LEFT = 1;
	public static final int FAVORITE_POSITION_RIGHT = 2;
	/**
	 * Used here as the minimum width of the header label.
	 */
	public static final int FAVORITE_MIN_WIDTH = 250;
	public static final int FAVORITE_DIVIDER_LOCATION = 230;

	/**
	 * Order matters: the options menu and recentContactsPanel must exist before the listeners are
	 * registered and before updateRecentCallerNoteAsync runs at the end, because that method uses
	 * both.
	 */
	public FavoritePanel() {
		super(new BorderLayout());
		this.setOpaque(false);

		this.headerPanel = new JPanel(new BorderLayout());
		this.headerPanel.setOpaque(false);

		JLabel headerLabel = new JLabel(Controller.getInstance().getDictionary().getPhrase("components_favorites"));
		headerLabel.setFont(ThemeFonts.getFont16Bold());
		headerLabel.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockForeground"));
		// The header is 60 px tall. The right-click handler below shifts the menu by the same 60
		// px.
		headerLabel.setPreferredSize(new Dimension(headerLabel.getPreferredSize().width, 60));
		headerLabel.setMinimumSize(new Dimension(FavoritePanel.FAVORITE_MIN_WIDTH, 60));
		ThemeLabel addGroupLabel = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("Add", 18, headerLabel.getForeground()),
				ThemeIcons.getInstance().getThemeIconHover("Add", 18));
		addGroupLabel.setCursor(ThemeTools.getHandCursor());

		addGroupLabel.setToolTipText(Controller.getInstance().getDictionary().getPhrase("favorites_messagebox_new_title"));
		addGroupLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				addGroup();

			}
		});

		ThemeLabel menuLabel = new ThemeLabel(ThemeIcons.getInstance().getThemeIcon("BurgerMenu", 18, headerLabel.getForeground()),
				ThemeIcons.getInstance().getThemeIconHover("BurgerMenu", 18));
		menuLabel.setCursor(ThemeTools.getHandCursor());

		// load flag of recent contacts visibility. If previous value not
		// found, then get from conf.

		String strflag = "0";
		// The show-recent flag comes from a user setting first and falls back to the client
		// setting "favshowrecent". If an exception is thrown, the flag keeps its initial "0".
		try {
			strflag = Controller.getInstance().getUserManager().getUserSettings().getUserData(36000);
			if (strflag == null) {
				strflag = "" + Application.getInstance().getClientSettings().getInt("favshowrecent");
			}
		} catch (Exception e) {

		}
		// Only the exact string "1" turns the recent group on. A client setting of 2, for example,
		// becomes "2" and leaves it hidden.
		int favshowrecent = strflag.equals("1") ? 1 : 0;

		// The menu starts with the same flag, so its recent-contacts option matches the panel's
		// initial visibility.
		this.favoriteOptionsMenu = new FavoriteOptionsMenu(favshowrecent == 1);

		menuLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showMenu();
			}
		});

		JPanel optionsPanel = new JPanel();
		GridLayout layout = new GridLayout(1, 2);
		layout.setHgap(15);
		optionsPanel.setLayout(layout);
		optionsPanel.setOpaque(false);
		optionsPanel.add(addGroupLabel);
		optionsPanel.add(menuLabel);

		this.headerPanel.add(headerLabel, BorderLayout.CENTER);
		this.headerPanel.add(optionsPanel, BorderLayout.LINE_END);
		// Adds a 1 px bottom line in the app border color, plus 15 px of left padding and 13 px of
		// right padding.
		this.headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ThemeColors.getInstance()
				.getAppBorderColor()), BorderFactory.createEmptyBorder(0, 15, 0, 13)));

		this.add(this.headerPanel, BorderLayout.NORTH);

		// Placing favorites in the NORTH of a BorderLayout wrapper keeps the groups at their
		// preferred height at the top of the viewport instead of stretching them.
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		this.favorites = new JPanel();
		this.favorites.setLayout(new GridBagLayout());
		this.favorites.setOpaque(false);

		this.c = new GridBagConstraints();
		this.c.fill = GridBagConstraints.HORIZONTAL;

		this.c.gridx = 0;
		this.c.weightx = 1.0;

		// The recent group is built here, not fetched from the favorite manager, and it is added
		// first so it sits above all real groups.
		FavoriteGroup recentGroup = new FavoriteGroup();
		recentGroup.setName(Controller.getInstance().getDictionary().getPhrase("recent_contacts"));
		recentGroup.setId(RECENT_CONTACTS_FAV_GROUP_ID);// -999
		this.recentContactsPanel = new FavoriteGroupPanel(recentGroup);

		this.favorites.add(this.recentContactsPanel, c);
		// update states
		this.recentContactsPanel.setVisible(favshowrecent == 1);

		// Real groups are appended in the order the manager returns them. Later groups are
		// inserted alphabetically by favoriteGroupAdded.
		Vector<FavoriteGroup> groups = Controller.getInstance().getFavoriteManager().getGroups();
		for (FavoriteGroup gp : groups) {
			FavoriteGroupPanel groupPanel = new FavoriteGroupPanel(gp);
			this.favorites.add(groupPanel, this.c);
		}
		top.add(this.favorites, BorderLayout.NORTH);

		final JScrollPane scrollPane = new JScrollPane(top);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		this.add(scrollPane, BorderLayout.CENTER);

		// Sets the scrollbar policy with a 60 px band so it does not flip back and forth. If the
		// pane is no taller than its preferred height, the bar is always shown; if it is more than
		// 60 px taller, the bar is shown as needed. In between, the policy stays as it was: with a
		// preferred height of 400, a height of 430 changes nothing.
		this.favorites.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				if (scrollPane.getSize().height <= scrollPane.getPreferredSize().height) {
					scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				} else if (scrollPane.getSize().height > scrollPane.getPreferredSize().height + 60) {
					scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				}
			}

		});

		// A right click on this panel or on the scroll pane opens the options menu at the click
		// point. The 60 px shift matches the header height, which maps scroll-pane coordinates
		// into this panel's coordinates.
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (Application.isRightClickEvent(e)) {
					favoriteOptionsMenu.show(FavoritePanel.this, e.getX(), e.getY() + 60);
				}
			}
		};
		scrollPane.addMouseListener(mouseListener);
		this.addMouseListener(mouseListener);

		// Registers with all three managers before the first load, so no later change is missed.
		Controller.getInstance().getFavoriteManager().addListener(this);
		Controller.getInstance().getCallHistoryManager().addCallHistoryListener(this);
		Controller.getInstance().getUserManager().subscribe(this);

		updateRecentCallerNoteAsync();

		// Drops are accepted on the group container only, not on the header.
		this.favorites.setDropTarget(new FavoriteDropTarget());

	}

	public FavoriteOptionsMenu getOptionsMenu() {
		return this.favoriteOptionsMenu;
	}

	public JPanel getFavorites() {
		return this.favorites;
	}

	/**
	 * Works as a toggle: a second click on the burger icon closes the menu.
	 */
	protected void showMenu() {
		if (this.favoriteOptionsMenu.isPopupShown()) {
			this.favoriteOptionsMenu.setVisible(false);
		} else {
			// Right-aligns the menu with this panel and places it 50 px from the top, just inside
			// the header.
			this.favoriteOptionsMenu.show(this, this.getWidth() - this.favoriteOptionsMenu.getPreferredSize().width, 50);
		}
	}

	/**
	 * Rebuilds the recent group's children from the latest call items. The contact is resolved on
	 * this thread, and the widget refresh is then posted to the event thread. If there are no call
	 * items, the children are cleared but updateContacts is not scheduled.
	 */
	private void loadRecentContacts() {
		this.recentContactsPanel.getFavoriteGroup().getChildren().removeAllElements();
		Vector<CallHistoryItem> vctRecentCalls = Controller.getInstance().getCallHistoryManager().getLatestCallItems();
		Controller.getInstance().getLogger().LogStandard(getClass(), "loadRecentContacts", "size:" + vctRecentCalls.size());
		if (vctRecentCalls.size() > 0) {
			for (int i = 0; i < vctRecentCalls.size(); i++) {
				ContactItem ci = vctRecentCalls.get(i).getAssociatedContact();
				// Direction 0 takes the calling number, any other the called number.

				PhoneNumber contactNumber = new PhoneNumber(
						vctRecentCalls.get(i).getDirection() == 0 ? vctRecentCalls.get(i).getCallingNumber()
								.getDisplayNumber() : vctRecentCalls.get(i).getCalledNumber().getDisplayNumber());

				Controller.getInstance().getLogger()
						.LogDebug(getClass(), "loadRecentContacts",
								"Contact:" + ci + ", number:" + contactNumber + ", ID:[" + ((ci != null) ? ci.getEntryID() : "-") + "]");

				if (ci != null) {

					ContactItem ciUpdated = null;

					// Source 0 contacts without an entry ID get the ID of the user who owns the
					// call's device number, when such a user exists.
					if (ci.getContactSource() == 0 && (ci.getEntryID() == null || ci.getEntryID().length() == 0)
							&& !Application.getInstance().isPhoneEmpty(contactNumber)) {
						// get real ID for user
						UserItem ui = Controller.getInstance().getUserManager().getUserByDevice(Application.getDisplayNumber(contactNumber));
						if (ui != null) {
							ci.setEntryID(ui.getUserID() + "");
						}
					}

					// Any contact with an ID is fetched again from the contact manager. If no
					// contact is found there, the one from the call item is kept.
					if (ci.getEntryID() != null && ci.getEntryID().length() > 0) {
						ciUpdated = Controller.getInstance().getContactManager().getContactItem(ci.getContactSource(), ci.getEntryID());
					}

					if (ciUpdated != null) {
						ci = ciUpdated;
					}
				}
				// Synthetic ids come from the list position: the third call (i = 2) gets favID -2
				// and groupIndex 2. The preferred phone index stays -1 unless a match is found.
				FavoriteItem item = new FavoriteItem(this.recentContactsPanel.getFavoriteGroup());
				item.setFavID(-1 * i);
				item.setGroupIndex(i);
				item.setPrefredPhoneIndex(-1);
				if (ci != null) {
					Controller.getInstance().getLogger()
							.LogDebug(getClass(), "loadRecentContacts",
									"Phone index:[" + ci.getIndexByPhoneNum(contactNumber) + "], first phone: " + ci.getFirstAvailablePhone());
					// A non-empty number that is not among the contact's phones, on a contact with
					// no usable phone at all, is stored as its extension so the index lookup below
					// can find it.
					if (Application.getDisplayNumber(contactNumber).length() > 0 && ci.getIndexByPhoneNum(contactNumber) == -1
							&& Application.getDisplayNumber(ci.getFirstAvailablePhone()).length() == 0) {
						ci.setContactPhoneExtension(contactNumber);
					}

					// If the lookup throws, the exception is logged and the item keeps index -1.
					try {
						item.setPrefredPhoneIndex(ci.getIndexByPhoneNum(contactNumber));
					} catch (Exception e) {
						Controller.getInstance().getLogger().LogException(e);
					}
					item.setSourceID(ci.getContactSource());

					item.setObjID(ci.getEntryID());
				} else {
					// Calls with no contact get a placeholder named "unknown contact" that carries
					// the number, with source -1 and an empty object ID. Voicemail numbers get the
					// voicemail label and fixed source and company values instead.
					ci = new ContactItem("", Controller.getInstance().getLogger(), Controller.getInstance().getConnection(), Controller.getInstance()
							.getUserManager());
					ci.setContactFirstname(Controller.getInstance().getDictionary().getPhrase("windows_traypop_unknownContact1"));
					ci.setContactPhoneExtension(contactNumber);
					item.setSourceID(-1);
					if (CallManager.isVoicemailNumber(contactNumber)) {
						ci.setContactFirstname(Controller.getInstance().getDictionary().getPhrase("setup_forwarding_destinationVoiceMail"));
						ci.setContactSource(32);
						ci.setContactCompany("2");
					}
					item.setObjID("");
				}

				// Two fallbacks for the name. A contact with a blank name and number 1234 shows
				// "1234"; if both are blank, it shows the unknown-contact phrase.
				if (ci.getContactFullName().trim().length() == 0) {
					ci.setContactFirstname(contactNumber.getDisplayNumber());
				}
				if (ci.getContactFullName().trim().length() == 0) {
					ci.setContactFirstname(Controller.getInstance().getDictionary().getPhrase("windows_traypop_unknownContact1"));
				}

				item.setCi(ci);

				this.recentContactsPanel.getFavoriteGroup().getChildren().add(item);
			}
			// The widgets are rebuilt on the Swing event thread after all children have been
			// added.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					recentContactsPanel.updateContacts();
				}
			});

		}

	}

	/**
	 * Returns the first panel whose id matches the group's id, or null when gp is null or no panel
	 * matches.
	 */
	private FavoriteGroupPanel getFavoriteGroupPanel(FavoriteGroup gp) {
		if (gp == null) {
			return null;
		}
		for (int i = 0; i < this.favorites.getComponentCount(); i++) {
			if (this.favorites.getComponent(i) instanceof FavoriteGroupPanel) {
				if (((FavoriteGroupPanel) this.favorites.getComponent(i)).getId() == gp.getId()) {
					return (FavoriteGroupPanel) this.favorites.getComponent(i);
				}
			}
		}
		return null;
	}

	/**
	 * Inserts the new panel before the first non-recent panel whose name sorts after it, ignoring
	 * case, or appends it when none does. With panels [Recent, Alpha, Gamma], "beta" is placed at
	 * index 2, before Gamma.
	 */
	public void favoriteGroupAdded(FavoriteGroup gp) {
		System.out.println("favoriteGroupAdded>" + gp.getName());

		int index = -1;
		for (int i = 0; i < this.favorites.getComponents().length; i++) {
			Component comp = this.favorites.getComponent(i);
			if (comp instanceof FavoriteGroupPanel) {
				FavoriteGroupPanel fgp = (FavoriteGroupPanel) comp;
				if (fgp.getFavoriteGroup().getId() != RECENT_CONTACTS_FAV_GROUP_ID) {
					if (fgp.getFavoriteGroup().getName().compareToIgnoreCase(gp.getName()) > 0) {
						index = i;
						break;
					}
				}
			}
		}
		if (index > -1) {
			this.favorites.add(new FavoriteGroupPanel(gp), this.c, index);
		} else {
			this.favorites.add(new FavoriteGroupPanel(gp), this.c);
		}
		this.favorites.revalidate();
		this.favorites.repaint();
	}

	/**
	 * After updating matching panels in place, the group is removed and added again. This builds a
	 * fresh panel from gp at its alphabetical position, so a rename also moves it.
	 */
	public void favoriteGroupUpdted(FavoriteGroup gp) {
		System.out.println("favoriteGroupUpdted>" + gp.getName());

		for (int i = 0; i < this.favorites.getComponentCount(); i++) {
			if (this.favorites.getComponent(i) instanceof FavoriteGroupPanel) {
				if (((FavoriteGroupPanel) this.favorites.getComponent(i)).getId() == gp.getId()) {
					((FavoriteGroupPanel) this.favorites.getComponent(i)).updateGroup(gp);
				}
			}
		}

		favoriteGroupRemoved(gp);
		favoriteGroupAdded(gp);
	}

	/**
	 * Removes only the first panel with a matching id. Layout is refreshed only if something was
	 * removed.
	 */
	public void favoriteGroupRemoved(FavoriteGroup gp) {
		System.out.println("favoriteGroupRemoved>" + gp.getName());

		boolean removed = false;

		for (int i = 0; i < this.favorites.getComponentCount(); i++) {
			if (this.favorites.getComponent(i) instanceof FavoriteGroupPanel) {
				if (((FavoriteGroupPanel) this.favorites.getComponent(i)).getId() == gp.getId()) {
					this.favorites.remove(i);
					removed = true;
					break;
				}
			}
		}
		if (removed) {
			this.favorites.revalidate();
			this.favorites.repaint();
		}
	}

	/**
	 * Resorts the owning group with the manager's current sorting method. Items whose group has no
	 * panel are ignored.
	 */
	public void favoriteItemAdded(FavoriteItem item) {
		if (item == null) {
			return;
		}
		System.out.println("favoriteItemAdded>" + item);

		FavoriteGroupPanel fgp = getFavoriteGroupPanel(item.getParentGroup());

		if (fgp != null) {
			fgp.sort(Controller.getInstance().getFavoriteManager().getSortingMethod());
		}
	}

	/**
	 * Rebuilds the owning group's contact list so the removed item disappears.
	 */
	public void favoriteItemRemoved(FavoriteItem item) {
		if (item == null) {
			return;
		}

		System.out.println("favoriteItemRemoved>" + item);

		FavoriteGroupPanel fgp = getFavoriteGroupPanel(item.getParentGroup());

		if (fgp != null) {
			fgp.updateContacts();
		}
	}

	/**
	 * Refreshes only the affected row, not the whole group.
	 */
	public void favoriteItemStatusChanged(FavoriteItem item) {
		System.out.println("favoriteItemStatusChanged");
		FavoriteGroupPanel fgp = getFavoriteGroupPanel(item.getParentGroup());
		fgp.updateContact(item);
	}

	/**
	 * Applies the new sorting to every group panel, the recent-contacts panel included.
	 */
	public void favoriteSortingChanged(int sorting) {
		for (int i = 0; i < this.favorites.getComponentCount(); i++) {
			if (this.favorites.getComponent(i) instanceof FavoriteGroupPanel) {
				((FavoriteGroupPanel) this.favorites.getComponent(i)).sort(sorting);
			}
		}
	}

	public void favoriteItemNameChanged(FavoriteItem item) {
		System.out.println("favoriteItemNameChanged");
		FavoriteGroupPanel fgp = getFavoriteGroupPanel(item.getParentGroup());
		fgp.updateContact(item);
	}

	public FavoriteOptionsMenu getFavoriteOptionsMenu() {
		return this.favoriteOptionsMenu;
	}

	public JPanel getHeader() {
		return this.headerPanel;
	}

	/**
	 * Changes visibility only. The recent list is loaded by updateRecentCallerNoteAsync, not here.
	 */
	public void showRecentContacts(boolean showRecents) {
		this.recentContactsPanel.setVisible(showRecents);
	}

	/**
	 * Of the user events, only reload and presence changes act on this panel; the other callbacks
	 * do nothing.
	 */
	@Override
	public void OnEventUsersCollectionReady(boolean systemIsReady) {
	}

	@Override
	public void OnEventUserDestroyed(long userID) {

	}

	@Override
	public void OnEventUserLoaded(UserItem eUser) {

	}

	@Override
	public void OnEventUserReloaded(UserItem eUser) {

		// A reload can change how contacts resolve, so the recent list is rebuilt.
		updateRecentCallerNoteAsync();
	}

	@Override
	public void OnEventUserPresenceChanged(UserItem eUser, int oldStatus, int newStatus) {
		// Presence changes go only to the recent-contacts panel; the other group panels do not get
		// them here.
		this.recentContactsPanel.OnEventUserPresenceChanged(eUser);

	}

	@Override
	public void OnEventUserDeviceStateChanged(UserItem eUser, int oldState, int newState) {

	}

	@Override
	public void OnEventAgentStateChanged(UserItem eAgent) {

	}

	@Override
	public void OnEventUserDetailsChanged(UserItem eUser) {

	}

	@Override
	public void OnEventUserListedStatusChanged(UserItem eUser) {

	}

	@Override
	public void OnEventUserPermissionsChanged(UserItem eUser) {

	}

	@Override
	public void onEventUserAdded(UserItem eUser) {
	}

	@Override
	public void onEventUserRemoved(UserItem eUser) {
	}

	@Override
	public void onEventSystemDirectoryAdded(SystemDirectoryEntry se) {

	}

	@Override
	public void onEventSystemDirectoryUPdated(SystemDirectoryEntry se) {

	}

	@Override
	public void onEventSystemDirectoryRemoved(SystemDirectoryEntry se) {

	}

	@Override
	public void onEventUserStatTextChanged(UserItem eUser) {

	}

	@Override
	public void onUserImageLoaded(UserItem eUser) {

	}

	@Override
	public void onEventUserIdleSyatusChanged(UserItem eUser, boolean isIdle) {

	}

	@Override
	public void onEventUserCallAvailablityChanged(UserItem eUser, boolean available) {
	}

	@Override
	public void newItemsLoaded(CallHistoryItem chi) {
		// New, updated or removed call history entries all cause a full reload of the recent list.
		updateRecentCallerNoteAsync();
	}

	@Override
	public void infoUpdatedForItem(CallHistoryItem chi) {
		updateRecentCallerNoteAsync();
	}

	@Override
	public void itemRemoved(CallHistoryItem chi) {
		updateRecentCallerNoteAsync();
	}

	/**
	 * State updates leave the recent list unchanged.
	 */
	@Override
	public void stateUpdatedForItem(CallHistoryItem chi) {

	}

	/**
	 * Re-reads the show-recent flag the same way as the constructor and syncs the menu, including
	 * its locked state. It toggles panel visibility only when the flag differs from the current
	 * state. While the panel is hidden, nothing is loaded and its children keep their old items.
	 */
	private void updateRecentCallerNoteAsync() {
		String strflag = "0";
		try {
			strflag = Controller.getInstance().getUserManager().getUserSettings().getUserData(36000);
			if (strflag == null) {
				strflag = "" + Application.getInstance().getClientSettings().getInt("favshowrecent");
			}
		} catch (Exception e) {

		}
		Controller.getInstance().getLogger().LogDebug(getClass(), "updateRecentCallerNoteAsync", "showRecentContacts:[" + strflag + "]");

		int favshowrecent = strflag.equals("1") ? 1 : 0;

		if (this.favoriteOptionsMenu != null) {
			this.favoriteOptionsMenu.showRecentContacts(favshowrecent == 1, Application.getInstance().isRecentContactsProfileLocked());
		}
		if (favshowrecent == 1 && !this.recentContactsPanel.isVisible()) {
			this.recentContactsPanel.setVisible(true);
		} else if (favshowrecent == 0 && this.recentContactsPanel.isVisible()) {
			this.recentContactsPanel.setVisible(false);
		}
		System.out.println("updateRecentCallerNoteAsync:" + this.recentContactsPanel.isVisible() + ", favshowrecent: " + favshowrecent);
		if (this.recentContactsPanel.isVisible()) {
			// Loading is handed to Application.setTimeout with zero delay under the name
			// "LoadRecentContacts", so the caller returns before any contacts are resolved.
			Application.setTimeout(0, new Runnable() {
				public void run() {
					loadRecentContacts();
				}
			}, true, "LoadRecentContacts");
		}
	}

	/**
	 * A cancelled or blank entry is ignored. The name is trimmed, and anything over 200 characters
	 * is cut to 200 plus "...", so a 250-character name is stored as 203 characters.
	 */
	public void addGroup() {
		String name = ThemeInputDialog.showInputDialog(Controller.getInstance().getDictionary().getPhrase("favorites_messagebox_new_title"), "",
				Controller.getInstance().getDictionary().getPhrase("favorites_messagebox_rename_label"));
		if (name != null && name.trim().length() > 0) {
			name = name.trim();
			if (name.length() > 200) {
				name = name.substring(0, 200) + "...";
			}
			FavoriteGroup gp = new FavoriteGroup();
			gp.setName(name);
			Controller.getInstance().getFavoriteManager().addGroup(gp);
		}
	}

	public void removeGroupGroup(FavoriteGroup favoriteGroup) {
		// Delegates to the manager; the panel is removed when favoriteGroupRemoved is called back.
		Controller.getInstance().getFavoriteManager().removeGroup(favoriteGroup);
	}

	/**
	 * Follows the same input rules as addGroup, with the dialog prefilled with the current name.
	 */
	public void renameGroup(FavoriteGroup favoriteGroup) {
		String name = ThemeInputDialog.showInputDialog(Controller.getInstance().getDictionary().getPhrase("favorites_messagebox_rename_title"),
				favoriteGroup.getName(), Controller.getInstance().getDictionary().getPhrase("favorites_messagebox_rename_label"));
		if (name != null && name.trim().length() > 0) {
			name = name.trim();
			if (name.length() > 200) {
				name = name.substring(0, 200) + "...";
			}
			Controller.getInstance().getFavoriteManager().renameGroup(name, favoriteGroup);
		}
	}

	public void addFavoriteItem(FavoriteGroup favoriteGroup, ContactItem ci) {
		// A null group or contact is ignored without reaching the manager.
		if (favoriteGroup == null || ci == null) {
			return;
		}
		Controller.getInstance().getFavoriteManager().addFavoriteItem(favoriteGroup, ci);
	}

	/**
	 * Forces a new layout and repaint of the group column after outside changes to its panels.
	 */
	public void updateView() {
		this.favorites.revalidate();
		this.favorites.repaint();
	}

}
