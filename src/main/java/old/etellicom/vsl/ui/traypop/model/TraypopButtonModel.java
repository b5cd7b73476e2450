package old.etellicom.vsl.ui.traypop.model;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * One button of a tray pop: its text (shown as the tooltip), icon, state and action.
 */
public class TraypopButtonModel {

	private String text;
	private ImageIcon icon;
	private boolean enabled = true;
	private boolean visible = true;
	private ActionListener actionCallBack;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ActionListener getActionCallBack() {
		return actionCallBack;
	}

	public void setActionCallBack(ActionListener actionCallBack) {
		this.actionCallBack = actionCallBack;
	}
}
