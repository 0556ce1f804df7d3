package view;

import java.util.EnumSet;

import javax.swing.JDialog;

import model.crypt.EazControl;

import utils.NodeUtils;

import view.props.PropEncDisplayer;

// TODO(skeleton): issue 6 fills this class.
public class EazdDlg extends JDialog {
    public EazdDlg(PropEncDisplayer ped, EazControl eazControl, NodeUtils nu) {}

    public EnumSet<EazControl.Sch> getEncSchedule() { return null; }

    public int getNumFilesToCipher() { return 0; }

    public long getNumBytesToCipher() { return 0; }
}
