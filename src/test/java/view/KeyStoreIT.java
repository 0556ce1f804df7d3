/*
 * Drives the key store through the Key Store menu and the dialogs it opens, checking both what the
 * dialogs list and the store file on disk, loaded directly as a JCEKS key store. Handlers
 * registered with Dialogs.expect answer each dialog as it appears, so each is registered before
 * the click that opens it. inOpenDlg wraps the key store dialog and carries failures inside it
 * back to the test. Tests that make keys, change the password or empty the store put it back, so
 * the others can open it with App.INITIAL_PW and find its keys.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;
import key.KSDspthr;
import key.KSDspthr.KsStatus;
import view.userMsg.Msg;
import view.userMsg.Msg.YNRenum;

/**
 * The key store from the menu's "Open Key Store", through its dialogs' buttons.
 */
class KeyStoreIT {

    /**
     * The live store file, and the folder holding backups and copies kept under an old password.
     */
    static final Path STORE = Path.of(KSDspthr.KS_DISK_LOC, KSDspthr.KS_NAME);
    static final Path ARCHIVE = Path.of(KSDspthr.KS_DISK_LOC, KSDspthr.KS_ARCHIVE);

    @BeforeEach
    void start() throws Exception {
        App.start();
        Dialogs.reset();
    }

    static JMenu ksMenu() {
        // The store menu is the second menu; its text shows the state as open, hidden or locked.
        JMenu m = ViewControl.getDocMenuBar().getMenu(1);
        assertTrue(m.getText().startsWith("Key Store"));
        return m;
    }

    /**
     * Clicks "Open Key Store" and runs body on the key store dialog; closes the dialog with Close
     * Window when body leaves it open. Failures inside body fail the test.
     */
    static void inOpenDlg(Consumer<KSOpenDlg> body) throws Exception {
        // The body runs inside the dialog's handler, so a failure is kept here and rethrown as an
        // AssertionError after the menu click returns; a dialog still showing is left through its
        // Stays Open button.
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Dialogs.expect("KeyStore Open", w -> {
            try {
                body.accept((KSOpenDlg) w);
            } catch (Throwable t) {
                failed.set(t);
            } finally {
                if (w.isShowing()) {
                    Dialogs.click(w, "Stays Open");
                }
            }
        });
        App.onEdt(() -> ksMenu().getItem(0).doClick());
        if (failed.get() != null) {
            throw new AssertionError(failed.get());
        }
    }

