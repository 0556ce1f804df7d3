/*
 * Drives single-file encryption and decryption from paths typed in Swing text fields. encFile
 * normalizes the paths, validates the input file and may redirect output into the logon password
 * store folder when the file looks like logon data. It confirms any overwrite and calls
 * MsgAndFileCipher.encryptFile. decFile first reads and checks the headers and clear name through
 * the view, then confirms any overwrite and calls decryptFile. Both return nothing and report
 * every outcome, success or failure, through Msg dialogs.
 */
package model.crypt;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import logOn.model.LpsUtils;
import logOn.model.LpsUtils.RowDelimCnt;
import logOn.view.store.FmtTextFileMsgDlg;
import logOn.view.store.FmtTextFileMsgDlg.ToLPS_or_Enc;

import resources.Consts;

import view.FileCipherView;
import view.ViewControl;
import view.userMsg.Msg;

public abstract class FileEncDec {


	/**
	 * Inputs strictly larger than 1,500,000,000 bytes are refused by encFile.
	 */
	public final static long MAX_FILE_SIZE = 1500000000L;
	final static String NL2 = Consts.NL + Consts.NL;

	public static void encFile( final JTextField clearTf, JTextField encTF, final JTextField pbeTf,
		final JTextField skAliasTf, final MsgAndFileKeys.KeyType pbeOrKeyStore, final String desORaes
	        ){
		// Only the output field is rewritten for backslashes; the clear path is used as typed
		// apart from the space trimming below.
		if (encTF.getText().contains("\\")) {
			encTF.setText(encTF.getText().replaceAll("\\\\", "/"));
			Msg.info(Consts.NL + "Replace file separator '\\' with '/'" + NL2
					+ "Please use '/' to avoid fcvThis message" + NL2
					+ "&hellip; optional spaces around '/' are  OK&ensp;"
					+ "&ndash;can make file path easier to read", "Changed File Separator");
		}

		// Spaces around separators are dropped, so "C: / docs / a.txt" becomes "C:/docs/a.txt".
		String clearStr =  clearTf.getText().replaceAll("\\s*/\\s*", "/").trim();
		File fIn = new File(clearStr);
		String errorMsg = null;
		String titleStr = "Can't Encrypt";
		if (!fIn.exists()) {
			// An entry shorter than two characters is treated as empty rather than as a missing
			// file.
			errorMsg = clearStr.length() < 2 ? "Clear File needs an entry" : fIn.getAbsolutePath() + NL2 + "doesn't exist";
		} else if (fIn.length() > MAX_FILE_SIZE) {
			errorMsg = "File" + Consts.NL + clearStr + NL2
					+ "Size: " + fIn.length()
					+ " > than " + " max allowed (" + String.format("%,d", MAX_FILE_SIZE) + ")";
		} else if (fIn.isDirectory()) {
			errorMsg =  "" + clearStr + " is a folder (directory)" + NL2
				+ "Cipher a folder's" + " contents with: 'Encrypt Files'";
			titleStr += " a Folder";
		}
		if (errorMsg != null) { Msg.error(errorMsg, titleStr); return; }

		// Any result other than NOT_LPS asks the user whether to build a logon password store
		// instead of plain encryption.
		RowDelimCnt rowDelimCnt = LpsUtils.isLogonPwFormat(fIn);
		File pwDataDir = new File(LpsUtils.pathToDataDir());
		ToLPS_or_Enc toLps = null;
		if (RowDelimCnt.NOT_LPS != rowDelimCnt) {
			toLps = FmtTextFileMsgDlg.doesUserWantLPS(fIn,  rowDelimCnt);
			if (ToLPS_or_Enc.ToLPS  == toLps) {
				if (!pwDataDir.exists()&& !pwDataDir.mkdir()) {
					Msg.error("Logon Password Store folder " + Consts.NL + Consts.NL
							+ pwDataDir.getAbsolutePath() + Consts.NL + Consts.NL
							+ "doesn't exist and can't make it" + Consts.NL + Consts.NL
							+ "Can't complete." , "Can't Make 'Encrypted Folder'");
					return;
				}
				// ToLPS replaces whatever output the user typed with <data dir>/<name without
				// extension>.pwx.
				File newout = new File(pwDataDir, LpsUtils.removeExt(fIn.getName()) + ".pwx");
				encTF.setText(FileCipherView.resetDelim( newout.getAbsolutePath()) );
			} else if (ToLPS_or_Enc.ENC == toLps) {
				Msg.info(Consts.NL + "Encrypting file with normal encryption" + Consts.NL, "Normal Encryption");
			} else {
				Msg.info(Consts.NL + "Nothing done." + Consts.NL, "Encryption Aborted");
				return;
			}
		}


		// Read after the possible rewrite above, so a ToLPS choice uses the .pwx path.
		String encOutName =  encTF.getText().trim(). replaceAll("\\s*/\\s*", "/");
		File fOut = new File(encOutName);

		if (fOut.exists()) {
			String msg =  "<b>" + fOut.getAbsolutePath().replaceAll("\\\\", "/").replaceAll("/", "/ ")
					        + "</b>&emsp;already exists!<br/><br/>";
			// Adds a warning when the target is a .pwx directly inside the store folder, since
			// that replaces an existing store.
			if (encOutName.toLowerCase().endsWith(".pwx")
					&& (pwDataDir.equals(fOut.getParentFile())))
				msg += "&emsp;<b>Yes</b> will overwrite existing LogonPassword Store named <b>"
		                 + LpsUtils.removeExt(fOut.getName()) + "</b><br/><br/>";
      		msg += "Overwrite existing file with new encrypted file?";
      		// A yesNo result of 1 is treated as No.
      		if (1 == Msg.yesNo(msg, "Encrypted File Already Exists")) { return; }
		}

		if (fIn.getName().endsWith(".") || encOutName.endsWith(".")) {
			Msg.error("Input or Output file ends with period <b>'.'</b>", "Can't Encrpypt");
			return;
		}
		// Compared case-insensitively, so "a.txt" and "A.TXT" count as the same file and
		// encrypting in place is refused.
		if (fIn.getAbsolutePath().equalsIgnoreCase(fOut.getAbsolutePath())) {
			Msg.error("Input file:&emsp; <b>" + fIn.getAbsolutePath()
				    + "</b><br/><br/>&emsp; &emsp;=<br/><br/>"
					+ "Ouput file: &emsp; " + fOut.getAbsolutePath(), "Can't Encrypt");
			return;
		}

		if (MsgAndFileCipher.encryptFile(fIn, fOut
                , pbeTf, skAliasTf
                , desORaes, pbeOrKeyStore
				))
		{
			String msg = "<p style='font-size:16pt'><b>Encrypted File Saved</b></p>"
			       + "<p style='font-size:14pt'>" + fOut.getAbsolutePath().replaceAll("\\\\", "/ ") + "</p>";
			// For a new store, a "ready to use" line is placed before the saved-file message.
			if (ToLPS_or_Enc.ToLPS == toLps) msg =
			         "<p style='font-size:18p'>Logon Password Store '" + LpsUtils.removeExt(fOut.getName())
			      + "' ready to use.</p>" + msg;
			Msg.info(msg, "Encryption Done");
		} else
			Msg.info("<p style='font-size:16pt'><b>File Not Encrypted:</b></p>"
			           + "<br/><p style='font-size:12pt'>" + fIn.getAbsolutePath().replaceAll("\\\\", "/ ") + "</p>",
					"Encryption Stopped");

	}


