package utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.props.PropsZC;

/**
 * Finds the included files that need encrypting: those with no encrypted copy in the output
 * folder, or changed since their newest copy was made. A copy is named
 * {@code <prefix>@<ten-digit Unix seconds of the encryption>.dcrx}.
 */
public class EncFileDeterminer {
    public static final String ENC_EXT = ".dcrx";

    private final List<ForDNode> included;
    /** Each prefix's newest encryption, in Unix seconds. */
    private final Map<String, Long> newest = new HashMap<>();

    public EncFileDeterminer(NodeUtils nu) {
        included = nu.getIncludedFileNodeList();
        File[] encFiles = new File(PropsZC.getProps().getEncOutputDir())
                .listFiles((dir, name) -> name.matches(".{24}@\\d{10}\\" + ENC_EXT));
        for (File f : encFiles == null ? new File[0] : encFiles) {
            newest.merge(f.getName().substring(0, 24), Long.valueOf(f.getName().substring(25, 35)), Math::max);
        }
    }

    /** The prefix of a file's encrypted copies: its 24-char b64 name, made safe for a file name. */
    public static String encPrefix(ForDNode node) { return node.getB64Name().replace('/', '_'); }

    /** With no encrypted copy in the output folder, marks every included file; true when any. */
    public boolean doFilesNeedEncryption() {
        if (!newest.isEmpty()) return false;
        for (ForDNode node : included) node.setClearDtGtEnc(true);
        return !included.isEmpty();
    }

    /** Marks the included files with no copy or changed since their newest copy; true when any. */
    public boolean identifyModifiedFiles() {
        boolean any = false;
        for (ForDNode node : included) {
            Long secs = newest.get(encPrefix(node));
            if (secs == null || node.fORd().lastModified() / 1000 > secs) {
                node.setClearDtGtEnc(true);
                any = true;
            }
        }
        return any;
    }
}
