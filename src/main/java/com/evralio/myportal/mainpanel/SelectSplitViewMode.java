package com.evralio.myportal.mainpanel;

import com.evralio.application.Application;
import com.evralio.application.MainWindow;
import com.evralio.theme.components.ThemeCheckMenuItem;
import com.evralio.theme.components.ThemePopupMenu;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * Pop-up to choose the split mode (1..4) of the component area. The current mode is checked; a
 * choice rebuilds the SplitViewPanel.
 */
public class SelectSplitViewMode extends ThemePopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final String[] ICONS = { "Layout_Single", "Layout_SplitVertical", "Layout_SplitHorizontal", "Layout_Grid" };
	private static final String[] NAMES = { "One view", "Two views side by side", "Two views one above the other", "Four views" };
	private ThemeCheckMenuItem[] items = new ThemeCheckMenuItem[4];

	public SelectSplitViewMode(int splitMode) {
		setFont(ThemeFonts.getFont12());
		for (int i = 0; i < items.length; i++) {
			items[i] = new ThemeCheckMenuItem(Application.getPhrase("split_view_mode_" + (i + 1), NAMES[i]));
			items[i].setSelected(i + 1 == splitMode);
			items[i].addActionListener(this);
			add(items[i]);
		}
	}

	public ImageIcon getDefaultIcon(int splitMode) {
		return ThemeIcons.getInstance().getThemeIcon(ICONS[splitMode - 1], 18, ThemeColors.getInstance().getTextColor());
	}

	public ImageIcon getSelectedIcon(int splitMode) {
		return ThemeIcons.getInstance().getThemeIconHover(ICONS[splitMode - 1], 18);
	}

	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < items.length; i++) {
			if (e.getSource() == items[i])
				Application.getInstance().getMainWindow().getMainSplitViewPanel().setSplitMode(i + 1);
		}
	}

	/**
	 * A mode is enabled when each of its panels has a component that is shown and not popped out.
	 */
	public void checkModes() {
		MainWindow mw = Application.getInstance().getMainWindow();
		for (int mode = 1; mode <= items.length; mode++) {
			boolean enabled = true;
			for (int[] panel : SplitViewPanel.LAYOUTS[mode - 1]) {
				boolean docked = false;
				for (int compId : panel)
					docked |= mw.getMenuComponent(compId, false) != null && !mw.getMainViewManager().isCompPopoutWindow(compId);
				enabled &= docked;
			}
			items[mode - 1].setEnabled(enabled);
		}
	}
}
