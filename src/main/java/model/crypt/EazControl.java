/*
 * Drives the encrypt, archive and zip workflow from the main window. makeEazControl checks the
 * input root and output folders and counts the files under the root in a modal progress dialog. It
 * then lets EncFileDeterminer flag which files need encrypting and opens a modeless EazdDlg
 * through the private constructor. When that dialog is hidden, componentHidden reads the chosen
 * Sch set and counts, and runEncArcZip runs encryption, archiving and zipping in that order. The
 * NodeUtils tree from the count is kept in the instance and used by both encryption entry points.
 */
package model.crypt;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

import key.KSDspthr;

import model.task.CryptProgressDlg;
import model.task.EncryptTask;
import model.zip.Dec_EncFileNames_TblMdl;
import model.zip.Zip;

import resources.Consts;

import utils.Archiver;
import utils.CdecLogger;
import utils.EncFileDeterminer;
import utils.ForDNode;
import utils.NodeListerWrkr;
import utils.NodeUtils;
import utils.props.PropsZC;

import view.EazdDlg;
import view.Utils;
import view.ViewControl;
import view.ZipCnfrmDlg;
import view.props.ArchiveDlg;
import view.props.PropEncDisplayer;
import view.userMsg.Msg;

public final class EazControl extends CryptControl implements ComponentListener {
    private final NodeUtils nodeUtils;
    /**
     * Only its y is used, as the vertical anchor for the progress and archive dialogs.
     */
    private final Point _qMarkLoc;
    private final EazdDlg eazDlg; 

    /**
     * These are the steps the dialog can schedule. showZip is per-constant state that lasts as
     * long as the enum and, in this code, can only be turned on. doZip reads it from Zip alone to
     * decide whether to show the confirmation dialog.
     */
    public enum Sch { Enc, Arc, Zip; 
        private boolean showZip;
        public void setShowZipTrue() { showZip = true; }};

    private static final Logger log = CdecLogger.getLogger(EazControl.class);

/*===================*
 *  Encryption Fns   *
 *===================*/

    public static void makeEazControl(PropEncDisplayer ped, Point qMarkLoc) {
        // msg stays empty unless a check fails, and every failure text is longer than one
        // character, so the length test below catches each failure.
        String msg = "";
        File in = new File(PropsZC.getProps().getDirInputRoot());
        File out = new File(PropsZC.getProps().getEncOutputDir());

        // The input root must exist and be a folder, and when it can be listed it must hold at
        // least one entry. If list() returns null, the emptiness test is skipped.
        if( PropsZC.getProps().getDirInputRoot() == null
            ||  !in.exists()
            || in.isFile()
            || (in.list() != null && in.list().length < 1)) {
            msg = "Root Folder <b>doesn't</b> exist &ndash;or&ndash; is <b>not</b> a folder &ndash;or&ndash; is empty";
        } else if(in.getAbsolutePath().length() <= 3) {
            msg = "Root Folder must be a folder <b>under</b> a drive (e.g. C:/myFolder)";
        } else if(     out.isFile() || (!out.exists() && !out.mkdirs())) {
            msg = "Output Folder is <b>not</b> a folder &ndash;or&ndash; doesn't exist and can't be made";
        }
        if(msg.length() > 1) {
            Msg.info(msg, "Encryption Archive Zip Failure"); 
            return;
        } 

        // This blocks until the counting dialog closes. A null result or an empty file list means
        // counting was stopped or found nothing, and the PropEncDisplayer buttons are re-enabled
        // because no dialog follows.
        NodeUtils nu = EazControl.makeAndRunNodeLister();
        if (nu == null || nu.getAllFilesUnderRoot().size() < 1) {
            Msg.info(Consts.NL + "Counting stopped or Root Folder doesn't have any clear files<br/><br/>Nothing to Encrypt", 
                "Nothing to Encrypt" );
            ped.setPropEncSizeAndBtnsEnable(true);
            return;
        }
        log.fine("List of encryption candidates is " + nu.getAllNodes().size());

        // This runs before the dialog is built, so the flags it sets on the nodes are already in
        // place when EazdDlg receives nu.
        EazControl.launchDeterminer(nu);

        new EazControl(ped, nu, qMarkLoc);
    }

    public static NodeUtils makeAndRunNodeLister() {
        String rootPath = PropsZC.getProps().getDirInputRoot();

        //Run this background 'task' from JDialog so get meaningful progress regardless of number
        //of files, showing chosen node then counting task
        NodeListerWrkr nlw = new NodeListerWrkr(rootPath);
        NodeListerWrkr.NodeListerPrgrssDlg pd = nlw.getPrgrssDlg();//<<-- modal JDialog

        nlw.execute();               //<<-- execute is non-blocking
        pd.setVisible(true);  //<<-- JDialog should block (only 'blockable' Dialog)

        // This is read only after setVisible returns, that is, after the modal dialog has closed.
        return nlw.getNodeUtils();
    }

