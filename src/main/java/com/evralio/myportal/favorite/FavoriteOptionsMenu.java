/*
 * Builds a themed popup menu of options for the favorites panel and sends every item's click to
 * one actionPerformed, which picks the action by event source and calls the main window or the
 * favorite manager. The constructor creates the items, adds them in order, and checks the sort
 * items from the favorite manager's stored sorting method. updateViewMode and setDisplayPosition
 * later show or hide items based on client settings, the selected view and the panel position. The
 * three sort items work as a hand-kept exclusive group: setSortingMethod sets all three marks
 * before it saves the choice.
 */
package com.evralio.myportal.favorite;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeCheckMenuItem;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class FavoriteOptionsMenu extends ThemePopupMenu implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Field initializers run before the constructor body, so hideMenu and popOutMenu already
     * exist, with this menu as their listener, when the constructor sets icons and adds items.
     */
    private ThemeMenuItem hideMenu = createMenuItem(Application.getPhrase("favorites_hide",
        "Hide Favorites"));

    private ThemeMenuItem popOutMenu = createMenuItem(Application.getPhrase("favorites_pop_out",
        "Pop out Favorites"));

    private ThemeMenuItem popInMenu;
    
    private ThemeMenuItem newGroup;

    private ThemeCheckMenuItem showRightMenu;

    private ThemeCheckMenuItem recentContacts;

    private ThemeCheckMenuItem sortByFirstName;

    private ThemeCheckMenuItem sortByLastName;

	private ThemeCheckMenuItem sortByUserDefine;

    private JSeparator menuSeparator;

    public FavoriteOptionsMenu(boolean showRecentContacts) {
        // Initialize Menu
    	popOutMenu.setIcon(ThemeIcons.getInstance().getThemeIcon("PopOut", 16, ThemeColors.getInstance().getTextColor()));
    	
    	popInMenu = createMenuItem(Application.getPhrase("favorites_pop_in",
                "Pop in Favorites"));
    	
    	// Unlike the items built through Application.getPhrase, this title comes from the
    	// controller dictionary and has no fallback text.
    	newGroup = createMenuItem(Controller.getInstance().getDictionary().getPhrase("favorites_messagebox_new_title"));
    	newGroup.setIcon(ThemeIcons.getInstance().getThemeIcon("Add", 16, ThemeColors.getInstance().getTextColor()));
        
    	// Pop-in starts hidden; updateViewMode decides its visibility later.
    	popInMenu.setVisible(false);
        showRightMenu = createMenuItem(Application.getPhrase("show_on_the_right",
            "Show on the Right"), false);
        // The constructor argument sets whether the recent-contacts item starts checked.
        recentContacts = createMenuItem(Controller.getInstance().getDictionary().getPhrase("recent_contacts"), showRecentContacts);
        recentContacts.setEnabled(true);
        // Sorting methods: 2 = first name, 1 = last name, 0 = user defined
        int sortingMethod = 2;
        // If reading the stored method throws, the error is only logged and the default 2 is kept,
        // so first name starts checked.
        try {
            sortingMethod = Controller.getInstance().getFavoriteManager().getSortingMethod();
        } catch (Exception e) {
            Controller.getInstance().getLogger().LogError(getClass(), "()", "Error getting sorting method: " + e.getMessage());
        }
        // Each sort item is checked only when the code matches its own value, so at most one
        // starts checked; an unknown code such as 5 leaves all three unchecked.
        sortByFirstName = createMenuItem(Controller.getInstance().getDictionary().getPhrase("sort_by_first"), sortingMethod == 2);
        sortByLastName = createMenuItem(Controller.getInstance().getDictionary().getPhrase("sort_by_last"), sortingMethod == 1);
        sortByUserDefine= createMenuItem(Controller.getInstance().getDictionary().getPhrase("sort_by_user"), sortingMethod == 0);
        menuSeparator = ThemeTools.createSeparator();

        // Add Elements
        add(hideMenu);
        add(showRightMenu);
        add(popOutMenu);
        add(popInMenu);
        add(menuSeparator);
        add(recentContacts);
        add(ThemeTools.createSeparator());
        add(newGroup);
        add(ThemeTools.createSeparator());
        add(sortByFirstName);
        add(sortByLastName);
        add(sortByUserDefine);

        // Sizes the popup to fit the items added above.
        pack();
    }

    public synchronized void updateViewMode() {

        // Pop-out mode is on only when the client setting equals exactly 1.
        boolean popout = Application.getInstance().getClientSettings().getInt("favorites_popout") == 1;
        int mode = Application.getInstance().getMainWindow().getSelectedView();
        
        Controller.getInstance().getLogger().LogDebug(this.getClass(), "updateViewMode", "popout: " + popout + ", mode: " + mode + ", normal: " + 1);        
        // Example: not popped out in view 1 shows hide, show-on-right, pop-out and the separator,
        // and hides pop-in; popped out in view 3 hides all five of these items.
        hideMenu.setVisible(mode == 1);
        showRightMenu.setVisible(!popout && mode == 1);
        popOutMenu.setVisible(!popout);
        popInMenu.setVisible(popout && mode != 3);
        menuSeparator.setVisible(mode == 1);
    }

    public void showRecentContacts(boolean showRecentContacts, boolean resentContactsProfileLocked) {
        // The checked state and the enabled state are set separately, so a locked profile disables
        // the item but still shows the given state.
        recentContacts.setSelected(showRecentContacts);
        recentContacts.setEnabled(!resentContactsProfileLocked);
    }

    private ThemeMenuItem createMenuItem(String title) {
        ThemeMenuItem menu = new ThemeMenuItem(title);
        menu.addActionListener(this);
        return menu;
    }

    private ThemeCheckMenuItem createMenuItem(String title, boolean selected) {
        ThemeCheckMenuItem menu = new ThemeCheckMenuItem(title);
        menu.addActionListener(this);
        menu.setSelected(selected);
        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() instanceof JMenuItem) {
            if (actionEvent.getSource() == hideMenu) {
                Application.getInstance().getMainWindow().hideFavorites();
            } else if (actionEvent.getSource() == showRightMenu) {
                // The item's selection is read at the moment the listener runs and then inverted,
                // and the panel moves to match the new mark: a selected item becomes unselected
                // and the panel goes left.
                if (showRightMenu.isSelected()) {
                    showRightMenu.setSelected(false);
                    Application.getInstance().getMainWindow().showFavoritesLeft();
                } else {
                    showRightMenu.setSelected(true);
                    Application.getInstance().getMainWindow().showFavoritesRight();
                }
            } else if (actionEvent.getSource() == popOutMenu) {
                Application.getInstance().getMainWindow().popOutFavorites();
            } else if (actionEvent.getSource() == popInMenu) {
                Application.getInstance().getMainWindow().popInFavorites();
            } else if (actionEvent.getSource() == sortByFirstName) {
                // These codes match the ones the constructor reads: 2 first name, 1 last name, 0
                // user defined.
                setSortingMethod(2);
            } else if (actionEvent.getSource() == sortByLastName) {
                setSortingMethod(1);
            } else if (actionEvent.getSource() == sortByUserDefine) {
                setSortingMethod(0);
            } else if (actionEvent.getSource() == recentContacts) {
                // The selection is inverted first, and the new value is passed to the main window.
                recentContacts.setSelected(!recentContacts.isSelected());
                Application.getInstance().getMainWindow().showRecentContacts(
                        recentContacts.isSelected());
            } else if (actionEvent.getSource() == newGroup) {
                Application.getInstance().getMainWindow().getFavoritePanel().addGroup();
            }
        }
    }

    /**
     * The check marks change before the save, so the menu shows the chosen method even if saving
     * throws; a failure is only logged.
     */
    private void setSortingMethod(int i) {
        sortByFirstName.setSelected(i == 2);
        sortByLastName.setSelected(i == 1);
        sortByUserDefine.setSelected(i == 0);
        
        try {
            Controller.getInstance().getFavoriteManager().setSortingMethod(i);
        } catch (Exception e) {
            Controller.getInstance().getLogger().LogError(getClass(), "setSortingMethod()", "Error setting sorting method (" + i + "): " + e.getMessage());
        }
    }

    /**
     * Position 1 shows the item unchecked with no icon, 2 shows it checked with the accept icon,
     * and any other value hides it; because updateViewMode also sets this item's visibility, the
     * call that runs last wins.
     */
    public void setDisplayPosition(int favPosition) {
        if (favPosition == 1) {
            showRightMenu.setVisible(true);
            showRightMenu.setSelected(false);
            showRightMenu.setIcon(null);
        } else if (favPosition == 2) {
            showRightMenu.setVisible(true);
            showRightMenu.setSelected(true);
            showRightMenu.setIcon(ThemeIcons.getInstance().getAcceptMenuIcon());
        } else {
            showRightMenu.setVisible(false);
        }
    }

}
