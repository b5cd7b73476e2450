package com.evralio.vsl.hm550;

import com.evralio.application.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper for the windows of the client: the application logged in as a test user, work on
 * the event thread, components found and clicked, and answers to modal dialogs.
 */
public class Ui {

	public interface Task {
		void run() throws Exception;
	}

	/** The application (its theme, dictionary and settings; myPortal) with the Controller logged in. */
	public static Application login(String user, String password) throws Exception {
		Application app = Application.getInstance();
		app.getClientSettings().setInt("logintype", 0);
		TestServer.loginController(user, password);
		return app;
	}

	public static <T> T edt(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		SwingUtilities.invokeLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	public static void edt(Task work) throws Exception {
		edt(() -> {
			work.run();
			return null;
		});
	}

	/** Waits (up to 10 s) until the value, got on the event thread, is there (not null, not false); gives it. */
	public static <T> T waitFor(String what, Callable<T> value) throws Exception {
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(20)) {
			T got = edt(value);
			if (got != null && !Boolean.FALSE.equals(got))
				return got;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + what);
		}
	}

	/** The first component of the type below the container that passes the test. */
	public static <C extends Component> C find(Container container, Class<C> type, Predicate<C> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			C found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Every component of the type below the container, in order. */
	public static <C extends Component> List<C> findAll(Container container, Class<C> type) {
		List<C> found = new ArrayList<C>();
		find(container, type, c -> !found.add(c));
		return found;
	}

	public static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getName()));
	}

	/** The texts of the labels below the container, one a line. */
	public static String texts(Container container) {
		StringBuilder text = new StringBuilder();
		for (JLabel label : findAll(container, JLabel.class))
			text.append(label.getText()).append('\n');
		return text.toString();
	}

	/** A mouse event of the id (e.g. MouseEvent.MOUSE_CLICKED) with the first button, near the top left. */
	public static void mouse(Component c, int id) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}

	/** Disposes every window that is visible or passes the test, and forgets the main window. */
	public static void closeWindows(Predicate<Window> also) throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w.isVisible() || also.test(w))
					w.dispose();
		});
		Application.getInstance().setMainWindow(null);
	}

	/**
	 * Once a window passing the test shows (e.g. a modal dialog) within 10 s, hands it to the
	 * answer on the event thread; the queue gets the window's label texts.
	 */
	public static BlockingQueue<String> whenShown(Predicate<Window> test, Consumer<Window> answer) {
		BlockingQueue<String> shown = new LinkedBlockingQueue<String>();
		Timer timer = new Timer(50, null);
		long end = System.currentTimeMillis() + 10000;
		timer.addActionListener(e -> {
			if (System.currentTimeMillis() > end)
				timer.stop();
			for (Window window : Window.getWindows())
				if (window.isShowing() && test.test(window)) {
					timer.stop();
					shown.add(texts(window));
					answer.accept(window);
					return;
				}
		});
		timer.start();
		return shown;
	}

	/** Clicks the button of that text or name in the next dialog of that title. */
	public static BlockingQueue<String> click(String title, String button) {
		return whenShown(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()), w -> button(w, button).doClick());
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
}
