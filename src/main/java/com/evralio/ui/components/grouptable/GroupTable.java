/*
 * A grouped-row table that hides grid lines and cell spacing and asks its parent to keep column
 * order and width. When it holds a GroupTableModel, a click in column 0 or any double click
 * toggles the group row under the pointer. The toggle flips that node's expanded flag, makes the
 * table reload all rows, and then selects the previously selected row index again.
 */
package com.evralio.ui.components.grouptable;

import com.evralio.ui.components.table.CustomTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class GroupTable extends CustomTable implements MouseListener {

	private static final long serialVersionUID = 1L;

	public GroupTable() {
		setShowGrid(false);
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
		setIntercellSpacing(new Dimension(0, 0));
		setKeepOrder(true);
		setKeepWidth(true);
	}

	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
	}

	public void mouseClicked(MouseEvent evt) {
		if (getModel() instanceof GroupTableModel) {
			// make sure we are in the first column or double push
			if (getSelectedColumn() == 0 || evt.getClickCount() == 2) {
				// The row is found by dividing the pointer's y offset by one fixed row height, so
				// every row must be the same height; e.g. height 20 and y 45 give row 2.
				int scrWidth = getRowHeight();

				// determine mouse pointer position
				int row = evt.getY() / scrWidth;

				toggleGroup(row);
			}
		}
		super.mouseClicked(evt);
	}

	private void toggleGroup(int row) {
		GroupTableModel model = (GroupTableModel) getModel();
		// The selection is read before the data-changed event because a full data change makes
		// JTable clear its selection.
		int selectedRow = getSelectedRow();
		if (model.isGroupNode(row)) {
			// fires event so table can update
			IGroupNode gn = model.getGroupRow(row);

			model.setGroupExpanded(gn, !gn.isExpanded());
			model.fireTableDataChanged();
		}
		// The same view index is selected again, not the same node, so after a collapse it may
		// point at a different row.
		if (selectedRow >= 0) {
			setRowSelectionInterval(selectedRow, selectedRow);
		}
	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	/**
	 * Draws from the node it was built with and ignores the cell value and selection state,
	 * returning a new label on each call.
	 */
	protected class DefaultGroupNodeRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		protected IGroupNode<? extends IItemNode<? extends Object>> node;

		public DefaultGroupNodeRenderer(
				IGroupNode<? extends IItemNode<? extends Object>> node) {
			this.node = node;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean cellHasFocus,
				int row, int column) {
			// Column 0 shows the node text with "+" when expanded and "-" when collapsed, e.g. an
			// expanded node "Team" shows "+Team"; every other column is blank.
			if (column == 0) {
				if (node.isExpanded()) {
					return new JLabel(new StringBuilder("+").append(
							node.getText()).toString());
				}

				return new JLabel(new StringBuilder("-").append(node.getText())
						.toString());
			}
			return new JLabel("");
		}
	}

	protected class DefaultItemNodeRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

	}

}
