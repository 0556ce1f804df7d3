package model.crypt;

import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.swing.JTextField;

/**
 * A DES or AES cipher ready to encrypt with a random IV, keyed by a typed-in password (with a
 * random salt) or by a key store key (no salt).
 */
public final class Pbe_KeyStoreCipher {
    private final Cipher cipher;
    private final byte[] skEncoded;
    private final byte[] salt;

    public Pbe_KeyStoreCipher(JTextField pbeTf, JTextField aliasTf, String desORaes)
            throws GeneralSecurityException {
        this(pbeTf, aliasTf, desORaes, MsgAndFileKeys.pbeORkeyStore(pbeTf, aliasTf));
    }

    public Pbe_KeyStoreCipher(JTextField pbeTf, JTextField aliasTf, String desORaes,
                              MsgAndFileKeys.KeyType kt) throws GeneralSecurityException {
        int blockSize = "DES".equals(desORaes) ? MsgAndFileCipher.BLOCK_SIZE[0] : MsgAndFileCipher.BLOCK_SIZE[1];
        SecretKey key;
        if (MsgAndFileKeys.KeyType.PBE == kt) {
            salt = randomBytes(blockSize);
            key = MsgAndFileKeys.buildPBE(pbeTf, salt, desORaes);
        } else {
            salt = null;
            key = MsgAndFileKeys.getKeyFromStore(aliasTf);
            if (key == null) {
                throw new KeyException("Can't get key '" + aliasTf.getText().trim() + "' from the key store");
            }
        }
        cipher = Cipher.getInstance(desORaes + MsgAndFileCipher.FILE_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(randomBytes(blockSize)));
        skEncoded = key.getEncoded();
    }

    static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public Cipher getCipher()     { return cipher; }
    public byte[] getSkEncoded()  { return skEncoded; }
    /** Null for a key store key: no salt signals a key store encryption. */
    public byte[] getSalt()       { return salt; }
}
