package key;

import view.KSOpenDlg;

// TODO(skeleton): issue 4 fills this class.
public class KSListenerHx extends KSListener {
    public KSListenerHx(KSOpenDlg kspo) {
        super(kspo);
    }
}
