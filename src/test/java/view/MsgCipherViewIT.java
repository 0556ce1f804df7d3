/*
 * Drives the message encryption panel, which is opened once from the menu bar and shared by every
 * test through a static field. Each action sets the password, alias, method and clear text and
 * clicks a button in one Swing-thread task. Results are then read from the panel's fields, and
 * refusals from the dialog titles recorded by Dialogs.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;
import model.crypt.MsgAndFileCipher;
import model.crypt.MsgAndFileKeys;
import utils.ByteUtils;

/**
 * The message view, opened from the menu and driven by its buttons.
 */
class MsgCipherViewIT {
    /**
     * Shared by all tests, so a test that reads a field first sets it through click or on the
     * Swing thread.
     */
    private static MsgCipherView view;

    /** Clicks the menu item of this text. */
    static void menu(String text) throws Exception {
        // Walks every menu of the menu bar and clicks each item whose text matches exactly.
        App.onEdt(() -> {
            JMenuBar bar = ViewControl.getDocMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                for (Component c : bar.getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        ((JMenuItem) c).doClick();
                    }
                }
            }
        });
    }

    @BeforeAll
    static void open() throws Exception {
        App.start();
        menu("DES or AES a Message");
        // The panel instance opened by the menu click, taken from the panel enum.
        view = (MsgCipherView) MyPnls.PNL.MSG_CIPHER.getPnl();
        assertTrue(view.isShowing());
    }

    /** Sets the key fields and the clear text, then clicks the button. */
    private static void click(JButton btn, String pw, String alias, String method, String clear)
            throws Exception {
        // Setting all fields and clicking in one Swing-thread task means the button sees exactly
        // these values.
        App.onEdt(() -> {
            view.TF_PBE.setText(pw);
            view.TF_SEC_KEY_ALIAS.setText(alias);
            // Selects the DES or AES method by clicking the control with that label.
            Dialogs.click(view, method);
            view.TF_CLEAR.setText(clear);
            btn.doClick();
        });
    }

    @Test
    void typedInAndKeyStoreKeysRoundTrip() throws Exception {
        // The key store must be open for the row that names a store alias with an empty password.
        App.openStore();
        Dialogs.reset();
        // Each row is password, store alias and method; the first two use a typed-in password, the
        // third a key from the store.
        String[][] keys = {{"pw of DES", "", "DES"}, {"pw of AES", "", "AES"}, {"", "3rootfiles", "DES"}};
        for (String[] k : keys) {
            String clear = "Meet at noon, " + k[2] + " " + System.nanoTime();
            click(view.encBtn, k[0], k[1], k[2], clear);
            String hex = view.TF_ENC.getText();
            // The ciphertext must be upper-case hex of at least 40 digits.
            assertTrue(hex.matches("[0-9A-F]{40,}"), hex);
            // Decryption gets an empty clear text, so the result can only come from the encrypted
            // field.
            click(view.decBtn, k[0], k[1], k[2], "");
            assertEquals(clear, view.TF_DEC.getText());
        }
        // an empty message, which encryptMsg allows, decrypts to an empty text
        App.onEdt(() -> view.TF_ENC.setText(ByteUtils.byteArrayToHexString(MsgAndFileCipher.encryptMsg(
                "", new JTextField("pw of AES"), new JTextField(), "AES", MsgAndFileKeys.KeyType.PBE))));
        // The clear text "x" shows that decryption ignores the clear field; the empty message must
        // come back empty.
        click(view.decBtn, "pw of AES", "", "AES", "x");
        assertEquals("", view.TF_DEC.getText());
        // None of the round trips may raise any dialog.
        assertEquals(List.of(), Dialogs.titles());
    }

    @Test
    void wrongKeyPasswordNonHexAndNoKeyAreRefused() throws Exception {
        Dialogs.reset();
        click(view.encBtn, "right pw", "", "AES", "secret text");
        // A different password must not decrypt, and the decrypted field must stay empty.
        click(view.decBtn, "wrong pw", "", "AES", "");
        assertTrue(Dialogs.seen("Couldn't Decrypt Message"));
        assertEquals("", view.TF_DEC.getText());

        String hex = view.TF_ENC.getText();
        // This password must be refused with "Bad Password", and empty password and alias with a
        // prompt to supply one; neither refusal may replace the earlier ciphertext.
        click(view.encBtn, "PassWord", "", "DES", "other text");
        assertTrue(Dialogs.seen("Bad Password"));
        click(view.encBtn, "", "", "DES", "other text");
        assertTrue(Dialogs.seen("Typed-in Password or Key Store Alias"));
        assertEquals(hex, view.TF_ENC.getText());

        // "Z" is not a hex digit, so decryption must refuse the text.
        App.onEdt(() -> view.TF_ENC.setText("12AB9Z"));
        click(view.decBtn, "right pw", "", "AES", "");
        assertTrue(Dialogs.seen("Not Hexadecimal"));
        assertEquals("", view.TF_DEC.getText());
    }

    @Test
    void dragOfOtherDataOverTheEncryptedFieldShowsNoMessages() throws Exception {
        Dialogs.reset();
        App.onEdt(() -> {
            DropTarget dt = view.TF_ENC.getDropTarget();
            // a drag whose data has no text flavor, entering the field and moving over it
            DropTargetDragEvent e = new DropTargetDragEvent(dt.getDropTargetContext(), new Point(5, 5),
                    DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
            // Entering, then moving twice, shows that repeated drag events over the field raise no
            // dialog.
            dt.dragEnter(e);
            dt.dragOver(e);
            dt.dragOver(e);
        });
        assertEquals(List.of(), Dialogs.titles());
    }
}
