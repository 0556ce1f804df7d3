package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One log record in the three columns that CdecLogger's banner announces:
 * 'Log Level : Program module : Time', then the message.
 */
public class MyLogFormatter extends Formatter {
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord rec) {
        String module = rec.getSourceClassName() == null ? rec.getLoggerName() : rec.getSourceClassName();
        return rec.getLevel() + " : " + module + " : " + sdf.format(new Date(rec.getMillis()))
               + System.lineSeparator() + formatMessage(rec) + System.lineSeparator();
    }
}
