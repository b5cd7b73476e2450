package com.evralio.myportal.mainpanel;

import com.evralio.application.Application;
import com.evralio.application.ClientSettings;
import com.evralio.myportal.FloatingFrame;
import com.evralio.ui.components.ComponentPanel;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which components (0 journal, 1 voicemails, 2 faxes, 3 directories) are shown and which
 * live in their own window. Visibility is the bit 1 << id of the setting "comp_visibility"; a
 * popped out component has the setting "popout_<id>" 1, so it opens in its window again at the
 * next start.
 */
public class MainViewManager {

	private HashMap<Integer, FloatingFrame> popOutWindows = new HashMap<Integer, FloatingFrame>();

	private ClientSettings settings() {
		return Application.getInstance().getClientSettings();
	}

	public HashMap<Integer, FloatingFrame> getPopOutWindows() {
		return popOutWindows;
	}

	public boolean isCompPopoutWindow(int compId) {
		return settings().getInt("popout_" + compId) == 1;
	}

	public boolean isCompVisible(int compId) {
		return (settings().getInt("comp_visibility") & (1 << compId)) != 0;
	}

	public void saveCompVisibility(int compId, boolean visible) {
		int mask = settings().getInt("comp_visibility");
		settings().setInt("comp_visibility", visible ? mask | (1 << compId) : mask & ~(1 << compId));
	}

	/**
	 * Moves the component into its window, created on first use, and raises it. A hidden or
	 * unlicensed component (no panel) is not opened.
	 */
	public void popOutWindow(int compId) {
		ComponentPanel component = Application.getInstance().getMainWindow().getMenuComponent(compId, false);
		if (component == null)
			return;
		settings().setInt("popout_" + compId, 1);
		FloatingFrame frame = popOutWindows.get(compId);
		if (frame == null) {
			frame = new FloatingFrame(compId, component);
			popOutWindows.put(compId, frame);
		}
		frame.showComponent();
	}

	/**
	 * Hides the component's window and gives the component back to its tab in the split view.
	 */
	public void popInWindow(int compId) {
		FloatingFrame frame = popOutWindows.get(compId);
		if (frame != null) {
			settings().setRect("popout_window_" + compId, frame.getBounds());
			frame.setVisible(false);
		}
		settings().setInt("popout_" + compId, 0);
		SplitViewPanel splitViewPanel = Application.getInstance().getMainWindow().getMainSplitViewPanel();
		if (splitViewPanel != null)
			splitViewPanel.popInMenu(compId);
	}

	public void setVisibleWindow(int compId, boolean visible) {
		if (visible)
			popOutWindow(compId);
		else if (popOutWindows.get(compId) != null)
			popOutWindows.get(compId).setVisible(false);
	}

	/**
	 * Opens again the windows of visible components that were popped out at the last exit.
	 */
	public void checkCompWindows() {
		for (int compId = 0; compId < 4; compId++) {
			if (isCompPopoutWindow(compId) && isCompVisible(compId))
				popOutWindow(compId);
		}
	}

	public void savePopoutWindowsBounds() {
		for (Map.Entry<Integer, FloatingFrame> entry : popOutWindows.entrySet()) {
			if (entry.getValue().isVisible())
				settings().setRect("popout_window_" + entry.getKey(), entry.getValue().getBounds());
		}
	}

	/**
	 * Enables in every split view menu only the modes whose panels all get a component.
	 */
	public void checkVisibleSplitOptions() {
		SplitViewPanel splitViewPanel = Application.getInstance().getMainWindow().getMainSplitViewPanel();
		if (splitViewPanel != null) {
			for (MainPanel mainPanel : splitViewPanel.getMainPanels())
				mainPanel.getSelectSplitViewMode().checkModes();
		}
	}
}
