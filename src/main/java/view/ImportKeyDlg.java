/*
 * Reads a key file exported by this program, recovers the raw key bytes and stores them under an
 * alias the user types. importKey() reads the file and takes the text between the dashed lines;
 * when the header carries EncExpKeyPanel.ENC_MARK, that hex is decrypted with the typed password
 * by the named method, and either way the result is decoded from base 64. The byte length picks
 * DES or AES, the listener vets the alias, and the key goes into the store and then into the
 * KSOpenDlg's list.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.crypto.spec.SecretKeySpec;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import key.KSDspthr;
import key.KSListener;
import key.KSListenerCaesar;

import model.crypt.MsgAndFileCipher;
import model.crypt.MsgAndFileKeys;

import utils.Base64Coder;
import utils.ByteUtils;

import view.userMsg.Msg;

/**
 * Imports a key exported by ExportKeyDlg (clear base 64) or EncExpKeyPanel (encrypted with a
 * typed-in password) into the key store under a new alias, and adds it to the open dialog's list.
 */
public class ImportKeyDlg extends JDialog {

    private final KSListener ksListener;
    private final KSOpenDlg ksOpenDlg;
    /**
     * Starts at the export folder, where exports are written, and also gives the file chooser its
     * starting place.
     */
    private final JTextField fileTf = new JTextField(KSDspthr.KS_DISK_LOC + "export/", 30);
    private final JTextField pwTf = new JTextField(16);
    private final JTextField aliasTf = new JTextField(16);

    public ImportKeyDlg(KSListener ksListener, KSOpenDlg ksOpenDlg) {
        super(ksOpenDlg, "Import a Secret Key", true);
        this.ksListener = ksListener;
        this.ksOpenDlg = ksOpenDlg;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JButton browseBtn = new JButton("Browse");
        JButton importBtn = new JButton("Import");
        JButton cancelBtn = new JButton("Cancel");
        browseBtn.addActionListener(e -> {
            JFileChooser fc = new JFileChooser(fileTf.getText());
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                fileTf.setText(fc.getSelectedFile().getAbsolutePath());
            }
        });
        importBtn.addActionListener(e -> {
            if (importKey()) {
                close();
            }
        });
        cancelBtn.addActionListener(e -> close());

        Box fileBox = Box.createHorizontalBox();
        fileBox.add(fileTf);
        fileBox.add(browseBtn);
        Box box = Box.createVerticalBox();
        for (Component c : new Component[] {label("Exported key file"), fileBox,
                label("Its password (only for an encrypted export)"), pwTf,
                label("New alias (at least " + KSListener.ALIAS_LEN + " characters)"), aliasTf,
                Boxes.cra(5, 15), Boxes.makeButtonBox("", new JButton[] {importBtn, cancelBtn})}) {
            ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
            // Pins each row to its preferred size so the vertical box does not stretch the fields.
            c.setMaximumSize(c.getPreferredSize());
            box.add(c);
        }
        box.setOpaque(true);
        box.setBackground(Color.darkGray);
        box.setBorder(Borders.EMPTY_10_10);
        setContentPane(box);
        pack();
        setLocationRelativeTo(ksOpenDlg);
    }

    private static JLabel label(String text) {
        JLabel l = new JLabel(text);
        l.setFont(Fonts.F_ARIAL_16);
        l.setForeground(Color.white);
        l.setBorder(Borders.EMPTY_10_10);
        return l;
    }

    private void close() {
        // Both a successful import and Cancel close through here, so the open dialog's key buttons
        // are updated with null whichever way this dialog ends.
        ksOpenDlg.setKeyOpBtns(null);
        dispose();
    }

    /** Reads, checks and stores the key; false, after telling the user, when it can't. */
    private boolean importKey() {
        String text;
        try {
            text = Files.readString(new File(fileTf.getText().trim()).toPath());
        } catch (IOException e) {
            Msg.except("Can't read " + fileTf.getText(), "Key Import Failed", this, e);
            return false;
        }
        // An export has a header, the data between two dashed lines, and a trailer, so three parts
        // are needed; with fewer, data is left empty.
        String[] parts = text.split("---------");
        String data = parts.length < 3 ? "" : parts[1].trim();
        // Only the header is searched, so mark text inside the alias trailer is not taken for it.
        int mark = parts[0].indexOf(EncExpKeyPanel.ENC_MARK);
        if (mark >= 0) {
            int at = mark + EncExpKeyPanel.ENC_MARK.length();
            byte[] enc = ByteUtils.hexStringToByteArray(data);
            data = enc == null ? null : MsgAndFileCipher.decryptMsg(enc, pwTf, null,
                    parts[0].substring(at, Math.min(at + 3, parts[0].length())), MsgAndFileKeys.KeyType.PBE);
            // A null from the hex step or from the decryption ends the import here.
            if (data == null) {
                return false;
            }
        }
        byte[] key;
        try {
            key = Base64Coder.decode(data);
        } catch (IllegalArgumentException e) {
            // Text that is not base 64 becomes an empty key, which the length check below rejects
            // with a message.
            key = new byte[0];
        }
        // 8 bytes are taken as a DES key and 16 as AES; any other length, including 24 or 32
        // bytes, is refused.
        if (key.length != 8 && key.length != 16) {
            Msg.error("No secret key found in " + fileTf.getText() + KSDspthr.NL2
                    + "The file is not an exported key, or it is damaged.", "Key Import Failed", this);
            return false;
        }
        String method = key.length == 8 ? "DES" : "AES";
        // A Caesar key store listener takes no AES key.
        if ("AES".equals(method) && ksListener instanceof KSListenerCaesar) {
            KSListenerCaesar.refuseAes(this);
            return false;
        }
        // Lower-cased and trimmed before the check, so the alias is always stored in lower case.
        String alias = aliasTf.getText().toLowerCase().trim();
        if (!ksListener.isNewKeyAliasNameOK(alias)) {
            return false;
        }
        KSDspthr.addImportedKeyToStore(new SecretKeySpec(key, method), alias);
        // The list gains the alias only when the store holds it after the add.
        if (KSDspthr.containsAlias(alias)) {
            ksOpenDlg.addKeyToBox(alias, method);
        }
        return true;
    }
}
