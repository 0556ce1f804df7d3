/*
 * Keeps one process-wide key store session and routes every key operation through it, reporting
 * failures to the user through Msg dialogs. The static keyStoreCdec and ksStatus fields are shared
 * by all methods: tryToOpenKeyStore fills keyStoreCdec, setKsStatusLocked wipes and clears it, and
 * HIDDEN keeps it so the store can reopen without a password. Every key method first checks that
 * keyStoreCdec is set, and returns null, false or nothing if it is not. Each status change
 * notifies the singleton's observers with true for locked and false for open or hidden.
 */
package key;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.logging.Logger;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JDialog;

import resources.Consts;

import utils.CdecLogger;
import utils.init.CertValidator;
import utils.init.JarReader;

import view.KSOpenDlg;
import view.ViewControl;
import view.userMsg.Msg;

/**
 *******************************************************************************
 * This class is the used to communicate to a keystore or the GUI
 * representation of the key store.
 *
 *******************************************************************************
 */
public final class KSDspthr extends Observable{

  /**
   * Result of a password change. Its constants are shared singletons, so ErrMsg and oldKsBa keep
   * their last values across calls and must be read right after the call that set them.
   */
  public static enum CHNG_PW{
    OK,SAME,ERR;
    public String  ErrMsg;
    public byte[] oldKsBa;
  }

  public static final String JAR_PATH =
                    JarReader.getJarReader().getJarFile().getName();
  public static final String JAR_PARENT =
                    new File(JAR_PATH).getParent(); // e.g., C:\Docrypt
  /**
   * Key store folder under the jar's parent folder, so the store moves with the installation.
   */
  public static final String KS_DISK_LOC= JAR_PARENT + "/" + "data/" +
                                          "keystores/";
  public static final String KS_NAME = "DoCryptKeyStore.jceks";

  public static final String KS_ARCHIVE = "KsArchive/";
  public static final String KS_OLD_PW =  "KS-OldPw-";
  public static final String KS_COPY =    "KS-ExactCopy-";

  /**
   * Set only by tryToOpenKeyStore and set to null only by setKsStatusLocked, so it stays set while
   * the status is OPEN or HIDDEN.
   */
  private static KeyStoreCdec keyStoreCdec; // wrapper class to real java KS

  private static KsStatus ksStatus = KsStatus.LOCKED;

  public enum KsStatus {LOCKED,OPEN,HIDDEN};

  /**
   * Client certificate serial numbers below this value are refused AES keys in getKeyFromStore.
   */
  public static final Long  ONE_BILLION = 1000000000L;
  public static final String NL2 = Consts.NL+Consts.NL;




  /**
   * Singleton!
   */
  private static final KSDspthr ksDspthr = new KSDspthr();




  public static final KSDspthr getKSDspthr(){
	return ksDspthr;
  }




  /**
   * Observable.setChanged must come before notifyObservers, or the notification is skipped.
   */
  private static void setChanged(Boolean locked){
	ksDspthr.setChanged();
	ksDspthr.notifyObservers(locked);
  }




  public static KsStatus getKsStatus(){
    // Falls back to LOCKED so callers never get null.
    if(ksStatus == null){
      ksStatus = KsStatus.LOCKED;
    }
    return ksStatus;
  }




  public static void setKsStatusOpen(){
    ksStatus = KsStatus.OPEN;
    // do *NOT* clear up keyStoreCdec here!
    setChanged(false);
    log.info("* KeyStore Open *");
  }




  public static void setKsStatusLocked(){
    ksStatus = KsStatus.LOCKED;
    // Relies on keyStoreCdec being set, since it is dereferenced before being cleared.
    keyStoreCdec.zeroKsPw();//wipe pw before sending to garbage collector heap
    keyStoreCdec = null;
    setChanged(true);
  }
  
  

  
  public static void setKsStatusHidden(){
    ksStatus = KsStatus.HIDDEN;
    // Leaves keyStoreCdec in place, which is what lets tryToOpenKeyStore reopen from HIDDEN
    // without a password.
    setChanged(false);
  }



  /**
   * LOCKED asks for the password; HIDDEN reopens without one; OPEN needs nothing. Observers
   * notified by setKsStatusOpen run before keyStoreCdec is assigned.
   */
  public static boolean tryToOpenKeyStore(){
    log.fine("Trying to open key store");

    if (KsStatus.LOCKED == ksStatus){
      // Unlocking is left to KsUnLocker, which asks for the password; makeKeyStore is only reached
      // once it reports the store open.
      KsUnLocker ksu = new KsUnLocker();
      if(!ksu.isOpen())
        return false;

      setKsStatusOpen();
      keyStoreCdec = KeyStoreCdec.makeKeyStore(ksu);
      return true;

    }else if(KsStatus.HIDDEN == ksStatus){
      setKsStatusOpen();
      return true;
    }

    // Already OPEN, so nothing needs to change.
    return true;
  }




