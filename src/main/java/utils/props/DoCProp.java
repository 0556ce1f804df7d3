/*
 * Each getProp call builds a fresh Properties, loads it from the settings file or the bundled
 * resource, and looks up one key by its enum name, so nothing is cached and a change to the file
 * shows on the next call.
 */
package utils.props;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings: data/props/settings.prop when it is there, else the settings the
 * program ships with.
 */
public final class DoCProp {
    public enum DocPropEnum { LOG_LEVEL }

    static final File PROP_FILE = new File("data/props/settings.prop");

    public static String getProp(DocPropEnum key, String defaultValue) {
        Properties props = new Properties();
        try (InputStream in = PROP_FILE.isFile() ? new FileInputStream(PROP_FILE)
                : DoCProp.class.getResourceAsStream("/resources/props/settings.prop")) {
            props.load(in);
        } catch (IOException e) {
            // A read failure gives the caller's default, the same as an absent key.
            return defaultValue;
        }
        return props.getProperty(key.name(), defaultValue);
    }

    private DoCProp() {}
}
