/*
 * Lets the user pick a logon password store from the stores' folder, open it with the store key
 * into an editable table, change its records and save them back. Records can also move in and out
 * through .dcrx files under a separate transfer key. The constructor puts itself in a static
 * field, so the static getters hand other code the store key fields, the store name and the
 * minutes. Opening or saving a store starts a one-shot timer, and its firing or Close empties the
 * table and the password field. Records travel as lines of 8 fields joined by '|'.
 */
package logOn.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import logOn.model.LpsUtils;
import logOn.model.OneDbRow;
import logOn.model.Output;
import logOn.model.StoreTfTransHandler;
import logOn.model.TableModelInput;

import model.crypt.EncHeadersAndClear;
import model.crypt.MsgAndFileCipher;

import resources.Consts;

import view.Borders;
import view.Fonts;
import view.userMsg.Msg;

/**
 * The logon password store screen and its state: the stores of the stores' folder, the key that
 * opens and saves a store, the open store's records and auto-close minutes, and the export and
 * import of records as .dcrx files.
 */
public class LogonCntrl extends JPanel {

    /**
     * This is the field order of a store row: rows() writes the cells in this order, and save
     * checks that each row splits into COLUMNS.length fields, so adding or reordering a column
     * changes what a store holds.
     */
    private static final String[] COLUMNS = {
        "Alias", "Date", "Web Site", "User Name", "Password", "Email", "Hint", "Notes"};

    /** The one screen, whose state the static getters read. */
    private static LogonCntrl me;

    /**
     * The store key opens and saves the .pwx. The static getters expose only this panel, not the
     * transfer key.
     */
    private final PwPwxFilePnl storePw = new PwPwxFilePnl("Store Key");
    /**
     * Only export and import use this key, for the .dcrx files.
     */
    private final PwPwxFilePnl transferPw = new PwPwxFilePnl("Transfer File Key");
    /** The name of the store to open, or of a new store to save. */
    private final JTextField storeTf = new JTextField(14);
    /**
     * The range is 1 to 99 and starts at 10. That fits the one- or two-digit first row that
     * LpsUtils skips when it checks a text file for records.
     */
    private final JSpinner minutesSp = new JSpinner(new SpinnerNumberModel(10, 1, 99, 1));
    private final DefaultListModel<String> stores = new DefaultListModel<>();
    private final JList<String> storeLst = new JList<>(stores);
    private final DefaultTableModel records = new DefaultTableModel(COLUMNS, 0);
    private final JTable table = new JTable(records);
    private final JScrollPane tableScrl = new JScrollPane(table);
    private final JTextField exportTf = new JTextField(30);
    private final JTextField importTf = new JTextField(30);
    /** Closes the open store when its minutes run out. */
    private final Timer closer = new Timer(0, evt -> autoClose());
    /** The open store's name; null when none is open. */
    private String openStore;

    /**
     * me is replaced by each new screen, so the static getters read the last one built.
     */
    public LogonCntrl() {
        super(new BorderLayout(10, 10));
        me = this;
        setBorder(Borders.EMPTY_10_10);
        // The timer fires once for each start or restart instead of every period.
        closer.setRepeats(false);
        // Changing the minutes while a store is open counts the new minutes from now, not from the
        // open. With no store open, startClock does nothing.
        minutesSp.addChangeListener(evt -> startClock());
        // Selecting a store only fills in its name; the store isn't read until Open is pressed.
        storeLst.addListSelectionListener(evt -> {
            if (storeLst.getSelectedValue() != null) {
                storeTf.setText(storeLst.getSelectedValue());
            }
        });
        importTf.setTransferHandler(new StoreTfTransHandler("", importTf, true));

        JLabel title = new JLabel("Logon Password Stores");
        title.setFont(Fonts.F_ARIAL_20B);
        Box north = Box.createVerticalBox();
        north.add(row(title));
        north.add(row(new JLabel("Store"), storeTf, storePw, new JLabel("Auto close (minutes)"), minutesSp));
        // Add Record appends 8 empty strings, so rows() writes no null cells for a new row.
        north.add(row(button("Open", evt -> open()), button("Close", evt -> closeStore()),
                      button("Add Record", evt -> records.addRow(new Object[] {"", "", "", "", "", "", "", ""})),
                      button("Save", evt -> save())));
        add(north, BorderLayout.NORTH);

        JScrollPane lstScrl = new JScrollPane(storeLst);
        lstScrl.setBorder(BorderFactory.createTitledBorder("Stores"));
        lstScrl.setPreferredSize(new Dimension(180, 300));
        add(lstScrl, BorderLayout.WEST);
        tableScrl.setPreferredSize(new Dimension(950, 300));
        add(tableScrl, BorderLayout.CENTER);

        JPanel south = new JPanel();
        south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
        south.setBorder(BorderFactory.createTitledBorder("Transfer Records (.dcrx)"));
        south.add(row(new JLabel("Export selected (or all) to folder"), exportTf, button("Export", evt -> export())));
        south.add(row(new JLabel("Import records from file"), importTf, button("Import", evt -> importRecords())));
        south.add(row(transferPw));
        add(south, BorderLayout.SOUTH);
        // With no store open, the table reads "No store open" and the timer stays stopped.
        setOpenStore(null);
    }

