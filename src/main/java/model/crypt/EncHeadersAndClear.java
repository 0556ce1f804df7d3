/*
 * Reads the clear headers at the start of an encrypted stream, checks the chosen key against the
 * HMAC stored there, and only then decrypts the original file name that follows.
 * getEncHeadersAndClear builds the key from UI fields (a PBE password plus header salt, or a
 * keystore alias) and reports every failure through Msg, returning null.
 * getEncHeadersAndClear_Task takes a ready CryptSetUp and throws VerifyFormatException instead.
 * Both call the same order: headers, verifyHmac, then decClearFileName, which reads decrypted
 * bytes up to a '*' marker.
 */
package model.crypt;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import resources.Consts;

import utils.InvokeAndWaitMsg;

import view.userMsg.Msg;

public class EncHeadersAndClear {

	/**
	 * Carries an HTML-wrapped user message and technical message for display; vfe tags the failure
	 * kind and is null for the public constructor.
	 */
	public static class VerifyFormatException extends Exception {
		public final String msg, techMsg;
		public enum Vfe{ ch, rb, hm_d }
		public final Vfe vfe;
		public VerifyFormatException(String message, String techie){
			vfe = null;
			this.msg = "<p style='font:16pt arial'>" + message;
			// A techie of two characters or fewer yields an empty techMsg, so the " " passed from
			// decClearFileName shows no technical text.
			this.techMsg = techie.length()>2 ? "<p style='font:16pt arial'>" + techie + "</p>" : "";
		}

		VerifyFormatException(Vfe vfe, String message, String techie){
			this.vfe = vfe;
			// Only hm_d keeps the caller's text untouched; every other kind gets a "Can't Decrypt"
			// heading added.
			if (Vfe.hm_d != vfe){
				this.msg = "<div style='font:16pt arial'>"
						              + "<p>Can't Decrypt</p>"
						              + "<p>" + message;
				this.techMsg = "<p style='font:16pt arial'>" + techie + "</p>";
			} else {
				this.msg = message;
				this.techMsg = techie;
			}
		}
	}

	public byte[] getSalt(){ return encFileClearHeaders.salt(); }
	public byte[] getIv()  { return encFileClearHeaders.iv(); }
	public String getName(){ return clearName; }
	public String getEncTime() { return encFileClearHeaders.eTime().trim(); }
	public String getLastMod() { return encFileClearHeaders.lastModTime().trim(); }
	/**
	 * doIt starts true in the constructor and is only read or set through these accessors.
	 */
	public boolean isDoIt() { return doIt; }
	public void    setDoIt(boolean doIt) { this.doIt = doIt; }

	private final String clearName;
	private boolean doIt;

	final private EncHeaders encFileClearHeaders;

	private EncHeadersAndClear(String name, EncHeaders encHeaders){
		clearName = name;
		encFileClearHeaders = encHeaders;
		doIt = true;
	}

