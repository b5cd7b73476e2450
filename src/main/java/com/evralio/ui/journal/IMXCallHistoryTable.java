package com.evralio.ui.journal;

import com.evralio.ui.components.table.CustomTable;

/**
 * The table of the calls journal (ComponentPanel gives it to component 0).
 */
public class IMXCallHistoryTable extends CustomTable {
	private static final long serialVersionUID = 1L;
}
