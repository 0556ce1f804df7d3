/*
 * Reads and checks the clear text headers at the start of an encrypted file and the salt, IV and
 * HMAC bytes after them. The headers are 'Docrypt', a four-character version, a 13-digit
 * last-modified time and a 13-digit encryption time, each followed by the '*' delimiter.
 * verifyStringHeader checks them one after another on the same stream, so the calls must stay in
 * this order. getEncHeaders then reads the cipher setup block and uses getKtAndMeth to tell from
 * delimiter positions which key type and method made the file. It either slices the fields into an
 * EncHeaders or throws VerifyFormatException explaining the mismatch.
 */
package model.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import model.crypt.EncHeadersAndClear.VerifyFormatException;
import model.crypt.EncHeadersAndClear.VerifyFormatException.Vfe;
import model.crypt.MsgAndFileKeys.KeyType;

import utils.InvokeAndWaitMsg;

public class EncHeaders {

    /**
     * Both times are kept as the 13-digit strings read from the headers.
     */
    private final String eTime;
    private final String lastModTime;
    /**
     * salt stays null for files whose block has no salt, the KeyStore layout.
     */
    private final byte[] salt;
    private final byte[] hmac;
    private final byte[] iv;

    /**
     * This separates each clear header and also the salt, IV and HMAC fields, and the block layout
     * is recognised by where it falls.
     */
    static final char DELIM = "*".charAt(0);

    private EncHeaders(String et, String lastMod,  byte[] s,  byte[] h,  byte[] i) {
        eTime = et;
        lastModTime = lastMod;
        salt = s;
        hmac = h;
        iv   = i;
    }

    public String eTime()         { return eTime;  }

    public String lastModTime()   { return lastModTime; }

    /**
     * The arrays are returned as held, not copied.
     */
    public byte[]  salt(){ return salt; }

    public byte[]  hmac(){ return hmac; }

    public byte[]  iv()  { return iv;   }

    /**
     * Technical details for each of the four clear headers, indexed in the order they are read.
     */
    private static String [] clearTxtErrMsg = new String[]{
       "First letters in a <b>DoCrypt</b> encrypted file must be <b>Docrypt</b>."
            + "</p><p style='font-size:.92em'>"
            + "(<i>fyi</i> Programs like 'zip' also use headers, open a zip file with text editor and see <i>PK</i> in header."
            + "\n\nPK for Phil Katz &mdash;wiki for felled genius story.)"
            + "</p>",
      "The version number must be after name 'Docrypt'.</p>",
      "13 numbers after version must be last clear file save date/time.",
      "13 numbers after last time clear file modified must be date/time encrypted."
    };

    /*******************************************************************
     * verifies the clear text headers up to and including the encryption time
     ******************************************************************/

    public  static void doesHaveDocHeaders(File inFile)  throws  VerifyFormatException { 
        // Reads only the four clear headers and returns normally if all of them pass. A missing
        // file or a read error becomes a VerifyFormatException.
        try (FileInputStream fis = new FileInputStream(inFile) ) { 
            //stop reading when find that it's not our file
            verifyStringHeader(fis,  7, "Docrypt",     clearTxtErrMsg[0] );
            // Four bytes must match the whole pattern, so only a version like 1.05 passes. The
            // bytes 1.5* fail because '*' isn't a digit.
            verifyStringHeader(fis,  4, "\\d\\.\\d{1,2}", clearTxtErrMsg[1] );   
            verifyStringHeader(fis, 13, "\\d{13}",    clearTxtErrMsg[2] );   
            verifyStringHeader(fis, 13, "\\d{13}",    clearTxtErrMsg[3] );   
        } catch (IOException ioe) {
            throw new VerifyFormatException("Can't read " + inFile.getName(), "I/O error reading its clear text headers");
       }
    }

    
  
