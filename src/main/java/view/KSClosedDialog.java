package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import key.KSDspthr;
import key.KsUnLocker;

/**
 * Asks for the key store password. Enter in the password field and the Cancel button go to the
 * KsUnLocker, which opens the store (or refuses a wrong password) and packs and shows this dialog.
 */
public class KSClosedDialog extends JDialog {

    public KSClosedDialog(KsUnLocker ksUnLocker) {
        super(ViewControl.jframe, "KeyStore Closed", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel title = new JLabel("Key Store Password", ImageIconMaker.makeImageIcon(
                "keystore-open-shadow.png", 48, 49), JLabel.LEADING);
        title.setFont(Fonts.F_ARIAL_20B);
        title.setForeground(Color.yellow);
        JLabel hint = new JLabel("Type the password, then press Enter");
        hint.setFont(Fonts.F_ARIAL_14);
        hint.setForeground(Color.white);
        // An old or backup store opens here too, once it is put in the store's place.
        JLabel old = new JLabel("<html><p style='width:330px'>To use an old or backup key store, put it "
                + "in place of " + KSDspthr.KS_NAME + " in " + KSDspthr.KS_DISK_LOC
                + " and open it with its own password.");
        old.setFont(Fonts.F_ARIAL_12);
        old.setForeground(Color.lightGray);

        JPasswordField pwField = new JPasswordField(20);
        pwField.setFont(Fonts.F_ARIAL_16);
        pwField.setMaximumSize(new Dimension(250, 32));
        pwField.addActionListener(ksUnLocker);
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(ksUnLocker);

        Box box = Box.createVerticalBox();
        for (Component c : new Component[] {title, Boxes.cra(5, 20), hint, Boxes.cra(5, 10), pwField,
                                            Boxes.cra(5, 20), cancelBtn, Boxes.cra(5, 20), old}) {
            ((JComponent) c).setAlignmentX(Component.CENTER_ALIGNMENT);
            box.add(c);
        }
        box.setOpaque(true);
        box.setBackground(Color.black);
        box.setBorder(Borders.EMPTY_10_10);
        setContentPane(box);
    }
}
