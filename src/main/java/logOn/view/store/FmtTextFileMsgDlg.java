package logOn.view.store;

import java.io.File;

import logOn.model.LpsUtils;

// TODO(skeleton): issue 3 fills this class.
public final class FmtTextFileMsgDlg {
    public enum ToLPS_or_Enc { ToLPS, ENC }

    public static ToLPS_or_Enc doesUserWantLPS(File file, LpsUtils.RowDelimCnt rowDelimCnt) { return null; }
}
