/*
 * Handles a file dropped onto a text field that names a store import file or an export
 * destination, and writes the chosen path into that field. Only the first file of the drop is
 * looked at; a folder where a file is expected, or a file where a folder is expected, is refused
 * with an error dialog. A dropped folder becomes a ".dcrx" file named after the current database
 * inside it. The expectFile, expectFolder and tf members used here come from the superclass.
 */
package logOn.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.TransferHandler;

import resources.Consts;

import utils.MyForFAbsTrnsfrHndlr;

import view.userMsg.Msg;

public class StoreTfTransHandler extends MyForFAbsTrnsfrHndlr {

   /**
    * Database name used to build the file name when a folder is dropped.
    */
   private final String _crrntDbName;

   public StoreTfTransHandler(String crrntDbName, JTextField tf, boolean wantFile) {
      super(tf, wantFile);
      _crrntDbName = crrntDbName;
   }

   @Override
   @SuppressWarnings("unchecked")
   public boolean importData(TransferHandler.TransferSupport ts) {
      final String REC_ERR   = new StringBuilder()
            .append(" is a folder.").append(Consts.NL)
            .append("Select a previously encrypted exported file").toString();
      final String STORE_ERR = new StringBuilder()
            .append(" is a file.").append(Consts.NL)
            .append("Select a destination folder.").toString();

      try {
         List<File> lst = (List<File>) // only the first dropped file is used
              ts.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
         if (lst.size() < 1) {
            return false;
         }
         File aFile = lst.get(0);
         // This test runs before the folder case below, so a folder reaches the name-building step
         // only when a folder is acceptable.
         if (   (expectFile && aFile.isDirectory())
             || (expectFolder && aFile.isFile()) ) {
            String cant = new StringBuilder().append("Can't paste because ")
                                             .append(aFile.getName()).toString();
            if (expectFile) {
               Msg.error(( cant + REC_ERR), "Need Destination File");
               return false;
            }
            Msg.error(( cant + STORE_ERR), "Need Destination Folder");
            return false;
         }

         File outFile = aFile;
         if (aFile.isDirectory()) {
            outFile = new File(aFile, new StringBuilder()
                  .append(_crrntDbName).append(".dcrx")
                  .toString());
         }
         // Backslashes are turned into '/' and every '/' then gets a trailing space, e.g.
         // C:\data\x becomes "C:/ data/ x".
         tf.setText(outFile.getAbsolutePath().replaceAll("\\\\", "/")
                       .replaceAll("/", "/ "));
         return true;
      } catch (UnsupportedFlavorException e) {
         return false;
      } catch (IOException e) {
         return false;
      }
   }
}
