package view;

import java.io.IOException;

import javax.swing.JDialog;

import model.crypt.CryptSetUp;
import model.zip.Dec_EncFileNames_TblMdl;

// TODO(skeleton): issue 6 fills this class.
public class ZipCnfrmDlg extends JDialog {
    public ZipCnfrmDlg(Dec_EncFileNames_TblMdl.ZipCndtt[] cndtts, CryptSetUp csu) throws IOException {}

    public Dec_EncFileNames_TblMdl getMyZipTableModel() { return null; }
}
