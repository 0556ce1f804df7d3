/*
 * Sets up java.util.logging for the program. A static block builds a file handler with a shared
 * formatter and a filter that drops records from classes starting with "java" or "sun".
 * setLoggerAttrib replaces the root logger's console handlers with a customized one, attaches the
 * file handler if it was built, writes a launch banner, sets level ALL and deletes day-old logs.
 * getPropSetLevel then reads the stored level name and applies it through MyLevel.
 */
package utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import utils.props.DoCProp;

import view.userMsg.Msg;

public abstract class CdecLogger {
    private static final Logger rootLogger = Logger.getLogger("");
    private static final ConsoleHandler myConsoleHandler = new ConsoleHandler();
    private static FileHandler fileHandler = null;

    private static final MyLogFormatter logFormatter = new MyLogFormatter();
    private static final Filter excludeJdk;
    static {
        excludeJdk = new Filter() {
            @Override
            public boolean isLoggable(LogRecord rec) {
                String sName = rec.getSourceClassName();
                // A source class name containing Root passes the filter even if it starts with
                // java or sun.
                if (sName.contains("Root")) {
                    return true;
                }

                return (!sName.startsWith("java") && !sName.startsWith("sun"));
            }
        };
        try {
            fileHandler = new MyFileHandler();
            fileHandler.setFormatter(logFormatter);
            fileHandler.setFilter(excludeJdk);
        } catch (Exception e) {
            rootLogger.severe("static CdecLogger failed making MyFileHandler\n\n");
            myConsoleHandler.flush();
            Msg.except("\nFailed to make a Log File\n", "Log File Create Error", e);
        }
    }


    private static String initMsg =
          "\n" +
"\t***************************\n" +
"\t DoCrypt Program Launching\n" +
"\n" +
"\t" + new SimpleDateFormat("yyyy . MMM . dd . hh:mm a").format(new Date()) +
"\n\t===========================\n\n\n" +
"\n\n" +
" All:shows everything,  Off:nothing,  Min:only noteworthy\n" +
"\n" +
"Choose logging levels on HomePage click Caveman\n" +
"\n" +
"________________________________________________________________________\n\n" +
"Logging data shows in 3 columns: 'Log Level  :  Program module  :  Time'\n" +
"The Program module is the program unit that made log message.\n" +
"========================================================================\n\n";


    /**
     * Each constant pairs a JUL Level with the name saved in the properties, which getPropSetLevel
     * matches ignoring case.
     */
    public static enum MyLevel {
        OFF(Level.OFF, "Off"),
        WARNING(Level.WARNING, "Minimum"),
        INFO(Level.INFO, "Normal"),
        ALL(Level.ALL, "All");
        public final Level _lvl;
        public final String _propNm;
        private MyLevel(Level l, String propName) {
            _lvl = l;
            _propNm = propName;
        }
    }

    public static void setLoggerAttrib() {
        // remove existing ConsoleHandler, removal needed to add customized format
        for (Handler h : rootLogger.getHandlers()) {
            if (h instanceof ConsoleHandler) {
                rootLogger.removeHandler(h);
            }
        }
        myConsoleHandler.setFormatter(logFormatter);
        myConsoleHandler.setFilter(excludeJdk);

        rootLogger.addHandler(myConsoleHandler);
        if (null != fileHandler) rootLogger.addHandler(fileHandler);

        // Logged as severe so the banner passes whatever level the root logger has, since
        // setLogLevel runs only afterwards.
        rootLogger.severe(initMsg);

        setLogLevel(MyLevel.ALL);
        removeDayOldLogs();
    }

    public static void getPropSetLevel() {
        // A missing property gives "Minimum", that is WARNING. A value that matches no name, such
        // as "verbose", falls through to OFF, while "normal" matches INFO.
        String levelStr = DoCProp.getProp(DoCProp.DocPropEnum.LOG_LEVEL, MyLevel.WARNING._propNm);
        MyLevel myLevel = null;
        for (MyLevel mylvl : MyLevel.values()) {
            if (mylvl._propNm.equalsIgnoreCase(levelStr)) {
                myLevel = mylvl;
                break;
            }
        }
        if (null == myLevel) {
            myLevel = MyLevel.OFF;
        }
        setLogLevel(myLevel);
    }

    public static Logger getLogger(Class<?> aClass) {
        return Logger.getLogger(aClass.getName());
    }

    public static void setLogLevel(MyLevel l) {
        boolean wroteLog = false;
        // Logging before the change records a switch to OFF, which the messages after setLevel
        // would not show.
        if (!Level.OFF.equals(rootLogger.getLevel())) {
            rootLogger.severe("\nLog level set to: " + l._propNm);
            wroteLog = true;
        }

        rootLogger.setLevel(l._lvl);
        rootLogger.severe("\t\tLog level set to: " + l._propNm);
        if (!wroteLog && !Level.OFF.equals(rootLogger.getLevel())) {
            rootLogger.severe("Log level set to: " + l._propNm);
        }
    }

    private static void removeDayOldLogs() {
        long now = System.currentTimeMillis();
        // 1000*60*60*24 = 86,400,000 ms, computed in int and well below Integer.MAX_VALUE.
        long twentyFourHrsAgo = now - (1000 * 60 * 60 * 24);
        File logDir = new File("data/logs/").getAbsoluteFile();
        File[] listFiles = null;
        // listFiles is assigned inside the test because it can return null on an I/O error, which
        // then skips the loop.
        if (null != logDir && logDir.exists() && logDir.isDirectory() && (listFiles = logDir.listFiles()) != null)
            for (File f : listFiles) {
                if (f.lastModified() < twentyFourHrsAgo)
                    if (!f.delete())
                        Msg.info("File: " + f.getAbsolutePath(), "Couldn't Remove Old Log File");
            }
    }

    public static void flushLogHandlers() {
        if (null != fileHandler)
            fileHandler.flush();
    }
}
