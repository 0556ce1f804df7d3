package model.crypt;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import key.KSDspthr;

import utils.Digester;

/**
 * The encrypted file format. Clear headers, each followed by '*': the 7-letter name, a 4-char
 * version, the clear file's last-modified and the encryption time (13 digits each), the salt (a
 * typed-in password only), the IV and the 40-char HMAC-SHA1 hex. Then, encrypted: the clear
 * file's path, '*', ":||:||", and a zip stream whose one entry holds the clear bytes.
 */
public abstract class CryptFile {

    /** The key store file's first 7 letters, in the case EncHeaders checks the files for. */
    static final String NAME = KSDspthr.KS_NAME.charAt(0) + KSDspthr.KS_NAME.substring(1, 7).toLowerCase();
    static final String VERSION = "1.00";
    /** The clear headers up to and including the encryption time's '*'. */
    static final int TIMES_LEN = 7 + 1 + 4 + 1 + 13 + 1 + 13 + 1;
    static final int HMAC_LEN = 40;
    static final String TERM_CHARS = ":||:||";

    public static boolean encryptFile(String clearPath, File outFile, Cipher cipher, byte[] skEncoded,
                                      byte[] salt, boolean append) throws IOException {
        File clear = new File(clearPath);
        try (InputStream in = new BufferedInputStream(new FileInputStream(clear))) {
            return encrypt(clearPath, in, clear.lastModified(), outFile, cipher, skEncoded, salt, append);
        }
    }

    /** Encrypts the stream's bytes; the last-modified time written is now. */
    public static boolean encryptFile(String clearPath, InputStream in, File outFile, Cipher cipher,
                                      byte[] skEncoded, byte[] salt, boolean append) throws IOException {
        return encrypt(clearPath, in, System.currentTimeMillis(), outFile, cipher, skEncoded, salt, append);
    }

    private static boolean encrypt(String clearPath, InputStream in, long lastMod, File outFile,
                                   Cipher cipher, byte[] skEncoded, byte[] salt, boolean append)
            throws IOException {
        long encTime = System.currentTimeMillis();
        String hmac = makeHmac(skEncoded, lastMod, encTime, cipher.getIV());
        if (hmac == null) {
            throw new IOException("Can't make HMAC");
        }
        try (FileOutputStream fos = new FileOutputStream(outFile, append)) {
            writeFosHeaders(lastMod, encTime, fos);
            if (salt != null) {
                fos.write(salt);
                fos.write(EncHeaders.DELIM);
            }
            fos.write(cipher.getIV());
            fos.write(EncHeaders.DELIM);
            fos.write((hmac + EncHeaders.DELIM).getBytes(US_ASCII));

            CipherOutputStream cos = new CipherOutputStream(new BufferedOutputStream(fos), cipher);
            cos.write((clearPath + EncHeaders.DELIM + TERM_CHARS).getBytes(UTF_8));
            ZipOutputStream zos = new ZipOutputStream(cos);
            zos.putNextEntry(new ZipEntry(new File(clearPath).getName()));
            in.transferTo(zos);
            zos.closeEntry();
            zos.close();
        }
        return true;
    }

    /** The name, version and both times, each followed by '*'. */
    public static void writeFosHeaders(long lastMod, long encTime, OutputStream fos) throws IOException {
        fos.write(String.format("%s*%s*%013d*%013d*", NAME, VERSION, lastMod, encTime).getBytes(US_ASCII));
    }

    /** HMAC-SHA1 hex, keyed by the secret key, of both times and the IV; null when it can't be made. */
    public static String makeHmac(byte[] skEncoded, long lastMod, long encTime, byte[] iv) {
        byte[] times = (lastMod + "*" + encTime + "*").getBytes(US_ASCII);
        byte[] value = new byte[times.length + iv.length];
        System.arraycopy(times, 0, value, 0, times.length);
        System.arraycopy(iv, 0, value, times.length, iv.length);
        return Digester.hmacSha1(value, skEncoded);
    }

    /**
     * Decrypts the file read by fis, from its first byte, into outFile.
     * @param cipher initialised for decryption with the file's IV
     */
    public static boolean decryptFile(FileInputStream fis, MsgAndFileKeys.KeyType keyType, Cipher cipher,
                                      File outFile) throws IOException {
        readAndVerifyHeadersLength(fis, cipher.getBlockSize(), MsgAndFileKeys.KeyType.PBE == keyType);
        CipherInputStream cis = new CipherInputStream(new BufferedInputStream(fis), cipher);
        decryptPastTermChars(cis);
        try (ZipInputStream zis = new ZipInputStream(cis)) {
            if (zis.getNextEntry() == null) {
                throw new IOException("Decryption error; can't read the zip entry.");
            }
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
                zis.transferTo(out);
            }
        }
        return true;
    }

    /**
     * Reads the clear headers from the stream's start, leaving it at the first encrypted byte.
     * @throws IOException when a delimiter is not where the headers' lengths put it
     */
    public static void readAndVerifyHeadersLength(InputStream fis, int blockSize, boolean isPbe)
            throws IOException {
        int saltLen = isPbe ? blockSize + 1 : 0;
        int len = TIMES_LEN + saltLen + blockSize + 1 + HMAC_LEN + 1;
        byte[] h = fis.readNBytes(len);
        if (h.length != len || h[TIMES_LEN - 1] != EncHeaders.DELIM || h[len - 1] != EncHeaders.DELIM
                || h[len - HMAC_LEN - 2] != EncHeaders.DELIM
                || (isPbe && h[TIMES_LEN + blockSize] != EncHeaders.DELIM)) {
            throw new IOException("Encrypted file headers don't have the lengths of a "
                    + (isPbe ? "typed-in " : "key store ") + (blockSize == MsgAndFileCipher.BLOCK_SIZE[0] ? "DES" : "AES") + " key.");
        }
    }

    /** Reads past the encrypted clear file path, its '*' and ":||:||". */
    public static void decryptPastTermChars(CipherInputStream cis) throws IOException {
        int ch;
        int count = 0;
        while ((ch = cis.read()) != EncHeaders.DELIM) {
            if (ch == -1 || ++count > 500) {
                throw new IOException("Can't find the end of the encrypted file name.");
            }
        }
        if (!EncHeadersAndClear.getDecrypt6Chars(cis)) {
            throw new IOException("Encrypted file name isn't followed by " + TERM_CHARS);
        }
    }
}
