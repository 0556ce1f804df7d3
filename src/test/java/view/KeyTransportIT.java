/*
 * Exports one stored key in clear and AES-encrypted form through the key store dialog, imports
 * each file under a fresh alias, and checks that the files and the imported keys match the stored
 * key. A second case feeds hand-written import files that must each be refused. The dialog work
 * runs inside inOpenDlg; handlers registered with Dialogs.expect answer the dialogs that each
 * button click opens. Assertions run afterwards against the recorded dialog titles, the exported
 * files and the key store.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static view.KeyStoreIT.inOpenDlg;
import static view.KeyStoreIT.keys;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;
import key.KSDspthr;

/**
 * Export a key clear and encrypted, and import each under a new alias; damaged exports,
 * AES keys (free version) and used aliases are refused.
 */
class KeyTransportIT {

    /**
     * Exports are expected here, named after the key with an underscore in place of its hyphen.
     */
    static final Path EXPORT = Path.of(KSDspthr.KS_DISK_LOC, "export");

    @BeforeEach
    void start() throws Exception {
        // A fresh app, cleared dialog records and an open store for each test, so titles seen by
        // one test never satisfy another.
        App.start();
        Dialogs.reset();
        App.openStore();
    }

    /** Imports the file with its password under the alias; Cancel when the import is refused. */
    static void importKey(KSOpenDlg d, Path file, String pw, String alias) {
        // The handler is registered before the click that opens the dialog. If the import is
        // refused, the dialog stays showing and Cancel closes it so the next step can run.
        Dialogs.expect("Import a Secret Key", i -> {
            Dialogs.type(i, JTextField.class, 0, file.toString());
            Dialogs.type(i, JTextField.class, 1, pw);
            Dialogs.type(i, JTextField.class, 2, alias);
            Dialogs.click(i, "Import");
            if (i.isShowing()) {
                Dialogs.click(i, "Cancel");
            }
        });
        Dialogs.click(d, "Import");
    }

    static byte[] key(String alias) throws Exception {
        // Runs on the Swing thread through App.call and returns the raw encoded bytes of the
        // stored key.
        return App.call(() -> KSDspthr.getKeyFromStore(alias).getEncoded());
    }

    @Test
    void exportsAndImportsKeys() throws Exception {
        // The suffix keeps aliases apart between runs, e.g. nanoTime 12_345_678_901_234 gives n =
        // 678_901_234 and alias "j9c678901234".
        long n = System.nanoTime() % 1_000_000_000L;
        String clearAlias = "j9c" + n, encAlias = "j9e" + n;
        Path clear = EXPORT.resolve("ztest_3.txt"), enc = EXPORT.resolve("ztest_3-encrypted.txt");
        // Old exports are removed so the later file checks read only what this run wrote.
        Files.deleteIfExists(clear);
        Files.deleteIfExists(enc);
        List<String> listed = new ArrayList<>();
        List<Boolean> cancelled = new ArrayList<>();
        inOpenDlg(d -> {
            Dialogs.expect("Select Key for Export", e -> {
                Dialogs.find(e, JList.class, 0).setSelectedValue("Dztest-3", false);
                // Answers the warning about an unprotected export with its first option so the
                // clear export goes ahead.
                Dialogs.expect("Exporting Unprotected", Dialogs.option(0));
                Dialogs.click(e, "Clear");
            });
            Dialogs.click(d, "Export");
            Dialogs.expect("Select Key for Export", e -> {
                Dialogs.find(e, JList.class, 0).setSelectedValue("Dztest-3", false);
                Dialogs.expect("Encrypt Key then Export", p -> {
                    Dialogs.type(p, JTextField.class, 0, "tr4nsport");
                    Dialogs.click(p, "AES");
                    Dialogs.click(p, "Encrypt and Export");
                });
                Dialogs.click(e, "Encrypted");
                // With no key selected, Cancel must close the dialog; the finally block records
                // whether it did and disposes it either way, so a dialog left open cannot block
                // the imports.
                Dialogs.find(e, JList.class, 0).clearSelection();
                try {
                    Dialogs.click(e, "Cancel");
                } finally {
                    cancelled.add(!e.isShowing());
                    e.dispose();
                }
            });
            Dialogs.click(d, "Export");
            importKey(d, clear, "", clearAlias);
            // A wrong password must be refused with "Couldn't Decrypt Message". The next import
            // then reuses the same alias, which also shows that the refused attempt did not take
            // it.
            importKey(d, enc, "wrong-pw", encAlias);
            importKey(d, enc, "tr4nsport", encAlias);
            // List entries carry a one-letter prefix before the alias, which is why "D" is
            // prepended in the checks below.
            listed.addAll(keys(d));
        });
        assertTrue(Dialogs.seen("Couldn't Decrypt Message"), Dialogs.titles().toString());
        assertEquals(List.of(true), cancelled, "Cancel closes the export dialog with no key chosen");
        byte[] original = key("ztest-3");
        // The clear file must hold the key's Base64 text, while the encrypted file must not.
        assertTrue(Files.readString(clear).contains(Base64.getEncoder().encodeToString(original)));
        assertFalse(Files.readString(enc).contains(Base64.getEncoder().encodeToString(original)));
        assertArrayEquals(original, key(clearAlias));
        assertArrayEquals(original, key(encAlias));
        assertTrue(listed.containsAll(List.of("D" + clearAlias, "D" + encAlias)), listed.toString());
        // Removes both imported aliases so the store ends as it started.
        App.onEdt(() -> {
            KSDspthr.deleteKeyFromStore(clearAlias);
            KSDspthr.deleteKeyFromStore(encAlias);
        });
    }

    @Test
    void refusesDamagedAesAndUsedAliasImports() throws Exception {
        // Import files go in a temporary folder under the working directory.
        Path dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "j9");
        // Sixteen random bytes make a 128-bit key body, which must be refused as AES.
        byte[] aes = new byte[16];
        new SecureRandom().nextBytes(aes);
        // Each file uses the tab-indented dash lines around a key body; this body is not Base64,
        // so it must fail.
        Path damaged = Files.writeString(dir.resolve("damaged.txt"), "\t---------\n\tnot*base64\n\t---------\n");
        Path aesKey = Files.writeString(dir.resolve("aes.txt"),
                "\t---------\n\t" + Base64.getEncoder().encodeToString(aes) + "\n\t---------\n");
        Path desKey = Files.writeString(dir.resolve("des.txt"), "\t---------\n\tAQIDBAUGBwg=\n\t---------\n");
        String alias = "j9x" + System.nanoTime() % 1_000_000_000L;
        List<String> listed = new ArrayList<>();
        inOpenDlg(d -> {
            // The first two imports share one fresh alias, and both must be refused, so the alias
            // never enters the store.
            importKey(d, damaged, "", alias);
            importKey(d, aesKey, "", alias);
            // This alias is expected to exist in the store already and must be refused as used.
            importKey(d, desKey, "", "luvandmoney");
            listed.addAll(keys(d));
        });
        for (String refusal : new String[] {"Key Import Failed", "AES Key Not Allowed",
                                            "Already Existing Alias Problem"}) {
            assertTrue(Dialogs.seen(refusal), refusal + " in " + Dialogs.titles());
        }
        // Neither prefix may appear in the listing, and the store itself must not hold the alias.
        assertFalse(listed.contains("D" + alias) || listed.contains("A" + alias));
        assertFalse(App.call(() -> KSDspthr.containsAlias(alias)));
    }
}
