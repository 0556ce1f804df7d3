package view;

import javax.swing.JDialog;

import key.KSListener;

// TODO(skeleton): issue 4 fills this class.
public class ImportKeyDlg extends JDialog {
    public ImportKeyDlg(KSListener ksListener, KSOpenDlg ksOpenDlg) {
        super(ksOpenDlg, "Import a Secret Key", true);
    }
}
