/*
 * Handles drops and pastes onto one path text field. Plain text is trimmed and put in as it is. A
 * dropped file list supplies only its first entry, which is checked to be a file or a folder as
 * the constructor chose and then written in through FileCipherView.resetDelim. A mismatch shows an
 * error and leaves the field unchanged.
 */
package utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.TransferHandler;

import resources.Consts;

import view.FileCipherView;
import view.userMsg.Msg;

/**
 * Puts the path of the file (or folder) dropped on a path field into the field, in the "/ " form
 * of FileCipherView.resetDelim. Pasted text goes in as it is.
 */
public class MyForFAbsTrnsfrHndlr extends TransferHandler {
    protected final JTextField tf;
    protected final boolean expectFile, expectFolder;

    /**
     * With wantFile true, only files are accepted; with it false, only folders are accepted, since
     * exactly one of the two flags is set.
     */
    public MyForFAbsTrnsfrHndlr(JTextField tf, boolean wantFile) {
        this.tf = tf;
        expectFile = wantFile;
        expectFolder = !wantFile;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport ts) {
        return ts.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
            || ts.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport ts) {
        try {
            // A file list takes priority when both flavors are offered; the string flavor is used
            // only when no file list is offered.
            if (!ts.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                tf.setText(((String) ts.getTransferable().getTransferData(DataFlavor.stringFlavor)).trim());
                return true;
            }
            List<?> files = (List<?>) ts.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            if (files.isEmpty()) {
                return false;
            }
            File f = (File) files.get(0);
            if ((expectFile && f.isDirectory()) || (expectFolder && f.isFile())) {
                Msg.error(f.getName() + " is a " + (f.isFile() ? "file" : "folder") + "." + Consts.NL + Consts.NL
                        + "Drop a " + (expectFile ? "file" : "folder") + " here.", "Can't Drop");
                return false;
            }
            tf.setText(FileCipherView.resetDelim(f.getAbsolutePath()));
            return true;
        } catch (UnsupportedFlavorException | IOException e) {
            return false;
        }
    }
}
