package com.evralio.ui.components.table;

/**
 * A model that sorts its own rows; a CustomTable sorts it from clicks on the column headers.
 */
public interface SortableTableModel {

	/**
	 * Sorts the rows by the model column and fires the change.
	 */
	public void sortColumn(int columnIndex, boolean descending);
}
