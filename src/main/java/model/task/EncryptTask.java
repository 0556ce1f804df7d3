package model.task;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.swing.SwingWorker;

import model.crypt.EazControl;

import utils.ForDNode;

// TODO(skeleton): issue 6 fills this class.
public class EncryptTask extends SwingWorker<Integer, String> {
    public EncryptTask(EazControl eazControl, List<ForDNode> nodes, CryptProgressDlg dlg)
            throws GeneralSecurityException {}

    @Override
    protected Integer doInBackground() { return 0; }
}
