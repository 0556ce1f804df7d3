package view;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.GeneralSecurityException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import model.crypt.MsgAndFileKeys;

import resources.Consts;

import view.props.PropDisplayer;
import view.userMsg.Msg;

/**
 * The DES or AES cipher views' common part: the clear, encrypted and decrypted fields, the
 * encrypt, decrypt, help and reduce buttons, and the key panel (a typed-in password or a key
 * store alias, DES or AES).
 */
public abstract class AbstractView extends JPanel implements ActionListener {
    protected final JTextField TF_CLEAR = new JTextField(), TF_ENC = new JTextField(), TF_DEC = new JTextField(),
                               TF_PBE = new JTextField(), TF_SEC_KEY_ALIAS = new JTextField();
    protected final JButton encBtn = new JButton("Encrypt"), decBtn = new JButton("Decrypt"),
                            qMarkBtn = new JButton(), reduceBtn = new JButton(Consts.upIcon);
    protected final JPanel pbeKeyStorePnl = new JPanel(new GridBagLayout());
    protected final Color peach = PropDisplayer.PEACH_COLOR;

    private final JRadioButton desRadio = new JRadioButton("DES", true), aesRadio = new JRadioButton("AES");
    private final JButton keyStoreBtn = new JButton("Key Store Keys");

    protected AbstractView() {
        TF_DEC.setEditable(false);
        reduceBtn.setBorder(Borders.EMPTY);
        reduceBtn.addActionListener(this);
        keyStoreBtn.addActionListener(this);
        layoutPbeKeyStorePnl();
    }

    /** Rows: the typed-in password; the key store alias and its key list button; DES or AES. */
    private void layoutPbeKeyStorePnl() {
        ButtonGroup group = new ButtonGroup();
        Box radios = Box.createHorizontalBox();
        for (JRadioButton rb : new JRadioButton[] {desRadio, aesRadio}) {
            group.add(rb);
            rb.setFont(Fonts.F_ARIAL_16);
            rb.setOpaque(false);
            radios.add(rb);
            radios.add(Boxes.cra(20, 5));
        }
        JComponent[][] rows = {
            {new JLabel("Typed-in Password"), TF_PBE},
            {new JLabel("or Key Store Alias"), TF_SEC_KEY_ALIAS, keyStoreBtn},
            {new JLabel("Method"), radios}};
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 8, 4, 8);
        c.anchor = GridBagConstraints.WEST;
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                c.gridx = x;
                c.gridy = y;
                c.weightx = x == 1 ? 1 : 0;
                c.fill = x == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
                rows[y][x].setFont(Fonts.F_ARIAL_16);
                pbeKeyStorePnl.add(rows[y][x], c);
            }
        }
        TF_PBE.setColumns(20);
        pbeKeyStorePnl.setOpaque(false);
        pbeKeyStorePnl.setBorder(BorderFactory.createTitledBorder("Secret Key"));
    }

    /** PBE or KeyStore from the key panel; null, after telling the user, when neither or both are given. */
    public MsgAndFileKeys.KeyType pbeOrKeyStore() {
        try {
            return MsgAndFileKeys.pbeORkeyStore(TF_PBE, TF_SEC_KEY_ALIAS);
        } catch (GeneralSecurityException e) {
            Msg.info(Consts.NL + e.getMessage() + Consts.NL, "Typed-in Password or Key Store Alias");
            return null;
        }
    }

    /** "DES" or "AES", as the key panel's buttons choose. */
    public String getDesORaes() {
        return aesRadio.isSelected() ? "AES" : "DES";
    }

    /** Opens the key store's key list; the reduce button and the rest are the subclass's. */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (keyStoreBtn == evt.getSource()) {
            new ChooseSecKeyDialog(TF_SEC_KEY_ALIAS, desRadio, aesRadio).setVisible(true);
        }
    }
}
