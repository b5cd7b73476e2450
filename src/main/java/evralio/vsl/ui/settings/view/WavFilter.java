package evralio.vsl.ui.settings.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Folders and .wav files.
 */
public class WavFilter extends FileFilter {

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".wav");
	}

	public String getDescription() {
		return "WAV (*.wav)";
	}
}
