/*
 * Upper-cases all text the field receives by a document filter installed in the constructor.
 */
package view;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that turns what is typed, pasted or set into upper case.
 */
public class JTextUpperCase extends JTextField {

    public JTextUpperCase() {
        this("");
    }

    public JTextUpperCase(String text) {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a)
                    throws BadLocationException {
                // Typing, pasting and setText all reach the document through replace; a null s is
                // passed on as null.
                super.replace(fb, offset, length, s == null ? null : s.toUpperCase(), a);
            }
        });
        // Set after the filter is installed so the starting text is upper-cased too.
        setText(text);
    }

    private static final long serialVersionUID = 1L;
}
