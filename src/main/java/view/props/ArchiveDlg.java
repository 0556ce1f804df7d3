package view.props;

import javax.swing.JDialog;

import utils.Archiver;

// TODO(skeleton): issue 6 fills this class.
public class ArchiveDlg extends JDialog {
    public ArchiveDlg(Archiver archiver, int numDups) {}
}