    /**
     * It returns early when the determiner reports files needing encryption or finds modified
     * files, and asks the user to force encryption only when neither holds. A yesNo result of 1
     * leaves the nodes as they are. Any other result sets setClearDtGtEnc(true) on every included
     * file node.
     */
    public static void launchDeterminer(NodeUtils nu) {
        EncFileDeterminer efd = new EncFileDeterminer(nu);
        if (efd.doFilesNeedEncryption()) return; 

        if (efd.identifyModifiedFiles()) return;

        int yesNo = Msg.yesNo("No chosen file changed since last encryption." +
            "&ensp;No encryption needed." + NL2 + "That said, want to override and <b>select all</b> for encryption?"
            + Consts.NL, "Force Encryption ?");
        if(1 == yesNo) return;
        for(ForDNode ford : nu.getIncludedFileNodeList()) ford.setClearDtGtEnc(true); 
    }

    /**
     * Shows the selection dialog modeless, 10 pixels left of the main frame's x and level with its
     * y, and returns at once. This object goes to EazdDlg as its controller.
     */
    private EazControl(PropEncDisplayer ped, NodeUtils nu, Point qMarkLoc) {
        _qMarkLoc = qMarkLoc;
        nodeUtils = nu;
        eazDlg  = new EazdDlg(ped, this, nu);
        eazDlg.setModalityType(Dialog.ModalityType.MODELESS);

        eazDlg.setLocation( 
            ViewControl.jframe.getX() -10,
            ViewControl.jframe.getY());
        eazDlg.setVisible(true);
    }
  
    /**
     * Accepts at most 64,000 files and 4,000,000,000 bytes. Within that, more than 5,000 files or
     * 250,000,000 bytes only adds a warning. For example, 6,000 files totalling 100,000,000 bytes
     * shows the warning and returns true, while 70,000 files shows the refusal and returns false.
     */
    private static boolean numFilesBytesOk(int numFiles, long numBytes) {
        if(    numFiles <= 64000 
            && numBytes <= 4_000_000_000L)  {

            if(numFiles > 5000 || numBytes > 250_000_000) {
                Msg.info(Consts.NL + "DoCrypt is not, yet, optimized for large encryptions.&mdash;So this may take a few moments." +
                    NL2 + "But since Docrypt only encrypts changed files," +
                    NL2 + " &ensp;it's likely that " 
                    + String.format("%, d", numFiles) +
                    " won't need encrypting every time." + Consts.NL,
                   "Large Encryption Request");
            }
            return true; 
        } 

        Msg.info(Consts.NL +
            "This version of Java doesn't support zipping more than ~64,000 files or ~4 Gigs." + NL2
            + "&emsp; &emsp;Please reduce files and/or bytes or drop us an email for more support",
            "Can't Encrypt");
        return false;
    }

    public void doCustomEncOnly() {
        log.info("Custom encryption");

        int   numFiles = 0;
        long numBytes = 0;

        List<ForDNode> list = new ArrayList<>();
        // Only files the user ticked in the encrypt dialog are counted. Directories are skipped so
        // that only file sizes enter the byte total.
        for(ForDNode ford : nodeUtils.getAllNodes()) {
            if (ford.fORd().isDirectory() || !ford.isSetInFilesToEncDlg()) continue;
            ++numFiles;
            numBytes += ford.fORd().length();
            list.add(ford);
        }
      
        if(numFilesBytesOk(numFiles, numBytes)) doEncrypt(list);
    }

    private boolean doEncrypt(List<ForDNode> nodeList) {
        log.fine("Begin encryption with " + nodeList.size() + " encryption candidates");

        // When the keystore can't be opened, this returns false without a message of its own.
        if( !KSDspthr.tryToOpenKeyStore() ) return false;

        // The folders are checked again before work starts. If both checks fail, msg ends as
        // Output Folder because the second check overwrites the first.
        String msg = "";
        File in = new File(PropsZC.getProps().getDirInputRoot());
        if( !in.exists() || in.isFile() )  msg = "Root Folder";

        File out = new File(PropsZC.getProps().getEncOutputDir());
        if( (!out.exists() && !out.mkdirs()) || out.isFile() ) msg = "Output Folder";

        if(msg.length() > 1) {
            Msg.info(msg + " <b>doesn't</b> exist &ndash;or&ndash; is <b>not</b> a folder",                                  "Encryption Failed");
            return false;
        }

        CryptProgressDlg cpDlg = new CryptProgressDlg("Encryption");
        EncryptTask et;
        try {
            // A GeneralSecurityException while setting up the task ends the run with false and no
            // message.
            et = new EncryptTask(this, nodeList, cpDlg);
        } catch(GeneralSecurityException gse) {
            return false;
        } 
        // The task starts before the progress dialog is shown. The dialog is centered horizontally
        // in the frame and placed 30 pixels below _qMarkLoc's y.
        et.execute();

        cpDlg.setLocation(Utils.xForContainerCenterInJframe(cpDlg).x, _qMarkLoc.y + 30);
        cpDlg.setVisible(true);

        return true;
    }
    /**
     * makeSortedDocEncFiles returns a count that is passed to ArchiveDlg as numDups, and zero
     * means nothing to archive. The dialog moves 100 pixels left when the frame's x is over 100,
     * so x 150 gives 50 and x 80 stays 80. It sits 25 pixels below _qMarkLoc's y measured from the
     * frame top.
     */
    private void doArchive() {
        int numDups = 0;
        Archiver archiver = new Archiver();
        if( (numDups = archiver.makeSortedDocEncFiles()) == 0 ) { 
            log.info("No files need archiving");
            return; 
        }
        Point pt = ViewControl.jframe.getLocationOnScreen();
        if(pt.x > 100) pt.x -= 100;

        ArchiveDlg ar = new ArchiveDlg(archiver, numDups);
        ar.setLocation(pt.x, pt.y + _qMarkLoc.y + 25);
        ar.setVisible(true);
    }

