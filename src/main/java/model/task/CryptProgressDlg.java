package model.task;

import javax.swing.JDialog;

// TODO(skeleton): issue 6 fills this class.
public class CryptProgressDlg extends JDialog {
    public CryptProgressDlg(String title) {}
}
