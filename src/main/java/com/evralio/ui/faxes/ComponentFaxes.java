package com.evralio.ui.faxes;

import com.evralio.application.Application;
import com.evralio.myportal.mainpanel.TabMenuButton;
import com.evralio.theme.components.ThemeMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.components.table.CustomTableCellRenderer;
import com.evralio.ui.components.table.FaxPagesIconCellRenderer;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.fax.FaxEntry;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The received faxes of the user, by folder: new, read, saved, deleted. The dial column calls the
 * sender; the menu column or a right click moves the selected faxes to another folder; Delete
 * moves them to the deleted folder, and from there erases them.
 */
public class ComponentFaxes extends ComponentPanel {
	private static final long serialVersionUID = 1L;

	private final FaxTableModel model;

	public ComponentFaxes(int userID) {
		super(2);
		setName(Controller.getInstance().getDictionary().getPhrase("components_faxes"));
		if (selectedMenu < 0 || selectedMenu > 3)
			selectedMenu = 0;
		getTable().setName("Faxes");
		model = new FaxTableModel(getTable());
		getTable().setModel(model);
		getTable().setDefaultRenderer(Object.class, new CustomTableCellRenderer());
		model.setCellRenderers();
		getTable().getColumnModel().getColumn(3).setCellRenderer(new FaxPagesIconCellRenderer(ThemeIcons.getInstance()
				.getThemeIcon("Messages_Faxes", 18, ThemeColors.getInstance().getSelectedRowTextColor()), Controller.getInstance()
				.getDictionary().getPhrase("fax_pages")));
		String[] folders = { "voicemail_tab_inbox", "voicemail_tab_played", "voicemail_tab_saved", "conference_active_status_deleted" };
		for (int i = 0; i < folders.length; i++)
			addMenu(new TabMenuButton(i, Controller.getInstance().getDictionary().getPhrase(folders[i]), selectedMenu == i));
		setSelectedMenu(selectedMenu);
		setMinWidth(700);
		Controller.getInstance().getFaxManager().addFaxListener(model);

		getTable().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = getTable().rowAtPoint(e.getPoint());
				int column = getTable().columnAtPoint(e.getPoint());
				if (row < 0)
					return;
				FaxEntry fax = model.getDataVector().get(getTable().convertRowIndexToModel(row));
				if (Application.isRightClickEvent(e) || column == getTable().getColumnCount() - 1)
					menu().show(e.getComponent(), e.getX(), e.getY() + 15);
				else if (column == getTable().getColumnCount() - 2)
					Application.getInstance().makeCall(fax.get_fax_calling_number());
			}
		});
		getTable().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
					move(FaxEntry.DELETED);
			}
		});
	}

	private ThemePopupMenu menu() {
		ThemePopupMenu menu = new ThemePopupMenu();
		String[] folders = { "voicemail_tab_played", "voicemail_tab_saved", "delete" };
		for (int i = 0; i < folders.length; i++) {
			final int folder = i + 1;
			ThemeMenuItem item = new ThemeMenuItem(Controller.getInstance().getDictionary().getPhrase(folders[i]));
			item.addActionListener(e -> move(folder));
			menu.add(item);
		}
		return menu;
	}

	/** Moves the selected faxes to the folder. */
	private void move(int folder) {
		for (int row : getTable().getSelectedRows())
			Controller.getInstance().getFaxManager().changeStatus(model.getDataVector().get(getTable().convertRowIndexToModel(row)),
					folder);
	}

	public void setSelectedMenu(int id) {
		super.setSelectedMenu(id);
		model.setFolder(id);
	}
}
