/*
 * Checks the fingerprint dialog reached from the file help's FpJar link against digests computed
 * here with MessageDigest. inFingerprintDlg opens the file help, registers the dialog's handler,
 * clicks the link and closes both windows, so each test supplies only what to do inside the
 * dialog.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;


/**
 * The fingerprint dialog of the file help's FpJar link.
 */
class FingerprintIT {

    private static String hex(String algorithm, Path file) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file));
        // Upper-case hex of the digest of the whole file, the form the dialog's fields are
        // compared with.
        return HexFormat.of().withUpperCase().formatHex(digest);
    }

    /** Opens the fingerprint dialog from the file help, runs the action in it, then closes both. */
    private static void inFingerprintDlg(Consumer<Window> action) throws Exception {
        FileHelpListener fh = HelpIT.openFileHelp();
        Dialogs.expect("Fingerprints", w -> {
            try {
                action.accept(w);
            } finally {
                // Disposing in finally closes the dialog even when the action throws.
                w.dispose();
            }
        });
        HelpIT.clickLink(HelpIT.helpPane(fh), "FpJar");
        App.onEdt(fh.helpDlg::dispose);
    }

    @Test
    void jarDigestsAreTheJarsOwn() throws Exception {
        App.start();
        Dialogs.reset();
        List<String> shown = new ArrayList<>();
        inFingerprintDlg(w -> Dialogs.all((Container) w, JTextField.class).forEach(tf -> shown.add(tf.getText())));
        Path jar = Path.of("security.jar");
        // The dialog's three text fields must hold MD5, SHA-1 and SHA-256, in that order.
        assertEquals(List.of(hex("MD5", jar), hex("SHA-1", jar), hex("SHA-256", jar)), shown);
    }

    /** The root saved in the folder settings view is the one whose files are listed. */
    @Test
    void folderListHoldsTheSha1OfAFileWritten() throws Exception {
        App.start();
        Dialogs.reset();
        Path dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "j14");
        Path file = Files.writeString(dir.resolve("mine.txt"), "fingerprint me " + System.nanoTime());
        App.onEdt(() -> {
            // Running the settings panel's action shows it; the folder is typed in its first text
            // field and saved, so the file listing covers it.
            MyPnls.PNL.PROP_ENC.getAA().actionPerformed(null);
            Container settings = MyPnls.PNL.PROP_ENC.getPnl();
            Dialogs.type(settings, JTextField.class, 0, dir.toString());
            Dialogs.click(settings, "Save");
        });
        StringBuilder listed = new StringBuilder();
        try {
            inFingerprintDlg(w -> {
                // The progress dialogs close themselves when their work is done.
                Dialogs.expect("Computing", d -> { });
                Dialogs.expect("", d -> { });
                Dialogs.click((Container) w, "Every File");
                listed.append(Dialogs.find((Container) w, JTextArea.class, 0).getText());
            });
            // indexOf gives -1 when the digest is missing, and substring then throws, failing the
            // test; otherwise the line must start with the digest and two spaces and name the
            // file.
            String line = listed.substring(listed.indexOf(hex("SHA-1", file)));
            assertTrue(line.startsWith(hex("SHA-1", file) + "  ") && line.contains("mine.txt"), listed::toString);
        } finally {
            // The folder can only be deleted after the file in it.
            Files.delete(file);
            Files.delete(dir);
        }
    }
}
