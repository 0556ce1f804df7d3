package key;

import java.awt.Window;
import java.awt.event.ActionEvent;

import view.ChooseSecKeyDialog;
import view.KSOpenDlg;
import view.userMsg.Msg;

/**
 * The free version's key store listener: a new key is DES only; AES is refused. The other
 * buttons go to KSListener.
 */
public class KSListenerCaesar extends KSListener {

    public KSListenerCaesar(KSOpenDlg kspo) {
        super(kspo);
    }

    public KSListenerCaesar(ChooseSecKeyDialog cskd) {
        super(cskd);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (aesBtn == evt.getSource()) {
            refuseAes(newSecKeyDlg);
        } else if (desBtn == evt.getSource()) {
            makeNewKeyInStore("DES");
        } else {
            super.actionPerformed(evt);
        }
    }

    /** Tells the user that the free version keeps no AES keys in the key store. */
    public static void refuseAes(Window parent) {
        Msg.error("Free version only supports DES keys" + KSDspthr.NL2
                + "AES can be used with a typed-in password.", "AES Key Not Allowed", parent);
    }
}
