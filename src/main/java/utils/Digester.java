package utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.SwingUtilities;

import view.userMsg.Msg;

/**
 * One-shot digests over shared MessageDigest instances. Each call resets its digester first, so
 * calls using the same one must not overlap across threads.
 */
public final class Digester {
    private static final String MD5 = "MD5";
    private static final String SHA1 = "SHA-1";
    private static final String SHA256 = "SHA-256";
    private static final int BUF_SIZE = 2048;

    private static final Logger log = CdecLogger.getLogger(Digester.class);

    // shared MessageDigesters, one per algorithm
    public static final MessageDigest dMd;
    public static final MessageDigest dS1;
    public static final MessageDigest dS256;


    static {
        // Java platforms must provide MD5, SHA-1 and SHA-256, so the terminate path is not
        // expected. Assigning after the try sets each final field once.
        MessageDigest md5 = null, sha1 = null, sha256 = null;
        try {
            md5 = MessageDigest.getInstance(MD5);
            sha1 = MessageDigest.getInstance(SHA1);
            sha256 = MessageDigest.getInstance(SHA256);
        } catch (NoSuchAlgorithmException e) {
            Msg.terminate("Can't set up fingerprinters "
                    + "\nand can't continue without fingerprint function\n\n"
                    + e.getMessage(),
                    "Fatal Error", "Module: utils.DIGESTER");
        }

        dMd = md5;
        dS1 = sha1;
        dS256 = sha256;

        log.fine("Set up FingerPrinters");
    }


    /**
     * @param aStr of utf-16 chars
     * @return digested input string in bytes of byteArray
     */
    public static byte[] digestStringMD5(String aStr) {
        // Reset clears any input left by an earlier call that stopped partway.
        dMd.reset();
        byte[] bytes = ByteUtils.stringToByteArray(aStr);  //each is a utf-16 char
        dMd.update(bytes);
        return dMd.digest();
    }

    /**
     *
     * @param f file to digest
     * @return a Message Digest
     * The public static final MessageDigest dS1 message  digester will process
     * the file and return the result in as a byte array, (20 bytes for SHA-1).
     */
    public static byte[] digestFileSHA1(File f) {
        byte[] buf = new byte[BUF_SIZE];
        dS1.reset();
        // Reads in 2048-byte chunks, so a large file is never held whole in memory.
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
            int numRead;
            while ((numRead = bis.read(buf, 0, BUF_SIZE)) != -1) {
                dS1.update(buf, 0, numRead);
            }
        } catch (IOException e) {
            // On a read error the user is told, and a 20-byte zero array, the length of a SHA-1
            // digest, is returned in its place.
            Msg.except("Input error with file: " + f.getAbsolutePath() + "\n" +
            "Returning '0's ", "Couldn't Fingerprint", e);
            return new byte[20];
        }
        log.finest("Digest done: "  + f.getAbsolutePath());
        return dS1.digest();
    }


    /**
     * @param lstStr is list of segments to cat together
     * @return digested input string in bytes of byteArray
     */
    public static byte[] digestListStringsSHA1(List<String> lstStr) {
        dS1.reset();
        for (String s : lstStr) {
            // No separator is added, so ["ab", "c"] and ["a", "bc"] give the same digest. getBytes
            // uses the platform default charset, unlike stringToByteArray.
            dS1.update(s.getBytes());
        }
        return dS1.digest();
    }
    /**
     * @param aStr of utf-16 chars
     * @return digested input string in bytes of byteArray
     */
    public static byte[] digestStringSHA1(String aStr) {
        byte[] bytes = ByteUtils.stringToByteArray(aStr);  //each is a utf-16 char
        dS1.reset();
        dS1.update(bytes);
        return dS1.digest();
    }

    /**
     * @param aStr of utf-16 chars
     * @return digested input string in byte array of byte array
     */
    public static byte[][] digestStrSha1and256(String aStr) {
        byte[] bytes = ByteUtils.stringToByteArray(aStr);  //each is a utf-16 char
        dS1.reset();
        dS256.reset();
        dS1.update(bytes);
        dS256.update(bytes);
        // Index 0 is the 20-byte SHA-1 and index 1 the 32-byte SHA-256, both computed over the
        // same bytes.
        return new byte[][] {dS1.digest(), dS256.digest()};
    }
    /**
     *
     * @param f file to digest
     * @return MD5, SHA-1 and SHA-256 Message Digests of the file
     * The file is read once and fed to the MD5, SHA-1 and SHA-256
     * digesters in the same pass.
     */
    public static byte[][] digestFileMdSha1And256(File f) {

        byte[] b = new byte[BUF_SIZE];
        dMd.reset();
        dS1.reset();
        dS256.reset();
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
            int numRead;
            // One read feeds all three digesters, so the file is read only once.
            while ((numRead = bis.read(b, 0, BUF_SIZE)) != -1) {
                dMd.update(b, 0, numRead);
                dS1.update(b, 0, numRead);
                dS256.update(b, 0, numRead);
            }
        } catch (IOException e) {
            Msg.except("Input error with file: " + f.getAbsolutePath() + "\n" +
            "Returning '0's ", "Couldn't Fingerprint", e);
            return new byte[][] {new byte[16], new byte[20], new byte[32]};
        }
        log.finest("Digest done: "  + f.getAbsolutePath());

        // The order is MD5 (16 bytes), SHA-1 (20), SHA-256 (32). The error result holds zero
        // arrays of the same lengths.
        return new byte[][] {dMd.digest(), dS1.digest(), dS256.digest()};
    }

    /**
     *
     * @param value to use in Mac function - 'Hashed Message Authentication Code'
     * @param skEncoded encoded key bytes
     * @return hex string of the HMAC, or null on error
     */
    public static String hmacSha1(byte[] value, byte[] skEncoded) {
        try {
          SecretKeySpec signingKey = new SecretKeySpec(skEncoded, "HmacSHA1");
          Mac mac = Mac.getInstance("HmacSHA1");
          mac.init(signingKey);
          return ByteUtils.byteArrayToHexString(mac.doFinal(value));
        } catch (GeneralSecurityException e) {
            String msg = "Unexpected error making confirming file 'HMAC'"
            + "\n\nShouldn't happen&ndash;but obviously did.";
            String title = "Error Making Confirming HMAC";

            // Off the event dispatch thread, the message goes through InvokeAndWaitMsg instead.
            if (SwingUtilities.isEventDispatchThread()) {
                Msg.except(msg, title, e);
            } else {
                InvokeAndWaitMsg.error(msg + "\n\n\ntech stuff\n" + e.getMessage(), title);
            }
        }
        // Null means the HMAC could not be made, so callers must check for it.
        return null;
    }
    /**
     * @param args not used
     */
    public static void mainXXX(String[] args){
        // Manual check that prints the HMAC-SHA1 hex for two inputs, keyed with the encoded bytes
        // of an eight-byte DES key.
        byte[] test = "0000".getBytes();
        SecretKeySpec sks = new SecretKeySpec("12345678".getBytes(),
                   "DES");
        String s = hmacSha1(test, sks.getEncoded());
        System.out.println(s + " : " + s.length());
        test = "1111111111111111".getBytes();
        s = hmacSha1(test, sks.getEncoded());
        System.out.println(s + " : " + s.length());
    }

}
