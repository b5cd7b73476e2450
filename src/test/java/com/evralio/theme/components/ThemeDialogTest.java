package com.evralio.theme.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.theme.TestTheme;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dialogs are modal: a timer on the event thread answers them once they show.
 */
class ThemeDialogTest {

	@BeforeAll
	static void theme() {
		TestTheme.load();
	}

	// Types the text and presses Enter, or clicks the named button, or else closes the dialog from
	// its title bar.
	private static <T> T answer(String button, String text, Supplier<T> dialog) {
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) {
					timer.stop();
					if (text != null) {
						find(window, JTextField.class, null).setText(text);
						find(window, JTextField.class, null).postActionEvent();
					} else if (button == null)
						window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
					else
						find(window, JButton.class, button).doClick();
				}
		});
		timer.start();
		return dialog.get();
	}

	private static <C extends Component> C find(Container container, Class<C> type, String name) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName())))
				return type.cast(child);
			C found = child instanceof Container ? find((Container) child, type, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void panesReturnTheChosenButton() {
		assertEquals(ThemeDialog.SUCCESS, (int) answer("ok", null, () -> ThemeDialog.showConfirmPane(null, "Title", "Sure?")));
		assertEquals(ThemeDialog.WARNING, (int) answer("no", null, () -> ThemeDialog.showConfirmPane(null, "Title", "Sure?")));
		assertEquals(ThemeDialog.ERROR, (int) answer("cancel", null, () -> ThemeDialog.showWarningPane(null, "Title", "Careful", ThemeDialog.WARNING)));
		assertEquals(ThemeDialog.NONE, (int) answer(null, null, () -> ThemeDialog.showErrorPane(null, "Title", "Failed")));
	}

	@Test
	void inputDialogReturnsTrimmedTextOrEmpty() {
		assertEquals("Old", answer("ok", null, () -> ThemeInputDialog.showInputDialog(null, "Group", null, " Old ", "Name")));
		assertEquals("Friends", answer(null, "  Friends ", () -> ThemeInputDialog.showInputDialog(null, "Group", "Rename", "Old", "Name")));
		assertEquals("", answer("cancel", null, () -> ThemeInputDialog.showInputDialog(null, "Group", null, "Old", "Name")));
		assertEquals("", answer(null, null, () -> ThemeInputDialog.showInputDialog(null, "Group", null, "Old", "Name")));
	}
}
