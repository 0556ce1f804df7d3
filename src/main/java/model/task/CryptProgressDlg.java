package model.task;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import view.Borders;
import view.Boxes;
import view.ViewControl;

/**
 * Modal progress of a cipher task: the file being done and how many are done. The task hides it
 * when it ends.
 */
public class CryptProgressDlg extends JDialog {
    private final JLabel fileLbl = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();

    public CryptProgressDlg(String title) {
        super(ViewControl.jframe, title + " Progress", true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        bar.setStringPainted(true);
        Box box = Box.createVerticalBox();
        box.add(fileLbl);
        box.add(Boxes.cra(5, 10));
        box.add(bar);
        box.setBorder(Borders.EMPTY_10_10);
        add(box);
        setMinimumSize(new Dimension(500, 110));
        pack();
    }

    /** Shows the file being done, and num of total. */
    public void showFile(String name, int num, int total) {
        fileLbl.setText(name);
        bar.setMaximum(total);
        bar.setValue(num);
        bar.setString(num + " of " + total);
    }
}
