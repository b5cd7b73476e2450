package com.evralio.ui.voicemail;

import com.evralio.application.Application;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.table.CustomTable;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.components.table.SortableTableModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.voicemail.IVoiceMailListener;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The voicemails of one user in one folder (the mode: VoiceMailEntry.NEW, PLAYED, SAVED or
 * DELETED), following VoiceMailManager's changes. Columns: icon, caller, date, duration, dial,
 * options.
 */
public class VoiceMailsTableModel extends CustomTableModel implements IVoiceMailListener, SortableTableModel {
	private static final long serialVersionUID = 1L;
	private static final String[] HEADINGS = { "", "table_headings_name", "table_headings_date", "table_headings_duration", "", "" };

	private final Vector<VoiceMailEntry> rows = new Vector<VoiceMailEntry>();
	private final int userID;
	private int mode;
	private int sortColumn = -1;
	private boolean descending;

	public VoiceMailsTableModel(int mode, int userID) {
		this.mode = mode;
		this.userID = userID;
	}

	public void setMode(int mode) {
		this.mode = mode;
		reload();
	}

	/** Reads the folder again from the manager; the rows change on the event thread only. */
	private void reload() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::reload);
			return;
		}
		rows.clear();
		for (VoiceMailEntry vme : new Vector<VoiceMailEntry>(Controller.getInstance().getVoiceMailManager().getVoiceMails(userID)))
			if (vme.getStatus() == mode)
				rows.add(vme);
		sortColumn(sortColumn, descending);
	}

	public Vector<VoiceMailEntry> getDataVector() {
		return rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return HEADINGS.length;
	}

	public String getColumnName(int column) {
		return HEADINGS[column].isEmpty() ? "" : Controller.getInstance().getDictionary().getPhrase(HEADINGS[column]);
	}

	public Object getValueAt(int row, int column) {
		VoiceMailEntry vme = rows.get(row);
		switch (column) {
		case 0:
			return ThemeIcons.getInstance().getThemeIcon("Messages_VoiceMail", CustomTable.ICON_SIZE, ThemeColors.getInstance().getTextColor());
		case 1:
			return caller(vme);
		case 2:
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(vme.getDate());
		case 3:
			return String.format("%d:%02d", vme.getDuration() / 60, vme.getDuration() % 60);
		default:
			return "";
		}
	}

	/** The name of a known caller, else the number. */
	private static String caller(VoiceMailEntry vme) {
		return vme.getAssociatedContact() != null ? vme.getAssociatedContact().getContactFullName()
				: Application.getDisplayNumber(vme.getCallingNumber());
	}

	/** Caller by text, date and duration by value; the other columns keep the order. */
	public void sortColumn(int column, boolean descending) {
		sortColumn = column;
		this.descending = descending;
		Comparator<VoiceMailEntry> order = column == 1 ? Comparator.comparing(VoiceMailsTableModel::caller,
				String.CASE_INSENSITIVE_ORDER) : column == 2 ? Comparator.comparing(VoiceMailEntry::getDate)
				: column == 3 ? Comparator.comparingInt(VoiceMailEntry::getDuration) : null;
		if (order != null)
			rows.sort(descending ? order.reversed() : order);
		fireTableDataChanged();
	}

	public void OnEventNewVoiceMail(VoiceMailEntry vme) {
		// the entry comes with newVioceMail too
	}

	public void OnEventUserVoiceMailNumChanged(int userID, int[] numbers) {
	}

	public void newVioceMail(VoiceMailEntry entry) {
		reload();
	}

	public void updateVoiceMail(VoiceMailEntry entry, int oldStatus, int newStatus) {
		reload();
	}

	public void deleteVoiceMail(VoiceMailEntry entry) {
		reload();
	}

	public long getUserID() {
		return userID;
	}
}
