package model.crypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.swing.JTextField;

import resources.Consts;

import utils.ByteUtils;
import utils.CdecLogger;
import utils.Digester;

import view.ViewControl;
import view.userMsg.Msg;

/**
 * Message & File En/Decrypt. It's just a piggyback to 
 * <code>MsgAndFileKeys</code> to package De/AES cipher in a function call.
 */
public abstract class MsgAndFileCipher {

	public static final int ITRTN_CNT = 1024,

			// cipher block sizes in bytes
			BLOCK_SIZE[] = {8, 16};  // [0 des: 8 bytes], [1 aes: 16 bytes]

	// CTR mode
	public static final String MSG_TRANSFORMATION = "/CTR/NOPADDING",
			FILE_TRANSFORMATION = MSG_TRANSFORMATION; // CTR mode

	public static final MessageDigest MD = Digester.dS1;

	public static final int MD_LEN = MD.getDigestLength();
	
	private static final Logger log = CdecLogger.getLogger(MsgAndFileCipher.class);

	/*
	 							Encrypt & Decrypt Messages 
	 */

	/**
	 * Encrypt message with AES or DES algorithm and a PBE key or a key stored in key store.
	 * <hr>
	 * Encrypted msg = <code>salt [<i>pbe key only</i>] + iv + aes(clear msg) + digest</code>.
	 * <pre>
	 *	salt [pbe]	byte[ pbe=n of block-size   |   store=0 ] (DES: 8; AES 16 bytes)
	 *	iv   		byte[ n of block-size (DES: 8; AES 16 bytes) ]
	 *	AES  		DES or AES encrypted byte[m]
	 *	digest		byte[ digest byte len (quantity) ]
	 * </pre>
	 * @param clearMsg  Not null. Can be zero length, but we don't care.
	 * @param pbeTF PBE pswd
	 * @param aliasTF security store (JCEKS) alias
	 * @param desORaes "DES" or "AES" - from button selection 
	 * @return <i>null</i> &ndash; or &ndash; encrypted message
	 */
	public static final byte[] encryptMsg(final String clearMsg,
	                                      final JTextField pbeTF,
	                                      final JTextField aliasTF,
	                                      final String desORaes,
	                                      final MsgAndFileKeys.KeyType keyType) {

		if (desORaes == null || !MsgAndFileCipher.ensureDesOrAes(desORaes))
			return null;

		log.finest("Begin encrypt messge");
		
		final int blockSize = desORaes.equals("DES") ? 
				MsgAndFileCipher.BLOCK_SIZE[0] : MsgAndFileCipher.BLOCK_SIZE[1];

		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Capture key used - can be one of two keys from either PBE or Key Store
			SecretKey secKey = null;

			if (MsgAndFileKeys.KeyType.PBE == keyType) {
				final byte[] salt = new byte[blockSize];
				(new SecureRandom()).nextBytes(salt);

				// salt is prepended so decryption can rebuild the key
				secKey = MsgAndFileKeys.buildPBE(pbeTF, salt, desORaes);
				baos.write(salt);
			}
			else if (MsgAndFileKeys.KeyType.KeyStore == keyType)
				secKey = MsgAndFileKeys.getKeyFromStore(aliasTF);

			if (secKey == null)
				throw new KeyException("Can't " + (MsgAndFileKeys.KeyType.PBE == keyType?
						"make" : "find") + " secret key");

			// Create DES or AES cipher
			final Cipher cipher = Cipher.getInstance(desORaes + MsgAndFileCipher.MSG_TRANSFORMATION);
			// Initialization Vector
			final byte[] iv = new byte[blockSize];
			(new SecureRandom()).nextBytes(iv);

			baos.write(iv);  // we write iv before aes algo applied -- and read it that way
			cipher.init(Cipher.ENCRYPT_MODE, secKey, new IvParameterSpec(iv));

			// encrypt single message
			final byte[] msgBytes = ByteUtils.stringToByteArray(clearMsg);

			baos.write(cipher.doFinal(msgBytes)); // the real deal!

			// append hash of clear message to be verified when decrypted
			baos.write(MsgAndFileCipher.MD.digest(msgBytes));

			return baos.toByteArray();
		}
		catch (final GeneralSecurityException gse) {
			Msg.except(
					"Encryption failed because unexpected encryption setup error",
					"Encryption Setup Error",
					gse);

			log.severe(gse.getMessage());
		}
		catch (final IOException e) {
			final String emsg = clearMsg.length() < 50 ? clearMsg :
				clearMsg.substring(0, 40) + "...";

			Msg.except("I/O error trying to encrypt\nMessage: " + emsg,
			            "Encryption Failure", e);
			log.severe("I/O error trying to encrypt\n" + e.getMessage());
			
		}
		return null;
	}

	/**
	 * Decrypt array message with DES or AES algorithm
	 * @param encMsg not null
	 * @param pbeTF 
	 * @param aliasTF 
	 * @param desORaes "DES" or "AES"
  	 * @return uncrypted message or <i>null</i> if error occured
	 */
	public static final String decryptMsg(final byte[] encMsg,
	                                      final JTextField pbeTF,
	                                      final JTextField aliasTF,
	                                      final String desORaes,
	                                      final MsgAndFileKeys.KeyType keyType
	) {
		log.finest("Begin decrypt messge");
		
		final int blockSize = desORaes.equals("DES") ?
				 MsgAndFileCipher.BLOCK_SIZE[0] : MsgAndFileCipher.BLOCK_SIZE[1];
		try {
			// simulate byte array input stream
			final ByteBuffer bb = ByteBuffer.wrap(encMsg);
			// Capture key used - can be one of two keys from either PBE or Key Store
			SecretKey secKey = null;
	
			if (MsgAndFileKeys.KeyType.PBE == keyType) {
				final byte[] salt = new byte[blockSize];
	
				if (MsgAndFileCipher.isLessThan0LenError(encMsg.length - blockSize, desORaes))
					return null;
	
				bb.get(salt);
	
				secKey = MsgAndFileKeys.buildPBE(pbeTF, salt, desORaes);
			}
			else if (MsgAndFileKeys.KeyType.KeyStore == keyType)
				secKey = MsgAndFileKeys.getKeyFromStore(aliasTF);
	
			if (secKey == null)
				throw new KeyException("Can't make secret key");
	
			// Create DES or AES cipher
			final Cipher cipher = Cipher.getInstance(desORaes + MsgAndFileCipher.MSG_TRANSFORMATION);
			final byte[] iv = new byte[blockSize];
	
			int cryptMsgLen = encMsg.length - blockSize - MsgAndFileCipher.MD_LEN;
	
			if (MsgAndFileCipher.isLessThan0LenError(cryptMsgLen, desORaes))
				return null;
	
			if (MsgAndFileKeys.KeyType.PBE == keyType) {
				cryptMsgLen -= blockSize; // PBE = salt + iv + crypted
	
				if (MsgAndFileCipher.isLessThan0LenError(cryptMsgLen, desORaes))
					return null;
			}
			final byte[] cryptMsg = new byte[cryptMsgLen], digestSent = new byte[MsgAndFileCipher.MD_LEN];
	
			bb.get(iv); bb.get(cryptMsg); bb.get(digestSent);
	
			cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(iv));
	
			final byte[] clear = cipher.doFinal(cryptMsg);
	
			// compare appended hash sent with calculated
			final byte[] calcDigest = MsgAndFileCipher.MD.digest(clear);
	
			if (MessageDigest.isEqual(digestSent, calcDigest))
				return ByteUtils.byteArrToString(clear);
	
			final String keyUsed = keyType == MsgAndFileKeys.KeyType.PBE ?
					pbeTF.getText().trim() + " (typed-in)" :
					aliasTF.getText().trim() + " (alias)";
	
			final String urlStr = "<img src ='" + Consts.class.getResource(
					"/resources/messageCiphers/appendedFpNotEqCalculated.png") + "'>",
			  
					msg = "Can't decrypt message using " + desORaes + " secret key "
							+ "<span style='font:14pt Lucida'>" + keyUsed + "</span>";

			Msg.error(
					msg,
					"<p>" + urlStr + "</p>", // tech error reason
					"Couldn't Decrypt Message",
					ViewControl.jframe); 
			
		} catch (final GeneralSecurityException gse) {
			Msg.except("Probably wrong secret key or method.",
			            "Can't Decrypt", gse);
			log.severe(gse.getMessage());
		}
		return null;
	}

	/**
	 * Put output for decryption error. Error if <i>len</i> is less than 0.
	 * @param len
	 * @param desORaes
	 * @return true if error in which case message in Alert dialog has been put
	 */
	private static boolean isLessThan0LenError(final int len, 
	                                           final String desORaes)  {
		if (len >= 0) 
			return false;

		Msg.error(  // reason for error
				Consts.NL + "<b>Not</b> a DoCrypt encrypted <b>" + desORaes + "</b> message"
						+ " &ndash;or&ndash; a corrupted one." +
						Consts.NL +
						Consts.NL +
						"If you have AES make sure the correct 'DES' or 'AES' button is selected.",

						"Tech error reason: block length + digest length are > encrypted message length",

						"Not a DoCrypt *" + desORaes + "* Encrypted Message",
						ViewControl.jframe);

		return true;
	}

	/*
	 						Encrypt & Decrypt Files or Streams - zip and encode  
	 */

	/**
	 * Encrypt file.
	 * @param fIn file input
	 * @param fOut file output
	 * @param pbeTF PBE pswd
	 * @param aliasTF security store (JCEKS) alias
	 * @param desORaes "DES" or "AES" - from button selection
	 * @return true: successful &ndash; false: error encrypting file
	 */
	public static boolean encryptFile(final File fIn,
	                                  final File fOut,
	                                  final JTextField pbeTF,
	                                  final JTextField aliasTF,
	                                  final String desORaes,
	                                  final MsgAndFileKeys.KeyType kt) {
		if (!MsgAndFileCipher.ensureDesOrAes(desORaes)) {
			return false;
		}

		log.finest("Begin encrypt file: " + fIn.getName());

		// each pbeTf use of salt will make a unique secretkey
		final Pbe_KeyStoreCipher cypher;

		try {
			cypher = new Pbe_KeyStoreCipher(pbeTF, aliasTF, desORaes, kt);
		}
		catch (final GeneralSecurityException e) {
			Msg.except("Couldn't set up " + desORaes + " encryption method",
					"Can't Complete Encryption", e);
			
			return false;
		}

		try {
			return CryptFile.encryptFile(fIn.getAbsolutePath(), fOut,
			                cypher.getCipher(), cypher.getSkEncoded(),
			                cypher.getSalt(), false);
		}
		catch (final IOException e) {
			if (!fOut.delete())  fOut.deleteOnExit();

			Msg.except("Failed to encrypt" + Consts.NL + Consts.NL + fIn.getAbsolutePath() + Consts.NL,
			            "Encryption Stopped or Failed", e);

			return false;
		}
	}


	/**
	 * Decrypt file with the key type determined from the PBE and alias fields.
	 *
	 * @param fIn file to decrypt
	 * @param fOut file written to if decryption is successful
	 * @return <i>true</i> - file was decrypted &ndash; or&ndash; <i>false</i> on error
	 */
	public static final boolean decryptFile(File fIn, File fOut, 
	                                        final JTextField pbeTf,
	                                        final JTextField aliasTf, 
	                                        final String desORaes
	) {
		return decryptFile(fIn, fOut, pbeTf, aliasTf, desORaes, null);
	}
		
	/**
	 * Decrypt File. Return <i>false</i> if <i>fIn</i> can't decrypt or <i>fOut</i> can't write.
	 * @param fIn File to decrypt.
	 * @param fOut File written to if decryption is successful.
	 * @param pbeTf PBE passWord TextField.
	 * @param aliasTf Keystore key alias. Only used with a key store key.
	 * @param desORaes "DES" or "AES" - from button selection
	 * @param kt Key type - if <i>null</i> it's determined from <i>pbeTf</i> and <i>aliasTf</i>.
	 * @return <i>false</i> - exited before writing decrypted file &ndash; or&ndash; <br>
	 * <i>true</i> - file was decrypted.
	 */
	public static final boolean decryptFile(final File fIn,
	                                        final File fOut,
	                                        final JTextField pbeTf,
	                                        final JTextField aliasTf,
	                                        final String desORaes,
	                                        final MsgAndFileKeys.KeyType kt
	) {
		MsgAndFileKeys.KeyType keyType = null;

		EncHeadersAndClear efhCn = null;

		if (!MsgAndFileCipher.ensureDesOrAes(desORaes)) {
			return false;
		}

		// open cipher text and get headers
		try (FileInputStream fis = new FileInputStream(fIn)) {
			keyType = kt != null ? kt : MsgAndFileKeys.pbeORkeyStore(pbeTf, aliasTf);

			efhCn = EncHeadersAndClear.getEncHeadersAndClear(fis, keyType, pbeTf, aliasTf, desORaes);

			if (efhCn == null)
				return false; // actually stopped at EncHeadersAndClear
		}
		catch (IOException | GeneralSecurityException e) {
			String msg = "Can't decrypt" + Consts.NL + Consts.NL + fIn.getAbsolutePath() + Consts.NL;

			if (e instanceof GeneralSecurityException) {
				msg = "Decryption failed because can't setup correct secret key";
			}

			Msg.except(msg, "Can't Decrypt", e);

			return false;
		}


		/*
		   							File decrypt & unzip
		 */

		try (FileInputStream fisDec = new FileInputStream(fIn)) {
			// get decrypt cipher
			final Cipher decCipher = MsgAndFileCipher.createInitDecCipher(efhCn, pbeTf, aliasTf,
					keyType, desORaes);

			MsgAndFileCipher.ensureParentDir(fOut); // may make output directory

			final boolean bWrite = CryptFile.decryptFile(fisDec, keyType, decCipher, fOut);

			if (fOut.exists()) { // make decrypted file last modified same as original
				fOut.setLastModified(Long.parseLong(efhCn.getLastMod()));
				
				log.info("Decrypt/Unzip\n" +
						"In: " + fIn.getName() + "\nOut: " + fOut.getAbsolutePath());
			}

			return bWrite;
		}
		catch (IOException | GeneralSecurityException e) {
			String msg = "Can't decrypt" + Consts.NL + Consts.NL + fIn.getAbsolutePath() + Consts.NL;

			if (e instanceof GeneralSecurityException) {
				if (e instanceof KeyException || e instanceof InvalidKeySpecException)
					msg = "Decryption failed because can't setup correct secret key";
				else
					msg = "Decryption failed because can't setup correct decryption method";
			}
			Msg.except(msg, "Can't Decrypt", e);

			return false;
		}
	}
	
	public static boolean ensureDesOrAes(final String desORaes) {
		if (desORaes == null || !(desORaes.equals("DES") || desORaes.equals("AES"))) {
				Msg.error(" En(De)cryption method must be 'DES' or 'AES'.\n"
						+ "\nBut found: '" + desORaes + "'.", "Can't Encrypt/Decrypt");
				return false;
		}
		return true;
	}

	/**
	 * Make sure parent dir exists. If not, make it and ensure success, create all more dirs.
	 *
	 * @param fOut
	 * @throws IOException
	 */
	private static void ensureParentDir(final File fOut) throws IOException {
		final File foutParent = fOut.getParentFile();

		if (foutParent == null || (!foutParent.exists() && !foutParent.mkdirs())) {
			final String msg = "'" + (foutParent == null ? fOut.getName() + "' &hellip; doesn't have a parent folder." :
				foutParent.getAbsolutePath() + "'\n doesn't exist and can't make it.");

			throw new IOException("Can't write to output folder\n\n" + msg);
		}
	}

	/**
	 * Makes a cipher initialized for decryption from the PBE or key store key
	 * and the encrypted file's headers.
	 * @param efhCn
	 * @param pbeTF
	 * @param aliasTF
	 * @param keyType
	 * @return initialized decryption cipher
	 * @throws GeneralSecurityException PBE or could'nt read key
	 * @throws KeyException - thrown from PBE bad key
	 */
	public static Cipher createInitDecCipher(final EncHeadersAndClear efhCn,
	                                         final JTextField pbeTF,
	                                         final JTextField aliasTF,
	                                         final MsgAndFileKeys.KeyType keyType,
	                                         final String desORaes
	) throws GeneralSecurityException {

		SecretKey secKey = null;
		Cipher cipher    = null;

		// pbe or keystore key
		if (MsgAndFileKeys.KeyType.PBE == keyType) {
			secKey = MsgAndFileKeys.buildPBE(pbeTF, efhCn.getSalt(), desORaes);
		}
		else if (MsgAndFileKeys.KeyType.KeyStore == keyType) {
			secKey = MsgAndFileKeys.getKeyFromStore(aliasTF);
		}

		if (!(desORaes.equals("DES") || desORaes.equals("AES")) || secKey == null)
			throw new KeyException("Can't build decryption key from: '" + keyType + "'.");

		cipher = Cipher.getInstance(desORaes + MsgAndFileCipher.FILE_TRANSFORMATION);

		// ensure initialize for decryption
		cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(efhCn.getIv()));

		return cipher;    
	}
	
	/**
	 * Encrypt logon record.
	 * @param recAlias record name, also zip entry name
	 * @param recData content to encrypt. Not <i>null</i>.
	 * @param outFile - file the encrypted record is written to
	 * @param pbeTF PBE pswd
	 * @param aliasTF security store (JCEKS) alias
	 * @param desORaes "DES" or "AES" - from button selection
	 * @return true: successful &ndash; false: error encrypting record
	 */
	public static boolean encryptLogonRec(final String recAlias,
	                                      final String recData,
	                                      final File outFile,
	                                      final JTextField pbeTF,
	                                      final JTextField aliasTF,
	                                      final String desORaes) {

		if (!MsgAndFileCipher.ensureDesOrAes(desORaes))
			return false;

		Pbe_KeyStoreCipher pbeKsCipherSetup = null;

		try {
			pbeKsCipherSetup = new Pbe_KeyStoreCipher(pbeTF, aliasTF, desORaes);
		}
		catch (final GeneralSecurityException e) {
			Msg.except(recAlias + " " + desORaes + " encryption failed" + Consts.NL +
			            Consts.NL + "a/c failed to setup encryption cipher",
					"Can't Complete Encryption", e);

			return false;
		}

		final byte[] pbeSalt = pbeKsCipherSetup.getSalt();
		final Cipher cipher = pbeKsCipherSetup.getCipher();

		CipherOutputStream cos = null;
		ZipOutputStream zos = null;

		try (final FileOutputStream fos = new FileOutputStream(outFile)) {

			final long lastModAndEnc = System.currentTimeMillis();

			CryptFile.writeFosHeaders(lastModAndEnc, lastModAndEnc, fos);

			// no salt signals a keystore encryption
			if (pbeSalt != null) { // pbe
				fos.write(pbeSalt);
				fos.write("*".getBytes());  // pbe always has this separator
			}
			fos.write(cipher.getIV());
			fos.write("*".getBytes());

			final String hmac = CryptFile.makeHmac(
					pbeKsCipherSetup.getSkEncoded(), lastModAndEnc, lastModAndEnc, cipher.getIV());

			if (hmac == null) throw new IOException("Can't make HMAC");

			fos.write((hmac + "*").getBytes());

			cos = new CipherOutputStream(new BufferedOutputStream(fos), cipher);
			cos.write((recAlias + "*").getBytes());
			cos.write(":||:||".getBytes());

			zos = new ZipOutputStream(cos);

			zos.putNextEntry(new ZipEntry(recAlias));
			zos.write(recData.getBytes());

			zos.closeEntry();
			zos.close();
		}
		catch (final IOException e) {
			Msg.except("Can't encrypt record " + recAlias, "Encryption Error", e);
			return false;
		} finally {
			try {
				if (cos != null) cos.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	public static final StringBuilder decryptLogonRec(final File fIn, final JTextField pbeTf, 
	                                                  final JTextField aliasTf, final String desORaes) {
		ZipInputStream zis = null;

		if (!MsgAndFileCipher.ensureDesOrAes(desORaes)) {
		    return null;
		}

		// getEncHeadersAndClear closes the stream it reads, so fis reads the file again from its start
		try (final FileInputStream fis = new FileInputStream(fIn);
		     final FileInputStream fisHeaders = new FileInputStream(fIn)) {

			final MsgAndFileKeys.KeyType keyType = MsgAndFileKeys.pbeORkeyStore(pbeTf, aliasTf);

			final EncHeadersAndClear efhCn = EncHeadersAndClear.getEncHeadersAndClear(fisHeaders, keyType,
			                pbeTf, aliasTf, desORaes); // cipher file pbe or key store

			if (efhCn == null) return null;

			// block size: DES 8 bytes, AES 16 bytes
			final int blockSize = desORaes.toUpperCase().charAt(0) == 'D' ? MsgAndFileCipher.BLOCK_SIZE[0] : MsgAndFileCipher.BLOCK_SIZE[1];

			CryptFile.readAndVerifyHeadersLength(fis, blockSize, keyType == MsgAndFileKeys.KeyType.PBE);

			final Cipher decCipher = MsgAndFileCipher.createInitDecCipher(efhCn, pbeTf, aliasTf, keyType, desORaes);

			final CipherInputStream cis = new CipherInputStream(new BufferedInputStream(fis), decCipher);

			CryptFile.decryptPastTermChars(cis); // record alias

			zis = new ZipInputStream(cis);

			if (zis.getNextEntry() == null) throw new IOException("Can't get zip file entry.");

			final StringBuilder sb = new StringBuilder();
			final ByteArrayOutputStream recBytes = new ByteArrayOutputStream();
			final byte[] input = new byte[4096];
			int read;

			while ((read = zis.read(input)) != -1) {
				recBytes.write(input, 0, read);
			}
			zis.close();
			sb.append(recBytes.toString()); // decoded whole, so no character is split between reads

			return sb;
		}
		catch (IOException | GeneralSecurityException ex) {
			String msg = "Can't decrypt " + fIn.getAbsolutePath();

			if (ex instanceof KeyException || ex instanceof InvalidKeySpecException)
				msg += Consts.NL + "Can't make correct decrypting key.";

			Msg.except(msg, "Can't Decrypt", ViewControl.jframe, ex);
		} finally {
			try {
				if (zis != null) zis.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
}
