package key;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import resources.Consts;

import view.userMsg.Msg;

/** Access for keyStore data.
 * This could maybe subclass KeyStore but as a single one it doesn't need that
 * This class works on the keyStore once it has been opened by KsUnLocker
 */

public final class KeyStoreCdec{
	private static KeyStoreCdec keyStoreCdec;
	private static final int AES_KEY_SIZE = 128;
	
	/** default sec key aliases; DOCRYPT_SEC_KEY[0] can't be deleted */ 
	public static final String[] DOCRYPT_SEC_KEY = 
		    new String[]{	"3rootfiles",  //DEFAULT. Do Not Delete
					 "luvandmoney",
					"ztest-3"	
	};
	private final File fileKeyStore;
	private final KeyStore keyStore;
	private char[] password; // not final copy hidden
	private final String NL2 = 
		new StringBuilder(String.valueOf(Consts.NL)).append(Consts.NL).toString();

	
/** Makes the KeyStoreCdec for a keystore opened by the KsUnLocker
 * @param ksu unlocker holding the opened keyStore and its password
 * @return the new KeyStoreCdec
 */
	static KeyStoreCdec makeKeyStore(KsUnLocker ksu){
		keyStoreCdec = new KeyStoreCdec(ksu);
		return keyStoreCdec;
	}
	
	
	/** Copies the password used to open the keyStore and zeroes the original
	 * @param ksu unlocker holding the opened keyStore and its password
	 */
	private KeyStoreCdec(KsUnLocker ksu){
		fileKeyStore = KsUnLocker.getKsFile();
		keyStore = ksu.getKeyStore();
		// copy pwd so can be zeroed
		char[] pw = ksu.getPwUsed();
		password = new char[pw.length];
		for(int i=0; i<pw.length; i++){
			password[i] = pw[i];
			pw[i] = '0';
		}
	}
	void zeroKsPw(){
		for(int i=0; i<password.length; i++)
			password[i] = '0';
	}
	/**
	 * Get ArrayList<String> of all aliases in keyStore 
	 * @return aliases, an empty list if no secret keys 
	 * @throws KeyStoreException for keyStore not initialised
	 */
	ArrayList<String> getAliases() throws KeyStoreException{
		ArrayList<String> lst = new ArrayList<String>();
		Enumeration<String> e = keyStore.aliases();
		while(e.hasMoreElements()){
			lst.add(e.nextElement());
		}
		return lst;
	}
	/** Check KeyStoreEntry alias exists
	 * @param alias name String unique for keyStore chosen by user in aliases
	 * @return true if alias is in keyStore
	 * @throws KeyStoreException by java.security.* for uninitialised keyStore
	 */
	boolean containsAlias(String alias) throws KeyStoreException{
		return keyStore.containsAlias(alias.trim());
	}
	/** Retrieves a key from keyStore
	 * @param alias 
	 * @return Key 
	 * @throws GeneralSecurityException for various java.security messages
	 */
	Key getSecKey(String alias) throws GeneralSecurityException{
		Key key = null;  // returned if possible
		GeneralSecurityException gse = null;
		try{
			if(!keyStore.containsAlias(alias)){
			   throw gse= new GeneralSecurityException(
					Consts.NL+"alias ("+alias+") is not in keyStore");
			}else
				key = keyStore.getKey(alias, password);
		}catch(UnrecoverableKeyException e){
			gse = new GeneralSecurityException(Consts.NL+
					"Can't retrieve key from keystore!"+NL2
				   +"Unrecoverable key for alias ("+alias+") "
				   +"a/c incorrect password"+NL2);
		}catch(KeyStoreException e){
			gse = new GeneralSecurityException(Consts.NL+
					"KeyStore Exception; Key Store is not accessbile in computer memory");
		}catch(NoSuchAlgorithmException e){
			gse = new GeneralSecurityException(Consts.NL+
					"KeyAlgo bad; Can't get correct key method (e.g AES).");
		}catch(java.lang.NullPointerException e){
			String fault = "";
			if(keyStore == null) fault = "keyStore";
			else
			if(alias == null) fault = "alias";
			else
			if(password == null) fault = "password";
			gse = new GeneralSecurityException(Consts.NL+
					fault+" is a 'null' value");
		}
		finally{
			if(gse != null)
				throw gse;
		}
		return key;
	}
	/** make new key in keystore	 
	 * @param alias for keyStore unique entry
	 * @param dORa  transformation String 'DES' / 'AES' for KeyGenerator 
	 * @return new SecretKeyEntry
	 * @throws IOException for keyStore file IO local resources
	 * @throws GeneralSecurityException for NoSuchAlgorithm transformation
	 */
	KeyStore.SecretKeyEntry createSK_inStore(String alias, String dORa)
		throws IOException, GeneralSecurityException{
		KeyStore.SecretKeyEntry ske = makeSKEntry(dORa);
		// add new Entry to keyStore
		setKeyEntry_addToStore(ske , alias);
		return ske;
	}
	/** adds a given secret key to the keyStore
	 * @param sks secret key spec to store
	 * @param alias 
	 * @return SecretKeyEntry added
	 * @throws IOException for file resources in keyStore
	 * @throws GeneralSecurityException for security NoSuchAlgorithm
	 */
	KeyStore.SecretKeyEntry addSK_toStore(SecretKeySpec sks, String alias)
		throws IOException, GeneralSecurityException{
		// convert spec to SecretKeyEntry
		KeyStore.SecretKeyEntry ske = new KeyStore.SecretKeyEntry(sks);
		// add new Entry to keyStore
		setKeyEntry_addToStore(ske , alias);
		return ske;
	}
	/** JUST DELETES the ENTRY from keyStore and saves the keyStore file
	 * @param alias String Description from keyStore
	 * @return true if went OK
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * 
	 */
	boolean deleteKey(String alias) 
		throws IOException,GeneralSecurityException {  
		if(alias.equals(DOCRYPT_SEC_KEY[0])){
			Msg.error("Can't delete: "+alias,
					alias+" Key Not Deleted");
			return false;
		}
		keyStore.deleteEntry(alias);
		if(keyStore.containsAlias(alias)){
			return false;
		}
		saveKeyStore(fileKeyStore, keyStore, password);
		return true;
	}
	/** Changes the password as efficiently as possible
	 * just have to save a new PasswordProtection to hold each entry
	 * @param NEW_PW to go back into java keyStore
	 */
	KSDspthr.CHNG_PW changePassword(char[] NEW_PW){
		if(Arrays.equals(password, NEW_PW))
			return KSDspthr.CHNG_PW.SAME;
		KeyStore.ProtectionParameter ppOld = 
				      new KeyStore.PasswordProtection(password);
		KeyStore.ProtectionParameter ppNew = 
				      new KeyStore.PasswordProtection(NEW_PW);
		try{
			String alias;
			KeyStore.Entry ksE = null;
			Enumeration<String> e = keyStore.aliases();
			while(e.hasMoreElements()){
				alias = e.nextElement();
				// retrieve old entry with password protection for keyStore
				ksE = keyStore.getEntry(alias, ppOld);
				// replace entry with save new password
				keyStore.setEntry(alias, ksE, ppNew);
			}
			// now can set password
			password = NEW_PW;
			saveKeyStore(fileKeyStore, keyStore, password);
		}catch(GeneralSecurityException |
			   IOException e){
			KSDspthr.CHNG_PW.ERR.ErrMsg = 
					new StringBuilder("I/O Error trying to save "
							+"new Password with KeyStore<hr style='margin:5px 50px'>")
					      .append(e.getMessage()).toString();
			return KSDspthr.CHNG_PW.ERR;
		}
		return KSDspthr.CHNG_PW.OK;
	}