    public static EncHeaders getEncHeaders(InputStream fis, KeyType kt, String desORaes) 
      throws VerifyFormatException  {

        try {
            // available() gives an estimate of the bytes left. Above 1.2 billion the user is told
            // and the stream is closed. The thrown IOException is caught just below and turned
            // into a VerifyFormatException, as is any IOException from available() itself.
            if(fis.available() > 1_200_000_000L) {
                InvokeAndWaitMsg.info("DoCrypt is not for files greater than 1.2 Gig", "Can't Decrypt");
                fis.close();     
                throw new IOException("File is greater than 1.2 Gig");
            }
        } catch (IOException ioe) {
            throw new VerifyFormatException("DoCrypt only decrypts 1.2 G or less.", " ");
        }

            verifyStringHeader(fis,  7, "Docrypt",     clearTxtErrMsg[0] );
            verifyStringHeader(fis,  4, "\\d\\.\\d{1,2}", clearTxtErrMsg[1] );   
            // Each time comes back as the bytes that matched, without the delimiter.
            final String lastMod = new String( verifyStringHeader(fis, 13, "\\d{13}",    clearTxtErrMsg[2] ));
            final String encTime = new String( verifyStringHeader(fis, 13, "\\d{13}",    clearTxtErrMsg[3] ));
            // The stream now sits just after the encryption time's delimiter, at the start of the
            // salt/IV/HMAC block.
            byte[] saltIvHBytes = readSaltIvHmac(fis, kt, desORaes);
            
            byte[] salt = null;
            byte[] iv   = null;
            byte[] hmac = null;
            String eF_PorK_DorA = getKtAndMeth(saltIvHBytes);
            
            // A first char of T means typed-in (PBE) and anything else means KeyStore. The second
            // char is the file's method letter.
            KeyType ef_PorK = eF_PorK_DorA.charAt(0) == 'T' ? KeyType.PBE : KeyType.KeyStore;
            char   ef_DorA = eF_PorK_DorA.charAt(1) ;
            
            char daChar;
            // len is the block size for the requested method: BLOCK_SIZE[0] when desORaes starts
            // with D, otherwise BLOCK_SIZE[1].
            int len = desORaes.toUpperCase().startsWith("D") ? MsgAndFileCipher.BLOCK_SIZE[0] : MsgAndFileCipher.BLOCK_SIZE[1];
            
            if( ef_PorK == kt 
                && ef_DorA == (daChar = desORaes.toUpperCase().charAt(0)) ) { //key type and method match
            
                // A PBE block is salt*iv*hmac*, and a KeyStore block is iv*hmac*. With len 8, the
                // PBE salt is bytes 0-7, the iv is bytes 9-16, the hmac starts at 18 and its
                // closing delimiter is at 18 + HMAC_LEN. In the KeyStore block the iv is bytes 0-7
                // and the closing delimiter is at 9 + HMAC_LEN.
                if(kt == KeyType.PBE  && saltIvHBytes[len + 1 + len + 1 + CryptFile.HMAC_LEN] == DELIM) {
                    salt    = Arrays.copyOfRange( saltIvHBytes, 0, len);
                    iv      = Arrays.copyOfRange( saltIvHBytes, len + 1, len + 1 + len);
                    hmac    = Arrays.copyOfRange( saltIvHBytes, len + 1 + len + 1, len + 1 + len + 1 + CryptFile.HMAC_LEN);
                } else if(saltIvHBytes[len + 1 + CryptFile.HMAC_LEN] == DELIM) {
                    iv      = Arrays.copyOfRange( saltIvHBytes, 0, len);
                    hmac    = Arrays.copyOfRange( saltIvHBytes, len + 1, len + 1 + CryptFile.HMAC_LEN);
                } 
                // Returns only when both iv and hmac were sliced; otherwise it falls through to
                // build the error.
                if(iv != null && hmac != null) return new EncHeaders(encTime, lastMod, salt, hmac, iv);                 
            } 
            //let go on to throw proper error message 
            // key type and method match, but a delimiter isn't where their format puts it
            String errMsg = "Encrypted file is corrupted.", tMsg = "Its headers have no '" + DELIM + "' where the format"
                + " of a " + kt.made + " " + desORaes + " key puts one.";
            // daChar is assigned in the condition above only when the key types matched, so it is
            // set again before the comparisons below.
            daChar = desORaes.toUpperCase().charAt(0);
            String otherKey = daChar == 'D' ? "AES" : "DES";
            String otherPorK = kt == KeyType.PBE ? "KeyStore" : "Typed-in";

            // Picks a message by which of key type and method differ from the file. When both
            // match, the default corrupted-file message stands.
            if(ef_PorK != kt && ef_DorA != daChar) {
                errMsg = "Encrypted file needs a&ensp;<b>"
                    + otherPorK + "</b> made&ensp;<b>" + otherKey + "</b> key;&emsp;&ndash;you're using neither.";
                tMsg = "Since " + otherPorK + " and " + otherKey + " must find Salt &amp; IV in specific places in encrypted file,"
                    + "\n\n&ensp;decryption, using other methods, doesn't recover their correct values."
                    + "&emsp;See chart" + " &darr;";
            } else if(ef_PorK == kt && ef_DorA != daChar) {
                errMsg = "Encryption done with a&ensp;<b>"
                    + kt.made + " " + otherKey + "</b>&ensp;key but you're decrypting with <b>"
                    + desORaes + "</b>." 
                    ; 
                tMsg = "Since a " + otherKey + " key determines the encrypted file Salt &amp; IV and uses a different format from " + desORaes + ","
                    + "\n\n&ensp;decryption can't recover their correct values."
                    + "&emsp;See chart" + " &darr;";
            } else if(ef_PorK != kt && ef_DorA == daChar){
                errMsg = "Encryption done with a&ensp;<b>"
                    + otherPorK + "</b>&ensp;key but you're decrypting with <b>" + kt.made + "</b> key.\n\n"
                    ; 
                tMsg = "Since a " + otherPorK + " key determines the encrypted file Salt &amp; IV and uses a different format from " + kt.made + " key,"
                    + "\n\n&ensp;decryption can't recover their correct values."
                    + "&emsp;See chart" + " &darr;";
            }
            throw new VerifyFormatException(Vfe.rb, errMsg, tMsg);  
    
    }
     private static byte[] verifyStringHeader(InputStream fis, int nToRead, String regExMatch, String techieMsg)
        throws VerifyFormatException {
        String msg = "<p style='text-align:center'>file is <b>not</b> a DoCrypt encrypted file.";

        String tMsg = "Since this file is does <b>not</b> begin with clear text headers(see " + "&darr;), "
            + "abort decryption."
            + "</p><p>" + techieMsg + "</p>";

        try{
            byte[] bytes = new byte[nToRead];
            // A short read or text that doesn't match the whole regex fails. The bytes become a
            // String in the platform charset.
            if( nToRead != fis.read(bytes) || !new String(bytes).matches(regExMatch) ) {
                throw new VerifyFormatException(Vfe.ch, msg, tMsg);
            }
            // At end of stream read() returns -1, which as a char isn't the delimiter, so a
            // truncated file fails here too.
            if((char)fis.read() != DELIM) {
                techieMsg = "Couldn't find delimiter '" + DELIM + "' after regular expression " + regExMatch + ".";
                tMsg = "Since this file is does <b>not</b> begin with clear text headers(see " + "&darr;), "
                    + "abort decryption."
                    + "</p><p>" + techieMsg + "</p>";
                throw new VerifyFormatException(Vfe.ch, msg, tMsg);
            }  
            return bytes;  
        } catch(IOException ioe) {
            throw new VerifyFormatException(msg,
                 "I/O Error trying to verify String header using Regular expression: " + regExMatch);
        }   
    }

