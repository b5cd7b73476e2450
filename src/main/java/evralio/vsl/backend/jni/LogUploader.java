package evralio.vsl.backend.jni;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Sends the client's log file to the server host, for the support staff: an HTTP PUT to
 * http://<server>:8101/ausvc/logs/<application>/<file name>.
 */
public class LogUploader {

	/** The server's HTTP port (tests point it elsewhere). */
	static int port = 8101;

	/** Returns the HTTP status; a missing log file or an unreachable host throws. */
	public static int upload(String serverIP, String application, String logPath) throws Exception {
		Path log = Paths.get(logPath);
		URL url = new URL("http://" + serverIP + ":" + port + "/ausvc/logs/" + URLEncoder.encode(application, StandardCharsets.UTF_8)
				+ "/" + URLEncoder.encode(log.getFileName().toString(), StandardCharsets.UTF_8));
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setRequestMethod("PUT");
		http.setDoOutput(true);
		http.setConnectTimeout(5000);
		http.setReadTimeout(10000);
		http.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		try (OutputStream out = http.getOutputStream()) {
			Files.copy(log, out);
		}
		return http.getResponseCode();
	}
}
