package utils;

import java.io.File;

/**
 * A file or folder just under the root.
 */
public class TopLevel extends ForDNode {
    TopLevel(File f) { super(f); }

    /** A folder is included; a file when its extension is. */
    public boolean isTopLevelIncluded_WithFileExt() { return fORd.isDirectory() || isFileExtensionIncluded(); }
}
