/*
 * Modal dialog that asks for one line of text and returns the trimmed entry. A static
 * showInputDialog builds it and calls setVisible, which blocks because the dialog is modal. It
 * then reads getInputValue after actionPerformed has stored a result and disposed the window. Both
 * buttons and the field's Enter action share that one handler, and any way of leaving without
 * accepting yields an empty string, not null.
 */
package com.evralio.theme.components;

import com.evralio.application.Application;

import evralio.vsl.backend.Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ThemeInputDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private final Dimension buttonDimension = new Dimension(80,30);
	private String inputValue = null;
	private ThemeTextField inputField;

	
	/**
	 * Parents the dialog on the application's main window, which is also where it gets centred.
	 */
	public ThemeInputDialog(String title, String message, String value, String placeholder) {
		this(Application.getInstance().getMainWindow(),title,message,value,placeholder);
	}
	
	
	public ThemeInputDialog(Window frame, String title, String message, String value, String placeholder) {
		super(frame);
		setTitle(title);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		setResizable(false);
		
		// Closing with the window's close button never changes this, so the caller gets this empty
		// string back in that case.
		inputValue = "";
		
		// Main panel
		ThemePanel main= new ThemePanel();
		main.setLayout(new BorderLayout());		
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		
		// Message
		JLabel messageLabel = null;
		// A null or empty message leaves out the label, and the field then sits alone in the
		// layout below.
		if (message != null && message.length()>0) {
			messageLabel = new JLabel(toHtml(message));		
			messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			messageLabel.setVerticalAlignment(SwingConstants.CENTER);
			messageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			messageLabel.setBorder(main.getBorder());
		}		
		
		JPanel buttons = new JPanel();		
		buttons.setOpaque(false);
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));	
		
		final ThemeButton okBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_ok"));
		okBtn.setMnemonic(KeyEvent.VK_O);
		okBtn.setName("ok");
		okBtn.setPreferredSize(buttonDimension);
		okBtn.addActionListener(this);
		// Starts disabled and is enabled only once the trimmed text is non-empty, either from the
		// initial value or from the key listener.
		okBtn.setEnabled(false);
		buttons.add(okBtn);
		
		ThemeButton cancelBtn = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_cancel"));
		cancelBtn.setMnemonic(KeyEvent.VK_C);
		cancelBtn.setName("cancel");
		// Copies the OK button's 80 by 30 size so both buttons match.
		cancelBtn.setPreferredSize(okBtn.getPreferredSize());
		cancelBtn.addActionListener(this);
		buttons.add(cancelBtn);		
		
		inputField = new ThemeTextField("", placeholder);
		
		if (value != null) {
			// The initial text is trimmed and fully selected so typing replaces it; "  abc " shows
			// as "abc" and enables OK.
			inputField.setText(value.trim());
			okBtn.setEnabled(value.trim().length()>0);
			inputField.selectAll();
		}
		
		inputField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {			
				// Runs on key release, after the keystroke has changed the text; "   " keeps OK
				// disabled.
				okBtn.setEnabled(inputField.getValue().trim().length()>0);
			}
		});
		// Enter in the field accepts the trimmed text even while OK is disabled.
		inputField.addActionListener(this);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx=1.0;
		
		// With a message, the label takes row 0 with a 3-pixel top inset, and the field moves to
		// row 1 with a 10-pixel bottom inset.
		if (messageLabel!=null) {
			c.insets = new Insets(3, 0, 0, 0);
			panel.add(messageLabel, c);
			c.gridy=1;
			c.insets = new Insets(0, 0, 10, 0);
		}
		
		panel.add(inputField, c);
	
		main.add(panel, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(main);
		pack();
		// Keeps at least 350 by 150 after packing; a packed 400 by 120 becomes 400 by 150.
		setMinimumSize(new Dimension(Math.max(getPreferredSize().width, 350), Math.max(getPreferredSize().height, 150)));
		setLocationRelativeTo(frame);		
	}

	
	/**
	 * Wraps plain text in html tags so the label renders it as HTML; text already starting with
	 * "<html>", in any letter case, is returned unchanged.
	 */
	private String toHtml(String message) {
		if (message.toLowerCase().startsWith("<html>")) 
			return message;
		
		return new StringBuilder("<html>").append(message).append("</html>").toString();
	}
	
	
	/**
	 * Buttons are told apart by the names set in the constructor, and an unnamed button is
	 * ignored; each handled path disposes the dialog, which releases the blocked setVisible call.
	 */
	public void actionPerformed(ActionEvent e) {		
		if (e.getSource() instanceof JButton) {
			JButton button = (JButton)e.getSource();
			
			if (button.getName()==null) return;
			
			if (button.getName().equals("ok")) {
				inputValue = inputField.getValue().trim();
				dispose();
			} else if (button.getName().equals("no")) {
				inputValue = "";
				dispose();				
			} else if (button.getName().equals("cancel")) {
				inputValue = "";
				dispose();				
			}
		} else if (e.getSource() == inputField) {
			inputValue = inputField.getValue().trim();
			dispose();
		}
	}


	public String getInputValue() {
		return inputValue;
	}
	
	/**
	 * Each overload blocks until the dialog closes, then returns the trimmed entry on accept,
	 * otherwise an empty string.
	 */
	public static String showInputDialog(String title, String placeholder) {
		ThemeInputDialog dialog = new ThemeInputDialog(title, null, null, placeholder);
		dialog.setVisible(true);
		return dialog.getInputValue();
	}
	
	public static String showInputDialog(String title, String value, String placeholder) {
		ThemeInputDialog dialog = new ThemeInputDialog(title, null, value, placeholder);
		dialog.setVisible(true);
		return dialog.getInputValue();
	}
	
	public static String showInputDialog(String title, String message, String value, String placeholder) {
		ThemeInputDialog dialog = new ThemeInputDialog(title, message, value, placeholder);
		dialog.setVisible(true);
		return dialog.getInputValue();
	}
	
	public static String showInputDialog(Window frame, String title, String message, String value, String placeholder) {
		ThemeInputDialog dialog = new ThemeInputDialog(frame, title, message, value, placeholder);
		dialog.setVisible(true);
		return dialog.getInputValue();
	}
}
