/*
 * Drives the logon store screen through its buttons and table, as a user would, with every step
 * run on the event thread. Before all tests, it starts the program once, shows the logon panel and
 * makes a temporary folder. Before each test, it clears the record of seen dialogs and closes any
 * open store, so each test starts with an empty screen and its own dialog titles. The helpers set
 * a key panel, fill the table, and save or open a store by name. The tests check backups and
 * reading back, a store file made from text, refused keys and fields, and export then import
 * between two stores.
 */
package logOn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;

import logOn.model.LpsUtils;
import logOn.view.LogonCntrl;
import logOn.view.PwPwxFilePnl;

import model.crypt.MsgAndFileCipher;
import model.crypt.MsgAndFileKeys;

import view.MyPnls;

/**
 * Logon password stores, made, opened, saved and traded through the store screen's buttons.
 */
class LogonIT {
    /** Text fields of the screen, in their order: store name, then export and import paths. */
    private static final int NAME = 0, EXPORT = 4, IMPORT = 5;
    /**
     * Set once in showView and shared by every test and helper.
     */
    private static LogonCntrl view;
    /**
     * Made under the working directory with a j13 prefix, and used for the text file and the
     * export file.
     */
    private static Path dir;

    @BeforeAll
    static void showView() throws Exception {
        App.start();
        // Fires the logon panel's action with a null event on the event thread, which puts that
        // panel on show.
        App.onEdt(() -> MyPnls.PNL.LOGON.getAA().actionPerformed(null));
        view = (LogonCntrl) MyPnls.PNL.LOGON.getPnl();
        assertTrue(view.isShowing());
        dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "j13");
    }

    @BeforeEach
    void closeStore() throws Exception {
        // Resetting before Close means the titles a test checks come only from that test's own
        // steps.
        Dialogs.reset();
        App.onEdt(() -> Dialogs.click(view, "Close"));
    }

    private static PwPwxFilePnl key(int i) {
        // Key panels are counted in depth-first order under the screen: 0 is the store's and 1 is
        // the transfer file's.
        return Dialogs.find(view, PwPwxFilePnl.class, i);
    }

    /** Sets a key panel (0: the store's, 1: the transfer file's). */
    private static void setKey(int i, String pw, String alias, String method) {
        key(i).getPbeTf().setText(pw);
        key(i).getSkAliasTf().setText(alias);
        // Clicks the first button under that panel whose text contains the method, such as DES or
        // AES.
        Dialogs.click(key(i), method);
    }

    private static JTable table() {
        return Dialogs.find(view, JTable.class, 0);
    }

    private static JSpinner minutes() {
        return Dialogs.find(view, JSpinner.class, 0);
    }

    /** Types the field's text, then clicks the button. */
    private static void click(int field, String text, String button) throws Exception {
        // Typing and clicking in one event-thread task means the button reads the new text.
        App.onEdt(() -> {
            Dialogs.type(view, JTextField.class, field, text);
            Dialogs.click(view, button);
        });
    }

    /** The table's rows, fields joined by '|'. */
    private static List<String> rows() throws Exception {
        return App.call(() -> {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < table().getRowCount(); r++) {
                StringBuilder sb = new StringBuilder();
                // Eight columns per record. Empty cells must come back as empty strings for the
                // expected rows to match, since StringBuilder appends a null as the text null.
                for (int c = 0; c < 8; c++) {
                    sb.append(c > 0 ? "|" : "").append(table().getValueAt(r, c));
                }
                rows.add(sb.toString());
            }
            return rows;
        });
    }

    /** Closes the open store and makes a new one from rows of 8 '|' fields, with the key set. */
    private static void makeStore(String name, String[] key, String... rows) throws Exception {
        App.onEdt(() -> {
            Dialogs.click(view, "Close");
            setKey(0, key[0], key[1], key[2]);
            for (String row : rows) {
                Dialogs.click(view, "Add Record");
                // The -1 limit keeps trailing empty fields: "a|||||||" splits into 8 fields.
                // Without it, the split gives 1 field and f[1] throws.
                String[] f = row.split("\\|", -1);
                for (int c = 0; c < 8; c++) {
                    // Writes into the last row, which is the one Add Record just made.
                    table().setValueAt(f[c], table().getRowCount() - 1, c);
                }
            }
        });
        // The Save click runs in its own event-thread task. Afterwards the store file must exist,
        // and the seen titles are the failure message.
        click(NAME, name, "Save");
        assertTrue(new File(LpsUtils.pathToDbPwx(name)).isFile(), Dialogs.titles().toString());
    }

    /** Closes the open store, then opens the named one with the key. */
    private static void open(String name, String[] key) throws Exception {
        App.onEdt(() -> {
            Dialogs.click(view, "Close");
            setKey(0, key[0], key[1], key[2]);
        });
        // Close and the key are set first, so Open reads the store with a fresh key panel.
        click(NAME, name, "Open");
    }

    @Test
    void editedStoreIsBackedUpSavedAndReadBack() throws Exception {
        // nanoTime makes each name new, so no store from an earlier run is opened.
        String name = "j13-" + System.nanoTime();
        String[] key = {"store pw", "", "DES"};
        // Minutes are saved as 7 and then changed to 10 before reopening. Reading back 7 shows
        // that the value comes from the store.
        App.onEdt(() -> minutes().setValue(7));
        makeStore(name, key, "mail|2024-01-05|mail.example.com|me|pw-1|me@example.com|pet|", "shop||||pw-2|||");
        // The store list shows the new store's name after the first save.
        assertTrue(App.call(() -> ((JList<?>) Dialogs.find(view, JList.class, 0)).getModel().toString())
                .contains(name));
        File store = new File(LpsUtils.pathToDbPwx(name));
        // The bytes before the edit are kept to compare with the backup that the next save makes.
        byte[] old = Files.readAllBytes(store.toPath());

        // Row 1 is the shop record, and column 3 is its fourth field.
        App.onEdt(() -> table().setValueAt("buyer", 1, 3));
        App.onEdt(() -> Dialogs.click(view, "Add Record"));
        App.onEdt(() -> table().setValueAt("bank", 2, 0));
        App.onEdt(() -> Dialogs.click(view, "Save"));
        assertTrue(Dialogs.seen("Old Store Backed Up"), Dialogs.titles().toString());
        // The backup file in data/backup holds exactly the bytes of the store before this save.
        assertArrayEquals(old, Files.readAllBytes(new File(LpsUtils.pathToDataDir(), "backup/" + name + ".bak").toPath()));

        App.onEdt(() -> minutes().setValue(10));
        open(name, key);
        // Reading back gives both edits and the new row, whose fields are all empty.
        assertEquals(List.of("mail|2024-01-05|mail.example.com|me|pw-1|me@example.com|pet|",
                "shop|||buyer|pw-2|||", "bank|||||||"), rows());
        assertEquals(7, App.call(() -> minutes().getValue()));
    }

    @Test
    void storeWithoutMinutesLineOpensWithoutItsBadRow() throws Exception {
        String name = "j13-text-" + System.nanoTime();
        Path text = dir.resolve(name + ".txt");
        // Three lines with no minutes line. The middle line has no separators, so it can't be a
        // record.
        Files.writeString(text, "mail|2024|mail.example.com|me|pw-1|||\nnot a record\nshop||||pw-2|||\n");
        // The data folder may not exist yet, and encryptFile writes the store into it.
        new File(LpsUtils.pathToDataDir()).mkdirs();
        // As the file view makes a store from a text file.
        App.onEdt(() -> assertTrue(MsgAndFileCipher.encryptFile(text.toFile(), new File(LpsUtils.pathToDbPwx(name)),
                new JTextField("text pw"), new JTextField(), "AES", MsgAndFileKeys.KeyType.PBE)));

        // The store was encrypted with a password only (PBE with AES), so the key panel gets just
        // that password.
        open(name, new String[] {"text pw", "", "AES"});
        // Opening reports the missing minutes, which default to 10, and the bad line, and keeps
        // the other two rows.
        assertTrue(Dialogs.seen("Setting Auto Close Time"), Dialogs.titles().toString());
        assertTrue(Dialogs.seen("Bad Record Found"));
        assertEquals(List.of("mail|2024|mail.example.com|me|pw-1|||", "shop||||pw-2|||"), rows());
        assertEquals(10, App.call(() -> minutes().getValue()));
    }

    @Test
    void wrongKeyShortKeyAndSeparatorInAFieldAreRefused() throws Exception {
        String name = "j13-key-" + System.nanoTime();
        String[] key = {"right pw", "", "DES"};
        makeStore(name, key, "a|||||||");
        // The saved bytes must stay the same through both refused saves below.
        byte[] saved = Files.readAllBytes(Path.of(LpsUtils.pathToDbPwx(name)));

        // A wrong password reports Wrong Key and leaves the table empty.
        open(name, new String[] {"wrong pw", "", "DES"});
        assertTrue(Dialogs.seen("Wrong Key"), Dialogs.titles().toString());
        assertEquals(List.of(), rows());

        open(name, key);
        assertEquals(1, rows().size());
        App.onEdt(() -> {
            // The short password with a two-letter alias must be refused, and the file is left as
            // it was.
            setKey(0, "abcd", "ab", "DES");
            Dialogs.click(view, "Save");
        });
        assertTrue(Dialogs.seen("Can't Save Encrypted Store"), Dialogs.titles().toString());
        assertArrayEquals(saved, Files.readAllBytes(Path.of(LpsUtils.pathToDbPwx(name))));

        // a store can't read back a record whose field holds its separator
        App.onEdt(() -> {
            // The right key is put back, so only the separator in the field can make this save
            // fail.
            setKey(0, "right pw", "", "DES");
            table().setValueAt("pa|ss", 0, 4);
            Dialogs.click(view, "Save");
        });
        assertTrue(Dialogs.seen("Can't Save Record"), Dialogs.titles().toString());
        assertArrayEquals(saved, Files.readAllBytes(Path.of(LpsUtils.pathToDbPwx(name))));
    }

    @Test
    void exportedRecordsAreImportedIntoAnotherStore() throws Exception {
        // The "to" store's key is a key store alias with no password, so the key store must be
        // open first.
        App.openStore();
        String from = "j13-from-" + System.nanoTime(), to = "j13-to-" + System.nanoTime();
        String[] fromKey = {"from pw", "", "AES"}, toKey = {"", "ztest-3", "DES"};
        makeStore(from, fromKey, "mail|||||||", "shop||||pw-2|||", "bank|||||||");
        makeStore(to, toKey, "vpn|||||||");

        open(from, fromKey);
        App.onEdt(() -> {
            // Rows 1 and 2 (shop and bank) are selected, and those are the two records that arrive
            // in the other store.
            table().setRowSelectionInterval(1, 2);
            setKey(1, "transfer pw", "", "DES");
        });
        click(EXPORT, dir.toString(), "Export");
        // The export writes the source store's name with .dcrx into the chosen folder.
        File dcrx = dir.resolve(from + ".dcrx").toFile();
        assertTrue(dcrx.isFile(), Dialogs.titles().toString());

        open(to, toKey);
        // A wrong transfer password must be refused before the right one imports.
        App.onEdt(() -> setKey(1, "other pw", "", "DES"));
        click(IMPORT, dcrx.getPath(), "Import");
        assertTrue(Dialogs.seen("Wrong Key"), Dialogs.titles().toString());
        App.onEdt(() -> setKey(1, "transfer pw", "", "DES"));
        click(IMPORT, dcrx.getPath(), "Import");
        assertTrue(Dialogs.seen("Records Imported"), Dialogs.titles().toString());
        // The imported rows are saved, then checked by reopening the store.
        App.onEdt(() -> Dialogs.click(view, "Save"));

        open(to, toKey);
        // The imported records follow the store's own vpn row, in their exported order.
        assertEquals(List.of("vpn|||||||", "shop||||pw-2|||", "bank|||||||"), rows());
    }
}