    /**
     * Sizes the buffer for the expected layout: len + 1 + HMAC_LEN + 1 for KeyStore, plus len + 1
     * more for PBE's salt and its delimiter.
     */
    private static byte[] readSaltIvHmac(InputStream fis, KeyType kt, String desORaes)
        throws VerifyFormatException {

        final boolean isDes = desORaes.toUpperCase().startsWith("D");
        final int  daLen = isDes ? MsgAndFileCipher.BLOCK_SIZE[0] : MsgAndFileCipher.BLOCK_SIZE[1];
        int readInLen = daLen + 1 + CryptFile.HMAC_LEN + 1;   

        if(KeyType.PBE == kt) { readInLen = daLen + 1 + readInLen; }
            byte[] saltIvH = new byte[readInLen];
        try {
            if(readInLen != fis.read(saltIvH)) {}
        } catch (IOException ioe) {
            throw new VerifyFormatException(
                "Can't decrypt because got error reading " + readInLen + " cipher set up characters", 
                "Couldn't read " +  (KeyType.PBE == kt  ? "Salt" : " ")  + " IV, HMAC");
        }
        return saltIvH;
    }
    /**
     * Classifies the block by fixed delimiter positions, tried in order with the first fit
     * winning: 8 and 17 for typed-in DES, 16 and 33 for typed-in AES, 8 and 49 for KeyStore DES,
     * then 16 alone for KeyStore AES. Because typed-in DES is tested first, a block with
     * delimiters at 8, 17 and 49 counts as typed-in DES.
     */
    private static String getKtAndMeth(byte[] sih) throws VerifyFormatException {
        if(     DELIM == sih[8]  && DELIM == sih[17]) return "TD"; // typed-in DES
        else if(DELIM == sih[16] && DELIM == sih[33]) return "TA"; // typed-in AES
        else if(DELIM == sih[8]  && DELIM == sih[49] ) return "KD"; // KeyStore DES
        else if(DELIM == sih[16])  return "KA";
        else throw new VerifyFormatException(
                 "Can't decrypt because encrypted file is corrupted.\n\nCan't determine what method (Type-in or KeyStore) password encrypted file",
                  "");
    }
}
