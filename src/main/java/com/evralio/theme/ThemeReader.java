package com.evralio.theme;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a theme file. Default.ITF is plain JSON, so its text is the data.
 */
public class ThemeReader {

	private final File file;

	public ThemeReader(File file) {
		this.file = file;
	}

	/**
	 * Null when the file can't be read, so the caller's "Unable to load" message is shown.
	 */
	public String getJsonData() {
		try {
			return Files.readString(file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
