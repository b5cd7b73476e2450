package evralio.vsl.backend.tools;

public class Tools {

	/** The user's home directory, where logs and the old settings file live. */
	public static String getHomeDirectory() {
		return System.getProperty("user.home");
	}

	/** The directory the client was started from. */
	public static String getRunningPath() {
		return System.getProperty("user.dir");
	}
}
