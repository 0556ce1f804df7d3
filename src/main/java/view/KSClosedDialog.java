package view;

import javax.swing.JDialog;

import key.KsUnLocker;

// TODO(skeleton): issue 4 fills this class.
public class KSClosedDialog extends JDialog {
    public KSClosedDialog(KsUnLocker ksUnLocker) {
        super(ViewControl.jframe, "KeyStore Closed", true);
    }
}
