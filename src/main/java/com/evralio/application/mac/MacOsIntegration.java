package com.evralio.application.mac;

import com.evralio.application.Application;

import java.awt.Desktop;

/**
 * Hooks the macOS application menu's About and Quit into Application.
 */
public class MacOsIntegration {

	public void addEventHandlers() {
		Desktop desktop = Desktop.getDesktop();
		desktop.setAboutHandler(e -> Application.getInstance().handleAbout());
		// A quit the user declines is cancelled; a confirmed one ends in Application.exitApp.
		desktop.setQuitHandler((e, response) -> {
			if (Application.getInstance().handleQuit())
				response.performQuit();
			else
				response.cancelQuit();
		});
	}
}