	/**
	 * Returns null on any failure, after a dialog has been shown, so callers only need to test for
	 * null.
	 */
	public static EncHeadersAndClear getEncHeadersAndClear(InputStream fis, MsgAndFileKeys.KeyType keyType
				                       , JTextField pbeTf, JTextField skTf
				                       , String desORaes){
		EncHeaders encHeaders =  null;
		SecretKey sk; CryptSetUp csu; String skUsed;
		try {
			encHeaders =  EncHeaders.getEncHeaders(fis, keyType, desORaes);
			sk = null; csu = null; skUsed = "";
		} catch (VerifyFormatException e) {
			Msg.vrfyFmtExcept(e); return null;
		}

		try {
			if (MsgAndFileKeys.KeyType.PBE == keyType){
				byte[] salt = encHeaders.salt();
				// The algorithm for the PBE key comes from the salt length, not from desORaes: a
				// salt as long as BLOCK_SIZE[0] means DES, any other length means AES.
				sk = MsgAndFileKeys.buildPBE(pbeTf, salt,  (salt.length == MsgAndFileCipher.BLOCK_SIZE[0])? "DES" : "AES" );
				csu = new CryptSetUp(sk);
				skUsed = pbeTf.getText().trim();
			} else {
				String skAlias = skTf.getText().trim();
				csu = new CryptSetUp(skAlias);
				sk  = csu.getSecretKey();
				skUsed = skAlias;
			}
			// KeyException is a GeneralSecurityException, so this lands in the first catch below.
			if (null == sk) throw new KeyException("Can't get secret key; it's 'null'");


			// The HMAC is checked before any decryption, so a wrong key is caught without
			// producing garbage plaintext.
			if (!verifyHmac(sk, encHeaders, encHeaders.iv())){
				String techStart = "Although the file was encrypted using ",
						techEnd = " failed\n\n HMAC_SHA1 &darr;&ensp;verification and that means abort <b>before</b> trying to decrypt.";
				throw new VerifyFormatException(VerifyFormatException.Vfe.hm_d, "Can't decrypt with secret key <b>" + skUsed + "</b>",
				techStart  + keyType.made + " " + desORaes + ", the key " + skUsed + techEnd);
			}

			String clearName = decClearFileName(csu, encHeaders, fis);
			// decClearFileName has already reported its own failure when it returns null.
			return clearName == null ? null : new EncHeadersAndClear(clearName, encHeaders);

		} catch (GeneralSecurityException e) {
			Msg.except("Can't decrypt because can't setup secret key", "Can't Decrypt", e);
		}  catch (VerifyFormatException vfe){
			Msg.vrfyFmtExcept(vfe);
		}
		return null;
	}

	/**
	 * Unlike the UI variant, a failed HMAC throws to the caller. A RuntimeException while decoding
	 * the name is only printed, and the object is still built, with a null name.
	 */
	public static EncHeadersAndClear getEncHeadersAndClear_Task(final InputStream is, final EncHeaders encClearHeaders
			                       , final CryptSetUp csu) throws VerifyFormatException {
		String skAlias = csu.get_skAlias();
		final String msg = skAlias + " can't decrypt.";
		String clearName = null;
		if (!verifyHmac(csu.getSecretKey(), encClearHeaders, encClearHeaders.iv()))
			throw new VerifyFormatException(VerifyFormatException.Vfe.hm_d, skAlias + " is wrong " + csu.getDesOrAes() + " key "
				+ "&emsp;<style='font-size:.92em'>(File encrypted with a " + csu.getDesOrAes()
				+ " key; just not " + skAlias + ")</p>"
				, "<span style='font-size:.92em'>More decryption error specifics?&rarr;&ensp;Decrypt file using DoCrypt's <i>DES-AES a File</i>"
			);

		try {
			if ((clearName = decClearFileName(csu, encClearHeaders, is)) == null) throw
			    new VerifyFormatException(VerifyFormatException.Vfe.hm_d, msg, "Unexpected error. Decryption verified HMAC &darr; with " + skAlias + "\n\n"
			    		+ "But failed to decrypt clear file name; so if I had to guess, intentionally corrupted or program error.");
		} catch (RuntimeException e) {
			System.out.println(e.getMessage());
		}
		return new EncHeadersAndClear(clearName, encClearHeaders);
	}

	/**
	 * Recomputes the HMAC from the raw key bytes, both header times parsed as longs and the IV,
	 * then compares hex text case-insensitively. A non-numeric time field makes Long.parseLong
	 * throw NumberFormatException.
	 */
	private static boolean verifyHmac (SecretKey sk, EncHeaders eh,  byte[] iv) {
		String hmacInFile = new String( eh.hmac() );
		String calcHmac = CryptFile.makeHmac(sk.getEncoded(), Long.parseLong(eh.lastModTime()),
				                             Long.parseLong(eh.eTime()),
				                             iv);
		return calcHmac.equalsIgnoreCase(hmacInFile);
	}

