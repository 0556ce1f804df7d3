package utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files and folders found under the root, in the order NodeListerWrkr found them.
 */
public class NodeUtils {
    private final List<File> allFiles = new ArrayList<>();
    private final List<ForDNode> allNodes = new ArrayList<>();

    void add(ForDNode node) {
        allNodes.add(node);
        allFiles.add(node.fORd());
    }

    /** Every file and folder under the root. */
    public List<File> getAllFilesUnderRoot() { return allFiles; }

    /** The nodes of every file and folder under the root. */
    public List<ForDNode> getAllNodes() { return allNodes; }

    /** The files whose top level and extension are included by the settings. */
    public List<ForDNode> getIncludedFileNodeList() {
        List<ForDNode> included = new ArrayList<>();
        for (ForDNode node : allNodes) {
            if (node.fORd().isFile() && node.isTopLevelIncluded() && node.isFileExtensionIncluded()) {
                included.add(node);
            }
        }
        return included;
    }
}
