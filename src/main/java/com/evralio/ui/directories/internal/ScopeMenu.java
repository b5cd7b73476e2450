package com.evralio.ui.directories.internal;

import com.evralio.theme.components.ThemeCheckMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.components.table.CustomTableModel;

/**
 * The column options of the internal directory: one check item a column, ticked while the column
 * is shown; a click hides or shows it. The contact column and the dial and menu columns stay.
 */
public class ScopeMenu extends ThemePopupMenu {
	private static final long serialVersionUID = 1L;

	private final CustomTable table;

	public ScopeMenu(CustomTable table) {
		this.table = table;
		init();
	}

	/** Builds the items again from the table's present columns. */
	public void init() {
		removeAll();
		CustomTableModel model = (CustomTableModel) table.getModel();
		for (int i = 1; i < model.getDefaultColumnCount() - 2; i++) {
			final int column = i;
			final boolean shown = table.getColumnIndex(column) >= 0;
			final ThemeCheckMenuItem item = new ThemeCheckMenuItem(String.valueOf(model.getColumnNameByIdentifier(column)));
			item.setSelected(shown);
			item.addActionListener(e -> table.setHideColumn(column, shown));
			add(item);
		}
	}
}
