package com.evralio.ui.components.table;

import javax.swing.ImageIcon;

/**
 * A model whose column headers show an icon.
 */
public interface IconHeaderTableModel {

	/**
	 * Null for a column without one.
	 */
	public ImageIcon getIcon(int column);
}
