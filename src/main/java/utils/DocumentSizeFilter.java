/*
 * Caps a text document's length by routing every insert through replace. Input longer than the
 * room left is cut to fit, and a beep is sounded.
 */
package utils;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a document to at most max characters; input past that is refused with a beep.
 */
public class DocumentSizeFilter extends DocumentFilter {
    private final int max;

    public DocumentSizeFilter(int max) {
        this.max = max;
    }

    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
            throws BadLocationException {
        replace(fb, offs, 0, str, a);
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a)
            throws BadLocationException {
        // Room is the space left once the replaced span is removed: with max 10, a length of 8 and
        // 3 characters selected, room is 5.
        int room = max - (fb.getDocument().getLength() - length);
        if (str != null && str.length() > room) {
            Toolkit.getDefaultToolkit().beep();
            // Math.max keeps the cut at zero characters when room is negative, so then nothing is
            // inserted.
            str = str.substring(0, Math.max(0, room));
        }
        super.replace(fb, offs, length, str, a);
    }
}
