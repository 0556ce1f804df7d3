package utils;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;

import view.Borders;
import view.Boxes;
import view.ViewControl;

/**
 * Lists, in the background, every file and folder under a root as a tree of ForDNodes (the
 * root's children are TopLevels), while its modal progress dialog shows the folder being read.
 */
public class NodeListerWrkr extends SwingWorker<NodeUtils, String> {
    private final File root;
    private final NodeListerPrgrssDlg prgrssDlg = new NodeListerPrgrssDlg();

    public NodeListerWrkr(String rootPath) { root = new File(rootPath); }

    @Override
    protected NodeUtils doInBackground() {
        NodeUtils nu = new NodeUtils();
        addChildren(new DefaultMutableTreeNode(root), root, nu);
        return nu;
    }

    private void addChildren(DefaultMutableTreeNode parent, File dir, NodeUtils nu) {
        publish(dir.getPath());
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (isCancelled()) return;
            ForDNode node = parent.getParent() == null ? new TopLevel(f) : new ForDNode(f);
            parent.add(node);
            node.setB64Name();
            nu.add(node);
            if (f.isDirectory()) addChildren(node, f, nu);
        }
    }

    @Override
    protected void process(List<String> chunks) {
        prgrssDlg.folderLbl.setText(chunks.get(chunks.size() - 1));
    }

    @Override
    protected void done() {
        prgrssDlg.setVisible(false);
        prgrssDlg.dispose();
    }

    public NodeListerPrgrssDlg getPrgrssDlg() { return prgrssDlg; }

    /** What was found, once the listing ends; null when it was stopped or failed. */
    public NodeUtils getNodeUtils() {
        try {
            return get();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            return null;
        }
    }

    /** The listing's modal progress dialog; its Stop button stops the listing. */
    public class NodeListerPrgrssDlg extends JDialog {
        final JLabel folderLbl = new JLabel(" ");

        NodeListerPrgrssDlg() {
            super(ViewControl.jframe, "Listing Files", true);
            JButton stop = new JButton("Stop");
            stop.addActionListener(e -> cancel(true));
            Box box = Box.createVerticalBox();
            box.add(new JLabel("Reading folder:"));
            box.add(Boxes.cra(5, 10));
            box.add(folderLbl);
            box.add(Boxes.cra(5, 10));
            box.add(stop);
            box.setBorder(Borders.EMPTY_10_10);
            add(box);
            setMinimumSize(new Dimension(500, 130));
            pack();
            setLocationRelativeTo(ViewControl.jframe);
        }
    }
}
