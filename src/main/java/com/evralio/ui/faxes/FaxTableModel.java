package com.evralio.ui.faxes;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.directories.DirectoryModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.fax.FaxEntry;
import evralio.vsl.backend.fax.IFaxListener;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * The faxes of one folder (FaxEntry.NEW, READ, SAVED or DELETED), following FaxManager's changes.
 */
public class FaxTableModel extends DirectoryModel<FaxEntry> implements IFaxListener {
	private static final long serialVersionUID = 1L;

	private int folder;

	public FaxTableModel(CustomTable table) {
		super(table, "_icon", "table_headings_name", "table_headings_date", "fax_pages", "_dial", "_menu");
	}

	public void setFolder(int folder) {
		this.folder = folder;
		reload();
	}

	private void reload() {
		Vector<FaxEntry> list = new Vector<FaxEntry>();
		for (FaxEntry fax : Controller.getInstance().getFaxManager().getFaxes())
			if (fax.get_fax_status() == folder)
				list.add(fax);
		setRows(list);
	}

	protected Object value(FaxEntry fax, String key) {
		switch (key) {
		case "_icon":
			return fax.get_fax_associated_contact();
		case "table_headings_name":
			return fax.get_fax_associated_contact() != null ? fax.get_fax_associated_contact().getContactFullName() : Application
					.getDisplayNumber(fax.get_fax_calling_number());
		case "table_headings_date":
			// Sortable as text.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(fax.get_fax_date());
		case "fax_pages":
			return fax;
		default:
			return "";
		}
	}

	public void newFax(FaxEntry fax) {
		reload();
	}

	public void updateFax(FaxEntry fax, int oldStatus, int newStatus) {
		reload();
	}

	public void deleteFax(FaxEntry fax) {
		reload();
	}
}
