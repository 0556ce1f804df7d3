package key;

import view.KSOpenDlg;

// TODO(skeleton): issue 4 fills this class.
public class KSListenerCaesar extends KSListener {
    public KSListenerCaesar(KSOpenDlg kspo) {
        super(kspo);
    }
}
