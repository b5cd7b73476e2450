package com.evralio.ui.directories;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: drives Swing from a test thread, and answers modal dialogs from a timer on the
 * event thread.
 */
public class Ui {

	public interface Task {
		void run() throws Exception;
	}

	/** Runs on the event thread and waits. */
	public static void edt(Task task) throws Exception {
		Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		if (failed[0] != null)
			throw failed[0];
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/**
	 * Hands each dialog that shows to the handler until it takes it (returns true); stop the timer
	 * afterwards. A handler that fails closes the dialog, so the test goes on and fails.
	 */
	public static Timer answer(Predicate<JDialog> handler) {
		Set<Window> seen = new HashSet<Window>();
		Timer timer = new Timer(100, e -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && !seen.contains(window))
					try {
						if (handler.test((JDialog) window))
							seen.add(window);
					} catch (RuntimeException failed) {
						failed.printStackTrace();
						window.dispose();
					}
		});
		timer.start();
		return timer;
	}

	@SuppressWarnings("unchecked")
	public static <C extends Component> C find(Container container, Class<C> type, Predicate<C> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && test.test((C) child))
				return (C) child;
			C found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	public static void click(Component c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false,
				MouseEvent.BUTTON1));
	}
}
