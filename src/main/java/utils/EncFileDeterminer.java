package utils;

// TODO(skeleton): issue 6 fills this class.
public class EncFileDeterminer {
    public EncFileDeterminer(NodeUtils nu) {}

    public boolean doFilesNeedEncryption() { return false; }

    public boolean identifyModifiedFiles() { return false; }
}
