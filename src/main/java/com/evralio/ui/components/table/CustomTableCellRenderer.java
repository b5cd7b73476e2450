package com.evralio.ui.components.table;

import com.evralio.theme.tools.ThemeFonts;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cells in the theme's font with some padding, without the focus frame: the selection colours
 * mark the whole row.
 */
public class CustomTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final Border PADDING = BorderFactory.createEmptyBorder(0, 5, 0, 5);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		setFont(ThemeFonts.getFont12());
		setBorder(PADDING);
		return this;
	}
}
