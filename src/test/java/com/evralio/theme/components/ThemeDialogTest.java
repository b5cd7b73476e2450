package com.evralio.theme.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evralio.theme.TestTheme;
import com.evralio.vsl.hm550.Ui;

import java.awt.event.WindowEvent;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JTextField;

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
		Ui.whenShown(window -> window instanceof JDialog, window -> {
			if (text != null) {
				Ui.find(window, JTextField.class, f -> true).setText(text);
				Ui.find(window, JTextField.class, f -> true).postActionEvent();
			} else if (button == null)
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			else
				Ui.button(window, button).doClick();
		});
		return dialog.get();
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
