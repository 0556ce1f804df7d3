package utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;

/**
 * Writes the log into a new file of data/logs/, the folder whose old files CdecLogger removes.
 */
public class MyFileHandler extends FileHandler {
    static final String LOG_DIR = "data/logs/";

    public MyFileHandler() throws IOException {
        super(logFile());
    }

    private static String logFile() throws IOException {
        File dir = new File(LOG_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't make log folder " + dir.getAbsolutePath());
        }
        return LOG_DIR + "log-" + new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss").format(new Date()) + "-%u.txt";
    }
}
