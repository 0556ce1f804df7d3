/*
 * Shows a modal table of encrypted files that could be zipped, with each file's original name
 * taken from inside the file. For each candidate, the constructor reads the encrypted headers and
 * then the clear part with the settings' key, and stores the name on the candidate. The candidates
 * go into the table model that the dialog keeps. Zip only hides the dialog. Cancel or closing the
 * window also marks the model canceled. Once the modal show returns, the caller reads the ticks
 * and the canceled flag through getMyZipTableModel.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import model.crypt.CryptSetUp;
import model.crypt.EncHeaders;
import model.crypt.EncHeadersAndClear;
import model.crypt.MsgAndFileKeys;
import model.zip.Dec_EncFileNames_TblMdl;

/**
 * Modal list of the encrypted files to zip, each with its original name decrypted with the
 * settings' key; the user unticks files, then zips or cancels.
 */
public class ZipCnfrmDlg extends JDialog {
    /**
     * Shared by the button and window listeners, which set its canceled flag, and by the caller,
     * which reads it after the dialog hides.
     */
    private final Dec_EncFileNames_TblMdl model;

    /** @throws IOException when an encrypted file can't be read */
    public ZipCnfrmDlg(Dec_EncFileNames_TblMdl.ZipCndtt[] cndtts, CryptSetUp csu) throws IOException {
        super(ViewControl.jframe, "Encrypted Files to Zip", true);
        for (Dec_EncFileNames_TblMdl.ZipCndtt c : cndtts) {
            String name = null;
            // Both reads use this one stream, headers first and then the part after them. The
            // try-with-resources closes it even when a format check throws; any other IOException
            // leaves the constructor.
            try (FileInputStream fis = new FileInputStream(c.getEncFile())) {
                EncHeaders eh = EncHeaders.getEncHeaders(fis, MsgAndFileKeys.KeyType.KeyStore, csu.getDesOrAes());
                name = EncHeadersAndClear.getEncHeadersAndClear_Task(fis, eh, csu).getName();
            } catch (EncHeadersAndClear.VerifyFormatException e) {
                // shown as not decrypted
            }
            // A null name, from a failed format check or a null getName, becomes a note naming the
            // key alias. The table therefore never shows an empty name.
            c.setClearName(name != null ? name : "(key " + csu.get_skAlias() + " can't decrypt the name)");
        }
        model = new Dec_EncFileNames_TblMdl(cndtts);

        JTable table = new JTable(model);
        // Column 0 holds the tick that the user clears to leave a file out, so it is kept narrow.
        table.getColumnModel().getColumn(0).setMaxWidth(40);
        JButton zip = new JButton("Zip");
        JButton cancel = new JButton("Cancel");
        // Hiding a modal dialog lets the caller's blocking show return; canceled stays unset,
        // which tells the caller to zip the ticked rows.
        zip.addActionListener(e -> setVisible(false));
        cancel.addActionListener(e -> { model.setCanceled(true); setVisible(false); });
        addWindowListener(new WindowAdapter() {
            // Closing from the title bar counts as Cancel. Without this, the caller would zip the
            // ticked rows.
            @Override public void windowClosing(WindowEvent e) { model.setCanceled(true); }
        });

        JLabel lbl = new JLabel("Untick the files not to zip.");
        lbl.setBorder(Borders.EMPTY_10_10);
        add(lbl, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(Boxes.makeButtonBox("", new JButton[] {zip, cancel}), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(900, 400));
        pack();
    }

    public Dec_EncFileNames_TblMdl getMyZipTableModel() { return model; }
}
