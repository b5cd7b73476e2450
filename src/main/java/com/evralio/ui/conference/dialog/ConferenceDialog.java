package com.evralio.ui.conference.dialog;

import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeComboBox;
import com.evralio.theme.components.ThemePanel;
import com.evralio.theme.tools.ThemeColors;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The conference window's modal dialogs: a content panel above the buttons. OK closes the dialog
 * with the return value JOptionPane.OK_OPTION when accept() agrees; otherwise it stays
 * JOptionPane.CLOSED_OPTION.
 */
abstract class ConferenceDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private int returnValue = JOptionPane.CLOSED_OPTION;

	ConferenceDialog(Window owner, String title) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	/** Lays the content out above an OK button and, when cancel is true, a Cancel button. */
	void build(JComponent content, boolean cancel) {
		ThemePanel main = new ThemePanel();
		main.setLayout(new BorderLayout(0, 10));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.setOpaque(false);
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		ThemeButton ok = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
		ok.addActionListener(e -> {
			if (accept()) {
				returnValue = JOptionPane.OK_OPTION;
				dispose();
			}
		});
		buttons.add(ok);
		if (cancel) {
			ThemeButton cancelButton = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
			cancelButton.addActionListener(e -> dispose());
			buttons.add(cancelButton);
		}
		main.add(content, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(main);
		getRootPane().setDefaultButton(ok);
		pack();
		setMinimumSize(new Dimension(Math.max(getWidth(), 350), getHeight()));
		setLocationRelativeTo(getOwner());
	}

	/** Runs on OK; false keeps the dialog open. */
	boolean accept() {
		return true;
	}

	public int getReturnValue() {
		return returnValue;
	}

	static JLabel label(String text) {
		JLabel label = new JLabel(text);
		label.setForeground(ThemeColors.getInstance().getTextColor());
		return label;
	}

	/** A text above a choice of the given items, the first selected. */
	static JPanel choice(String text, ThemeComboBox box, String[] items) {
		box.setModel(new DefaultComboBoxModel<Object>(items));
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.add(label(text), BorderLayout.NORTH);
		panel.add(box, BorderLayout.CENTER);
		return panel;
	}
}
