package utils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import resources.Consts;

import utils.props.PropsZC;

import view.Borders;
import view.Boxes;
import view.ViewControl;
import view.userMsg.Msg;

/**
 * At construction, builds a sorted SHA-1 fingerprint list of every file under the input root.
 */
public final class FngrPrntMaker {
    private final List<FngrPrntAttributes> LST_DISK_FILES;

    private static final Logger log = CdecLogger.getLogger(FngrPrntMaker.class);

    /**reloads the config prop file then does full fingerprint of files
     * under the current input root Dir property
     * @throws FileNotFoundException if fingerprinting not possible
     */
    public FngrPrntMaker() throws FileNotFoundException{
        log.finest("Constructing: FngrPrntMaker");
        LST_DISK_FILES = fpCrrntFilesInPath();
        // A constructed object therefore always holds a non-null list.
        if (null == LST_DISK_FILES) {
            throw new FileNotFoundException();
        }
        log.finest("End constructing: FngrPrntMaker");
    }


    /** to get message digest for current files in path, {show msg and progress}
     * <br>Creates <b>LIST</b> of "<i>fingerprints</i>" of files
     * with name, lastUpDate and string hex-output
     * of message digesting
     * @return list of item attributes sorted, or null when nothing found under the root directory
     * or the listing is stopped
     */
    private static final List<FngrPrntAttributes> fpCrrntFilesInPath() {
        log.finest("Fingerprint current files in path");
        // Replaces the global properties with config-2.prop before reading the input root.
        final PropsZC props = PropsZC.reSetProps("config-2.prop");

        NodeListerWrkr nlw = new NodeListerWrkr(props.getDirInputRoot());
        NodeListerWrkr.NodeListerPrgrssDlg pd = nlw.getPrgrssDlg();
        nlw.execute();
        pd.setVisible(true);

        // A listing stopped by the user gives no NodeUtils, and then nothing is fingerprinted.
        if (null == nlw.getNodeUtils()) return null;
        final List<File> allFilesUnderRootList = nlw.getNodeUtils().getAllFilesUnderRoot();
        // An empty root is reported and gives null, which the constructor turns into
        // FileNotFoundException.
        if (allFilesUnderRootList.size() == 0) {
            Msg.error("Can't find anything to fingerPrint"  + Consts.NL + Consts.NL +
                    "No files and/or folders in path:" + Consts.NL +
                    PropsZC.getProps().getDirInputRoot(), "Can't FingerPrint");
            return null;
        }
        final List<FngrPrntAttributes> lfpa = new ArrayList<>();
        // Digesting runs in the worker while a modal dialog shows progress. lfpa is filled in
        // place and read after doIt returns.
        new SwingWorker<List<FngrPrntAttributes>, String>() {
            final JDialog fngrPDlg = new JDialog(ViewControl.jframe,
                    "Computing " + allFilesUnderRootList.size() + " Message Digests", true);
            final JLabel progressLbl = new JLabel();
            @Override
            protected List<FngrPrntAttributes> doInBackground() throws Exception {
                int num = 1;
                for (File f : allFilesUnderRootList) {
                    // Folders are skipped, so the numbering counts files only.
                    if (f.isDirectory()) continue;
                    publish(num++ + ". " + f.getAbsolutePath());
                    // Uses Digester's shared SHA-1 digester; a read error stores its zero-filled
                    // result.
                    byte[] output = Digester.digestFileSHA1(f);
                    lfpa.add(new FngrPrntAttributes(f.getAbsolutePath(), f.lastModified(),
                            ByteUtils.byteArrayToHexString(output)));
                }
                return lfpa;
            }

            @Override
            protected void process(List<String> chunks) {
                // Published lines arrive in batches, and only the newest is shown.
                progressLbl.setText(chunks.get(chunks.size() - 1));
            }

            @Override
            protected void done() {
                // Hiding the modal dialog lets the blocked setVisible call in doIt return.
                fngrPDlg.setVisible(false);
                fngrPDlg.dispose();
            }

            public void doIt() {
                // Started before the dialog is built, because the modal setVisible(true) below
                // does not return until done() hides it.
                execute();
                Box box = Box.createVerticalBox();
                box.add(Boxes.cra(5, 20));
                box.add(new JLabel("Computing message digest for:"));
                box.add(Boxes.cra(5, 10));
                box.add(progressLbl);
                box.add(Boxes.cra(5, 20));
                box.setBorder(Borders.EMPTY_10_10);
                fngrPDlg.getContentPane().add(box);
                fngrPDlg.pack();
                fngrPDlg.setMinimumSize(new Dimension(450, 100));
                fngrPDlg.setPreferredSize(new Dimension(550, 100));
                Rectangle r = ViewControl.jframe.getBounds();
                // Offsets by a quarter of the main frame. A frame at (100,100) sized 800x600 puts
                // the dialog at (300,250).
                fngrPDlg.setLocation(r.x + (r.width / 4), r.y + (r.height / 4));
                fngrPDlg.setVisible(true);
            }
        }.doIt();

        // Sorted by the natural order of FngrPrntAttributes once every file is digested.
        Collections.sort(lfpa);
        return lfpa;
    }

    /**
     * used after building FingrPtMkr the file list is returned.
     * @return the list of entire file system with digests
     */
    public List<FngrPrntAttributes> getFilesOnDiskList() {return LST_DISK_FILES;}


    /**
     * @param args not used
     * @throws java.lang.Exception any exception
     */
    public static void mainXXX(String[] args) throws Exception {
        PropsZC.reSetProps("config-2.prop");
        FngrPrntMaker fpm = new FngrPrntMaker();
        // Manual check that prints each name with its digest.
        for (FngrPrntAttributes fpa : fpm.LST_DISK_FILES) {
            System.out.println(fpa.name + "\t" + fpa.digest);
        }
        System.out.println("done");
    }
}