	/**
	 * Any of these characters in the decrypted name aborts the read, as a wrong key or corrupt
	 * data would likely produce them.
	 */
	public static final int[] NotAllowedFileChars  = {
		 '<', '>', '"', '|', '?'
	};

	private static String decClearFileName(final CryptSetUp csu, final EncHeaders headers, InputStream fis) throws VerifyFormatException {

		StringBuilder clearNameSb = new StringBuilder();
		int charCnt = 0;
		try {
			// The cipher is reinitialized with the header IV before every name read; the failure
			// dialog is shown directly on the event thread, otherwise through InvokeAndWaitMsg.
			csu.getCipher().init(Cipher.DECRYPT_MODE, csu.getSks(), new IvParameterSpec(headers.iv()));
		} catch ( GeneralSecurityException g ) {
			final String msg = "Can't initialize decryption cipher";
			final String title = "Can't Decrypt";
			if (SwingUtilities.isEventDispatchThread()) Msg.except(msg, title, g);
			else InvokeAndWaitMsg.error(msg, title);
			return null;
		}
		final String cantDec = "Can't decrypt original file name" + Consts.NL + Consts.NL;
		{
			int ch = -1;
			// Closing the CipherInputStream also closes fis, so the caller's stream can't be read
			// after this method.
			try (CipherInputStream cis = new CipherInputStream(fis, csu.getCipher())) {
				loop: while (-1 != (ch = cis.read()))  {
					for (int notAllowedChar: NotAllowedFileChars)
						if (ch == notAllowedChar) throw new VerifyFormatException(cantDec + "Got char (" + (char) ch
							  + ") not allowed in (MS Windows) file name", "Unexpected error decrypting clear file path and name.");
					// The check runs before increment, so reading stops at the 502nd byte, leaving
					// 501 appended, which the length check below rejects.
					if (charCnt++ > 500) break loop;
					// '*' followed by ":||:||" ends the clear name; any other '*' is a failure
					if ( ch == '*' ) {
						// A '*' with the right six bytes after it ends the name. Reaching end of
						// stream without any '*' also ends the loop, with the bytes read so far.
						if (getDecrypt6Chars(cis)) break loop;
						return null;
					} else {
						clearNameSb.append((char) ch );
					}
				}
			} catch ( IOException e ) {
				Msg.except(cantDec + "Got a read error decrypting file name",  "Got an I/O Error Decrypting File Name", e);
				return null;
			}
			String errMsg = "";
			// each char read is a byte of the name, which CryptFile writes as UTF-8; a byte outside
			// a UTF-8 character decodes to U+FFFD
			final String clearName = new String(clearNameSb.toString().getBytes(ISO_8859_1), UTF_8);
			// The pattern needs at least one character, so an empty name, such as a '*' read
			// first, is also rejected here.
			if ( !clearName.matches("[^\\uFFFD]+")  ) {
				String shown = clearName;
				// Names longer than 175 characters are shown as their first 100 plus an ellipsis.
				shown = shown.length() > 175 ? shown.substring(0, 100) + " &hellip;" : shown;
				errMsg = "File name " + shown + " contains invalid characters";
			} else	if (clearNameSb.length() > 500)
				    errMsg =  "File name is > than 500 characters";

			// Any non-empty errMsg becomes an exception; the " " technical text yields an empty
			// techMsg.
			if ( errMsg.length() > 1  )
				    throw new VerifyFormatException(cantDec + errMsg, " ");

			return  clearName;
		}
	}


	/**
	 * readNBytes stops early only at end of stream; unread slots stay zero, so a short read never
	 * matches.
	 */
	static boolean getDecrypt6Chars(CipherInputStream cis) throws IOException {
		byte[] sixChars = new byte[6];
		cis.readNBytes(sixChars, 0, sixChars.length);
		return ":||:||" .equals( new String(sixChars) );
	}

}
