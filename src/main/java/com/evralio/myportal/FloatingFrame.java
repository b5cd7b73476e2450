package com.evralio.myportal;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.ComponentPanel;

import evralio.vsl.ui.tools.GraphicsTools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Window of a component popped out of the split view. Closing it docks the component again. The
 * bounds are kept in the setting "popout_window_<id>".
 */
public class FloatingFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private ComponentPanel component;

	public FloatingFrame(final int compId, ComponentPanel component) {
		super(component.getName());
		this.component = component;
		ThemeIcons.getInstance().setFrameTitleIcons(this);
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		setContentPane(main);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				Application.getInstance().getMainWindow().getMainViewManager().popInWindow(compId);
			}
		});
		setMinimumSize(new Dimension(500, 400));
		Rectangle rect = Application.getInstance().getClientSettings().getRect("popout_window_" + compId);
		if (rect != null && GraphicsTools.checkLocation(rect.getLocation()) != null) {
			setBounds(rect);
		} else {
			setSize(800, 600);
			setLocationRelativeTo(Application.getInstance().getMainWindow());
		}
	}

	/**
	 * Takes the component out of the split view if it is still there, then restores and raises the
	 * window.
	 */
	public void showComponent() {
		Container parent = component.getParent();
		if (parent != getContentPane()) {
			getContentPane().add(component, BorderLayout.CENTER);
			component.init(0);
			if (parent != null) {
				parent.revalidate();
				parent.repaint();
			}
			validate();
		}
		setState(NORMAL);
		setVisible(true);
		toFront();
	}
}
