package evralio.vsl.ui.settings.model;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box, greyed while the table is disabled.
 */
public class CustomBooleanRenderer extends JCheckBox implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public CustomBooleanRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(false);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setSelected(Boolean.TRUE.equals(value));
		setEnabled(table.isEnabled());
		return this;
	}
}
