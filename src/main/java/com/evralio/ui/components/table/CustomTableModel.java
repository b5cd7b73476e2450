package com.evralio.ui.components.table;

import com.evralio.theme.tools.ThemeColors;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the models a CustomTable shows. By convention column 0 holds the row's item. Column
 * ids are the model's column indexes; the table hides a column by taking its TableColumn out.
 */
public abstract class CustomTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The text colour of a row; models that mark rows override it.
	 */
	public Color getTextColor(int modelRow) {
		return ThemeColors.getInstance().getTextColor();
	}

	/**
	 * The item a row shows.
	 */
	public Object getValueAtRow(int modelRow) {
		return getValueAt(modelRow, 0);
	}

	/**
	 * Called when the table hides or shows the column; models with nothing to change keep this.
	 */
	public void setHideColumn(int columnId, boolean hide) {
	}

	public Object getColumnNameByIdentifier(int columnId) {
		return getColumnName(columnId);
	}

	/**
	 * Every column the model has, hidden ones included.
	 */
	public int getDefaultColumnCount() {
		return getColumnCount();
	}

	/**
	 * Models that put their own renderers on the table's columns do it again here, after the
	 * columns have moved.
	 */
	public void setCellRenderers() {
	}

	/**
	 * The table adds and removes its columns itself (hidden columns), so a change of structure is
	 * passed on as a change of all rows: a structure event would make the table build every model
	 * column again and drop its column ids.
	 */
	@Override
	public void fireTableStructureChanged() {
		fireTableDataChanged();
	}
}
