package com.evralio.ui.directories.personal;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.ui.directories.DirectoryModel;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.ui.tools.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Writes personal contacts to a CSV file the user chooses: a heading line, then one line a
 * contact, every value in quotes. The progress dialog closes at the end.
 */
public class ExportPersonalDirectoryThread extends Thread {

	/** The CSV headings of PersonalTableModel.FIELDS, as mail programs name them. */
	static final String[] HEADINGS = { "First Name", "Last Name", "Company", "Business Phone", "Mobile Phone", "Home Phone",
			"Business Fax", "E-mail Address" };

	private final ProgressDialog dialog;
	private final Vector<ContactItem> contacts;

	public ExportPersonalDirectoryThread(ProgressDialog dialog, Vector<ContactItem> contacts) {
		super("ExportPersonalDirectory");
		this.dialog = dialog;
		this.contacts = contacts;
	}

	public void run() {
		try {
			final File[] file = new File[1];
			DirectoryModel.onEdt(() -> {
				JFileChooser chooser = new JFileChooser();
				chooser.setSelectedFile(new File("personal_directory.csv"));
				if (chooser.showSaveDialog(Application.getInstance().getMainWindow()) == JFileChooser.APPROVE_OPTION)
					file[0] = chooser.getSelectedFile();
			});
			if (file[0] != null)
				write(file[0].getName().toLowerCase().endsWith(".csv") ? file[0] : new File(file[0].getPath() + ".csv"), contacts);
		} catch (Exception e) {
			Controller.getInstance().getLogger().LogException(e);
			ThemeDialog.showErrorPane(Controller.getInstance().getDictionary().getPhrase("export"), String.valueOf(e.getMessage()));
		} finally {
			dialog.dispose();
		}
	}

	static void write(File file, Vector<ContactItem> contacts) throws IOException {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			out.write(line(HEADINGS));
			for (ContactItem ci : contacts)
				out.write(line(PersonalTableModel.values(ci)));
		}
	}

	/** One CSV line: quoted values, quotes in them doubled. */
	static String line(String[] values) {
		StringBuilder line = new StringBuilder();
		for (String value : values)
			line.append(line.length() > 0 ? "," : "").append('"').append(value.replace("\"", "\"\"")).append('"');
		return line.append("\r\n").toString();
	}
}
