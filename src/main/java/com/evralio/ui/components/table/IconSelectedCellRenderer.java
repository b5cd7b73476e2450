/*
 * Renders a table cell that shows a fixed icon and tooltip, centered, on selected rows and the
 * plain cell value on unselected ones. Unselected rows take their text colour from the model's
 * per-row colour, and each call clears any icon or tooltip left over from the previous cell.
 */
package com.evralio.ui.components.table;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class IconSelectedCellRenderer extends CustomTableCellRenderer
{

    private static final long serialVersionUID = 1L;

    private ImageIcon icon;

    private String toolTipText;

    public IconSelectedCellRenderer(ImageIcon icon, String toolTipText)
    {

        super();
        setHorizontalAlignment(SwingConstants.CENTER);

        this.icon = icon;
        this.toolTipText = toolTipText;
    }

    private int lastRow = -1;

    private int lastColumn = -1;

    private boolean lastIsSelected = false;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {

        lastRow = row;
        lastColumn = column;
        lastIsSelected = isSelected;

        // A selected cell counts only while the table reports at least one selected row.
        if (isSelected && table.getSelectedRowCount() > 0)
        {
            // An empty value is passed to the superclass, so only the icon appears.
            value = "";
            this.setToolTipText(toolTipText);
            this.setIcon(icon);
        }
        else
        {
            if (table.getModel() instanceof CustomTableModel)
            {
                // Converts the view row to the model row so the colour follows the entry under
                // sorting or filtering.
                int index = table.convertRowIndexToModel(row);
                this.setForeground(((CustomTableModel) table.getModel()).getTextColor(index));
            }
            // The shared renderer instance would otherwise carry the icon and tooltip over from a
            // selected cell.
            this.setToolTipText(null);
            this.setIcon(null);
        }
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return this;
    }
}
