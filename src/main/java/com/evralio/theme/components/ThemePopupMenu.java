package com.evralio.theme.components;

import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeTools;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A pop-up menu in the theme's list colours. Its opener toggles it with isPopupShown().
 */
public class ThemePopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	// The time of the mouse press that closed the menu, 0 from the next press on. A press on the
	// opener closes the menu before the opener's own handlers run (on that press, or on the release
	// or click after it), and those still have to see the menu as shown.
	private long closingPress;

	public ThemePopupMenu() {
		setBackground(ThemeColors.getInstance().getThemeColor("ListBoxBackground"));
		setBorder(ThemeTools.getToolTipBorder());
		addPopupMenuListener(new Closer());
	}

	public boolean isPopupShown() {
		return isVisible() || closingPress != 0;
	}

	private class Closer implements PopupMenuListener, AWTEventListener {
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			AWTEvent event = EventQueue.getCurrentEvent();
			if (event != null && event.getID() == MouseEvent.MOUSE_PRESSED) {
				closingPress = ((MouseEvent) event).getWhen();
				Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
			}
		}

		// Listens only until the next press. A press comes once for the window and once for the
		// component under the pointer, both with the time of the press.
		public void eventDispatched(AWTEvent e) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED && ((MouseEvent) e).getWhen() != closingPress) {
				closingPress = 0;
				Toolkit.getDefaultToolkit().removeAWTEventListener(this);
			}
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}

		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	}
}
