package old.etellicom.vsl.ui.traypop;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Content of a tray pop window. It has no layout: the model gives every label and button its
 * bounds. Button i belongs to the model's button i.
 */
public class TrayPopPanel extends JPanel {

	private final JLabel lblHeading = new JLabel();
	private final JLabel lblContactName = new JLabel();
	private final JLabel lblContactCompany = new JLabel();
	private final JLabel lblDate = new JLabel();
	private final JLabel lblIcon = new JLabel();
	private final JButton btnClose = new JButton("x");
	private final List<JButton> buttons = new ArrayList<JButton>();

	public TrayPopPanel() {
		super(null);
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		lblHeading.setFont(lblHeading.getFont().deriveFont(Font.BOLD));
		btnClose.setMargin(new Insets(0, 0, 0, 0));
		add(lblHeading);
		add(lblContactName);
		add(lblContactCompany);
		add(lblDate);
		add(lblIcon);
		add(btnClose);
	}

	/** Adds the button of the model's next button. */
	public void addButton(ActionListener action) {
		JButton button = new JButton();
		button.addActionListener(action);
		buttons.add(button);
		add(button);
	}

	public List<JButton> getButtons() {
		return buttons;
	}

	public JLabel getLblHeading() {
		return lblHeading;
	}

	public JLabel getLblContactName() {
		return lblContactName;
	}

	public JLabel getLblContactCompany() {
		return lblContactCompany;
	}

	public JLabel getLblDate() {
		return lblDate;
	}

	public JLabel getLblIcon() {
		return lblIcon;
	}

	public JButton getBtnClose() {
		return btnClose;
	}
}
