package com.evralio.myportal.mainpanel;

import com.evralio.application.Application;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The component area of the main window, split into MainPanels by the split mode: 1 one panel, 2
 * two side by side, 3 two above each other, 4 a 2x2 grid. The panels are built in init, once the
 * main window has its view, since they create their components.
 */
public class SplitViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Component ids of each panel per split mode. In modes 2 and 3 the panel holding the journal (0)
	 * is the second view.
	 */
	static final int[][][] LAYOUTS = { { { 3, 0, 1, 2 } }, { { 3 }, { 0, 1, 2 } }, { { 3 }, { 0, 1, 2 } }, { { 3 }, { 0 }, { 1 }, { 2 } } };

	private int splitMode;
	private Vector<MainPanel> mainPanels = new Vector<MainPanel>();

	public SplitViewPanel(int splitMode) {
		super(new BorderLayout());
		setOpaque(false);
		this.splitMode = splitMode;
	}

	/**
	 * (Re)builds the panels of the current split mode. Each panel gets its position (1..4) as view
	 * id.
	 */
	public void init() {
		removeAll();
		mainPanels.clear();
		int[][] layout = LAYOUTS[splitMode - 1];
		for (int i = 0; i < layout.length; i++)
			mainPanels.add(new MainPanel(layout[i], splitMode, i + 1));
		JComponent content;
		if (splitMode == 1) {
			content = mainPanels.get(0);
		} else if (splitMode == 4) {
			content = new JPanel(new GridLayout(2, 2));
			content.setOpaque(false);
			for (MainPanel mainPanel : mainPanels)
				content.add(mainPanel);
		} else {
			JSplitPane splitPane = new JSplitPane(splitMode == 2 ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, mainPanels.get(0), mainPanels.get(1));
			splitPane.setResizeWeight(0.5);
			splitPane.setBorder(null);
			splitPane.setOpaque(false);
			content = splitPane;
		}
		add(content, BorderLayout.CENTER);
		Application.getInstance().getMainWindow().getMainViewManager().checkVisibleSplitOptions();
		revalidate();
		repaint();
	}

	/**
	 * Stores the mode as "split_view_mode" and rebuilds the panels.
	 */
	public void setSplitMode(int splitMode) {
		this.splitMode = splitMode;
		Application.getInstance().getClientSettings().setInt("split_view_mode", splitMode);
		init();
	}

	public Vector<MainPanel> getMainPanels() {
		return mainPanels;
	}

	private MainPanel getMainPanel(int compId) {
		for (MainPanel mainPanel : mainPanels) {
			if (mainPanel.supportMenu(compId))
				return mainPanel;
		}
		return null;
	}

	/**
	 * Shows the component: in its window when it is popped out, else as the selected tab.
	 */
	public void selectMenu(int compId) {
		MainViewManager mainViewManager = Application.getInstance().getMainWindow().getMainViewManager();
		MainPanel mainPanel = getMainPanel(compId);
		if (mainViewManager.isCompPopoutWindow(compId))
			mainViewManager.popOutWindow(compId);
		else if (mainPanel != null)
			mainPanel.setSelectedMenu(compId);
	}

	public void updateNewItemsCount(int compId, int count) {
		for (MainPanel mainPanel : mainPanels)
			mainPanel.updateNewItemsCount(compId, count);
	}

	/**
	 * Rebuilds the panels, which read the component visibility again.
	 */
	public void checkCompVisibility() {
		init();
	}

	public void popOutWindow(int compId) {
		MainPanel mainPanel = getMainPanel(compId);
		if (mainPanel != null)
			mainPanel.popOutMenu(compId);
	}

	public void popInMenu(int compId) {
		MainPanel mainPanel = getMainPanel(compId);
		if (mainPanel != null)
			mainPanel.popInMenu(compId);
	}
}
