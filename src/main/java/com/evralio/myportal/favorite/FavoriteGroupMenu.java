package com.evralio.myportal.favorite;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.favorite.FavoriteGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Right-click menu of a favorite group: rename or delete it. Both are disabled for a group that is
 * not editable and for the recent contacts.
 */
public class FavoriteGroupMenu extends ThemePopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;
	private FavoriteGroup favoriteGroup;
	private ThemeMenuItem renameItem;
	private ThemeMenuItem deleteItem;

	public FavoriteGroupMenu(FavoriteGroup favoriteGroup) {
		this.favoriteGroup = favoriteGroup;
		boolean editable = favoriteGroup.isEditable() && favoriteGroup.getId() != FavoritePanel.RECENT_CONTACTS_FAV_GROUP_ID;
		renameItem = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase("favorites_messagebox_rename_title"));
		deleteItem = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase("delete"));
		renameItem.setEnabled(editable);
		deleteItem.setEnabled(editable);
		renameItem.addActionListener(this);
		deleteItem.addActionListener(this);
		add(renameItem);
		add(deleteItem);
	}

	public void actionPerformed(ActionEvent e) {
		FavoritePanel favoritePanel = Application.getInstance().getMainWindow().getFavoritePanel();
		if (e.getSource() == renameItem)
			favoritePanel.renameGroup(favoriteGroup);
		else
			favoritePanel.removeGroupGroup(favoriteGroup);
	}
}
