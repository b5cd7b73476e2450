package old.etellicom.vsl.ui.components;

import com.evralio.ui.components.JTextFieldLimit;

import javax.swing.JTextField;

/**
 * A text field that takes at most limit characters.
 */
public class LimitedTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	public LimitedTextField(int limit) {
		super(new JTextFieldLimit(limit), null, 0);
	}
}