	/** make secretKeyEntry from default KG ,where
	 * @param dORa  key algorithm (only des, aes)
	 * @return ske SecretKeyEntry
	 * @throws GeneralSecurityException for noSuch Security method
	 */
	private static final KeyStore.SecretKeyEntry makeSKEntry(String dORa)
		throws GeneralSecurityException{
		KeyGenerator keyGen = KeyGenerator.getInstance(dORa);
		if(dORa.equals("AES"))
			keyGen.init(AES_KEY_SIZE);
		SecretKey sk = keyGen.generateKey();
    	return new KeyStore.SecretKeyEntry(sk);
	}
	/** 
	 * Common code for setting keyEntry & adding to keyStore
	 * @param ske
	 * @param alias
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	private void setKeyEntry_addToStore(KeyStore.SecretKeyEntry ske, String alias)
		throws IOException, GeneralSecurityException{
		// add new Entry to keyStore
		// Using user's keyStore password
		keyStore.setEntry(alias, ske,
			new KeyStore.PasswordProtection(password));		
		saveKeyStore(fileKeyStore, keyStore, password);  // keyStore password
	}
	
	/** common code to write initialised keyStore
		 * @param ksFile
		 * @param ks 
		 * @param pw
		 * @throws IOException if can't write file for keyStore
		 * @throws GeneralSecurityException for problem storing keyStore
		 */
	private static final void saveKeyStore(final File ksFile, final KeyStore ks
			, final char[] pw) throws IOException, GeneralSecurityException{
		try (FileOutputStream fos = new FileOutputStream(ksFile)) {
			ks.store(fos, pw);
		}
	}
}// END KeyStoreCdec
