package evralio.vsl.ui.settings;

import com.evralio.application.Application;
import com.evralio.vsl.hm550.TestServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper for the windows of the client: the application logged in as a test user, work on
 * the event thread, and answers to modal dialogs.
 */
public class Ui {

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

	public static void edt(Runnable work) throws Exception {
		edt(() -> {
			work.run();
			return null;
		});
	}

	/** Waits (up to 10 s) until the test, run on the event thread, passes. */
	public static void waitFor(String what, Callable<Boolean> test) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !edt(test); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + what);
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

	public static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getName()));
	}

	/** The texts of the labels below the container, one a line. */
	public static String texts(Container container) {
		StringBuilder text = new StringBuilder();
		find(container, JLabel.class, l -> text.append(l.getText()).append('\n') == null);
		return text.toString();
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
}
