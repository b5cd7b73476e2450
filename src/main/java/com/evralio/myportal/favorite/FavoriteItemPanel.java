package com.evralio.myportal.favorite;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.favorite.FavoriteItem;
import evralio.vsl.backend.users.UserItem;
import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One favorite row: presence or contact-source icon, name and the preferred number. Hovering shows
 * the contact tip, a double click dials the preferred number (else the contact's first one), and
 * the right-click menu removes the favorite from an editable group.
 */
public class FavoriteItemPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private FavoriteItem favoriteItem;
	private JLabel iconLabel = new JLabel();
	private JLabel nameLabel = new JLabel();
	private JLabel numberLabel = new JLabel();

	public FavoriteItemPanel(FavoriteItem favoriteItem) {
		super(new BorderLayout(5, 0));
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(4, 20, 4, 10));
		setBackground(ThemeColors.getInstance().getThemeColor("FavoritesItemHoverBackground"));
		setCursor(ThemeTools.getHandCursor());
		nameLabel.setFont(ThemeFonts.getFont12());
		numberLabel.setFont(ThemeFonts.getFont11());
		numberLabel.setForeground(ThemeColors.getInstance().getTextDisabledColor());
		add(iconLabel, BorderLayout.WEST);
		add(nameLabel, BorderLayout.CENTER);
		add(numberLabel, BorderLayout.EAST);
		setHover(false);
		updateFavoriteItem(favoriteItem);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setHover(true);
				Application.getInstance().getMainWindow().showContactTip(FavoriteItemPanel.this.favoriteItem, e.getXOnScreen() + 10, e.getYOnScreen() + 10);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setHover(false);
				Application.getInstance().getMainWindow().hideContactTip();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				if (Application.isRightClickEvent(e))
					showMenu(e.getX(), e.getY());
				else if (e.getClickCount() == 2)
					dial();
			}
		});
	}

	public FavoriteItem getFavoriteItem() {
		return favoriteItem;
	}

	public void updateFavoriteItem(FavoriteItem favoriteItem) {
		this.favoriteItem = favoriteItem;
		ContactItem contact = favoriteItem.getCi();
		if (contact == null)
			return;
		nameLabel.setText(contact.getContactFullName());
		PhoneNumber phone = getPreferredPhone();
		numberLabel.setText(Application.getDisplayNumber(phone != null ? phone : contact.getFirstAvailablePhone()));
		UserItem user = contact.getContactSource() == 0 ? Controller.getInstance().getUserManager().getUser(Application.parseInt(contact.getEntryID())) : null;
		if (user != null)
			updateUserPresence(user);
		else
			iconLabel.setIcon(ThemeIcons.getInstance().getContactIcon(contact.getContactSource(), contact.getContactSystemType(), 16));
		revalidate();
		repaint();
	}

	public void updateUserPresence(UserItem user) {
		iconLabel.setIcon(GraphicsTools.getUserAbsoluteStateImage(user, 16));
	}

	/**
	 * Null when no preferred phone is set or it has no number.
	 */
	private PhoneNumber getPreferredPhone() {
		PhoneNumber phone = favoriteItem.getPrefredPhoneIndex() < 0 ? null : favoriteItem.getCi().getPhoneNumByIndex(favoriteItem.getPrefredPhoneIndex());
		return Application.getInstance().isPhoneEmpty(phone) ? null : phone;
	}

	private void dial() {
		if (favoriteItem.getCi() == null)
			return;
		if (getPreferredPhone() != null)
			Application.getInstance().makeCall(getPreferredPhone());
		else
			Application.getInstance().makeCall(favoriteItem.getCi());
	}

	private void setHover(boolean hover) {
		setOpaque(hover);
		nameLabel.setForeground(ThemeColors.getInstance().getThemeColor(hover ? "FavoritesItemHoverForeground" : "FavoritesItemForeground"));
		repaint();
	}

	/**
	 * Only favorites of an editable group can be removed; the recent contacts are not.
	 */
	private void showMenu(int x, int y) {
		if (favoriteItem.getParentGroup() == null || !favoriteItem.getParentGroup().isEditable()
				|| favoriteItem.getParentGroup().getId() == FavoritePanel.RECENT_CONTACTS_FAV_GROUP_ID)
			return;
		ThemePopupMenu menu = new ThemePopupMenu();
		ThemeMenuItem removeItem = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase("generic_remove"));
		removeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Application.getInstance().removeFavoriteContact(favoriteItem);
			}
		});
		menu.add(removeItem);
		menu.show(this, x, y);
	}
}
