package view;

import javax.swing.JDialog;

// TODO(skeleton): issue 5 fills this class.
public class FngrPrntDlg extends JDialog {
    public FngrPrntDlg(String s) {}
}
