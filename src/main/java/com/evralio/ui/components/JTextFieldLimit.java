package com.evralio.ui.components;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextFieldLimit extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private int limit;
	private boolean toUppercase = false;
	
	public JTextFieldLimit(int limit) {
		super();
		this.limit = limit;
	}
	
	public JTextFieldLimit(int limit, boolean upper) {
		super();
		this.limit = limit;
		toUppercase = upper;
	}
	
	public void insertString(int offset, String  str, AttributeSet attr) throws BadLocationException {
		if (str == null) return;
		
		// Null inserts are ignored. Upper-casing happens after the length check.
		if ((getLength() + str.length()) <= limit) {
			if (toUppercase) str = str.toUpperCase();
			super.insertString(offset, str, attr);
		}
	}
}
