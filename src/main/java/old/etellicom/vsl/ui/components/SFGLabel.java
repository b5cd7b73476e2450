package old.etellicom.vsl.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class SFGLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public SFGLabel() {
	}

	public SFGLabel(String text) {
		super(text);
	}

	public SFGLabel(Icon icon) {
		super(icon);
	}
}
