package model.crypt;

import java.security.GeneralSecurityException;
import java.security.KeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secret key and a cipher of its method, for decrypting the files it encrypted.
 */
public final class CryptSetUp {
    private final SecretKey secretKey;
    private final String skAlias;
    private final Cipher cipher;

    /** The key of the alias, from the key store (opened when it is locked). */
    public CryptSetUp(String alias) throws GeneralSecurityException {
        this(MsgAndFileKeys.getKeyFromStore(alias), alias);
    }

    public CryptSetUp(SecretKey sk) throws GeneralSecurityException {
        this(sk, MsgAndFileKeys.KeyType.PBE.made);
    }

    private CryptSetUp(SecretKey sk, String alias) throws GeneralSecurityException {
        if (sk == null) {
            throw new KeyException("No secret key for " + alias);
        }
        secretKey = sk;
        skAlias = alias;
        cipher = Cipher.getInstance(sk.getAlgorithm() + MsgAndFileCipher.FILE_TRANSFORMATION);
    }

    public SecretKey getSecretKey()  { return secretKey; }
    public SecretKeySpec getSks()    { return new SecretKeySpec(secretKey.getEncoded(), secretKey.getAlgorithm()); }
    public Cipher getCipher()        { return cipher; }
    public String get_skAlias()      { return skAlias; }
    /** "DES" or "AES". */
    public String getDesOrAes()      { return secretKey.getAlgorithm(); }
}