	public static void decFile( final JTextField encTF, final JTextField decTf, final FileCipherView fcvThis,
				    final JTextField pbeTf, final JTextField skAliasTf) {

		if (decTf.getText().contains("\\")) {
			decTf.setText(decTf.getText().replaceAll("\\\\", "/"));
			Msg.info(Consts.NL + "Replace file separator '\\' with '/'" + NL2
					+ "Please use '/' to avoid this message" + NL2
					+ "&hellip; optional spaces around '/' are  OK&ensp;"
					+ "&ndash;can make file path easier to read", "Changed File Separator");
		}

		String encPathStr = encTF.getText().trim().replaceAll("\\s*/\\s*", "/");
		if (encPathStr.length() < 2) {
			Msg.info("Encrypted File needs an entry", "Can't Decrypt", SwingUtilities.getWindowAncestor(fcvThis));
			return;
		}
		File fIn = new File(encPathStr);

		EncHeadersAndClear ehAndClear = null;
		// The view reads and verifies the headers and decrypts the clear name; null means it has
		// already reported the failure.
		try (FileInputStream fis = new FileInputStream(fIn)) {
			if(null == (ehAndClear = fcvThis.getEncHeaders(fis, fcvThis.pbeOrKeyStore()))) return;
		} catch (IOException e) {
			// Only a missing file ends the method here; other I/O errors are not reported and
			// execution continues.
			if (e instanceof FileNotFoundException) {
			        Msg.except("Can't find encrypted file" + Consts.NL + Consts.NL + encPathStr, "Can't Decrypt",
					SwingUtilities.getWindowAncestor(fcvThis), e);
				return;
			}
		}

		String decOut  = decTf.getText().trim().replaceAll("\\s*/\\s*", "/");
		File fOut = null;
		// An output entry shorter than three characters is treated as missing.
		if (   decOut.length() < 3 ) {
			Msg.error("No decryption done!<br/><br/>Need an output folder.", "No Decryption Done");
			return;
		}

		fOut = new File(decOut);
		if (  fOut.exists() ) {
			// The overwrite dialog is placed 20 pixels left of the main frame and 40 pixels below
			// the encrypted-file field.
			final Point
			tfLoc = encTF.getLocationOnScreen(),
			frameLoc = ViewControl.jframe.getLocationOnScreen(),
			ynLoc = new Point(frameLoc.x - 20, tfLoc.y + 40);

			// The header's last-modified time is parsed as a long and formatted with the same
			// Msg.dateFmt as the existing file's time, so the user can compare the two versions.
			Long encFileLastMod = Long.parseLong( ehAndClear.getLastMod() );
			int option = Msg.yesNo( "<span style='font-size:18pt'><b>Decryption will write over existing file.</b></span>"
					        + NL2 + "That is the clear file: "
					        +          fOut.getAbsolutePath().replaceAll("\\\\", "/ ")
					        +		   Consts.NL + " already exists; it was last modified: &nbsp; &nbsp; &nbsp; " + Msg.dateFmt( fOut.lastModified()  )
					        + NL2 + " before encrypted, the" + Consts.NL
					        + " file to be decrypted was last modified: &nbsp; " + Msg.dateFmt(  encFileLastMod )
							+ NL2
							+ Consts.NL + " &emsp; &emsp; &emsp; Continue decryption and <b>write over the existing file?</b><br/>",
							"File Already Exists", ynLoc
						);
	  		if (1 == option  ) {
	      				return;
	      			}
		}

		// Algorithm and key type come from the view's current settings, not from the headers read
		// above.
		if (MsgAndFileCipher.decryptFile(fIn
				, fOut
				, pbeTf
                , skAliasTf
				, fcvThis.getDesORaes()
				, fcvThis.pbeOrKeyStore()
				)
		        ){
				Msg.info( "<span style='font-size:16pt'><b>Decrypted File Saved</b></span>"
					     +"<br/><p style='font-size:14pt'>" + fOut.getAbsolutePath().replaceAll("\\\\", "/ ") + "</p>"
					     , "Decryption Done"
					     );
		} else
			    Msg.info("<span style='font-size:16pt'><b>File Not Decrypted:</b></span>"
					+ "<br/><p style='font-size:12pt'>" + fIn.getAbsolutePath().replaceAll("\\\\", "/ ") + "</p>",
					"Decryption Stopped");

	}
}
