package utils;

import javax.swing.JTextField;
import javax.swing.TransferHandler;

// TODO(skeleton): issue 3 fills this class.
public class MyForFAbsTrnsfrHndlr extends TransferHandler {
    protected final JTextField tf;
    protected final boolean expectFile, expectFolder;

    public MyForFAbsTrnsfrHndlr(JTextField tf, boolean wantFile) {
        this.tf = tf;
        expectFile = wantFile;
        expectFolder = !wantFile;
    }
}
