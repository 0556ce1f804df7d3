/*
 * Writes the password store back to disk: a row buffer is formatted into fixed-width records,
 * optionally the current store file is first copied into a backup folder, and the text is then
 * encrypted over the store's own path. The three public saveToDisk overloads form a chain: the
 * shortest reads the password, alias and cipher choice from LogonCntrl, the middle one adds the
 * current database name with backup on, and the longest does the work. Every failure is reported
 * to the user in a dialog and turned into a false return rather than an exception.
 */
package logOn.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import logOn.view.LogonCntrl;

import model.crypt.CryptFile;
import model.crypt.MsgAndFileCipher;
import model.crypt.Pbe_KeyStoreCipher;

import resources.Consts;

import view.ViewControl;
import view.userMsg.Msg;

public class Output {

   private static final String BAK_UP_DIR = "backup/";
   private static final String BAK_UP_EXT = ".bak";
   /**
    * Eight conversions, one per record field: fields are padded to these minimum widths (the
    * second right-aligned, the rest left-aligned) but never cut, and the last field is written
    * as-is.
    */
   private static final String recFmt  = "%-12s|%11s|%-25s|%-15s|%-15s|%-15s|%-17s|%s";


   public static boolean saveToDisk(StringBuilder dbRowsSB ) {
      JTextField pbeTf = LogonCntrl.getPbeTf();
      JTextField skTf  = LogonCntrl.getSkAliasTf();
      String desORaes  = LogonCntrl.getDesOrAes();

      // The save is refused only when both are short, e.g. a 4-character password with a
      // 2-character alias; a 5-character password with an empty alias passes on to the cipher
      // code.
      if (pbeTf.getText().length() < 5 && skTf.getText().length() < 3) {
         Msg.error("Can't save encrypted store.\n\n"
                 + "Either typed-in password > 5 characters\n\n"
                 + "or alias > 3 characters.", "Can't Save Encrypted Store");
         return false;
      }
      return saveToDisk(dbRowsSB, pbeTf, skTf, desORaes);
   }

   public static boolean saveToDisk(StringBuilder dbRowsSB
           , JTextField pbeTf      , JTextField skTf, String desORaes ) {

      return saveToDisk(dbRowsSB, pbeTf, skTf, desORaes
              , LogonCntrl.getCurrentSelectedDataBase(), true);
   }

   public static boolean saveToDisk(StringBuilder dbRowsSB
           , JTextField pbeTf     , JTextField skTf,     String desORaes
           , String  dbName       , boolean     backupOld   ) {


      // Returns before any key is built or any backup is made, so a rejected cipher name leaves
      // the disk untouched.
      if (! MsgAndFileCipher.ensureDesOrAes(desORaes)) {
         return false;
      }

      Pbe_KeyStoreCipher sksc = null;
      try {
         sksc = new Pbe_KeyStoreCipher(pbeTf, skTf, desORaes);
      } catch(GeneralSecurityException ex) {
         Msg.except("Error making secret key"
                 , "Can't Complete Encryption", ex);
         return false;
      }

      boolean backedUp       = false;
      String  pathToDb = LpsUtils.pathToDbPwx(dbName);

      if (backupOld) {                 // backup copy made by writeOldToBackup
         // A failed backup leads to the question dialog below, where closing the dialog counts the
         // same as "Yes" and the save goes on.
         if (! (backedUp = writeOldToBackup(pathToDb)) ) {
            // only an explicit "No" stops the save
            if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(ViewControl.jframe
                    , "<html><div style='font-size:16pt'>"
                    + "<br/>Can't backup old LogOn Password file"
                    + "<br/><br/>Complete writing new file?"
                    , "Can't Save Backup", JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE)) {
               return false;
            }
         }
      }

