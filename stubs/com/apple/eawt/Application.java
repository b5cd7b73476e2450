package com.apple.eawt;

import java.awt.Image;

/**
 * Stand-in for com.apple.eawt.Application, Apple's macOS Java extension, which is not available
 * here. It has what com.evralio.application.Application calls when java.awt.Taskbar cannot set the
 * dock icon, and leaves the dock as it is.
 */
public class Application {

	private static final Application application = new Application();

	public static Application getApplication() {
		return application;
	}

	public void setDockIconImage(Image image) {
	}

	public void requestForeground(boolean allWindows) {
	}

	public void requestUserAttention(boolean critical) {
	}
}
