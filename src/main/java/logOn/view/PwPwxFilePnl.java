package logOn.view;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The key of a store or of a transfer file: a typed-in password or a key store alias, DES or AES.
 */
public class PwPwxFilePnl extends JPanel {

    private final JTextField pbeTf = new JPasswordField(12);
    private final JTextField skAliasTf = new JTextField(10);
    private final JRadioButton aesRb = new JRadioButton("AES");

    public PwPwxFilePnl(String title) {
        JRadioButton desRb = new JRadioButton("DES", true);
        ButtonGroup group = new ButtonGroup();
        group.add(desRb);
        group.add(aesRb);
        add(new JLabel("Password"));
        add(pbeTf);
        add(new JLabel("or Key Store Alias"));
        add(skAliasTf);
        add(desRb);
        add(aesRb);
        setBorder(BorderFactory.createTitledBorder(title));
    }

    public JTextField getPbeTf() {
        return pbeTf;
    }

    public JTextField getSkAliasTf() {
        return skAliasTf;
    }

    /** "DES" or "AES", as chosen. */
    public String getDesORaes() {
        return aesRb.isSelected() ? "AES" : "DES";
    }
}
