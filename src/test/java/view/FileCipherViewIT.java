/*
 * Runs the file encryption view against real files in a temporary folder made under the working
 * directory, driving it only through its fields and buttons. All tests share the view and folder
 * set up once, and the key store is opened first so key store aliases can serve as keys. The click
 * helper fills the key, method and paths and presses encrypt or decrypt, and each test then checks
 * the files on disk, the dialogs seen or the fields the view rewrites.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;

import logOn.model.LpsUtils;

/**
 * The file view, opened from the menu and driven by its buttons, on files made here.
 */
class FileCipherViewIT {
    private static FileCipherView view;
    private static Path dir;

    @BeforeAll
    static void open() throws Exception {
        App.start();
        MsgCipherViewIT.menu("DES or AES a File");
        view = (FileCipherView) MyPnls.PNL.FILE_CIPHER.getPnl();
        assertTrue(view.isShowing());
        dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "j4");
        App.openStore();
    }

    /** Sets the key and the paths (null: empty), then clicks the button. */
    private static void click(JButton btn, String pw, String alias, String method, Path clear, Path enc, Path dec)
            throws Exception {
        App.onEdt(() -> {
            view.TF_PBE.setText(pw);
            view.TF_SEC_KEY_ALIAS.setText(alias);
            // The method is picked by clicking the control with that text; enc has no null case,
            // so every call must pass it.
            Dialogs.click(view, method);
            view.TF_CLEAR.setText(clear == null ? "" : clear.toString());
            view.TF_ENC.setText(enc.toString());
            view.TF_DEC.setText(dec == null ? "" : dec.toString());
            btn.doClick();
        });
    }

    /** A few KB of random bytes without '|', so no row looks like a logon record. */
    private static byte[] binary(Path p) throws Exception {
        byte[] data = new byte[6000];
        // Seeding with the path's hash gives the same bytes for the same path, and the caller
        // keeps the returned array to compare with what decryption writes back.
        new Random(p.hashCode()).nextBytes(data);
        for (int i = 0; i < data.length; i++) {
            data[i] = data[i] == '|' ? 0 : data[i];
        }
        Files.write(p, data);
        return data;
    }

    @Test
    void binaryFileRoundTripsWithItsTimeForEachKey() throws Exception {
        // a name beyond ASCII comes back too, in a path of 499 characters (500 bytes), the most the format keeps
        Path sub = Files.createDirectories(dir.resolve("d".repeat(150)).resolve("d".repeat(150)));
        // The name adds 10 characters to sub: the separator, "phöto" and ".bin", so the run of s
        // fills the path out to 499.
        Path clear = sub.resolve("ph\u00f6to" + "s".repeat(499 - sub.toString().length() - 10) + ".bin");
        assertEquals(499, clear.toString().length());
        // Each row is password, alias and method: a typed password with DES and with AES, then the
        // key store key luvandmoney with DES.
        String[][] keys = {{"file pw", "", "DES"}, {"file pw", "", "AES"}, {"", "luvandmoney", "DES"}};
        for (String[] k : keys) {
            Dialogs.reset();
            Path enc = dir.resolve("photo-" + k[2] + k[1] + ".dcrx");
            byte[] data = binary(clear);
            assertTrue(clear.toFile().setLastModified(1_600_000_000_123L));
            click(view.encBtn, k[0], k[1], k[2], clear, enc, null);
            assertTrue(Dialogs.seen("Encryption Done"), Dialogs.titles().toString());
            // ISO-8859-1 maps each byte to one character so the binary file can be matched as
            // text, and (?s) lets the tail cross line ends; the header needs seven word
            // characters, a d.dd version, the clear file's modification time and a 13-digit
            // number, each followed by '*'.
            String head = new String(Files.readAllBytes(enc), StandardCharsets.ISO_8859_1);
            assertTrue(head.matches("(?s)\\w{7}\\*\\d\\.\\d\\d\\*1600000000123\\*\\d{13}\\*.*"));

            // With the clear file deleted and the clear and decrypted fields empty, the output
            // path, bytes and time can only come from the encrypted file; the view shows that path
            // through resetDelim.
            Files.delete(clear);
            click(view.decBtn, k[0], k[1], k[2], null, enc, null);
            assertEquals(FileCipherView.resetDelim(clear.toString()), view.TF_DEC.getText());
            assertArrayEquals(data, Files.readAllBytes(clear));
            assertEquals(1_600_000_000_123L, clear.toFile().lastModified());
        }
    }

    @Test
    void existingOutputsAreWrittenOverOnlyWhenTheUserSaysYes() throws Exception {
        Path clear = dir.resolve("keep.bin"), enc = dir.resolve("keep.dcrx");
        byte[] data = binary(clear);
        Files.writeString(enc, "old");
        // Encrypting writes the enc file, which starts as "old"; decrypting writes the clear file,
        // first changed so that a refused overwrite can be told apart from one that was made.
        for (JButton btn : new JButton[] {view.encBtn, view.decBtn}) {
            if (btn == view.decBtn) {
                Files.writeString(clear, "changed");
            }
            Path output = btn == view.encBtn ? enc : clear;
            byte[] before = Files.readAllBytes(output);
            // Option 1 declines, so the output must keep its bytes; option 0 accepts, and the
            // repeated click then writes the file.
            Dialogs.expect("File Already Exists", Dialogs.option(1));
            click(btn, "pw", "", "DES", clear, enc, clear);
            assertArrayEquals(before, Files.readAllBytes(output));
            Dialogs.expect("File Already Exists", Dialogs.option(0));
            click(btn, "pw", "", "DES", clear, enc, clear);
        }
        // Matching the first data shows that the accepted decryption replaced "changed" with what
        // the accepted encryption held.
        assertArrayEquals(data, Files.readAllBytes(clear));
    }

    @Test
    void textFileOfLogonRowsBecomesAStoreWhenAsked() throws Exception {
        String name = "j4store" + System.nanoTime();
        Path txt = dir.resolve(name + ".txt"), enc = dir.resolve(name + ".dcrx");
        Files.writeString(txt, "5\nbank|me|pw1|bank.example|a|b|c|d\nmail|you|pw2|mail.example|e|f|g|h\n");
        // Option 2 aborts with no file written; option 0 writes a .pwx store in the data folder
        // instead of the asked enc path and puts that path in the enc field.
        Dialogs.expect("Logon Password Store", Dialogs.option(2));
        click(view.encBtn, "store pw", "", "AES", txt, enc, null);
        assertTrue(Dialogs.seen("Encryption Aborted"));
        assertFalse(Files.exists(enc));

        Dialogs.expect("Logon Password Store", Dialogs.option(0));
        click(view.encBtn, "store pw", "", "AES", txt, enc, null);
        Path pwx = Path.of(LpsUtils.pathToDataDir(), name + ".pwx");
        assertEquals(FileCipherView.resetDelim(pwx.toString()), view.TF_ENC.getText());
        Path back = dir.resolve(name + ".back");
        // Decrypting the store into a plain file must give the text rows back unchanged; the store
        // is deleted afterwards.
        click(view.decBtn, "store pw", "", "AES", null, pwx, back);
        assertEquals(Files.readString(txt), Files.readString(back));
        Files.delete(pwx);
    }

    @Test
    void wrongKeyMethodOrKeyTypeAndForeignOrCorruptFilesStopBeforeWriting() throws Exception {
        Path clear = dir.resolve("b.bin"), aes = dir.resolve("b-aes.dcrx"), ks = dir.resolve("b-ks.dcrx");
        Path corrupt = dir.resolve("b-bad.dcrx"), out = dir.resolve("b.out");
        binary(clear);
        click(view.encBtn, "pw 1", "", "AES", clear, aes, null);
        click(view.encBtn, "", "ztest-3", "DES", clear, ks, null);
        byte[] bad = Files.readAllBytes(aes);
        bad[41 + 16] = '#';   // the '*' after the salt
        Files.write(corrupt, bad);

        // Each row is password, alias, method, input file, expected dialog title and a phrase its
        // text must hold: wrong password, wrong alias, method mismatch, key-type mismatch, an
        // unencrypted file and the corrupted copy.
        Object[][] cases = {
            {"pw 2", "", "AES", aes, "Format OK.  Wrong Key", "pw 2"},
            {"", "3rootfiles", "DES", ks, "Format OK.  Wrong Key", "3rootfiles"},
            {"pw 1", "", "DES", aes, "Encrypted File Format", "Typed-in AES key but you're decrypting with DES"},
            {"pw 1", "", "DES", ks, "Encrypted File Format", "KeyStore key but you're decrypting with Typed-in"},
            {"pw 1", "", "AES", clear, "Encrypted File Format", "not a"},
            {"pw 1", "", "AES", corrupt, "Encrypted File Format", "corrupted"}};
        for (Object[] c : cases) {
            AtomicReference<String> text = new AtomicReference<>("");
            // The handler joins the text of every editor pane before closing the dialog;
            // whitespace runs are then folded to single spaces, with (?U) making \s match Unicode
            // spaces, so a phrase may span line breaks.
            Dialogs.expect((String) c[4], w -> {
                for (JEditorPane jep : Dialogs.all(w, JEditorPane.class)) {
                    try {
                        text.set(text.get() + jep.getDocument().getText(0, jep.getDocument().getLength()));
                    } catch (javax.swing.text.BadLocationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                w.dispose();
            });
            click(view.decBtn, (String) c[0], (String) c[1], (String) c[2], null, (Path) c[3], out);
            assertTrue(text.get().replaceAll("(?U)\\s+", " ").contains((String) c[5]), c[5] + " in: " + text);
            assertFalse(Files.exists(out));
        }
    }
}