    public static JTextField getPbeTf() {
        return me.storePw.getPbeTf();
    }

    public static JTextField getSkAliasTf() {
        return me.storePw.getSkAliasTf();
    }

    public static String getDesOrAes() {
        return me.storePw.getDesORaes();
    }

    /** The open store, or else the store name typed in. */
    public static String getCurrentSelectedDataBase() {
        // Once a store is open, typing another name doesn't change where save and export go. For
        // example, with "bank" open and "mail" typed in, save writes bank.pwx.
        return me.openStore != null ? me.openStore : LpsUtils.removePwxExt(me.storeTf.getText().trim());
    }

    /** The minutes the open store stays open, saved as the store's first line. */
    public static int getWait() {
        return ((Number) me.minutesSp.getValue()).intValue();
    }

    public static void setNewTimeout(int minutes) {
        me.minutesSp.setValue(minutes);
    }

    /** Lists the stores each time the screen is shown. */
    @Override
    public void addNotify() {
        super.addNotify();
        listStores();
    }

    private void listStores() {
        stores.clear();
        // Names are kept only if they end in lower-case ".pwx". list gives null when the folder is
        // missing, which leaves the list empty.
        String[] names = new File(LpsUtils.pathToDataDir()).list((dir, name) -> name.endsWith(".pwx"));
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                stores.addElement(LpsUtils.removePwxExt(name));
            }
        }
    }

    /** Reads the named store with the store key and shows its records. */
    private void open() {
        // The name is trimmed and loses its ".pwx", so "bank.pwx" and "bank" open the same file.
        String name = LpsUtils.removePwxExt(storeTf.getText().trim());
        List<OneDbRow> rows;
        try {
            rows = TableModelInput.getTableData(name, storePw);
        } catch (EncHeadersAndClear.VerifyFormatException e) {
            Msg.vrfyFmtExcept(e);
            return;
        } catch (IOException | GeneralSecurityException e) {
            Msg.except("Can't open logon password store " + name, "Can't Open Store", e);
            return;
        }
        if (rows == null) {
            Msg.error("Store " + name + " holds no minutes line and no records.", "Can't Open Store");
            return;
        }
        // The table is cleared only after a read that succeeds, so a failed open leaves the
        // earlier records and open store in place.
        clearTable();
        for (OneDbRow row : rows) {
            records.addRow(row.getFields());
        }
        setOpenStore(name);
    }

    /** Writes the records over the open store (backing it up), or into a new store. */
    private void save() {
        // Committing the cell being typed in puts that last edit into the rows; without it the
        // edit would not be saved.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        String name = getCurrentSelectedDataBase();
        // Nothing is written when there is no name or there are no rows.
        if (name.isEmpty() || records.getRowCount() == 0) {
            Msg.error("A store needs a name and records to be saved.", "Can't Save");
            return;
        }
        for (int r = 0; r < records.getRowCount(); r++) {
            // a '|' in a field would give the row more fields than a store can read back
            if (rows(new int[] {r}).toString().trim().split("\\|", -1).length != COLUMNS.length) {
                Msg.error("Record " + (r + 1) + " holds a '|' in a field; '|' separates a store's fields.",
                          "Can't Save Record");
                return;
            }
        }
        // This creates the folder the first time a store is saved.
        new File(LpsUtils.pathToDataDir()).mkdirs();
        StringBuilder rows = rows(IntStream.range(0, records.getRowCount()).toArray());
        // An existing .pwx is written by the one-argument call. A new store is handed the store
        // key fields, the method and the name.
        boolean saved = new File(LpsUtils.pathToDbPwx(name)).exists()
                ? Output.saveToDisk(rows)
                : Output.saveToDisk(rows, getPbeTf(), getSkAliasTf(), getDesOrAes(), name, false);
        // After a save, the store counts as open, its timer starts, and the list is reread so a
        // new store appears in it.
        if (saved) {
            setOpenStore(name);
            listStores();
        }
    }

    /** Encrypts the selected records, or all, into the folder's <store>.dcrx or the file named. */
    private void export() {
        // With no rows selected, every row is exported. For example, 3 selected rows of 10 export
        // 3.
        int[] sel = table.getSelectedRows();
        if (sel.length == 0) {
            sel = IntStream.range(0, records.getRowCount()).toArray();
        }
        String name = getCurrentSelectedDataBase();
        // Spaces around '/' are removed, so "data / out" becomes "data/out". For a folder, the
        // file is named after the open or typed-in store.
        File out = new File(exportTf.getText().replaceAll("\\s*/\\s*", "/").trim());
        if (out.isDirectory()) {
            out = new File(out, name + ".dcrx");
        }
        // The success message shows only when the cipher call returns true.
        if (MsgAndFileCipher.encryptLogonRec(name, rows(sel).toString(), out, transferPw.getPbeTf(),
                transferPw.getSkAliasTf(), transferPw.getDesORaes())) {
            Msg.info(Consts.NL + sel.length + " records exported to" + Consts.NL + Consts.NL
                     + out.getAbsolutePath(), "Records Exported");
        }
    }

    /** Adds the records of a .dcrx file to the table; a save keeps them. */
    private void importRecords() {
        // The import path gets the same '/' space clean-up as the export path.
        File in = new File(importTf.getText().replaceAll("\\s*/\\s*", "/").trim());
        StringBuilder sb = MsgAndFileCipher.decryptLogonRec(in, transferPw.getPbeTf(),
                transferPw.getSkAliasTf(), transferPw.getDesORaes());
        if (sb == null) {
            return;
        }
        int added = 0;
        // Each line goes through OneDbRow. A line without 8 fields is reported and skipped while
        // the others are still added, and added counts only the rows that were added.
        for (String row : sb.toString().split(Consts.NL)) {
            try {
                records.addRow(new OneDbRow(row).getFields());
                added++;
            } catch (IllegalArgumentException e) {
                Msg.info(e.getMessage(), "Record Corrupted");
            }
        }
        Msg.info(Consts.NL + added + " records added from " + in.getName() + Consts.NL + Consts.NL
                 + "Save to keep them in the store.", "Records Imported");
    }

    /** The rows' fields joined by '|', one row a line. */
    private StringBuilder rows(int[] rowIdx) {
        // For example, two rows give two lines, each with 8 values and 7 '|'.
        StringBuilder sb = new StringBuilder();
        for (int r : rowIdx) {
            for (int c = 0; c < COLUMNS.length; c++) {
                sb.append(c > 0 ? "|" : "").append(records.getValueAt(r, c));
            }
            sb.append(Consts.NL);
        }
        return sb;
    }

    /**
     * Every open or save passes the store name to the export field's new transfer handler. A close
     * keeps the last handler.
     */
    private void setOpenStore(String name) {
        openStore = name;
        tableScrl.setBorder(BorderFactory.createTitledBorder(name == null ? "No store open" : "Records of " + name));
        if (name != null) {
            storeTf.setText(name);
            exportTf.setTransferHandler(new StoreTfTransHandler(name, exportTf, false));
        }
        // The clock restarts on every open or save. With a null name it doesn't start, which is
        // why closeStore stops the timer itself.
        startClock();
    }

    /** Counts the open store's minutes from now. */
    private void startClock() {
        if (openStore != null) {
            // Minutes become milliseconds: 10 gives 600,000, and the top value of 99 gives
            // 5,940,000, well inside an int.
            closer.setInitialDelay(getWait() * 60_000);
            // restart drops any countdown already running, so only the latest start counts.
            closer.restart();
        }
    }

    /** Hides the records and forgets the typed-in password. */
    private void closeStore() {
        closer.stop();
        clearTable();
        // Only the typed-in password is cleared; the key store alias and the DES or AES choice
        // stay.
        storePw.getPbeTf().setText("");
        setOpenStore(null);
    }

    private void clearTable() {
        // Cancelling drops an edit that wasn't committed, so it isn't written into the emptied
        // model.
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        records.setRowCount(0);
    }

    private void autoClose() {
        // The name is read before closeStore sets openStore to null, so the message can name the
        // store.
        String name = openStore;
        closeStore();
        Msg.info(Consts.NL + "Store " + name + " closed after " + getWait() + " minutes.", "Store Closed");
    }

    private static JButton button(String text, ActionListener listener) {
        JButton b = new JButton(text);
        b.setFont(Fonts.F_ARIAL_14);
        b.addActionListener(listener);
        return b;
    }

    /**
     * Each row lays its components out left to right, aligned left.
     */
    private static JPanel row(Component... comps) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component c : comps) {
            row.add(c);
        }
        return row;
    }
}