      // The whole formatted store is held in memory and turned into bytes with the platform
      // default charset before encryption.
      String fmtRowOutput = Output.format(dbRowsSB);
      BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(fmtRowOutput.getBytes()));
      try {
         File newFile = new File(pathToDb);
         Cipher cipher      = sksc.getCipher();
         byte[] skEncoded   = sksc.getSkEncoded();
         byte[] pbeSalt     = sksc.getSalt();
         // The new file is written to the same path that was just backed up, so the old contents
         // survive only in the backup copy.
         CryptFile.encryptFile(pathToDb, bis, newFile, cipher, skEncoded, pbeSalt, false);
      } catch (IOException e) {
         Msg.except( new StringBuilder()
                 .append("Can't save LogonPassword Store: ")
                 .append(dbName).toString()
                 , "Can't Save", e);
         return false;
      }

      // inform user
      if (backedUp) {                          // backup made in writeOldToBackup()
         // The backup keeps the store's file name with only its extension changed, so the name
         // shown here also identifies the .bak file.
         File oldFile = new File(pathToDb);   // names of old and new files match
         Msg.info(Consts.NL + "Backed up copy of " + oldFile.getName()
                 + Consts.NL + Consts.NL + "To:&ensp;"
                 + (new StringBuilder().append(oldFile.getParent()).append("/ ")
                 .append(BAK_UP_DIR).toString().replaceAll("\\\\", "/ ")
                 ), "Old Store Backed Up");
      }
      return true;
   }


   /**
    * The first output line is the auto-close wait from LogonCntrl, which is the line getTableData
    * later reads back as the timeout.
    */
   private static String format(StringBuilder dbRows) {

      StringBuilder sb = new StringBuilder();
      sb.append(LogonCntrl.getWait()).append(Consts.NL);

      for (String rec: dbRows.toString().split(Consts.NL)) {
         if (rec.isBlank()) continue;   // no rows at all, or a blank line: no record to write
         // Each row needs eight '|'-separated fields, since recFmt has eight conversions and
         // String.format throws when arguments run short; the limit of 8 keeps any further '|'
         // inside the last field.
         String[] recSplit = rec.split("\\|", 8);
         sb.append(String.format(recFmt, (Object[]) recSplit)).append(Consts.NL);
      }
      return sb.toString();
   }


   /**
    * Copies the current store byte for byte into backup/<name>.bak beside it; FileOutputStream
    * truncates, so each save replaces the previous backup.
    */
   private static boolean writeOldToBackup(String pathToDb) {
      File dbDir = new File(pathToDb).getParentFile();
      File backup = getBackupFileName(dbDir, pathToDb);
      if (backup == null) {
         Msg.error(new StringBuilder()
                 .append("Can't make backup folder or file for")
                 .append(Consts.NL).append(Consts.NL).append(dbDir).append("/")
                 .append(BAK_UP_DIR).toString()
                 , "Can't Make Backup");

         return false;
      }

      // A missing store file makes FileInputStream throw here, which is reported and returns false
      // just like a failed copy.
      try (BufferedInputStream bis =    // preserve old data whatever happens
              new BufferedInputStream(new FileInputStream(new File(pathToDb)));
              BufferedOutputStream bos
              = new BufferedOutputStream(new FileOutputStream(backup));) {
         byte[] buf = new byte[1024];
         int numRead = 0;
         while ((numRead = bis.read(buf)) != -1) { // copy the file
            bos.write(buf, 0, numRead);
         }
         return true;

      } catch (IOException ex) {
         Msg.except(new StringBuilder()
                 .append("Couldn't backup old LP Store: ")
                 .append(LpsUtils.removePwxExt(new File(pathToDb).getName()))
                 .toString(), "Error Backing Up Store", ex);
         return false;
      }
   }

   /**
    * Returns null only when the backup folder is absent and cannot be created; an existing folder
    * is reused.
    */
   private static File getBackupFileName(File parentDir, String pathToDb) {
      File backupDir = new File(parentDir, BAK_UP_DIR);
      if (! backupDir.exists()) {
         if (! backupDir.mkdirs()) {
            return null;
         }
      }
      String fileName = LpsUtils.removePwxExt(new File(pathToDb).getName());
      return new File(backupDir, new StringBuilder(fileName).append(BAK_UP_EXT).toString());
   }

}
