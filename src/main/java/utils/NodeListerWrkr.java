package utils;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

// TODO(skeleton): issue 6 fills this class.
public class NodeListerWrkr extends SwingWorker<NodeUtils, String> {
    public NodeListerWrkr(String rootPath) {}

    @Override
    protected NodeUtils doInBackground() { return null; }

    public NodeListerPrgrssDlg getPrgrssDlg() { return null; }

    public NodeUtils getNodeUtils() { return null; }

    public static class NodeListerPrgrssDlg extends JDialog {}
}
