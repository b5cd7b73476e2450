package com.evralio.ui.components.table;

import com.evralio.theme.ThemeController;
import com.evralio.theme.ThemeProperties;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A column header in the theme's DataGridColumnHeader colours. On a sortable table the sorted
 * column shows its order in place of the column's icon.
 */
public class CustomTableHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private boolean allowSort;
	private Icon icon;

	public CustomTableHeaderRenderer() {
		setHorizontalTextPosition(SwingConstants.LEADING);
		setFont(ThemeFonts.getFont12Bold());
		setForeground(ThemeColors.getInstance().getThemeColor(ThemeProperties.DataGridColumnHeaderForeground));
		setBackground(ThemeColors.getInstance().getThemeColor(ThemeProperties.DataGridColumnHeaderBackground));
		setBorder(BorderFactory.createCompoundBorder(
				ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder(ThemeProperties.DataGridColumnHeaderBorder)),
				BorderFactory.createEmptyBorder(0, 5, 0, 5)));
	}

	public void setAllowSort(boolean allowSort) {
		this.allowSort = allowSort;
	}

	/**
	 * The column's own icon.
	 */
	@Override
	public void setIcon(Icon icon) {
		this.icon = icon;
		super.setIcon(icon);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		boolean sorted = allowSort && table instanceof CustomTable
				&& ((CustomTable) table).getSortedIndex() == table.convertColumnIndexToModel(column);
		super.setIcon(!sorted ? icon : ((CustomTable) table).isSortDescOrder()
				? ThemeIcons.getInstance().getSortDownIcon() : ThemeIcons.getInstance().getSortUpIcon());
		return this;
	}
}
