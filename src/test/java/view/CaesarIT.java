/*
 * Opens the Caesar view through its menu item and drives it only with its own buttons. The test
 * checks the two 26-cell rows, shifts and cipher letters, against a key read from the first shift
 * cell, so it does not depend on the starting key. The helpers turn a row of fields, or an
 * expected key, into one space-separated string so a whole row compares in one assertion.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.Icon;

import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;

import resources.Consts;

/**
 * The Caesar view's key control, round trip, compact mode and help.
 */
class CaesarIT {

    /**
     * Joins the texts with single spaces; trim drops the last one, giving the same form as row's
     * result.
     */
    private static String texts(List<JTextField> row) {
        StringBuilder sb = new StringBuilder();
        row.forEach(tf -> sb.append(tf.getText()).append(' '));
        return sb.toString().trim();
    }

    /** The row a Caesar key of k must show: its shifts, or its cipher letters. */
    private static String row(int k, boolean shifts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 26; i++) {
            // For k of 3, shifts gives 26 copies of "3" and letters gives "D E F ... C", as cell
            // 25 takes (25 + 3) % 26, which is 2, or C.
            sb.append(shifts ? String.valueOf(k) : String.valueOf((char) ('A' + (i + k) % 26))).append(' ');
        }
        return sb.toString().trim();
    }

    private static JButton iconButton(CaesarView v, Icon icon) {
        // Matches the icon by identity; orElseThrow fails the test when no button carries it.
        return Dialogs.all(v, JButton.class).stream().filter(b -> b.getIcon() == icon).findFirst().orElseThrow();
    }

    /** Starts the program and opens the Caesar view from the menu. */
    private static CaesarView openView() throws Exception {
        App.start();
        Dialogs.reset();
        return App.call(() -> {
            HelpIT.menuItem("Caesar Cipher").doClick();
            return (CaesarView) ViewControl.jframe.getContentPane();
        });
    }

    @Test
    void keyControlMovesTheRowsAndTextRoundTrips() throws Exception {
        CaesarView v = openView();
        int key = App.call(() -> Integer.parseInt(v.lstJTextEncShift.get(0).getText()));

        App.onEdt(() -> Dialogs.click(v, "Key +1"));
        assertEquals(row(key + 1, true), texts(v.lstJTextEncShift));
        assertEquals(row(key + 1, false), texts(v.lstJTextAlphaEnc));

        App.onEdt(() -> {
            v.TF_CLEAR.setText("hello, zebra!");
            Dialogs.click(v, "Encrypt");
            Dialogs.click(v, "Decrypt");
        });
        StringBuilder enc = new StringBuilder();
        // The clear field comes back upper case, so each letter indexes the shown cipher row by c
        // - 'A'; other characters pass unchanged.
        for (char c : "HELLO, ZEBRA!".toCharArray()) {
            enc.append(Character.isLetter(c) ? v.lstJTextAlphaEnc.get(c - 'A').getText().charAt(0) : c);
        }
        assertEquals("HELLO, ZEBRA!", v.TF_CLEAR.getText());
        assertEquals(enc.toString(), v.TF_ENC.getText());
        assertEquals("HELLO, ZEBRA!", v.TF_DEC.getText());

        // Down past A wraps round to a key of 25.
        App.onEdt(() -> {
            // The loop runs key + 2 times from key + 1, one step past 0: for a key of 3 it goes 4,
            // 3, 2, 1, 0, then 25.
            for (int i = 0; i <= key + 1; i++) {
                Dialogs.click(v, "Key -1");
            }
        });
        assertEquals(row(25, true), texts(v.lstJTextEncShift));
        assertEquals(row(25, false), texts(v.lstJTextAlphaEnc));
    }

    @Test
    void reduceTogglesCompactModeAndHelpOpens() throws Exception {
        CaesarView v = openView();
        App.onEdt(() -> iconButton(v, Consts.upIcon).doClick());
        // The up icon gives compact mode, with no menu bar and a width of 625; the down icon puts
        // back the same menu bar object.
        assertNull(ViewControl.jframe.getJMenuBar());
        assertEquals(625, ViewControl.jframe.getWidth());
        App.onEdt(() -> iconButton(v, Consts.downIcon).doClick());
        assertSame(ViewControl.getDocMenuBar(), ViewControl.jframe.getJMenuBar());

        List<Object> pages = new ArrayList<>();
        // The handler records every editor pane's page, then closes the dialog; both panes must
        // have a page set.
        Dialogs.expect("Message Help", w -> {
            Dialogs.all((JDialog) w, JEditorPane.class).forEach(p -> pages.add(p.getPage()));
            w.dispose();
        });
        App.onEdt(() -> iconButton(v, ImageIconMaker.IMG_Q_MARK).doClick());
        Dialogs.waitFor("Message Help");
        App.onEdt(() -> { });
        assertEquals(2, pages.size());
        pages.forEach(p -> assertNotNull(p, "help page found"));
    }
}
