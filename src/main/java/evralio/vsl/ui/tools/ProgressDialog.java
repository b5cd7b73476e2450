package evralio.vsl.ui.tools;

import com.evralio.theme.components.ThemePanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * A running progress bar over the owner while a worker thread is busy. Not modal: setVisible(true)
 * returns at once, and the worker closes the dialog when it is done.
 */
public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public ProgressDialog(Frame owner) {
		super(owner);
		setUndecorated(true);
		ThemePanel panel = new ThemePanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		panel.add(bar, BorderLayout.CENTER);
		setContentPane(panel);
		setSize(300, 60);
		setLocationRelativeTo(owner);
	}
}
