/*
 * Renders a table cell for a FaxEntry that shows its page count, or shows a fixed icon and tooltip
 * instead when the row is selected. On unselected rows, the text colour comes from the model's
 * per-row colour. A fax whose flags equal 1 additionally gets an exclamation icon placed after the
 * text, the error colour, and a localized "incomplete" note appended to the selected-row tooltip
 * after " | ". Each call resets the icon and tooltip before the superclass finishes the painting
 * setup.
 */
package com.evralio.ui.components.table;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;

import evralio.vsl.backend.fax.FaxEntry;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class FaxPagesIconCellRenderer extends CustomTableCellRenderer
{

    private static final long serialVersionUID = 1L;

    private ImageIcon icon;

    private String toolTipText;

    public FaxPagesIconCellRenderer(ImageIcon icon, String toolTipText)
    {

        super();
        setHorizontalAlignment(SwingConstants.LEFT);
        this.icon = icon;
        this.toolTipText = toolTipText;
        setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    }

    /** The last cell painted and its selection state. */
    private int lastRow = -1;

    private int lastColumn = -1;

    private boolean lastIsSelected = false;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {

        lastRow = row;
        lastColumn = column;
        lastIsSelected = isSelected;

        // Stays empty unless the flags equal 1, so a complete fax's selected tooltip is exactly
        // the constructor's tooltip text.
        String warning = "";
        if (value instanceof FaxEntry && ((FaxEntry) value).get_fax_flags() == 1)
        {
            warning = " | " + Application.getPhrase("fax_receive_incomplete", "This fax is not complete");
        }

        // Both checks must hold; a cell reported as selected while the table has no selected rows
        // is painted as unselected.
        if (isSelected && table.getSelectedRowCount() > 0)
        {
            // The value handed to the superclass becomes two spaces instead of the FaxEntry.
            value = "  ";
            this.setToolTipText(toolTipText + warning);
            this.setIcon(icon);
        }
        else
        {
            if (table.getModel() instanceof CustomTableModel)
            {
                // Maps the view row to the model row, so colours stay with the right entry when
                // the table is sorted or filtered.
                int index = table.convertRowIndexToModel(row);
                this.setForeground(((CustomTableModel) table.getModel()).getTextColor(index));
            }
            // One renderer instance paints every cell, so the tooltip and icon left from a
            // selected cell must be cleared here.
            this.setToolTipText(null);
            this.setIcon(null);

            if (value instanceof FaxEntry)
            {
                this.setText(" " + ((FaxEntry) value).getPages());
                if (((FaxEntry) value).get_fax_flags() == 1)
                {
                    // LEADING text position puts the page count before the warning icon, with a
                    // 10-pixel gap between them.
                    this.setIconTextGap(10);
                    this.setIcon(ThemeIcons.getInstance().getThemeIcon("Exclamation", 16));
                    this.setHorizontalTextPosition(SwingConstants.LEADING);
                    // Overrides the model row colour set above, so incomplete faxes always show in
                    // the error colour.
                    this.setForeground(ThemeColors.getInstance().getErrorColor());
                }
            }
        }
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return this;
    }
}
