package com.evralio.theme.components;

import java.util.Arrays;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The document model holds only bullet characters; the typed text is kept in secret at the same
 * offsets. Both must change together on every insert and remove, or copyPassword returns text that
 * no longer matches what is shown.
 */
public class SecureDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    private final int limit;
    private final StringBuilder secret;   // hidden copy of what user typed

    // For purposes of erasing the real password - the length that was ever in the internal buffer
    private int maxLenEver = 0;

    public SecureDocument(int maxChars) {
        // The limit is never negative after this line, so the check in insertString always
        // applies. With a limit of 0, any non-empty insert is rejected.
        this.limit = (maxChars < 0) ? 150 : maxChars;           // negative = default of 150
        this.secret = new StringBuilder(this.limit);
    }

    public SecureDocument() {
        this(-1);
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) return;
        // An insert that would pass the limit is dropped as a whole, not cut short. For example,
        // pasting 10 characters into 145 with a limit of 150 inserts nothing.
        if (limit >= 0 && getLength() + str.length() > limit) return;   // ignore too-long inserts

        // 1. show bullets
        char[] mask = new char[str.length()];
        Arrays.fill(mask, '\u2022');
        // The bullets go in before secret is changed. If the superclass throws
        // BadLocationException, secret stays as it was.
        super.insertString(offs, new String(mask), a);

        // 2. keep the truth
        secret.insert(offs, str);

        if (secret.length() > maxLenEver){
            maxLenEver = secret.length();
        }
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // keep secret consistent
        if (offs < secret.length()) {
            // The end is clamped, so a removal that runs past the hidden text deletes only up to
            // its length. The superclass still checks the full range.
            int end = Math.min(offs + len, secret.length());
            secret.delete(offs, end);
        }
        super.remove(offs, len);    // updates bullets
    }

    /** returns the real password as a char[] */
    public char[] copyPassword() {
        // Each call returns a new array that the caller owns and should clear after use.
        char[] out = new char[secret.length()];
        secret.getChars(0, secret.length(), out, 0);
        return out;
    }

    /** erase everything when you’re done */
    public void clearInternalBuffer() {
    	// The buffer is overwritten across the largest length it ever held, not only its current
    	// length.
    	int n = Math.max(secret.length(), maxLenEver);
    	secret.setLength(n); 
        for (int i = 0; i < n; i++) secret.setCharAt(i, '\0');
        secret.setLength(0);
        maxLenEver = 0;
        // Clearing the bullets cannot fail for the range 0 to getLength(), so the exception is
        // ignored.
        try { super.remove(0, getLength()); } catch (BadLocationException ignore) {}
    }
}
