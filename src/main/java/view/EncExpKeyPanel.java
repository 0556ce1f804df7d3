package view;

import javax.swing.JDialog;
import javax.swing.JPanel;

// TODO(skeleton): issue 4 fills this class.
public class EncExpKeyPanel extends JPanel {
    public EncExpKeyPanel(String alias, JDialog dialog, ExportKeyDlg exportKeyDlg) {}
}
