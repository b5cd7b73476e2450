package evralio.vsl.application;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The client's log: one file a day, <logPath>/CC-Logs/<user>/<app_name>-<yyyy-MM-dd>.log. A
 * disabled log writes nothing. Debug lines are written only after setDebug(true).
 */
public class LoggerStream implements ILoggingSystem {

	/** Log files older than this are removed by removeOldLogs. */
	private static final int KEEP_DAYS = 30;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private final String user;
	private final File folder;
	private final File file;
	private final PrintStream out;
	private boolean debug;

	public LoggerStream(String logPath, String user, boolean enabled) throws IOException {
		this.user = user;
		folder = getFolder(logPath, user);
		file = new File(folder, Versions.app_name + "-" + LocalDate.now() + ".log");
		if (enabled) {
			folder.mkdirs();
			out = new PrintStream(new FileOutputStream(file, true), true, StandardCharsets.UTF_8);
		} else {
			out = new PrintStream(OutputStream.nullOutputStream());
		}
	}

	private static File getFolder(String logPath, String user) {
		File folder = new File(logPath, "CC-Logs");
		return user == null || user.trim().isEmpty() ? folder : new File(folder, user.trim());
	}

	public File getLogFolder() {
		return folder;
	}

	/** The path of the log file. */
	public String getLogPath() {
		return file.getPath();
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public synchronized void close() {
		out.close();
	}

	/** Removes this user's log files under logPath that are older than KEEP_DAYS days. */
	public void removeOldLogs(String logPath) {
		File[] logs = getFolder(logPath, user).listFiles((dir, name) -> name.endsWith(".log"));
		if (logs == null)
			return;
		long oldest = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600 * 1000;
		for (File log : logs)
			if (log.lastModified() < oldest)
				log.delete();
	}

	private synchronized void write(String level, Class<?> source, String method, String message) {
		out.println(LocalDateTime.now().format(TIME) + " " + level + " " + source.getName() + (method.isEmpty() ? "" : "." + method) + ": "
				+ message);
	}

	public void LogStandard(Class<?> source, String method, String message) {
		write("INFO ", source, method, message);
	}

	public void LogDebug(Class<?> source, String method, String message) {
		if (debug)
			write("DEBUG", source, method, message);
	}

	public void LogWarning(Class<?> source, String method, String message) {
		write("WARN ", source, method, message);
	}

	public void LogError(Class<?> source, String method, String message) {
		write("ERROR", source, method, message);
	}

	public void LogError(Class<?> source, String message) {
		write("ERROR", source, "", message);
	}

	public void LogException(Exception ex) {
		LogException((Throwable) ex);
	}

	/** Application also hands over Errors. */
	public synchronized void LogException(Throwable ex) {
		out.print(LocalDateTime.now().format(TIME) + " ERROR ");
		ex.printStackTrace(out);
	}
}
