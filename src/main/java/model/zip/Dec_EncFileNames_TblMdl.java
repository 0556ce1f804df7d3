package model.zip;

import javax.swing.table.AbstractTableModel;

// TODO(skeleton): issue 6 fills this class.
public class Dec_EncFileNames_TblMdl extends AbstractTableModel {
    public boolean getCanceled() { return false; }

    public boolean getShouldZipIt() { return false; }

    @Override
    public int getRowCount() { return 0; }

    @Override
    public int getColumnCount() { return 0; }

    @Override
    public Object getValueAt(int row, int col) { return null; }

    public static class ZipCndtt {
        public static ZipCndtt[] makeCandidates() { return null; }
    }
}
