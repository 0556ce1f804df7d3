package model.crypt;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JTextField;

import key.KSDspthr;

/**
 * The secret keys of the message and file ciphers: made from a typed-in password, or taken from
 * the key store by alias.
 */
public abstract class MsgAndFileKeys {

    public enum KeyType {
        PBE("Typed-in"), KeyStore("KeyStore");

        /** How the key was made, as the messages name it. */
        public final String made;

        KeyType(String made) {
            this.made = made;
        }
    }

    /**
     * PBE when only a password is typed in, KeyStore when only an alias is.
     * @throws GeneralSecurityException when neither or both are given
     */
    public static KeyType pbeORkeyStore(JTextField pbeTf, JTextField aliasTf)
            throws GeneralSecurityException {
        boolean pbe = pbeTf.getText().trim().length() > 0;
        boolean alias = aliasTf.getText().trim().length() > 0;
        if (pbe == alias) {
            throw new GeneralSecurityException("Use a typed-in password or a key store alias"
                    + (pbe ? ", not both." : "."));
        }
        return pbe ? KeyType.PBE : KeyType.KeyStore;
    }

    /** A DES (64 bit) or AES (128 bit) key from the typed-in password and the salt. */
    public static SecretKey buildPBE(JTextField pbeTf, byte[] salt, String desORaes)
            throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(pbeTf.getText().trim().toCharArray(), salt,
                MsgAndFileCipher.ITRTN_CNT, "DES".equals(desORaes) ? 64 : 128);
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, desORaes);
        } finally {
            spec.clearPassword();
        }
    }

    /** Opens the key store when it is locked, then takes the alias's key; null on failure. */
    public static SecretKey getKeyFromStore(JTextField aliasTf) {
        return getKeyFromStore(aliasTf.getText().trim());
    }

    static SecretKey getKeyFromStore(String alias) {
        if (!KSDspthr.tryToOpenKeyStore()) {
            return null;
        }
        return KSDspthr.getKeyFromStore(alias);
    }
}
