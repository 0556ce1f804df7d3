package logOn.model;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Where the logon password stores are, their names, and whether a text file has their form.
 */
public final class LpsUtils {

    /** Where a dialog goes when it doesn't fit over the main frame. */
    public static final Point LOC_POINT = new Point(20, 80);

    /** How many of a text file's rows hold the 8 '|' separated fields of a store record. */
    public enum RowDelimCnt { NOT_LPS, ALL_ROWS, SOME_ROWS }

    /** Only text files up to this size are read to see if they hold records. */
    static final long MAX_LPS_TEXT = 1_000_000L;

    /** The stores' folder, data/logonStores/ of the working folder. */
    public static String pathToDataDir() {
        return new File("data/logonStores").getAbsolutePath() + "/";
    }

    /** The path of the store of this name, with or without its ".pwx". */
    public static String pathToDbPwx(String name) {
        return pathToDataDir() + removePwxExt(name) + ".pwx";
    }

    /** "a.b.txt" gives "a.b"; a name without a '.' past its first char is kept. */
    public static String removeExt(String name) {
        int idx = name.lastIndexOf('.');
        return idx > 0 ? name.substring(0, idx) : name;
    }

    public static String removePwxExt(String name) {
        return name.toLowerCase().endsWith(".pwx") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * A file with a NUL byte is not text, so not a store. A first row of one or two digits (the
     * minutes a store stays open) and blank rows are left out; of the other rows, all, some or
     * none hold 8 fields.
     */
    public static RowDelimCnt isLogonPwFormat(File f) {
        if (f.length() > MAX_LPS_TEXT) {
            return RowDelimCnt.NOT_LPS;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return RowDelimCnt.NOT_LPS;
        }
        if (text.indexOf('\0') >= 0) {              // a binary file
            return RowDelimCnt.NOT_LPS;
        }
        String[] rows = text.split("\r?\n");
        int records = 0;
        int others = 0;
        for (int i = 0; i < rows.length; i++) {
            String row = rows[i].trim();
            if (row.isEmpty() || (i == 0 && row.matches("\\d{1,2}"))) {
                continue;
            }
            if (row.split("\\|", -1).length == 8) {
                records++;
            } else {
                others++;
            }
        }
        if (records == 0) {
            return RowDelimCnt.NOT_LPS;
        }
        return others == 0 ? RowDelimCnt.ALL_ROWS : RowDelimCnt.SOME_ROWS;
    }

    private LpsUtils() {}
}
