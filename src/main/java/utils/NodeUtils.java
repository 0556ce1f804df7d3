package utils;

import java.io.File;
import java.util.List;

// TODO(skeleton): issue 6 fills this class.
public class NodeUtils {
    public List<File> getAllFilesUnderRoot() { return null; }

    public List<ForDNode> getAllNodes() { return null; }

    public List<ForDNode> getIncludedFileNodeList() { return null; }
}
