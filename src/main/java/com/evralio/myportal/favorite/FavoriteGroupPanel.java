/*
 * Displays one favorite group as a clickable header above a collapsible list of its items. Right
 * clicks open a group menu built on first use, and other clicks expand or collapse the list. A
 * shared static comparator sorts the group's children in place before updateContacts rebuilds one
 * item panel per child. An empty group is collapsed and marked disabled, so toggling does nothing.
 * Presence and single-item updates find the matching item panel and pass it the new data.
 */
package com.evralio.myportal.favorite;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.favorite.FavoriteGroup;
import evralio.vsl.backend.favorite.FavoriteItem;
import evralio.vsl.backend.users.UserItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FavoriteGroupPanel extends JPanel {
    
    
    private static final long serialVersionUID = 1L;
    private JPanel contactsPanel;
    private JLabel labelName;
    private FavoriteGroup favoriteGroup;
    /**
     * Created lazily by getFavoriteGroupMenu and reused for later right clicks.
     */
    private FavoriteGroupMenu favoriteGroupMenu;
    
    
    /**
     * Method 0 orders by group index. Any other value compares trimmed, lowercase names: 1 uses
     * "surname, firstname" and other values "firstname surname". Equal names fall back to the
     * displayed phone number.
     */
    public static class FavoriteContactComparator implements Comparator<FavoriteItem> {
        
        /**
         * Public and held by the static shared instance, so a value set while sorting one group
         * stays in effect for every group sorted later.
         */
        public int sortingMethod = 0;
        
        public void setSortingMethod(int method) {
            sortingMethod = method;
        }
        
        /**
         * Maps a missing number or missing display text to an empty string, so the phone
         * comparisons below never see null.
         */
        private static String display(PhoneNumber p) {
            return p == null || p.getDisplayNumber() == null ? "" : p.getDisplayNumber();
        }
        
        public int compare(FavoriteItem item1, FavoriteItem item2) {
            try {
                // Group indexes 3 and 5 give a negative result, which puts index 3 first.
                if (sortingMethod == 0)
                    return new Integer(item1.getGroupIndex()).compareTo(new Integer(item2.getGroupIndex()));
                ContactItem ci1 = item1.getCi();
                ContactItem ci2 = item2.getCi();
                String firstName = ci1.getContactFirstname().trim().toLowerCase();
                String surName = ci1.getContactSurname().trim().toLowerCase();
                String fullName = firstName + " " + surName;
                fullName = fullName.trim();
                String firstName2 = ci2.getContactFirstname().trim().toLowerCase();
                String surName2 = ci2.getContactSurname().trim().toLowerCase();
                String fullName2 = firstName2 + " " + surName2;
                fullName2 = fullName2.trim();
                // Example: John Smith becomes "smith, john"; with an empty first name the trim
                // leaves "smith,".
                if (sortingMethod == 1) {
                    fullName = surName + ", " + firstName;
                    fullName = fullName.trim();
                    fullName2 = surName2 + ", " + firstName2;
                    fullName2 = fullName2.trim();
                } else {
                    fullName = firstName + " " + surName;
                    fullName = fullName.trim();
                    fullName2 = firstName2 + " " + surName2;
                    fullName2 = fullName2.trim();
                }
                // Ties use the item's preferred phone, or the contact's first available phone when
                // the preferred one has no display text; if both end empty, the items compare
                // equal.
                if (fullName.compareTo(fullName2) == 0) {
                    PhoneNumber phoneNum = ci1.getPhoneNumByIndex(item1.getPrefredPhoneIndex());
                    PhoneNumber phoneNum2 = ci2.getPhoneNumByIndex(item2.getPrefredPhoneIndex());
                    String phone = "";
                    if (display(phoneNum).length() == 0)
                        phone = display(ci1.getFirstAvailablePhone());
                    else
                        phone = display(phoneNum);
                    String phone2 = "";
                    if (display(phoneNum2).length() == 0)
                        phone2 = display(ci2.getFirstAvailablePhone());
                    else
                        phone2 = display(phoneNum2);
                    return phone.compareTo(phone2);
                }
                return fullName.compareTo(fullName2);
            } catch (Exception ex) {
                // Any failure, such as a null contact or name, makes the pair compare equal
                // instead of stopping the sort.
                return 0;
            }
        }
    }
    
    /**
     * One instance shared by every group panel.
     */
    public static FavoriteContactComparator favoriteContactComparator = new FavoriteContactComparator();
    
    public FavoriteGroupPanel(FavoriteGroup favoriteGroup) {
        super(new BorderLayout());
        setOpaque(false);
        this.favoriteGroup = favoriteGroup;
        labelName = new JLabel(favoriteGroup.getName());
        // The label's component name serves as the enabled flag that toggleContacts checks;
        // updateContacts switches it between "enabled" and "disabled".
        labelName.setName("enabled");
        labelName.setOpaque(true);
        labelName.setIcon(ThemeIcons.getInstance().getCollapsedIcon());
        labelName.setFont(ThemeFonts.getFont12());
        labelName.setForeground(ThemeColors.getInstance().getThemeColor("FavoritesGroupHeaderForeground"));
        labelName.setBackground(ThemeColors.getInstance().getThemeColor("FavoritesGroupHeaderBackground"));
        // Height is fixed at 30 pixels. The width is the panel's preferred width at this point,
        // before any children are added.
        labelName.setPreferredSize(new Dimension(getPreferredSize().width, 30));
        labelName.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        labelName.setCursor(ThemeTools.getHandCursor());
        // The item list starts hidden, matching the collapsed icon set above.
        contactsPanel = createFavItemsPanel();
        add(labelName, BorderLayout.NORTH);
        add(contactsPanel, BorderLayout.CENTER);
        // The listener is on the whole panel, and the right-click menu opens 10 pixels below the
        // click point.
        this.addMouseListener(new MouseAdapter() {
            
            public void mouseExited(MouseEvent e) {
            }
            
            public void mouseEntered(MouseEvent e) {
            }
            
            public void mouseClicked(MouseEvent e) {
                if (Application.isRightClickEvent(e))
                    getFavoriteGroupMenu().show(FavoriteGroupPanel.this, e.getX(), e.getY() + 10);
                else
                    toggleContacts();
            }
        });
        // Sorting here also fills the item list, since sort ends with updateContacts.
        sort(Controller.getInstance().getFavoriteManager().getSortingMethod());
    }
    
    protected FavoriteGroupMenu getFavoriteGroupMenu() {
        if (favoriteGroupMenu == null)
            favoriteGroupMenu = new FavoriteGroupMenu(favoriteGroup);
        return favoriteGroupMenu;
    }

    protected void toggleContacts() {
        // Does nothing while the header is marked disabled, which happens when the group has no
        // children.
        if (labelName.getName().equals("enabled")) {
            contactsPanel.setVisible(!contactsPanel.isVisible());
            labelName.setIcon(contactsPanel.isVisible() ? ThemeIcons.getInstance().getExpandedIcon() : ThemeIcons.getInstance().getCollapsedIcon());
        }
    }
    
    private JPanel createFavItemsPanel() {
        JPanel contactsPanel = new JPanel();
        contactsPanel.setOpaque(false);
        contactsPanel.setLayout(new BoxLayout(contactsPanel, BoxLayout.Y_AXIS));
        contactsPanel.setVisible(false);
        return contactsPanel;
    }
    
    public int getId() {
        return favoriteGroup.getId();
    }
    
    public FavoriteGroup getFavoriteGroup() {
        return favoriteGroup;
    }

    /**
     * Rebuilds every item panel from the group's current children in list order, so order depends
     * on sorting done beforehand.
     */
    public synchronized void updateContacts() {
        try {
            contactsPanel.removeAll();
            for (int k = 0; k < favoriteGroup.getChildren().size(); k++)
                contactsPanel.add(new FavoriteItemPanel(favoriteGroup.getChildren().get(k)));
            // An empty group is hidden, greyed out and marked disabled. Otherwise the icon follows
            // the current visibility, so a group that was empty and gains children stays collapsed
            // until clicked.
            if (favoriteGroup.getChildren().size() == 0) {
                contactsPanel.setVisible(false);
                labelName.setIcon(ThemeIcons.getInstance().getCollapsedDisabledIcon());
                labelName.setForeground(ThemeColors.getInstance().getThemeColor("TextBlockDisabledForeground"));
                labelName.setName("disabled");
            } else {
                labelName.setIcon(contactsPanel.isVisible() ? ThemeIcons.getInstance().getExpandedIcon() : ThemeIcons.getInstance().getCollapsedIcon());
                labelName.setForeground(ThemeColors.getInstance().getThemeColor("FavoritesGroupHeaderForeground"));
                labelName.setName("enabled");
            }
            // Needed because components were removed and added while the panel may already be
            // shown.
            contactsPanel.revalidate();
            contactsPanel.repaint();
        } catch (Exception e) {
            Controller.getInstance().getLogger().LogException(e);
        }
    }
    
    public void updateContact(FavoriteItem fi) {
        // Matches by favorite ID and updates only the first matching item panel.
        for (int i = 0; i < contactsPanel.getComponentCount(); i++)
            if (contactsPanel.getComponent(i) instanceof FavoriteItemPanel && ((FavoriteItemPanel) contactsPanel.getComponent(i)).getFavoriteItem().getFavID() == fi.getFavID()) {
                ((FavoriteItemPanel) contactsPanel.getComponent(i)).updateFavoriteItem(fi);
                break;
            }
    }
    
    public void OnEventUserPresenceChanged(UserItem ui) {
        if (ui == null) return ;
        // Only items with source ID 0 are checked, comparing their object ID with the user ID as
        // text; the first match gets the new presence.
        for (int i = 0; i < contactsPanel.getComponentCount(); i++)
            if (contactsPanel.getComponent(i) instanceof FavoriteItemPanel && ((FavoriteItemPanel) contactsPanel.getComponent(i)).getFavoriteItem().getSourceID() == 0 && ((FavoriteItemPanel) contactsPanel.getComponent(i)).getFavoriteItem().getObjID().equals(ui.getUserID() + "")) {
                ((FavoriteItemPanel) contactsPanel.getComponent(i)).updateUserPresence(ui);
                break;
            }
    }
    
    public void updateGroup(FavoriteGroup fg) {
        // Only the header text changes; the item panels keep their old items until updateContacts
        // runs.
        this.favoriteGroup = fg;
        labelName.setText(favoriteGroup.getName());
    }
    
    public void sort(int method) {
        favoriteContactComparator.setSortingMethod(method);
        // The group with id -999 keeps its children in their current order, but every group is
        // still rebuilt.
        if (favoriteGroup.getId() != -999)
            Collections.sort(favoriteGroup.getChildren(), favoriteContactComparator);
        updateContacts();
    }
    
}
