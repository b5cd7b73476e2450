package com.evralio.theme.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evralio.theme.TestTheme;
import com.evralio.vsl.hm550.Ui;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ThemeComponentsTest {

	@BeforeAll
	static void theme() {
		TestTheme.load();
	}

	@Test
	void selectableLabelFlipsBeforeTheCallersListener() {
		ThemeLabel label = new ThemeLabel(null, null);
		label.setSelectable(true);
		List<Boolean> seen = new ArrayList<Boolean>();
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				seen.add(label.isSelected());
			}
		});
		for (int i = 0; i < 2; i++)
			Ui.mouse(label, MouseEvent.MOUSE_CLICKED);
		assertEquals(List.of(true, false), seen);
	}

	@Test
	void checkItemLeavesTheToggleToItsListener() {
		ThemeCheckMenuItem item = new ThemeCheckMenuItem("Right");
		item.addActionListener(e -> item.setSelected(!item.isSelected()));
		item.doClick();
		assertTrue(item.isSelected());
		item.doClick();
		assertFalse(item.isSelected());
	}

	@Test
	void textFieldKeepsToItsLimit() throws Exception {
		ThemeTextField field = new ThemeTextField("abc", "Name", 5);
		field.getDocument().insertString(3, "de", null);
		field.getDocument().insertString(5, "f", null);
		assertEquals("abcde", field.getValue());
		field.setText(null);
		assertEquals("", field.getValue());
	}

	@Test
	void secondPressOnTheOpenerClosesThePopup() throws Exception {
		ThemePopupMenu popup = new ThemePopupMenu();
		JButton opener = new JButton("menu");
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			popup.add(new JMenuItem("one"));
			opener.addActionListener(e -> {
				if (popup.isPopupShown())
					popup.setVisible(false);
				else
					popup.show(opener, 0, opener.getHeight());
			});
			frame.setLayout(new FlowLayout());
			frame.add(opener);
			frame.setBounds(100, 100, 300, 200);
			frame.setVisible(true);
		});
		Robot robot = new Robot();
		robot.setAutoDelay(100);
		robot.waitForIdle();
		Point p = opener.getLocationOnScreen();
		robot.mouseMove(p.x + 5, p.y + 5);
		for (boolean open : new boolean[] { true, false, true }) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			assertEquals(open, popup.isVisible());
		}
		frame.dispose();
	}
}