    static List<String> keys(Container c) {
        JList<?> l = Dialogs.find(c, JList.class, 0);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < l.getModel().getSize(); i++) {
            keys.add(l.getModel().getElementAt(i).toString());
        }
        return keys;
    }

    static List<String> fileAliases(Path file, String pw) throws Exception {
        // Loading with the password also checks it: with a wrong one load throws.
        KeyStore ks = KeyStore.getInstance("jceks");
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            ks.load(in, pw.toCharArray());
        }
        return Collections.list(ks.aliases());
    }

    /** Answers the delete dialog's choice with the alias. */
    static Consumer<Window> choose(String alias) {
        return w -> {
            JOptionPane p = Dialogs.find(w, JOptionPane.class, 0);
            // Sets the input value to the choice ending in ": " and the alias; if several match,
            // the last wins, and if none does, no value is set.
            for (Object o : p.getSelectionValues()) {
                if (o.toString().endsWith(": " + alias)) {
                    p.setInputValue(o);
                }
            }
            w.dispose();
        };
    }

    @Test
    void opensClosesAndHides() throws Exception {
        // Starts from a locked store, closing it through its dialog if needed.
        if (KSDspthr.getKsStatus() != KsStatus.LOCKED) {
            inOpenDlg(d -> Dialogs.click(d, "Close Key Store"));
            Dialogs.reset();
        }
        // With the store locked the menu item asks for the password first; Cancel must leave it
        // locked, with no store dialog shown.
        Dialogs.expect("KeyStore Closed", w -> Dialogs.click(w, "Cancel"));
        App.onEdt(() -> ksMenu().getItem(0).doClick());
        assertEquals(KsStatus.LOCKED, KSDspthr.getKsStatus());
        assertFalse(Dialogs.seen("KeyStore Open"));

        List<String> keys = new ArrayList<>();
        String[] menu = new String[1];
        // The key list shows aliases after a one-letter prefix; while the dialog is open the menu
        // reads (open), and Stays Open leaves the store hidden.
        Dialogs.expect("KeyStore Closed", w -> App.typePassword(w, App.INITIAL_PW));
        inOpenDlg(d -> {
            keys.addAll(keys(d));
            menu[0] = ksMenu().getText();
            Dialogs.click(d, "Stays Open");
        });
        assertTrue(keys.containsAll(List.of("D3rootfiles", "Dluvandmoney", "Dztest-3")), keys.toString());
        assertEquals("Key Store (open)", menu[0]);
        assertEquals(KsStatus.HIDDEN, KSDspthr.getKsStatus());
        assertEquals("Key Store (hidden)", ksMenu().getText());

        Dialogs.reset();
        inOpenDlg(d -> Dialogs.click(d, "Close Key Store"));
        // A hidden store reopens with no password prompt, and Close Key Store locks it.
        assertFalse(Dialogs.seen("KeyStore Closed"), "a hidden store opens without its password");
        assertEquals(KsStatus.LOCKED, KSDspthr.getKsStatus());
        assertEquals("Key Store (locked)", ksMenu().getText());
    }

    @Test
    void makesAndDeletesKeys() throws Exception {
        App.openStore();
        // The time-based alias keeps this key apart from any left by earlier runs.
        String alias = "j6k" + System.nanoTime() % 1_000_000_000L;
        List<List<String>> seen = new ArrayList<>();
        inOpenDlg(d -> {
            Dialogs.expect("Make a New Secret Key", n -> {
                // Four attempts in one dialog: a three-letter alias, an alias the store already
                // has, the new alias as AES, then as DES, the only one the assertions expect to be
                // made; Cancel closes the dialog if it is still open.
                for (String[] t : new String[][] {{"abc", "DES"}, {"luvandmoney", "DES"},
                                                  {alias, "AES"}, {alias, "DES"}}) {
                    Dialogs.type(n, JTextField.class, 0, t[0]);
                    Dialogs.click(n, t[1]);
                }
                if (n.isShowing()) {
                    Dialogs.click(n, "Cancel");
                }
            });
            Dialogs.click(d, "Make New");
            // seen holds, in order, the dialog's list after making, the aliases in the store file,
            // and the list after deleting.
            seen.add(keys(d));
            try {
                seen.add(fileAliases(STORE, App.INITIAL_PW));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Deleting 3rootfiles is refused; deleting the new key needs its confirm dialog
            // answered with option 0.
            Dialogs.expect("Delete Secret Key", choose("3rootfiles"));
            Dialogs.click(d, "Delete");
            Dialogs.expect("Delete Secret Key", choose(alias));
            Dialogs.expect("Deleting " + alias, Dialogs.option(0));
            Dialogs.click(d, "Delete");
            seen.add(keys(d));
        });
        for (String refusal : new String[] {"KeyStore Alias Problem", "Already Existing Alias Problem",
                                            "AES Key Not Allowed", "Key Deletion Not Allowed"}) {
            assertTrue(Dialogs.seen(refusal), refusal + " in " + Dialogs.titles());
        }
        assertTrue(seen.get(0).contains("D" + alias), seen.get(0).toString());
        assertFalse(seen.get(0).contains("A" + alias));
        assertTrue(seen.get(1).contains(alias));
        assertFalse(seen.get(2).contains("D" + alias));
        assertTrue(seen.get(2).contains("D3rootfiles"));
        // The file must show the delete too: the new alias gone and 3rootfiles kept.
        List<String> after = fileAliases(STORE, App.INITIAL_PW);
        assertFalse(after.contains(alias));
        assertTrue(after.contains("3rootfiles"));
    }

    /** The cipher views' key chooser makes a key (a short alias refused) and picks it. */
    @Test
    void chooserMakesAndPicksKey() throws Exception {
        App.openStore();
        // The chooser gets a new field and buttons of its own, so its result is read from them
        // alone.
        JTextField tf = new JTextField();
        JRadioButton des = new JRadioButton(), aes = new JRadioButton();
        String alias = "j6c" + System.nanoTime() % 1_000_000_000L;
        Dialogs.expect("Choose a Key Store Key", c -> {
            Dialogs.expect("Make a New Secret Key", n -> {
                // A two-letter alias is refused first; the key then made with the alias and DES is
                // the one Choose must put in the field and mark as DES.
                Dialogs.type(n, JTextField.class, 0, "ab");
                Dialogs.click(n, "DES");
                Dialogs.type(n, JTextField.class, 0, alias);
                Dialogs.click(n, "DES");
                n.dispose();
            });
            Dialogs.click(c, "Make New");
            Dialogs.click(c, "Choose");
            c.dispose();
        });
        App.onEdt(() -> new ChooseSecKeyDialog(tf, des, aes).setVisible(true));
        assertTrue(Dialogs.seen("KeyStore Alias Problem"));
        assertEquals(alias, tf.getText());
        assertTrue(des.isSelected());
        App.onEdt(() -> KSDspthr.deleteKeyFromStore(alias));
    }

    /** Types pw twice in the change password dialog and saves; keepOld answers the old copy question. */
    static void changePw(KSOpenDlg d, String pw, Consumer<Window> keepOld) {
        // The answer to the old-copy question is registered before the change dialog's, and only
        // when one is given.
        if (keepOld != null) {
            Dialogs.expect("KeyStore Password Changed", keepOld);
        }
        Dialogs.expect("Change KeyStore Password", c -> {
            Dialogs.type(c, JPasswordField.class, 0, pw);
            Dialogs.type(c, JPasswordField.class, 1, pw);
            Dialogs.click(c, "Save KeyStore");
            // Cancel closes the change dialog if saving left it open, for example when the
            // password is refused.
            if (c.isShowing()) {
                Dialogs.click(c, "Cancel");
            }
        });
        Dialogs.click(d, "Change Store Password");
    }

    @Test
    void changesStorePassword() throws Exception {
        App.openStore();
        String pw = "j7-" + System.nanoTime();
        inOpenDlg(d -> {
            // Changing to the current password is refused with KeyStore Password NOT Changed; the
            // second change, answered with option 0, leaves exactly one copy under the old
            // password in the archive.
            changePw(d, App.INITIAL_PW, null);
            changePw(d, pw, Dialogs.option(0));
            Dialogs.click(d, "Close Key Store");
        });
        assertTrue(Dialogs.seen("KeyStore Password NOT Changed"));
        assertTrue(fileAliases(STORE, pw).contains("3rootfiles"));
        Path[] old = Files.list(ARCHIVE).filter(p -> p.getFileName().toString().startsWith(KSDspthr.KS_OLD_PW))
                          .toArray(Path[]::new);
        assertEquals(1, old.length);
        assertTrue(fileAliases(old[0], App.INITIAL_PW).contains("3rootfiles"));

        Dialogs.reset();
        // The store now needs pw: the prompt handler types the old password, then pw, and the
        // prompt appearing twice shows the old one refused. Changing back to App.INITIAL_PW,
        // answered with option 1, leaves the store as the other tests expect.
        Dialogs.expect("KeyStore Closed", w -> {
            App.typePassword(w, App.INITIAL_PW);
            App.typePassword(w, pw);
        });
        inOpenDlg(d -> changePw(d, App.INITIAL_PW, Dialogs.option(1)));
        assertEquals(2, Dialogs.titles().stream().filter("KeyStore Closed"::equals).count(),
                     "the old password is refused: " + Dialogs.titles());
        assertTrue(fileAliases(STORE, App.INITIAL_PW).contains("3rootfiles"));
    }

    @Test
    void backsUpStore() throws Exception {
        App.openStore();
        String name = KSDspthr.KS_COPY + "j8-" + System.nanoTime() + ".jceks";
        inOpenDlg(d -> {
            Dialogs.expect("Import a SecretKey", b -> {
                Dialogs.type(b, JTextField.class, 0, name);
                // Make Exact Copy must write a byte-for-byte copy of the store into the archive;
                // the second backup, through Encrypt, switches the frame to the file view with the
                // store file in one of its fields.
                Dialogs.click(b, "Make Exact Copy");
            });
            Dialogs.click(d, "Backup Store");
            Dialogs.expect("Import a SecretKey", b -> Dialogs.click(b, "Encrypt"));
            Dialogs.click(d, "Backup Store");
        });
        assertTrue(Dialogs.seen("KeyStore Backed Up"));
        assertArrayEquals(Files.readAllBytes(STORE), Files.readAllBytes(ARCHIVE.resolve(name)));

        App.onEdt(() -> { });
        javax.swing.JPanel fileView = MyPnls.PNL.FILE_CIPHER.getPnl();
        assertSame(fileView, ViewControl.jframe.getContentPane());
        assertTrue(Dialogs.all(fileView, JTextField.class).stream()
                          .anyMatch(tf -> tf.getText().endsWith(KSDspthr.KS_NAME)),
                   "the store file is in the file view's clear field");
    }

    /** Clicks the ? button of the key store dialog. */
    static void help(KSOpenDlg d) {
        // get throws when the dialog has no button with the question-mark icon.
        Dialogs.all(d, JButton.class).stream().filter(b -> b.getIcon() == ImageIconMaker.IMG_Q_MARK)
               .findFirst().get().doClick();
    }

    /** A store put back from elsewhere may hold no key: it opens, its help, export and delete too. */
    @Test
    void storeWithoutKeysOpensWithHelpAndExport() throws Exception {
        if (KSDspthr.getKsStatus() != KsStatus.LOCKED) {
            inOpenDlg(d -> Dialogs.click(d, "Close Key Store"));
        }
        byte[] kept = Files.readAllBytes(STORE);
        KeyStore empty = KeyStore.getInstance("jceks");
        // load(null, null) makes a key store with no entries, which is written over the store
        // under App.INITIAL_PW; the old bytes are kept first.
        empty.load(null, null);
        try (OutputStream out = Files.newOutputStream(STORE)) {
            empty.store(out, App.INITIAL_PW.toCharArray());
        }
        List<String> rows = new ArrayList<>();
        try {
            App.openStore();
            inOpenDlg(d -> {
                Dialogs.expect("KeyStore Help", h -> {
                    rows.addAll(keys(Dialogs.find(h, B64SecKeysPnl.class, 0)));
                    Dialogs.click(h, "Exit");
                });
                help(d);
                Dialogs.click(d, "Export");
                Dialogs.click(d, "Delete");
                Dialogs.click(d, "Close Key Store");
            });
        } finally {
            // Whatever the outcome, the store is locked and its kept bytes are written back.
            if (KSDspthr.getKsStatus() != KsStatus.LOCKED) {
                App.onEdt(KSDspthr::setKsStatusLocked);
            }
            Files.write(STORE, kept);
        }
        for (String title : new String[] {"KeyStore Open", "KeyStore Help", "Select Key for Export"}) {
            assertTrue(Dialogs.seen(title), title + " in " + Dialogs.titles());
        }
        // The help's key panel must list no rows for the empty store, while Export still opens its
        // chooser.
        assertEquals(List.of(), rows);
    }

    /** The messages' own dialogs: a long one scrolls; Escape answers the remember question. */
    @Test
    void longMessageScrollsAndEscapeAnswers() throws Exception {
        boolean[] scrolls = new boolean[1];
        Dialogs.expect("Long Message", w -> {
            // Thirty lines make the message dialog scroll.
            scrolls[0] = !Dialogs.all(w, JScrollPane.class).isEmpty();
            w.dispose();
        });
        App.onEdt(() -> Msg.info("a line\n".repeat(30), "Long Message"));
        assertTrue(scrolls[0]);

        Dialogs.expect("Go On", w -> {
            JOptionPane p = Dialogs.find(w, JOptionPane.class, 0);
            // Escape is performed through the option pane's own key binding rather than a key
            // press, and must answer the remember question with NO_R.
            Object esc = p.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ESCAPE"));
            p.getActionMap().get(esc).actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, null));
        });
        assertEquals(YNRenum.NO_R, App.call(() -> Msg.yesNoRemember("Go on?", new String[] {"No", "Yes"},
                                                                     "Go On", new Point())));
    }

    @Test
    void showsKeyStoreHelp() throws Exception {
        App.openStore();
        List<String> pages = new ArrayList<>();
        List<String> bits = new ArrayList<>();
        inOpenDlg(d -> {
            Dialogs.expect("KeyStore Help", h -> {
                // Each card's showing pages are added as it opens, Overview last.
                for (String card : new String[] {"Sharing", "Export", "Backup", "Is Key", "Key Tool", "Overview"}) {
                    Dialogs.click(h, card);
                    Dialogs.all(h, JEditorPane.class).stream().filter(JEditorPane::isShowing)
                           .forEach(p -> pages.add(p.getText()));
                }
                JEditorPane isKey = Dialogs.all(h, JEditorPane.class).stream()
                        .filter(p -> p.getText().contains("handsOnKeyBits")).findFirst().get();
                isKey.fireHyperlinkUpdate(new HyperlinkEvent(isKey, HyperlinkEvent.EventType.ACTIVATED,
                                                             null, "handsOnKeyBits"));
                B64SecKeysPnl b64 = Dialogs.find(h, B64SecKeysPnl.class, 0);
                JTextField tf = Dialogs.find(b64, JTextField.class, 0);
                // Posting an action on the panel's field adds a row for the typed text next to the
                // store's key rows, which hold '|'.
                tf.setText("AaBbCcDd");
                tf.postActionEvent();
                bits.addAll(keys(b64));
                Dialogs.expect("Threat Landscapes", t -> {
                    Dialogs.click(t, "Next");
                    pages.add(Dialogs.find(t, JLabel.class, 0).getText());
                    // From card 2, two Previous clicks reach card 3 of 3, so Previous wraps round
                    // from the first card.
                    Dialogs.click(t, "Previous");
                    Dialogs.click(t, "Previous");
                    pages.add(Dialogs.find(t, JLabel.class, 0).getText());
                    Dialogs.all(t, JEditorPane.class).stream().filter(JEditorPane::isShowing)
                           .forEach(p -> pages.add(p.getText()));
                    // The timer checks every 100 ms and clicks the help's Exit once the help shows
                    // again after Close, stopping itself first so it clicks only once.
                    Timer exit = new Timer(100, null);
                    exit.addActionListener(e -> {
                        if (h.isShowing()) {
                            exit.stop();
                            Dialogs.click(h, "Exit");
                        }
                    });
                    exit.start();
                    Dialogs.click(t, "Close");
                });
                Dialogs.click(h, "Threats");
            });
            help(d);
        });
        String all = String.join("\n", pages);
        for (String page : new String[] {"Sharing a key", "Export and import", "Reinstalling an Old KeyStore",
                                          "A key is its bits", "KeyStore Management Tools", "The key store",
                                          "Card 2 of 3", "Card 3 of 3", "A lost password"}) {
            assertTrue(all.contains(page), page);
        }
        // No collected page may show the editor's load-error text.
        assertFalse(all.contains("I/O error reading"));
        assertTrue(bits.stream().anyMatch(r -> r.startsWith("3rootfiles") && r.contains("|")), bits.toString());
        assertTrue(bits.stream().anyMatch(r -> r.startsWith("AaBbCcDd")), bits.toString());
    }
}
