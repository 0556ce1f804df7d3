package view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import model.crypt.EncHeadersAndClear;
import model.crypt.FileEncDec;
import model.crypt.MsgAndFileKeys;

import utils.MyForFAbsTrnsfrHndlr;
import utils.RichLbl;

/**
 * Screen to encrypt and decrypt a file with DES or AES: the clear file, the encrypted file and
 * the decrypted output's paths, each of which takes a dropped file.
 */
public class FileCipherView extends AbstractView {

    /** The "/ " form of a path used all over: backslashes become '/', and a blank follows each '/'. */
    public static String resetDelim(String path) {
        return path.replaceAll("\\\\", "/").replaceAll("/", "/ ");
    }

    public FileCipherView() {
        TF_DEC.setEditable(true);
        for (JTextField tf : new JTextField[] {TF_CLEAR, TF_ENC, TF_DEC}) {
            tf.setTransferHandler(new MyForFAbsTrnsfrHndlr(tf, true));
        }
        encBtn.addActionListener(this);
        decBtn.addActionListener(this);

        RichLbl title = new RichLbl("DES or AES a File", Fonts.F_ARIAL_32, SwingConstants.LEFT);
        title.setLeftShadow(1, 1, peach);
        title.setRightShadow(1, 1, peach.darker());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        for (Component c : new Component[] {
                Boxes.makeTitleBox(title, qMarkBtn, this), Boxes.cra(5, 25), pbeKeyStorePnl, Boxes.cra(5, 25),
                MsgViewUtils.layoutMsgJTfsPnl(TF_CLEAR, TF_ENC, TF_DEC), Boxes.cra(5, 20),
                Boxes.makeButtonBox("", new JButton[] {encBtn, decBtn})}) {
            ((JComponent) c).setAlignmentX(LEFT_ALIGNMENT);
            add(c);
        }
        setBorder(new EmptyBorder(25, 30, 25, 30));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (qMarkBtn == src) {
            new FileHelpListener();
        } else if (encBtn == src) {
            MsgAndFileKeys.KeyType kt = pbeOrKeyStore();
            if (kt != null) {
                FileEncDec.encFile(TF_CLEAR, TF_ENC, TF_PBE, TF_SEC_KEY_ALIAS, kt, getDesORaes());
            }
        } else if (decBtn == src) {
            FileEncDec.decFile(TF_ENC, TF_DEC, this, TF_PBE, TF_SEC_KEY_ALIAS);
        } else {
            super.actionPerformed(evt);
        }
    }

    /**
     * The encrypted file's headers, checked against the key, and its original path, which goes in
     * the decrypted field when that is empty; null, after telling the user, when they don't fit.
     */
    public EncHeadersAndClear getEncHeaders(InputStream fis, MsgAndFileKeys.KeyType kt) {
        if (kt == null) {
            return null;
        }
        EncHeadersAndClear eh = EncHeadersAndClear.getEncHeadersAndClear(fis, kt, TF_PBE, TF_SEC_KEY_ALIAS, getDesORaes());
        if (eh != null && TF_DEC.getText().trim().isEmpty()) {
            TF_DEC.setText(resetDelim(eh.getName()));
        }
        return eh;
    }

    /** The file in the clear field, and the same path with ".dcrx" added in the encrypted field. */
    public void setClearEncTfs(String path) {
        TF_CLEAR.setText(resetDelim(path));
        TF_ENC.setText(resetDelim(path + ".dcrx"));
    }
}
