package com.evralio.ui.journal.model;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.DirectoryModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callsjournal.CallHistoryItem;
import evralio.vsl.backend.callsjournal.ICallHistory;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * The calls of the journal that one tab shows: 0 all, 1 incoming, 2 outgoing, 11 open (not
 * answered and not called back). It follows CallHistoryManager's changes. A row stands for its
 * call's contact (for the contact tip and for dragging).
 */
public class IMXCallHistoryTableModel extends DirectoryModel<CallHistoryItem> implements ICallHistory {
	private static final long serialVersionUID = 1L;

	private int mode;

	public IMXCallHistoryTableModel(CustomTable table) {
		super(table, "_icon", "table_headings_direction", "table_headings_name", "contacts_phone_number", "table_headings_date",
				"table_headings_duration", "_dial", "_menu");
	}

	public void setMode(int mode) {
		this.mode = mode;
		reload();
	}

	public void reload() {
		Vector<CallHistoryItem> list = new Vector<CallHistoryItem>();
		for (CallHistoryItem item : Controller.getInstance().getCallHistoryManager().getCallHistoryItems())
			if (mode == 0 || mode == 1 && item.getDirection() == 0 || mode == 2 && item.getDirection() != 0 || mode == 11
					&& item.isOpen())
				list.add(item);
		setRows(list);
	}

	public Object getValueAtRow(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row).getAssociatedContact() : null;
	}

	protected Object value(CallHistoryItem item, String key) {
		switch (key) {
		case "_icon":
			return item.getAssociatedContact();
		case "table_headings_direction":
			return Controller.getInstance().getDictionary().getPhrase(item.getDirection() == 0 ? "windows_traypop_inboundCall"
					: "windows_traypop_outboundCall");
		case "table_headings_name":
			return item.getAssociatedContact() != null ? item.getAssociatedContact().getContactFullName() : "";
		case "contacts_phone_number":
			return Application.getDisplayNumber(item.getDirection() == 0 ? item.getCallingNumber() : item.getCalledNumber());
		case "table_headings_date":
			// Sortable as text.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.getStartTime());
		case "table_headings_duration":
			return String.format("%d:%02d", item.getDuration() / 60, item.getDuration() % 60);
		default:
			return "";
		}
	}

	public void newItemsLoaded(CallHistoryItem item) {
		reload();
	}

	public void infoUpdatedForItem(CallHistoryItem item) {
		reload();
	}

	public void itemRemoved(CallHistoryItem item) {
		reload();
	}

	public void stateUpdatedForItem(CallHistoryItem item) {
		reload();
	}
}
