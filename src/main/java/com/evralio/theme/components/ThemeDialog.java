package com.evralio.theme.components;

import com.evralio.application.Application;
import com.evralio.theme.ThemeProperties;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal message dialog. The public constants SUCCESS, WARNING and ERROR are used three ways: as
 * the option that picks the buttons, as the icon selector, and as the value returned for the
 * OK/Yes, No and Cancel buttons.
 */
public class ThemeDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
	public static final int LOGOUT = 3;
	public static final int QUESTION = 4;
	public static final int NONE = -1;

	/**
	 * OK_OPTION has the same value as NONE. As an option it matches none of the button cases, so
	 * only the OK button is shown.
	 */
	public static final int OK_OPTION = -1;

	/**
	 * This value represents a dialog with two options: Internal and External
	 */
	private static int CALL_INTERNAL_EXTERNAL = 99;

	private final Dimension buttonDimension = new Dimension(80, 30);

	private int closeOperation = DISPOSE_ON_CLOSE;
	/**
	 * The value stays -1 when the dialog is closed from its title bar instead of a button.
	 */
	private int returnValue = -1;

	/**
	 * Constructor creating a modal dialog with optional title and two close
	 * operations (DISPOSE & HIDE). Contains single parameter that indicates the
	 * dialog's structure: icon and buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 * @param option Dialog's type and number of buttons
	 * @param icon Dialog's icon
	 */
	public ThemeDialog(String title, String message, int option, int icon) {
		this(Application.getInstance().getWindow(), title, message, option, icon);
	}

	/**
	 * Constructor creating a modal dialog with optional title and two close
	 * operations (DISPOSE & HIDE). Contains single parameter that indicates the
	 * dialog's structure: icon and buttons
	 * 
	 * @param frame Parent window
	 * @param title Dialog's title
	 * @param message Dialog's message
	 * @param option Dialog's type and number of buttons
	 * @param icon Dialog's icon
	 */
	public ThemeDialog(Window frame, String title, String message, int option, int icon) {
		super(frame);

		setTitle(title);
		setDefaultCloseOperation(closeOperation);
		// Modal, so setVisible(true) blocks until close(). The static show methods depend on this
		// to read getReturnValue after the user has answered.
		setModal(true);
		setResizable(false);

		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout());
		main.setBorder(BorderFactory.createCompoundBorder(ThemeTools.getDialogWindowBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		JLabel messageLabel = new JLabel(toHtml(message));
		messageLabel.setHorizontalAlignment(JLabel.CENTER);
		messageLabel.setVerticalAlignment(JLabel.CENTER);
		messageLabel.setHorizontalTextPosition(JLabel.CENTER);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		messageLabel.setForeground(ThemeColors.getInstance().getThemeColor(ThemeProperties.TextBlockForeground));

		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		if (option == CALL_INTERNAL_EXTERNAL) {
			ThemeButton internalBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("calls_journal_tabs_internal"));
			internalBtn.setMnemonic(getMnemonicForString(internalBtn.getText(), KeyEvent.VK_I));
			// The Internal button is named "ok", so it returns SUCCESS (0). External is named
			// "no", so it returns WARNING (1).
			internalBtn.setName("ok");
			internalBtn.setPreferredSize(buttonDimension);
			internalBtn.addActionListener(this);
			buttons.add(internalBtn);

			ThemeButton externalBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("calls_journal_tabs_external"));
			externalBtn.setMnemonic(getMnemonicForString(externalBtn.getText(), KeyEvent.VK_E));
			externalBtn.setName("no");
			externalBtn.setPreferredSize(buttonDimension);
			externalBtn.addActionListener(this);
			buttons.add(externalBtn);
		}
		else {
			ThemeButton okBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
			okBtn.setMnemonic(getMnemonicForString(okBtn.getText(), KeyEvent.VK_O));
			okBtn.setName("ok");
			okBtn.setPreferredSize(buttonDimension);
			okBtn.addActionListener(this);
			buttons.add(okBtn);

			// Button sets: option SUCCESS gives Yes/No, WARNING gives Yes/No/Cancel, ERROR gives
			// OK/Cancel, and any other value gives OK alone.
			if (option == WARNING || option == SUCCESS) {
				okBtn.setText(Controller.getInstance().getDictionary().getPhrase("generic_yes"));
				okBtn.setMnemonic(getMnemonicForString(okBtn.getText(), KeyEvent.VK_Y));

				ThemeButton noBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_no"));
				noBtn.setMnemonic(getMnemonicForString(noBtn.getText(), KeyEvent.VK_N));
				noBtn.setName("no");
				// No and Cancel copy OK's preferred size, so all buttons are 80x30.
				noBtn.setPreferredSize(okBtn.getPreferredSize());
				noBtn.addActionListener(this);
				buttons.add(noBtn);
			}

			if (option == WARNING || option == ERROR) {				
				ThemeButton cancelBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
				cancelBtn.setMnemonic(getMnemonicForString(cancelBtn.getText(), KeyEvent.VK_C));
				cancelBtn.setName("cancel");
				cancelBtn.setPreferredSize(okBtn.getPreferredSize());
				cancelBtn.addActionListener(this);
				buttons.add(cancelBtn);
			}
		}

		ImageIcon image = getIcon(icon);
		if (image != null) {
			JPanel imagePanel = new JPanel(new BorderLayout());
			imagePanel.setOpaque(false);

			JLabel imageLabel = new JLabel(image);
			imageLabel.setHorizontalAlignment(JLabel.CENTER);
			imageLabel.setVerticalAlignment(JLabel.CENTER);
			imagePanel.add(imageLabel, BorderLayout.CENTER);

			main.add(imagePanel, BorderLayout.WEST);
		}

		main.add(messageLabel, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(main);

		pack();
		// The size is measured after pack, so the dialog is never smaller than 350x180 even for
		// short messages.
		setMinimumSize(new Dimension(Math.max(getPreferredSize().width, 350), Math.max(getPreferredSize().height, 180)));
		// A parent that is minimized to the taskbar gives no useful position, so the dialog is
		// centered on the screen instead.
		final boolean minimized = frame != null && frame instanceof JFrame && ((JFrame) frame).getExtendedState() == JFrame.ICONIFIED;
		setLocationRelativeTo(minimized ? null : frame);
	}

	private int getMnemonicForString(String str, int def) {
		int result = def;
		if (str != null && str.length() > 0) {
			// The mnemonic comes from the first letter of the localized label. The fallback is
			// used when that character has no key code or the label is empty.
			result = KeyEvent.getExtendedKeyCodeForChar(str.charAt(0));
			if (result == KeyEvent.VK_UNDEFINED) {
				result = def;
			}
		}
		return result;
	}

	private String toHtml(String message) {
		// The message must not be null. Text that already starts with <html>, in any case, is
		// passed through unchanged.
		if (message.toLowerCase().startsWith("<html>")) {
			return message;
		}

		// Both real line breaks and the two-character sequences backslash-n and backslash-r become
		// <br>. For example, a CR LF pair becomes two breaks.
		message = message.replace("\\n", "<br>").replace("\\r", "<br>").replace("\n", "<br>").replace("\r", "<br>");
		return new StringBuilder("<html>").append(message).append("</html>").toString();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JButton) {
			JButton button = (JButton) e.getSource();
			// Buttons without a name do nothing and leave the dialog open.
			if (button.getName() != null) {
				if (button.getName().equals("ok")) {
					returnValue = SUCCESS;
					close();
				} else if (button.getName().equals("no")) {
					returnValue = WARNING;
					close();
				}
				else if (button.getName().equals("cancel")) {
					returnValue = ERROR;
					close();
				}
			}
		}
	}

	/**
	 * @return the returnValue
	 */
	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * Method for dialog's closing
	 */
	public void close() {
		// Only these two close operations are handled. Any other value leaves the dialog on
		// screen.
		if (closeOperation == DISPOSE_ON_CLOSE) {
			dispose();
		} else if (closeOperation == HIDE_ON_CLOSE) {
			setVisible(false);
		}
	}

	private ImageIcon getIcon(int icon) {
		switch (icon) {
			case SUCCESS:
				// Only the information icon is tinted with the theme text color. The other icons
				// are drawn with their own colors.
				return ThemeIcons.getInstance().getThemeIcon("Information", 60, ThemeColors.getInstance().getTextColor());
			case WARNING:
				return ThemeIcons.getInstance().getThemeIcon("Exclamation", 60);
			case ERROR:
				return ThemeIcons.getInstance().getThemeIcon("Error", 60);
			case LOGOUT:
			case QUESTION:
				return ThemeIcons.getInstance().getThemeIcon("Help", 60);
			default:
				// NONE or any other value returns null, and the constructor then adds no icon
				// panel.
				return null;
		}
	}

	/**
	 * Static method for showing modal dialog with specific title, the wanted
	 * buttons and icon
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 * @param option Dialog's type and number of buttons
	 * @param icon Dialog's icon
	 */
	public static int showOptionPane(String title, String message, int option, int icon) {
		final ThemeDialog dialog = new ThemeDialog(title, message, option, icon);		
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with error icon and 'OK' button
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 */
	public static int showErrorPane(Window window, String title, String message) {
		final ThemeDialog dialog = new ThemeDialog(window, title, message, OK_OPTION, ERROR);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with error icon and 'OK' button
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 */
	public static int showErrorPane(String title, String message) {
		final ThemeDialog dialog = new ThemeDialog(title, message, OK_OPTION, ERROR);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with warning icon and one of yes/no
	 * or yes/no/cancel buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 * @param option Dialog's type and number of buttons
	 */
	public static int showWarningPane(String title, String message, int option) {
		final ThemeDialog dialog = new ThemeDialog(title, message, option, WARNING);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with warning icon and one of yes/no
	 * or yes/no/cancel buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 * @param option Dialog's type and number of buttons
	 */
	public static int showWarningPane(Window window, String title, String message, int option) {
		final ThemeDialog dialog = new ThemeDialog(window, title, message, option, WARNING);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with success icon and one of yes/no
	 * or yes/no/cancel buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 * @param option Dialog's type and number of buttons
	 */
	public static int showSuccessPane(String title, String message, int option) {
		final ThemeDialog dialog = new ThemeDialog(title, message, option, SUCCESS);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with success icon and one of yes/no
	 * or yes/no/cancel buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 * @param option Dialog's type and number of buttons
	 */
	public static int showSuccessPane(Window window, String title, String message, int option) {
		final ThemeDialog dialog = new ThemeDialog(window, title, message, option, SUCCESS);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with help icon and yes/no buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 */
	public static int showLogoutPane(Frame frame, String title, String message) {
		// Option SUCCESS gives Yes/No buttons, and LOGOUT shows the Help icon.
		final ThemeDialog dialog = new ThemeDialog(frame, title, message, SUCCESS, LOGOUT);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with help icon and yes/no buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 */
	public static int showConfirmPane(String title, String message) {
		final ThemeDialog dialog = new ThemeDialog(title, message, SUCCESS, QUESTION);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog with help icon and yes/no buttons
	 * 
	 * @param title Dialog's title
	 * @param message Dialog's message
	 */
	public static int showConfirmPane(Window window, String title, String message) {
		final ThemeDialog dialog = new ThemeDialog(window, title, message, SUCCESS, QUESTION);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}

	/**
	 * Static method for showing modal dialog without icon and with Internal and
	 * External buttons
	 */
	public static int showCallConfirmPane() {
		// NONE leaves out the icon. The result is SUCCESS for Internal, WARNING for External, or
		// -1 if the dialog was closed from the title bar.
		final ThemeDialog dialog = new ThemeDialog(Controller.getInstance().getDictionary().getPhrase("call_confirm_title"), Controller.getInstance().getDictionary().getPhrase("call_confirm_text"), CALL_INTERNAL_EXTERNAL, NONE);
		dialog.setVisible(true);

		return dialog.getReturnValue();
	}
}
