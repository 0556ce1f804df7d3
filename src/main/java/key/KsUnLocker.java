package key;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import logOn.model.LpsUtils;

import resources.Consts;

import view.KSClosedDialog;
import view.ViewControl;
import view.userMsg.Msg;

/********************************************************
 *  KsUnLocker asks the user for the keystore password in a
 *  KSClosedDialog and loads the .jceks keystore file with it.
 ********************************************************/
public final class KsUnLocker implements ActionListener{
	private static final String KS_DISK_FILE_NAME =
			KSDspthr.KS_DISK_LOC+"DoCryptKeyStore.jceks";
	private final KeyStore keyStore;
	/** true once the keyStore has been loaded successfully */
	private boolean isOpen;
	/** password that opened the keyStore */
	private char[] pwUsed;
	/** dialog asking the user for the keystore password */
	private final JDialog ksClosedDlg;
	/** two NewLines */
	private final String NL2 = new StringBuilder(String.valueOf(Consts.NL)).append(Consts.NL).toString();
	
	/** Password field: tries to open the keyStore and closes the dialog
	 * on success. Button: closes the dialog. */
	@Override
	public void actionPerformed(ActionEvent evt) {
    	if(evt.getSource() instanceof JPasswordField){
    		char[] pw = ((JPasswordField)evt.getSource()).getPassword();
    		if(!tryToOpen(pw)){
    			// let user try again
    			return;
    		}
    		ksClosedDlg.setVisible(false);
    		ksClosedDlg.dispose();
    	}
    	else if(evt.getSource() instanceof JButton){
    		ksClosedDlg.setVisible(false);
    		ksClosedDlg.dispose();
    	}
	}// =========== END actionPerformed ===========//
	
	
	/**
	 * loads the keyStore file with the given password.
	 * @param pw
	 * @return true for OK
	 */
	private boolean tryToOpen(char[] pw){
		File absFile = new File(KS_DISK_FILE_NAME).getAbsoluteFile();
		try(FileInputStream fis = new FileInputStream(absFile);){
			keyStore.load(fis, pw);
		}catch(IOException | GeneralSecurityException ex){
			String msg = "Wrong password or Keystore unreadable.";
			if(ex.getCause() instanceof UnrecoverableKeyException){
				msg = "Wrong password.";
			}else if(ex instanceof GeneralSecurityException){
				msg = "Can't verify key store integrity";
			}
			Msg.except("Can't open keyStore"+Consts.NL+Consts.NL+msg
					,  "KeyStore Closed", ex);
			return false;
		}// END mostly OPEN EXCEPTIONS on keyStore
		isOpen = true;
		pwUsed = pw;
		return true;
	}// END tryToOpen
	/** accessor for keyStore file object */
	static File getKsFile(){
		return new File(KS_DISK_FILE_NAME);
	}
	/** accessor for the KeyStore */
	KeyStore getKeyStore(){
		return keyStore;
	}
	boolean isOpen(){ return isOpen; }
	char[] getPwUsed(){ return pwUsed; }
	/** Checks the keystore file exists, makes the jceks KeyStore and
	 * shows the password dialog over the app frame */
	KsUnLocker(){
		if(!(new File(KS_DISK_FILE_NAME)).exists()){
			Msg.terminate(new StringBuilder(String.valueOf(Consts.NL)).append
					(  "Can't find KeyStore!").append(NL2)
					.append("Looked in folder ")
					.append(new File(KS_DISK_FILE_NAME).getParent())
					.toString(),"Key Store Not Found");
		}
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance("jceks");
		} catch (KeyStoreException e) {
			Msg.terminate( "KeyStoreHx: Can't make key store type: '"
					+"jceks"+"'", "Fatal Error", "KsFile:ctor");
		}
		keyStore = ks;
		ksClosedDlg = new KSClosedDialog(this);
		ksClosedDlg.pack();
		Rectangle r = ViewControl.jframe.getBounds(); // app and container
		if((r.width - ksClosedDlg.getWidth()) > 0){
			// fits: centre horizontally over the app frame
			ksClosedDlg.setLocation(r.x +(r.width - ksClosedDlg.getWidth())/2 , 80);
		}
		else{
			ksClosedDlg.setLocation(LpsUtils.LOC_POINT);
		}
		ksClosedDlg.setVisible(true);
	}
}// END class KsUnLocker