  public static void showKSOpenDialog(){
    JDialog dialog = new KSOpenDlg();
    int parentWidth  = ViewControl.jframe.getWidth();
    int dialogWidth  = dialog.getWidth();
    Point parentLocn = ViewControl.jframe.getLocationOnScreen();
    // Centres the dialog horizontally over the main frame and places it 50 pixels below the
    // frame's top; e.g. frame at x=100, width 800, dialog width 400 gives x=300.
    dialog.setLocation(parentLocn.x + (parentWidth-dialogWidth)/2,parentLocn.y+ 50);
    dialog.setVisible(true);
  }




  /**
   * Shows an error dialog as a side effect, so every guarded method reports a closed store to the
   * user once.
   */
  private static boolean isKeyStoreCdecNotNull(){
    if(keyStoreCdec != null){
      return true;
    }
    Msg.error("Key store is closed."+NL2, "Key Store Error");
    return false;
  }


  


  public static boolean containsAlias(String alias){
    if(!isKeyStoreCdecNotNull()){
      return false;
    }

    try{
      return keyStoreCdec.containsAlias(alias);
    }catch(GeneralSecurityException e){
      Msg.except(e.getMessage()+NL2+"Alias: "+alias,"Key Store Error", e);
    }
    return false;
  }




  public static final ArrayList<String> getKeyLst(){

    if(!isKeyStoreCdecNotNull()){
      return null;
    }

    try{
      return keyStoreCdec.getAliases();
    } catch (KeyStoreException e){
      Msg.except("Key store couldn't read aliases."+NL2+"KeyStoreException",
                 "Key Store Error", e);
    }
    return null;
  }




  public static final ArrayList<String> getKeyLstAndType(){

    if(!isKeyStoreCdecNotNull()){
      return null;
    }

    ArrayList<String> listKeys = getKeyLst();
    if(listKeys == null){
      return null;
    }
    // Sorting in place is harmless because getKeyLst returns a list used only here.
    Collections.sort(listKeys);// sort aliases

    Key key;
    ArrayList<String> list = new ArrayList<>();

    // for each alias
    for(String alias : listKeys){

      // A missing key has already been reported by getKeyFromStore and is simply left out of the
      // result.
      key = getKeyFromStore(alias);// TYPE DES or AES
      if(key == null){
        continue;
      }

      // Any algorithm other than "DES" gets the "A" prefix, so each entry is a one-letter type
      // followed by the alias.
      if(key.getAlgorithm().equals("DES")){
        list.add("D"+alias);
       
      }else{ // is AES
        list.add("A"+alias);
      }
    }
    
    return list;
  }



  
  /**
	 * Retrieves key from store
	 */
  public static SecretKey getKeyFromStore(String alias){
    if(!isKeyStoreCdecNotNull()){
      return null;
    }

    try{
      SecretKey key = (SecretKey) keyStoreCdec.getSecKey(alias);

      if(key == null){
        // Routes a missing alias into the same reporting path as the licence check below.
        throw new GeneralSecurityException();     // alias not found

      }else if( key.getAlgorithm().equals("AES") &&
                CertValidator.getX509ClientSerNum() < ONE_BILLION){

        throw new GeneralSecurityException(
          "Free version only supports DES keys;"+NL2+
          "KeyStore has: '"+alias+"' which is an AES key.");
      }

      return key;

    }catch (GeneralSecurityException e){
      String msg = "Can't get key using alias "+alias;
      // Only the licence message starts with "Free", so only that text is added to the dialog.
      if(e.getMessage() != null && e.getMessage().startsWith("Free"))
        msg += "<br/><br/>"+e.getMessage();

      Msg.except(msg,"Can't Get Secret Key From KeyStore",e);
    }
    return null;
  }




  public static String getKeyMethod(String alias){
    
    String method = "";
    
    // Aliases shorter than four characters give an empty string without looking up the store.
    if(alias.length() < 4){
      return method;
    }
    
    int pos = alias.indexOf(':');
    // A colon at position 0 skips this branch and falls through to the store lookup. Otherwise the
    // text before the first colon is trimmed and "ES" is added; e.g. "A :work" gives "AES".
    if(pos > 0){ // a prefix before the colon names the method, e.g. "D" -> "DES"
      method = alias.split(":")[0];
      method = method.trim()+"ES";
      return method;
    }
    
    Key key = getKeyFromStore(alias);
    if(key == null){
      // null (not "") means the key could not be read, and the error has already been shown.
      return null;
    }
    
    method = "DES";
    // Any algorithm starting with "A" counts as AES, and everything else defaults to DES.
    if(key.getAlgorithm().startsWith("A")){
      method = "AES";
    }
    
    return method;
  }
  



  /**
   *        ** send 'DES' or 'AES' for type
   */
  public static void createSK_inStore( String alias, String dORa){
    if(!isKeyStoreCdecNotNull()){
      return;
    }

    try{
      keyStoreCdec.createSK_inStore(alias, dORa);
    }catch(GeneralSecurityException e){
      Msg.except("KeyStore error creating "+alias,
                 "Secret Key Creation Error",e);
    }catch(IOException e){
      Msg.except("IO error creating "+alias,"Secret Key Creation Error",e);
    }
  }




