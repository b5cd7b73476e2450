package old.etellicom.vsl.ui.traypop;

import javax.swing.JFrame;

/**
 * The frame form of a tray pop window, built like TraypopDialog. The manager opens its pops in
 * TraypopDialogs; CallTrayPopModel handles both forms.
 */
public class TraypopFrame extends JFrame implements ITraypopView {

	private final TrayPopPanel panel = new TrayPopPanel();

	public TraypopFrame() {
		setUndecorated(true);
		setAlwaysOnTop(true);
		setFocusableWindowState(false);
		setContentPane(panel);
	}

	@Override
	public TrayPopPanel getRootPanel() {
		return panel;
	}
}
