package evralio.vsl.backend.jni;

import evralio.vsl.backend.Controller;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Opens a new mail in the desktop's mail client (a mailto: link); a desktop without one is logged.
 */
public class EmailSender {

	/** Opens a mail to the address; on a Mac through "open", elsewhere through the desktop. */
	public void displayMail(String address, boolean mac) {
		open(URI.create("mailto:" + encode(address)), mac);
	}

	/** Opens a mail to the address with this subject and text. */
	public void showEmail(String address, String subject, String body) {
		open(URI.create("mailto:" + encode(address) + "?subject=" + encode(subject) + "&body=" + encode(body)), false);
	}

	private static String encode(String text) {
		return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8).replace("+", "%20").replace("%40", "@");
	}

	private static void open(URI uri, boolean mac) {
		try {
			if (mac)
				Runtime.getRuntime().exec(new String[] { "open", uri.toString() });
			else
				Desktop.getDesktop().mail(uri);
		} catch (Exception ex) {
			Controller.getInstance().getLogger().LogException(ex);
		}
	}
}
