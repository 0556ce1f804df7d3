package utils;

import java.io.File;

// TODO(skeleton): issue 6 fills this class.
public class TopLevel extends ForDNode {
    TopLevel(File f) { super(f); }

    public boolean isTopLevelIncluded_WithFileExt() { return true; }
}
