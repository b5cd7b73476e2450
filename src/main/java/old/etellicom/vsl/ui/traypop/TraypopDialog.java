package old.etellicom.vsl.ui.traypop;

import javax.swing.JDialog;

/**
 * A tray pop window: undecorated, on top of other windows and not taking the focus when it
 * opens. It has no owner, so it stays up while the main window is minimised.
 */
public class TraypopDialog extends JDialog implements ITraypopView {

	private final TrayPopPanel panel = new TrayPopPanel();

	public TraypopDialog() {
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
