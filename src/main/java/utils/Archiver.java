package utils;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.ImageIcon;

import resources.Consts;

import utils.props.PropsZC;

import view.ImageIconMaker;
import view.userMsg.Msg;
import view.userMsg.Msg.YNRenum;

/**
 * Finds old encrypted files that share a 24-char prefix with a newer one, then moves them to the
 * archive folder or deletes them, according to the configured policy.
 */
public class Archiver {
    private final Policy policy = PropsZC.getProps().getArc_DelPolicy();
    private File[] sortEncFiles;

    /**
     * Must stay below policy, because field initializers run in order and policy would still be
     * null here.
     */
    private final String errMsgTitle = "No " + policy.toString() + " Done";

    private static final String NL2 = Consts.NL + Consts.NL;
    private static final ImageIcon KeepIcon = ImageIconMaker.makeImageIcon("archiveBig.png", 36, 36);
    private static final ImageIcon DeleteIcon = ImageIconMaker.makeImageIcon("Delete24.gif");


    /**
     * Reads the first 24 chars of encypted file prefix and counts the
     * duplicates, (<b>old</b> encrypted files). These can be:
     * <ul>
     *      <li>Archived: moved to an archive folder
     *      <li>Deleted
     * </ul>
     * Files with the same prefix encrypted the same file and only
     * the most recent encryption is kept, the others are perceived
     * as old, not needed, wasted resource, so...
     * the sorted list is stored for later archiving.
     * @return number of old encrypted duplicate files
     */
    public int makeSortedDocEncFiles() {
        final File encDir = new File(PropsZC.getProps().getEncOutputDir());
        // An empty folder stops here. If list() returns null, the listFiles call below fails too
        // and the error branch reports it.
        if (!encDir.exists() || (null != encDir.list() &&  encDir.list().length < 1)) {
            Msg.info(Consts.NL +
                    "No Archiving because nothing the folder with encrypted files" +
                    NL2 + "<b>" + encDir.getAbsolutePath() + "</b>" + NL2
                    + "either doesn't exist or is empty.", errMsgTitle);
            return 0;
        }
        // list only expected files, the ones that look like this:
        //  ^ 123456789012345678901234@1234567890.dcrx
        //    prefix------------------@unxTime----.dcrx(fixed)
        File[] encFiles = encDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Twenty-one word or '+' chars and any three more make the 24-char prefix, then
                // '@' and ten digits follow. Every accepted name is therefore long enough for
                // substring(0, 24).
                if (name.matches("[\\w+_]{21}...@\\d{10}.dcrx"))
                    return true;
                return false;
            }
        });
        if (null == encFiles) {
            Msg.error("Archiving not done" + Consts.NL + Consts.NL +
                    "Error trying to read Encrypted output folder" + Consts.NL + Consts.NL +
                    encDir.getAbsolutePath(), errMsgTitle);
            return 0;
        } else if (encFiles.length < 1) {
            Msg.info(Consts.NL + encDir.getAbsolutePath().replaceAll("\\\\", "/ ")
                    + NL2 + "doesn't have files that look like "
                    + "DoCrypt encrypted (ending with <i>" + ".dcrx" + "</i>) files.", errMsgTitle);
            return 0;
        }
        

        // Names in one folder sort in descending order. Equal prefixes sit together, and within a
        // group the larger ten-digit time, the newest, comes first.
        Arrays.sort(encFiles, Collections.reverseOrder());
        sortEncFiles = encFiles;        

        int dups = 0;
        // The dummy's first 24 chars hold spaces, which the filter never accepts, so the first
        // real file never counts as a duplicate.
        File prev = new File("adummyToBegin with at least 24 chars");
        for (File f : encFiles) {
            // Every file after the first in a prefix group counts. For example, A@200, A@100 and
            // B@150 give 1.
            if (f.getName().substring(0, 24).equals(prev.getName().substring(0, 24)))
                dups++;
            prev = f;
        }
        if (0 == dups) {
            Msg.info("<p style='font-size:18pt'>There aren't any <i>old</i> encrypted files in folder to "
                    + policy.toString() + NL2 + encDir.getAbsolutePath().replaceAll("\\\\", "/ ") + NL2, errMsgTitle);
        }


        // sortEncFiles is set only once the early exits are passed, so doArchiving needs this call
        // to have run first.
        return dups;
    }

    /**
     * Does archiving job and enums message of how it went:
     * <ul>
     *      <li>Archived or Deleted number files
     *      <li>Number that couldn't be archived or deleted
     * </ul>
     * @return Msg of what took place, or null when the archive folder can't be found or made
     */
    public String doArchiving() {
        // Error prompts are placed at the screen centre.
        final Point errMsgPt = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();

        File arcDir = new File(PropsZC.getProps().getDirArchive());
        if (Policy.KEEP == policy) {
            // Only KEEP needs the folder. A one-char absolute path such as "/" is refused, and a
            // missing folder is created.
            if (arcDir.getAbsolutePath().length() < 2 ||
                    (!arcDir.exists() && !arcDir.mkdirs())) {
                Msg.error("No Archiving" + NL2
                        + "Can't find / make archive folder:." + NL2
                        + arcDir.getAbsolutePath().replaceAll("/", "/ "), "No Archive Folder");
                return null;
            }
        }

        // YES keeps prompting at each failure, YES_R only counts later failures, and NO stops the
        // run, leaving the files not yet reached.
        YNRenum continueArchiving = YNRenum.YES;
        String prevFileComp = new File("123456789012345678901234@1234567890").getName().substring(0, 24);
        int numDone = 0;
        int notDone = 0;
        for (File aFile : sortEncFiles) {
            if (continueArchiving == YNRenum.NO) break;
            String aFileComp = aFile.getName().substring(0, 24);
            // A prefix change starts a new group whose first, newest file is kept. Matching here
            // keeps case, as the count does.
            if (prevFileComp.equals(aFileComp)) {  // the first one is always the most recent
                switch (policy) {
                    case KEEP:
                        File archiveName = new File(arcDir, aFile.getName());
                        // renameTo gives false when the move can't be done, for example when the
                        // target name already exists; the message says which case applies.
                        if (aFile.renameTo(archiveName)) {
                            numDone++;
                        } else {
                            notDone++;
                            if (continueArchiving == YNRenum.YES) {
                                final String archErrMsg = "Archive <b>not</b> done for file:" + NL2
                                        + aFile.getAbsolutePath().replaceAll("\\\\", "/").replaceAll("/", "/ ")
                                        + NL2 + (archiveName.exists() ? "It already exists in archive folder." : "a/c error while moving.");
                                continueArchiving = getUserOK(archErrMsg, "Can't Archive", errMsgPt);
                            }
                        }
                        break;
                    case DELETE:
                        if (aFile.delete()) {
                            numDone++;
                        } else {
                            notDone++;
                            if (continueArchiving == YNRenum.YES) {
                                continueArchiving = getUserOK("Couldn't delete old encrypted file: " + aFile.getName(),
                                        "Couldn't Delete Old Encrypted", errMsgPt);
                            }

                        }
                        break;
                }
            } else {
                // Updated only on a group change, so every older file in the group compares
                // against the kept file's prefix.
                prevFileComp = aFileComp; // a new file to keep
            }
        }

        String aORd = policy == Policy.KEEP ? "Archived:" : "Deleted:";
        // Counts use grouping separators, so 1234 prints as 1,234.
        return "<div style='font-size:16pt'><center><p style='font-size:26pt'>Archiving Done</p></center>"
        + "<p>" + aORd + " &nbsp; &emsp;" + (String.format("%,d", numDone)) + "</p>"
        + "<p>Not" + aORd + "&emsp;" + (String.format("%,d", notDone)) + "</p>";
    }

    /**
     * Offers three choices; only a YES answer keeps later failures prompting.
     */
    private static YNRenum getUserOK(final String archErrMsg, String title, Point errMsgPt) {
        return Msg.yesNoRemember("<p style='font-size:18pt'>" + archErrMsg + "</p>",
            new String[] {
                " No: stop trying ",
                " Yes: try other files ",
                " Yes: & don't ask again "},
                title, errMsgPt);
    }


    /**
     * The disposal choice read from properties; each value carries the icon shown for it.
     */
    public enum Policy {
        KEEP(KeepIcon),
        DELETE(DeleteIcon);

        ImageIcon iicon;
        public ImageIcon getIcon() {
            return iicon;
        }
        Policy(ImageIcon icon) {
            iicon = icon;
        }
    }
}
