package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.cert.PKIXCertPathValidatorResult;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import key.KSDspthr;
import key.KSListener;
import key.KSListenerCaesar;
import key.KSListenerHx;

import utils.init.CertValidator;

/**
 * Lists the key store's keys as type letter (D or A) and alias, for a cipher view to pick the
 * alias of its key. Make New adds a key to the store through the licence's KSListener.
 */
public class ChooseSecKeyDialog extends JDialog {

    private final DefaultListModel<String> dlm = new DefaultListModel<>();
    private final JList<String> keyList = new JList<>(dlm);
    /** False when the store stayed locked: then there is nothing to show. */
    private final boolean storeOpen;

    /** Lists the store's keys; choosing one puts its alias in aliasTf and selects its DES or AES button. */
    public ChooseSecKeyDialog(JTextField aliasTf, AbstractButton desBtn, AbstractButton aesBtn) {
        super(ViewControl.jframe, "Choose a Key Store Key", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        storeOpen = KSDspthr.tryToOpenKeyStore();
        if (!storeOpen) {
            return;
        }
        ArrayList<String> keys = KSDspthr.getKeyLstAndType();
        if (keys != null) {
            keys.forEach(dlm::addElement);
        }
        keyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyList.setFont(Fonts.F_ARIAL_16);

        PKIXCertPathValidatorResult cpvr = (PKIXCertPathValidatorResult) CertValidator.getCPVR();
        KSListener ksListener = (cpvr == null
                || !cpvr.getTrustAnchor().getTrustedCert().equals(CertValidator.getCA()))
                ? new KSListenerCaesar(this) : new KSListenerHx(this);

        JButton chooseBtn = new JButton("Choose");
        JButton makeNewBtn = new JButton("Make New");
        JButton cancelBtn = new JButton("Cancel");
        chooseBtn.addActionListener(e -> choose(aliasTf, desBtn, aesBtn));
        keyList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    choose(aliasTf, desBtn, aesBtn);
                }
            }
        });
        makeNewBtn.addActionListener(e -> {
            JDialog dlg = ksListener.makeNewSkDlg(ksListener.makeOrChooseNewSkBox(), this);
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
        });
        cancelBtn.addActionListener(e -> dispose());

        JLabel title = new JLabel("Choose a key (D: DES, A: AES)");
        title.setFont(Fonts.F_ARIAL_18B);
        title.setForeground(Color.yellow);
        JScrollPane scrl = new JScrollPane(keyList);
        scrl.setPreferredSize(new Dimension(260, 250));
        JPanel pnl = new JPanel(new BorderLayout(10, 10));
        pnl.add(title, BorderLayout.NORTH);
        pnl.add(scrl);
        pnl.add(Boxes.makeButtonBox("", new JButton[] {chooseBtn, makeNewBtn, cancelBtn}), BorderLayout.SOUTH);
        pnl.setBackground(Color.black);
        pnl.setBorder(Borders.EMPTY_10_10);
        setContentPane(pnl);
        pack();
        setLocationRelativeTo(ViewControl.jframe);
    }

    /** Shows the dialog only when the store is open. */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b && storeOpen);
    }

    /** Puts the selected key's alias in aliasTf, selects its method's button and closes. */
    private void choose(JTextField aliasTf, AbstractButton desBtn, AbstractButton aesBtn) {
        String typeAlias = keyList.getSelectedValue();
        if (typeAlias == null) {
            return;
        }
        aliasTf.setText(typeAlias.substring(1));
        (typeAlias.startsWith("D") ? desBtn : aesBtn).setSelected(true);
        dispose();
    }

    /** Adds a key just made in the store to the list and selects it. */
    public void addNewCreatedSecKeyToList(String alias, String desORaes) {
        dlm.addElement(desORaes.substring(0, 1) + alias);
        keyList.setSelectedIndex(dlm.size() - 1);
    }
}
