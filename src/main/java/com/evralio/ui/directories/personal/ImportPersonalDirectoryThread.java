package com.evralio.ui.directories.personal;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.ui.components.table.CustomTableSorter;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.ui.tools.ProgressDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

/**
 * Puts the contacts of a CSV file in place of the whole personal directory. The file's first line
 * names the columns (as ExportPersonalDirectoryThread writes them; other columns are left out);
 * values are separated by commas, or by semicolons when the first line has more of those, and may
 * be quoted. The progress dialog closes at the end.
 */
public class ImportPersonalDirectoryThread extends Thread {

	private final ProgressDialog dialog;
	private final String path;
	private final PersonalTableModel model;

	public ImportPersonalDirectoryThread(ProgressDialog dialog, String path, PersonalTableModel model, CustomTableSorter sorter) {
		super("ImportPersonalDirectory");
		this.dialog = dialog;
		this.path = path;
		this.model = model;
	}

	public void run() {
		try {
			Vector<String[]> records = read(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
			Controller.getInstance().getDatabase().execute("DELETE FROM tblpersonaldirectory WHERE contact_user_id=?",
					(int) Application.getInstance().getLocalUserId());
			Vector<ContactItem> contacts = new Vector<ContactItem>();
			for (String[] record : records) {
				// Written without an id, each gets the id of its new row.
				ContactItem ci = PersonalTableModel.contact("", record);
				if (ci.writeToDatabase())
					contacts.add(ci);
			}
			model.setRows(contacts);
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
			ThemeDialog.showErrorPane(Controller.getInstance().getDictionary().getPhrase("import"), String.valueOf(e.getMessage()));
		} finally {
			dialog.dispose();
		}
	}

	/** The records of the lines, each as the values of PersonalTableModel.FIELDS; empty ones are left out. */
	static Vector<String[]> read(List<String> lines) throws IOException {
		if (lines.isEmpty())
			throw new IOException("empty file");
		String heading = lines.get(0).replace("\uFEFF", "");
		char separator = heading.split(";", -1).length > heading.split(",", -1).length ? ';' : ',';
		List<String> names = split(heading, separator);
		int[] columns = new int[ExportPersonalDirectoryThread.HEADINGS.length];
		boolean known = false;
		for (int i = 0; i < columns.length; i++) {
			columns[i] = -1;
			for (int c = 0; c < names.size(); c++)
				if (names.get(c).trim().equalsIgnoreCase(ExportPersonalDirectoryThread.HEADINGS[i]))
					columns[i] = c;
			known |= columns[i] >= 0;
		}
		if (!known)
			throw new IOException("no known column in: " + heading);
		Vector<String[]> records = new Vector<String[]>();
		for (String line : lines.subList(1, lines.size())) {
			List<String> values = split(line, separator);
			String[] record = new String[columns.length];
			boolean empty = true;
			for (int i = 0; i < columns.length; i++) {
				record[i] = columns[i] >= 0 && columns[i] < values.size() ? values.get(columns[i]).trim() : "";
				empty &= record[i].isEmpty();
			}
			if (!empty)
				records.add(record);
		}
		return records;
	}

	/** The values of one line; a quoted value may hold the separator and doubled quotes. */
	static List<String> split(String line, char separator) {
		List<String> values = new Vector<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				value.append('"');
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == separator && !quoted) {
				values.add(value.toString());
				value.setLength(0);
			} else {
				value.append(c);
			}
		}
		values.add(value.toString());
		return values;
	}
}
