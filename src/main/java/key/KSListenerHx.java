package key;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import view.ChooseSecKeyDialog;
import view.KSOpenDlg;

/**
 * The key store listener of a validated licence: a new key is DES or AES. The other buttons go
 * to KSListener.
 */
public class KSListenerHx extends KSListener {

    public KSListenerHx(KSOpenDlg kspo) {
        super(kspo);
    }

    public KSListenerHx(ChooseSecKeyDialog cskd) {
        super(cskd);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (desBtn == evt.getSource() || aesBtn == evt.getSource()) {
            makeNewKeyInStore(((JButton) evt.getSource()).getText());
        } else {
            super.actionPerformed(evt);
        }
    }
}
