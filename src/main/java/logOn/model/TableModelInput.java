/*
 * Decrypts a password store file and turns its lines into table rows. getTableData reads the
 * encryption headers, builds the key from the typed password or a keystore alias, and checks an
 * HMAC over the key, the header times and the IV before decrypting in CTR mode. The plaintext is a
 * zip whose first entry is read whole into memory. Its first line is either the auto-close minutes
 * or already a record, and the remaining lines must have eight '|'-separated fields. null means an
 * unsupported cipher name, an unusable first line, or no records at all, while key and format
 * failures are thrown.
 */
package logOn.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.swing.JTextField;

import logOn.view.LogonCntrl;
import logOn.view.PwPwxFilePnl;

import model.crypt.CryptFile;
import model.crypt.EncHeaders;
import model.crypt.EncHeadersAndClear;
import model.crypt.MsgAndFileCipher;
import model.crypt.MsgAndFileKeys;

import resources.Consts;

import view.userMsg.Msg;

public abstract class TableModelInput {

   public static List<OneDbRow> getTableData(String dbFilename, PwPwxFilePnl pw)
           throws EncHeadersAndClear.VerifyFormatException, IOException, GeneralSecurityException {

      JTextField pbeTf        = pw.getPbeTf();
      JTextField skAliasTf    = pw.getSkAliasTf();
      String     desORaes     = pw.getDesORaes();

      if (! MsgAndFileCipher.ensureDesOrAes(desORaes)) {
         return null;
      }

      // The key type decides both how the headers are read and which of the two key builders runs
      // below.
      MsgAndFileKeys.KeyType kt = MsgAndFileKeys.pbeORkeyStore(pbeTf, skAliasTf);
      // closed on every way out, the exceptions' included
      try (FileInputStream fis = new FileInputStream(LpsUtils.pathToDbPwx(dbFilename))) {
      EncHeaders encHeaders = EncHeaders.getEncHeaders(fis, kt, desORaes);

      SecretKey secKey = null;
      if (MsgAndFileKeys.KeyType.PBE == kt) {
         // The PBE key is rebuilt with the salt stored in the file's header, so the same password
         // yields the key used when the file was written.
         secKey  = MsgAndFileKeys.buildPBE(pbeTf, encHeaders.salt(), desORaes);
      } else if (MsgAndFileKeys.KeyType.KeyStore == kt) {
         secKey = MsgAndFileKeys.getKeyFromStore(skAliasTf);
      }
      if (secKey == null) {
         throw new IOException(new StringBuilder().append(Consts.NL)
              .append("Can't make  PBE or KeyStore key!").append(Consts.NL)
              .toString());
      }

      String inFileHm   = new String(encHeaders.hmac());
      // The HMAC covers the key bytes, both header times and the IV, so a wrong key is caught here
      // before any decryption; header times that are not numbers throw NumberFormatException from
      // parseLong.
      String calcHmac   = CryptFile.makeHmac(secKey.getEncoded()
              , Long.parseLong(encHeaders.lastModTime())
              , Long.parseLong(encHeaders.eTime())
              , encHeaders.iv());

      if (! calcHmac.equalsIgnoreCase(inFileHm)) {
         throw new EncHeadersAndClear.VerifyFormatException(
                 new StringBuilder()
                 .append("Wrong secret key").append("\n\n")
                 .append("Can't decrypt:&ensp; ")
                 .append(LpsUtils.removePwxExt(dbFilename)).toString()
                 , "Secret key failed HMAC verification");
      }

      // CTR needs no padding, and the IV from the header must match the one used when writing.
      Cipher cipher = Cipher.getInstance(new StringBuilder()
                                         .append(secKey.getAlgorithm())
                                         .append("/CTR/NOPADDING").toString());
      cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(encHeaders.iv()));

      // The cipher stream reads from wherever getEncHeaders left fis, so decryption begins right
      // after the headers.
      CipherInputStream cis = new CipherInputStream(new BufferedInputStream(fis), cipher);
      ZipInputStream zis = new ZipInputStream(cis);
      // skip over PWX indicators
      CryptFile.decryptPastTermChars(cis);

      ZipEntry ze = zis.getNextEntry();

      // No entry means the decrypted bytes are not a zip, which in practice follows from the wrong
      // key or a damaged file.
      if (ze == null) {
         try { zis.close(); } catch(IOException ex) {}
         try { cis.close(); } catch(IOException ex) {}
         throw new IOException("Decryption error; can't retrieve and read zip file entry.");
      }
      ByteArrayOutputStream baos = null;
      baos =  new ByteArrayOutputStream();
      BufferedOutputStream bos = new BufferedOutputStream(baos);
      byte[] input = new byte[16384];   // put in large chunks to decrypt, then put to baos
      // Only the first zip entry is read; read returns -1 at the end of that entry.
      for (int numRead=0; (numRead = zis.read(input)) != -1; )	{
         bos.write(input, 0, numRead);
      }
      try { zis.close(); } catch(IOException ex) {}
      try { cis.close(); } catch(IOException ex) {}
      // Closing flushes the buffer into baos; without it the final chunk could be missing from the
      // text split below.
      bos.close();
      List<String> recordList = new ArrayList<>();
      boolean firstLineDone = false;
      for (String str : baos.toString().split(Consts.NL)) { // split on each newline
         str = str.trim();              // drop surrounding whitespace
         if (firstLineDone) {
            if (lineOk(str)) {          // skip bad lines
               recordList.add(new StringBuilder().append(str)
                     .append(Consts.NL).toString());
            }
         } else {
            // The first line is handled only once; an unusable first line abandons the whole file,
            // while bad later lines are just skipped.
            if (! read_TimeOut_or_aRecord(str, recordList)) {
               return null;    // no minutes and no record found; file issues
            }
            firstLineDone = true;
         }
      }

      // A store holding only a timeout line and no records also comes back as null.
      return recordList.size() > 0 ? (makeTableData(recordList)) : null;
      }
   }

   /**
    * Two digits at most are taken as minutes, so "15" sets a 15-minute timeout, while "120" falls
    * through to the record check, fails it and rejects the file.
    */
   private static boolean read_TimeOut_or_aRecord(String aLine, List<String> diskData) {
      if (aLine.matches("\\d{1,2}")) {     // store timeout minutes
         LogonCntrl.setNewTimeout(Integer.parseInt(aLine));
      } else if (lineOk(aLine)) {          // default timeout of 10 minutes along with initial record
         Msg.info(Consts.NL + "Missing number of minutes to automatically close store"
                 + Consts.NL + Consts.NL
                 + "Setting it to 10 minutes.&emsp;Modify it in 'Store Operations" + Consts.NL
                 , "Setting Auto Close Time");
         LogonCntrl.setNewTimeout(10);
         // This first record is added without the trailing newline that later records get.
         diskData.add(aLine);
      } else {                             // file fails basic database store file integrity
         return false;
      }
      return true;
   }
   private static boolean lineOk(String rec) {

      // The -1 limit keeps trailing empty fields, so "a|b|c|d|e|f|g|" still counts as eight
      // fields; a blank line gives one field and fails.
      String[] split = rec.split("\\|", -1);
      if (split.length != 8) {
         String  msg = new StringBuilder()
                               .append(Consts.NL)
                               .append("Bad record found").append(Consts.NL)
                               .append(Consts.NL)
                               .append("Expected ").append(8).append(" data fields.")
                               .append(" But found ").append( split.length).append(".").append(Consts.NL)
                               .append(Consts.NL)
                               .append(rec).append(Consts.NL)
                               .append("  (Fields separated by '|')").append(Consts.NL)
                               .append(Consts.NL)
                               .append("The record will <b>not</b> appear in record list and saving store will *not* include this record")
                               .toString();

         // Each bad line gets its own dialog, so a badly damaged file can show many messages in a
         // row.
         Msg.info(msg, "Bad Record Found");
         return false;
      }
      return true;
   }

   /**
    * A line that OneDbRow rejects with any exception is shown to the user and left out, so the
    * result can be shorter than diskData or even empty.
    */
   private static List<OneDbRow> makeTableData(List<String> diskData) {
      List<OneDbRow> rowList = new ArrayList<>();
      for (String aRowRaw : diskData) {
         OneDbRow aRow;
         try{
            aRow = new OneDbRow(aRowRaw);
         }
         catch(Exception ex){
            Msg.info(ex.getMessage(), "Record Corrupted");
            continue;
         }
         rowList.add(aRow);
      }
      return rowList;
   }
}
