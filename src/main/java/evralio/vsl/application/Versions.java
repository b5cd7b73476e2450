package evralio.vsl.application;

/**
 * Name, version and switches of the running client.
 */
public class Versions {

	public static String app_name = "myPortal";
	public static String app_version = "1.0";
	public static String app_build = "1";
	/** Debug lines are written to the log only when this is set. */
	public static boolean debug = false;
	/** Set by Application.startApp on macOS. */
	public static boolean mac = false;
	/** When set, Application.encodeUserPassword hashes the password. */
	public static boolean UserPasswordEncoding = false;
	/** 1 is the reduced settings layout (SkninRenderer). */
	public static int mode = 0;
	/** Tray pops show ten buttons instead of eight. */
	public static boolean newFeatures = false;
}
