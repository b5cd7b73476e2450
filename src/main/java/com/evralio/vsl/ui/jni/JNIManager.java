package com.evralio.vsl.ui.jni;

import com.evralio.application.MainWindow;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import evralio.vsl.backend.Controller;

/**
 * The desktop integration of a main window. Its hooks are native code on Windows and macOS; this
 * part has none and does what Java can: it finds the installed Outlook in the Windows registry.
 * It is not a Thread, so stop() is its own.
 */
public class JNIManager {
	private final MainWindow mainWindow;

	public JNIManager(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void start() {
		Controller.getInstance().getLogger().LogStandard(getClass(), "start", "desktop integration for " + mainWindow.getTitle() + ", no native hooks");
	}

	public void stop() {
		Controller.getInstance().getLogger().LogStandard(getClass(), "stop", "desktop integration for " + mainWindow.getTitle() + " stopped");
	}

	/**
	 * The version of the installed Outlook (16 for Outlook.Application.16), or "" for none. Off
	 * Windows, the system property "outlook.version" names it (e.g. for OutlookProxy.exe's stand-in).
	 */
	public String getoutlookVersion() {
		if (!Platform.isWindows())
			return System.getProperty("outlook.version", "");
		try {
			String current = Advapi32Util.registryGetStringValue(WinReg.HKEY_CLASSES_ROOT, "Outlook.Application\\CurVer", "");
			return current.substring(current.lastIndexOf('.') + 1);
		} catch (Exception ex) {
			return "";
		}
	}

	/** The login overview is a native desktop notification; without native code there is none. */
	public static void doOverview() {
	}
}
