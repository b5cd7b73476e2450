package evralio.vsl.ui.tools;

import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeTools;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A small window with a message, shown over its owner from construction until dispose().
 */
public class PleaseWaitWindow extends JWindow {
	private static final long serialVersionUID = 1L;

	public PleaseWaitWindow(Frame owner, String message) {
		super(owner);
		ThemePanel panel = new ThemePanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(ThemeTools.getToolTipBorder(), BorderFactory.createEmptyBorder(20, 30, 20, 30)));
		JLabel label = new JLabel(message);
		label.setFont(ThemeFonts.getFont14());
		label.setForeground(ThemeColors.getInstance().getTextColor());
		panel.add(label, BorderLayout.CENTER);
		setContentPane(panel);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
