package logOn.view.store;

import java.io.File;

import javax.swing.JOptionPane;

import logOn.model.LpsUtils;

import view.ViewControl;

/**
 * Asks whether a text file whose rows hold a logon record's 8 '|' separated fields should become
 * a logon password store or be encrypted as any other file.
 */
public final class FmtTextFileMsgDlg {
    public enum ToLPS_or_Enc { ToLPS, ENC }

    /** ToLPS, ENC, or null when the user wants neither. */
    public static ToLPS_or_Enc doesUserWantLPS(File file, LpsUtils.RowDelimCnt rowDelimCnt) {
        boolean all = LpsUtils.RowDelimCnt.ALL_ROWS == rowDelimCnt;
        String msg = "<html><div style='font:16pt arial; margin:8pt'>"
                + "<p>" + (all ? "Every row" : "Some rows") + " of <b>" + file.getName() + "</b> "
                + (all ? "holds" : "hold") + "<br/>the 8 '|' separated fields of a logon record"
                + (all ? "." : ";<br/>the others are reported and left out when the store opens.") + "</p><br/>"
                + "<p>Make it the Logon Password Store <b>" + LpsUtils.removeExt(file.getName()) + "</b><br/>"
                + "in " + LpsUtils.pathToDataDir() + "</p><p>&ensp;&ndash;or&ndash; encrypt it as any other file?</p>";
        Object[] options = {"Make Logon Password Store", "Encrypt Normally", "Cancel"};
        int choice = JOptionPane.showOptionDialog(ViewControl.jframe, msg, "Logon Password Store Format",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        return choice == 0 ? ToLPS_or_Enc.ToLPS : choice == 1 ? ToLPS_or_Enc.ENC : null;
    }

    private FmtTextFileMsgDlg() {}
}
