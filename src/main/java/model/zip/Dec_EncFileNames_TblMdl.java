package model.zip;

import java.io.File;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import utils.EncFileDeterminer;
import utils.props.PropsZC;

/**
 * The encrypted files offered for zipping, each with its original name and whether to zip it,
 * and whether the user canceled.
 */
public class Dec_EncFileNames_TblMdl extends AbstractTableModel {
    private static final String[] COLUMNS = {"Zip", "Encrypted file", "Original file"};

    private final ZipCndtt[] cndtts;
    private boolean canceled;

    public Dec_EncFileNames_TblMdl(ZipCndtt[] cndtts) { this.cndtts = cndtts; }

    public boolean getCanceled() { return canceled; }

    public void setCanceled(boolean b) { canceled = b; }

    /** True when at least one file is chosen. */
    public boolean getShouldZipIt() { return Arrays.stream(cndtts).anyMatch(c -> c.zipIt); }

    @Override
    public int getRowCount() { return cndtts.length; }

    @Override
    public int getColumnCount() { return COLUMNS.length; }

    @Override
    public String getColumnName(int col) { return COLUMNS[col]; }

    @Override
    public Class<?> getColumnClass(int col) { return col == 0 ? Boolean.class : String.class; }

    @Override
    public boolean isCellEditable(int row, int col) { return col == 0; }

    @Override
    public Object getValueAt(int row, int col) {
        ZipCndtt c = cndtts[row];
        return col == 0 ? (Object) c.zipIt : col == 1 ? c.encFile.getName() : c.clearName;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        cndtts[row].zipIt = (Boolean) value;
        fireTableCellUpdated(row, col);
    }

    /**
     * An encrypted file of the output folder that may be zipped.
     */
    public static class ZipCndtt {
        final File encFile;
        String clearName = "";
        boolean zipIt = true;

        ZipCndtt(File encFile) { this.encFile = encFile; }

        public File getEncFile() { return encFile; }

        public void setClearName(String name) { clearName = name; }

        /** The encrypted files of the output folder by name; null when it can't be read. */
        public static ZipCndtt[] makeCandidates() {
            File[] files = new File(PropsZC.getProps().getEncOutputDir())
                    .listFiles((dir, name) -> name.endsWith(EncFileDeterminer.ENC_EXT));
            if (files == null) return null;
            Arrays.sort(files);
            return Arrays.stream(files).map(ZipCndtt::new).toArray(ZipCndtt[]::new);
        }
    }
}
