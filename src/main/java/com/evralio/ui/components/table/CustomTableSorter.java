package com.evralio.ui.components.table;

import com.evralio.application.Application;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sorts a CustomTable's sortable model by the clicked header: a new column sorts ascending, the
 * sorted column again reverses the order. Tables named "TBL..." keep the choice in the settings
 * "Sort..." and "Desc..." that CustomTable.setModel reads back.
 */
public class CustomTableSorter extends MouseAdapter {
	private final CustomTable table;
	private final SortableTableModel model;
	private int sortColumn = -1;
	private boolean descOrder;

	public CustomTableSorter(CustomTable table, SortableTableModel model) {
		this.table = table;
		this.model = model;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int column = table.getTableHeader().columnAtPoint(e.getPoint());
		// The table keeps the sorters of the models it showed before.
		if (column < 0 || table.getModel() != model)
			return;
		column = table.convertColumnIndexToModel(column);
		sortColumn(column, column == sortColumn && !descOrder);
		if (table.getName() != null && table.getName().startsWith("TBL")) {
			Application.getInstance().getClientSettings().setInt("Sort" + table.getName().substring(3), sortColumn);
			Application.getInstance().getClientSettings().setBoolean("Desc" + table.getName().substring(3), descOrder);
		}
	}

	/**
	 * The model column it sorts by, -1 before the first sort.
	 */
	public int getCurrentSortColumn() {
		return sortColumn;
	}

	public boolean getDescOrder() {
		return descOrder;
	}

	public void sortColumn(int column, boolean descOrder) {
		sortColumn = column;
		this.descOrder = descOrder;
		model.sortColumn(column, descOrder);
		table.getTableHeader().repaint();
	}
}
