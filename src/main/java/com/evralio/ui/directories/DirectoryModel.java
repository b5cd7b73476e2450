package com.evralio.ui.directories;

import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.components.table.SortableTableModel;

import evralio.vsl.backend.Controller;

import java.util.Collection;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Base of the directory and journal tables: one object a row. The columns are named by dictionary
 * keys; keys starting with "_" have no heading: "_icon" shows the row object itself (for the
 * contact renderer and the contact tip), "_dial" and "_menu" (the last two columns) the dial and
 * menu icons. Rows keep their order until sorted by the text of a column.
 */
public abstract class DirectoryModel<T> extends CustomTableModel implements SortableTableModel {
	private static final long serialVersionUID = 1L;

	protected final CustomTable table;
	protected final Vector<T> rows = new Vector<T>();
	private final String[] keys;
	private int sortColumn = -1;
	private boolean descending;

	protected DirectoryModel(CustomTable table, String... keys) {
		this.table = table;
		this.keys = keys;
	}

	/** What a row shows in the column of this key; never null. */
	protected abstract Object value(T row, String key);

	/** Runs on the event thread, and waits for it when called from another thread. */
	public static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
		}
	}

	public Vector<T> getDataVector() {
		return rows;
	}

	/** Null for no row (-1). */
	public Object getValueAtRow(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return keys.length;
	}

	public String getColumnName(int column) {
		return keys[column].startsWith("_") ? "" : Controller.getInstance().getDictionary().getPhrase(keys[column]);
	}

	public Object getValueAt(int row, int column) {
		Object value = value(rows.get(row), keys[column]);
		return value != null ? value : "";
	}

	/** Replaces all rows, in the current order. */
	public void setRows(final Collection<? extends T> list) {
		onEdt(() -> {
			rows.clear();
			rows.addAll(list);
			sort();
		});
	}

	public void sortColumn(int column, boolean descending) {
		sortColumn = column;
		this.descending = descending;
		sort();
	}

	/** Sorts again by the last column asked for, without regard to case. */
	public void sort() {
		if (sortColumn >= 0 && sortColumn < keys.length) {
			final String key = keys[sortColumn];
			rows.sort((a, b) -> (descending ? -1 : 1)
					* String.valueOf(value(a, key)).compareToIgnoreCase(String.valueOf(value(b, key))));
		}
		fireTableDataChanged();
	}

	public void setCellRenderers() {
		table.setContactCellRenderer();
		table.setCallCellRendererAt(table.getColumnCount() - 2);
		table.setMenuCellRendererAt(table.getColumnCount() - 1);
	}
}
