package view;

import java.io.InputStream;

import model.crypt.EncHeadersAndClear;
import model.crypt.MsgAndFileKeys;

// TODO(skeleton): issue 3 fills this class.
public class FileCipherView extends AbstractView {
    public static String resetDelim(String path) { return path; }

    public EncHeadersAndClear getEncHeaders(InputStream fis, MsgAndFileKeys.KeyType kt) { return null; }

    public void setClearEncTfs(String path) {}
}
