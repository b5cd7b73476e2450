package com.evralio.ui.components.table;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Shows an Icon value as the icon, centred; other values as text.
 */
public class IconCellRenderer extends CustomTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public IconCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	protected void setValue(Object value) {
		setIcon(value instanceof Icon ? (Icon) value : null);
		super.setValue(value instanceof Icon ? null : value);
	}
}