    /**
     * Zips all candidates directly unless Sch.Zip.showZip is set. When it is set, an open keystore
     * and a CryptSetUp for the secret key alias are needed so ZipCnfrmDlg can show file names, and
     * the run waits on that dialog.
     */
    private static void doZip() {
        Dec_EncFileNames_TblMdl.ZipCndtt[] zipCndtts = Dec_EncFileNames_TblMdl.ZipCndtt.makeCandidates();
        if ( zipCndtts == null || zipCndtts.length == 0 ) {
            Msg.info("Nothing found to zip!" + Consts.NL + Consts.NL + "Location: " + PropsZC.getProps().getEncOutputDir() + Consts.NL + Consts.NL
                + "doesn't exist or can't be read." , "Nothing to Zip");
            return;
        }
        log.fine("Begin encryption with " + zipCndtts.length + " zip candidates");

        if(Sch.Zip.showZip) {
            if( !KSDspthr.tryToOpenKeyStore() ) {
                Msg.info("Can't make file name list>" +
                    "<br/><br/>KeyStore closed but need open keystore to make list of filenames",
                    "Can't Make Filename List");
                return; 
            }  
            CryptSetUp csu; 
            try {
                csu = new CryptSetUp( PropsZC.getProps().getSecKeyAlias() );
            } catch(GeneralSecurityException gse) {
                Msg.info("Can't show list of files to zipfile name list>" +
                    "<br/><br/>a/c can't set up cipher to display original file names.",
                    "Can't Make Filename List");
                return;
            }
            ZipCnfrmDlg zdlg ;
            try {
                zdlg = new ZipCnfrmDlg(zipCndtts, csu);
            } catch(IOException io) {
                Msg.info(io.getMessage(), "Can't Zip Encrypted Files");
                return;
            }
            zdlg.setLocation(ViewControl.jframe.getLocationOnScreen());
            zdlg.setVisible(true);//block on user

            // The table model is read after the dialog returns and before dispose. Canceling or
            // choosing nothing ends the run with a message, and the canceled message takes
            // priority.
            boolean isCanceled = zdlg.getMyZipTableModel().getCanceled();
            boolean atLeastOne2BZipped  = zdlg.getMyZipTableModel().getShouldZipIt();

            zdlg.dispose();
            if (isCanceled || !atLeastOne2BZipped  ) {
                if(isCanceled) Msg.info( Consts.NL + "Zipping canceled" + Consts.NL, "Zip Canceled");
                else Msg.info(Consts.NL + "Nothing to zip." + Consts.NL, "Nothing to Zip");

                return;
            }  
        }
        // The same candidate array that was given to the confirmation dialog is passed to Zip.
        new Zip(zipCndtts).makeZipArchive();
    }

    /*************************************************/
    /****************** ComponentListener ************/
    /*****************************************************/

    @Override  public void componentHidden(ComponentEvent e) {
        // The schedule and counts are read before dispose so they come from the dialog while it
        // still exists. The work then runs on the event dispatch thread that delivered this event.
        final EnumSet<Sch> es      = eazDlg.getEncSchedule();
        final int          numFiles = eazDlg.getNumFilesToCipher();
        final long         numBytes = eazDlg.getNumBytesToCipher();
        eazDlg.dispose();
        runEncArcZip(es, numFiles, numBytes);
    }
    /**
     * Only hiding matters; the other ComponentListener callbacks do nothing.
     */
    @Override public void componentMoved(ComponentEvent e) {}

    @Override public void componentResized(ComponentEvent e) {}

    @Override public void componentShown(ComponentEvent e) {}

    /**
     * Steps run in the fixed order encrypt, archive, zip. Encryption is skipped when
     * numFilesBytesOk refuses the counts, but archiving and zipping still run if chosen. This path
     * encrypts the included file nodes, while doCustomEncOnly uses the ticked ones.
     */
    private void runEncArcZip(EnumSet<Sch> encSch, int numFiles, long numBytes) {
        if(encSch == null || encSch.isEmpty()) return;
         
        if(encSch.contains(Sch.Enc) && numFilesBytesOk(numFiles, numBytes))  
            doEncrypt(nodeUtils.getIncludedFileNodeList());
    
        if(encSch.contains(Sch.Arc)) doArchive();
        if(encSch.contains(Sch.Zip)) doZip();
    }
}