  public static void addImportedKeyToStore(SecretKeySpec sks,String alias){
    if(!isKeyStoreCdecNotNull()){
      return;
    }

    try{
      keyStoreCdec.addSK_toStore(sks, alias);

      Msg.info( Consts.NL+ "Successfully installed"+
                "&ensp; "+
                "<b>Alias: "+alias + "</b>&ensp;and" +
                "&ensp; "+
                "<b>key</b>"+"&ensp;"+Consts.NL+Consts.NL+
                "&emsp;"+
                "in KeyStore."+"<br/>", "Successful KeyStore Import");
    }
    catch(GeneralSecurityException e){
      Msg.except( "KeyStore error importing "+alias,
                  "Secret Key Import Error", e);
    }
    catch(IOException e){
      Msg.except( "I/O error importing "+alias,
                  "Secret Key Import Error",e);
    }
  }




  /**
   *
   * @param alias
   * @return  true on successful delete
   */
  public static boolean deleteKeyFromStore(String alias){
    if(!isKeyStoreCdecNotNull()){
      return false;
    }
    String errMsg="";
    try{
      return keyStoreCdec.deleteKey(alias);
    }catch(GeneralSecurityException | IOException e){
      // The same dialog serves both exception types, told apart only by this prefix.
      errMsg = (e instanceof IOException ? "IO" : "KeyStore");
      Msg.except(errMsg+" error deleting "+alias,"Secret Key Delete Error",e);
    }
    return false;
  }




  public static CHNG_PW makeBackup_chngPw(char[] newPW){
    if(!isKeyStoreCdecNotNull()){
      CHNG_PW.ERR.ErrMsg = "Unanticipated error KeyStore Closed!";
      return CHNG_PW.ERR;
    }

    // The archive folder must be writable before the password is changed, so a failure here leaves
    // the store untouched.
    File backDir = new File(KS_DISK_LOC + KS_ARCHIVE);
    if(!backDir.exists()){
      if(!backDir.mkdirs()){
        CHNG_PW.ERR.ErrMsg = "can't write to backup folder "+backDir.getAbsolutePath();
        return CHNG_PW.ERR;
      }
    }

    // The old store is copied into memory before changePassword, because afterwards the file on
    // disk holds only the new password.
    byte[] oldKs = makeByteArrayBackup();
    if(oldKs == null){
      CHNG_PW.ERR.ErrMsg = "can't make a copy of current KeyStore";
      return CHNG_PW.ERR;
    }

    CHNG_PW result = keyStoreCdec.changePassword(newPW);

    if(CHNG_PW.OK == result){
      File dir = new File(KS_DISK_LOC+KS_ARCHIVE);
      // After a successful change, every archived file whose name starts with KS_OLD_PW is
      // deleted. The in-memory copy of the old store is handed back through CHNG_PW.OK.oldKsBa
      // instead.
      for(File af : dir.listFiles()){
        if(af.getName().startsWith(KS_OLD_PW)){
          af.delete();
        }
      }
      CHNG_PW.OK.oldKsBa = oldKs;
      return result;
    }

    // SAME and ERR are returned unchanged; any error text comes from changePassword.
    return result;
  }




  private static final byte[] makeByteArrayBackup(){
    File ksFile = new File(KS_DISK_LOC,KS_NAME);

    ByteArrayOutputStream baos;
    int b;
    try(FileInputStream fis = new FileInputStream(ksFile)){

      baos = new ByteArrayOutputStream();

      // Reads one byte at a time until end of file, so the whole store is held in memory.
      while ((b = fis.read()) != -1){
        baos.write(b);
      }
      byte[] ba = baos.toByteArray();
      
      if (baos != null)
          baos.close();
      
      return ba;

    } catch (IOException e){
      // Reports the failure through the shared ERR constant, which makeBackup_chngPw then returns.
      CHNG_PW.ERR.ErrMsg = "got unanticipated IOError: " + e.getMessage();
      return null;
    } // RESOURCES CLOSED
  }



  /**
   * Copies the current key store file into the archive folder under the given file name.
   * @return true on success
   */
  public static final boolean makeBackupKsFile(String name){
    File backDir = new File(KS_DISK_LOC + KS_ARCHIVE);
    if(!backDir.exists()){
      if(!backDir.mkdirs()){
        CHNG_PW.ERR.ErrMsg = "can't backup <i>old</i> key store";
        return false;
      }
    }
    
    // An existing file with this name is overwritten.
    File fileOutput = new File(backDir, name);
    
    File ksFile = new File(KS_DISK_LOC,KS_NAME);
  
    int b;
    try(FileOutputStream fos = new FileOutputStream(fileOutput)){
      try (FileInputStream fis = new FileInputStream(ksFile)) {
        while ((b = fis.read()) != -1){
          fos.write(b);
        }
      }    
      return true;  
    } catch (IOException e){
      // The error text is left in CHNG_PW.ERR.ErrMsg for the caller to show.
      CHNG_PW.ERR.ErrMsg = "Got IOError: " + e.getMessage();
    }    
    
    return false;
  }

  /**
   * Used for the fine and info messages from tryToOpenKeyStore and setKsStatusOpen.
   */
  private static final Logger log = CdecLogger.getLogger(KSDspthr.class);

}// END: public final class KSDspthr
