/*
 * Exports one key store key under a typed-in password. export() checks the password, reads the key
 * by alias, base 64 encodes its bytes, encrypts that text by the chosen DES or AES method and
 * writes the result as hex to a text file in the key store folder's export directory. The dialog
 * passed in is disposed only after a successful write or on Cancel, and every message takes the
 * owning ExportKeyDlg as parent.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.crypto.SecretKey;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import key.KSDspthr;

import model.crypt.MsgAndFileCipher;
import model.crypt.MsgAndFileKeys;

import resources.Consts;

import utils.Base64Coder;
import utils.ByteUtils;

import view.userMsg.Msg;

/**
 * Exports a key store key protected by a typed-in password: its base 64 text is encrypted with
 * the password (DES or AES) and written as hex to export/&lt;alias&gt;-encrypted.txt, between the
 * same "---------" lines as a clear export. ImportKeyDlg reads it back.
 */
public class EncExpKeyPanel extends JPanel {

    /** Starts the line that names the method of an encrypted export; DES or AES follows it. */
    public static final String ENC_MARK = "encrypted with a typed-in password by ";

    private final JTextField pwTf = new JTextField(16);
    /**
     * Both buttons join one ButtonGroup below, so exactly one method is selected at a time; DES
     * starts selected.
     */
    private final JRadioButton desRb = new JRadioButton("DES", true), aesRb = new JRadioButton("AES");

    public EncExpKeyPanel(String alias, JDialog dialog, ExportKeyDlg exportKeyDlg) {
        ButtonGroup bg = new ButtonGroup();
        Box rbBox = Box.createHorizontalBox();
        for (JRadioButton rb : new JRadioButton[] {desRb, aesRb}) {
            bg.add(rb);
            rb.setForeground(Color.white);
            rb.setOpaque(false);
            rbBox.add(rb);
            rbBox.add(Boxes.cra(20, 5));
        }
        pwTf.setFont(Fonts.F_ARIAL_16);
        // Caps the field at its preferred 16-column size so the vertical box does not stretch it
        // across the panel.
        pwTf.setMaximumSize(pwTf.getPreferredSize());
        JLabel lbl = new JLabel("<html><p style='font-size:16pt'>Password to protect <b>" + alias
                + "</b></p><p>Whoever imports it must type the same password.</p>");
        lbl.setForeground(Color.white);
        JButton exportBtn = new JButton("Encrypt and Export");
        JButton cancelBtn = new JButton("Cancel");
        exportBtn.addActionListener(e -> {
            // A false return leaves the dialog open, so the user can correct the password or
            // method and try again.
            if (export(alias, exportKeyDlg)) {
                dialog.dispose();
            }
        });
        cancelBtn.addActionListener(e -> dialog.dispose());

        Box box = Box.createVerticalBox();
        for (Component c : new Component[] {lbl, Boxes.cra(5, 15), pwTf, Boxes.cra(5, 10), rbBox,
                Boxes.cra(5, 15), Boxes.makeButtonBox("", new JButton[] {exportBtn, cancelBtn})}) {
            ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
            box.add(c);
        }
        add(box);
        setBackground(Color.darkGray);
        setBorder(Borders.EMPTY_10_10);
    }

    /** Writes the encrypted export; false when nothing was written. */
    private boolean export(String alias, ExportKeyDlg parent) {
        // A password made only of blanks is refused as well as an empty one.
        if (pwTf.getText().trim().isEmpty()) {
            Msg.error("Type a password to protect the key.", "No Password", parent);
            return false;
        }
        SecretKey sk = KSDspthr.getKeyFromStore(alias);
        String method = desRb.isSelected() ? "DES" : "AES";
        // A missing key and a null from the cipher call both end the export here with no file
        // written.
        byte[] enc = sk == null ? null : MsgAndFileCipher.encryptMsg(
                new String(Base64Coder.encode(sk.getEncoded())), pwTf, null, method,
                MsgAndFileKeys.KeyType.PBE);
        if (enc == null) {
            return false;
        }
        // Punctuation in the alias becomes '_', so an alias such as my.key is written as
        // my_key-encrypted.txt.
        File file = new File(KSDspthr.KS_DISK_LOC + "export",
                             alias.replaceAll("\\p{Punct}", "_") + "-encrypted.txt");
        // ImportKeyDlg splits this text on the dashed lines: the part before the first holds
        // ENC_MARK followed by the three-letter method, and the part between them is the hex it
        // decrypts.
        String text = "Secret key data in base 64, " + ENC_MARK + method + Consts.NL
                + "\t---------" + Consts.NL + "\t" + ByteUtils.byteArrayToHexString(enc) + Consts.NL
                + "\t---------" + Consts.NL + Consts.NL
                + "Original secret key alias: '" + alias + "'" + Consts.NL;
        try {
            // Creates the export folder if needed; writeString then replaces any earlier export of
            // the same alias.
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            Msg.except("Can't write " + file.getAbsolutePath(), "Key Export Failed", parent, e);
            return false;
        }
        Msg.info("Exported <b>" + alias + "</b>, encrypted by " + method + " with your password, to"
                + Consts.NL + Consts.NL + file.getAbsolutePath(), "Exported Secret Key:  " + alias, parent);
        return true;
    }
}
