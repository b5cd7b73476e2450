package com.evralio.ui.components.grouptable;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of groups and their items for a GroupTable, which expands and collapses the groups.
 */
public abstract class GroupTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	public abstract boolean isGroupNode(int row);

	public abstract IGroupNode<?> getGroupRow(int row);

	/**
	 * The caller fires the table change afterwards.
	 */
	public abstract void setGroupExpanded(IGroupNode<?> node, boolean expanded);
}
