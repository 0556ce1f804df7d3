package utils.props;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import utils.Archiver;

/**
 * The folder encryption settings: a file of data/props/, or the settings the program ships with
 * when that file is missing. One set is current at a time.
 */
public final class PropsZC {
    /** The settings' names, as the files hold them. */
    public enum Key { DIR_INPUT_ROOT, ENC_OUTPUT_DIR, DIR_ARCHIVE, EXTENSIONS_INCLUDED, SEC_KEY_ALIAS, ARC_DEL_POLICY }

    static final File PROPS_DIR = new File("data/props");
    static final String CONFIG = "config-2.prop";

    private static PropsZC props = new PropsZC(CONFIG);

    private final Properties p = new Properties();

    private PropsZC(String fileName) {
        File f = new File(PROPS_DIR, fileName);
        try (InputStream in = f.isFile() ? new FileInputStream(f)
                : PropsZC.class.getResourceAsStream("/resources/props/" + CONFIG)) {
            p.load(in);
        } catch (IOException e) {
            // the settings stay empty: every folder is then reported missing where it is used
        }
    }

    /** The current settings. */
    public static PropsZC getProps() { return props; }

    /** Makes the settings of data/props/fileName the current ones. */
    public static PropsZC reSetProps(String fileName) {
        props = new PropsZC(fileName);
        return props;
    }

    /** Saves the settings to data/props/config-2.prop and makes them the current ones. */
    public static PropsZC saveProps(Map<Key, String> values) throws IOException {
        Properties p = new Properties();
        values.forEach((k, v) -> p.setProperty(k.name(), v.trim()));
        PROPS_DIR.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(PROPS_DIR, CONFIG))) {
            p.store(out, "Folder encryption settings");
        }
        return reSetProps(CONFIG);
    }

    /** The setting as the file holds it, "" when missing. */
    public String get(Key k) { return p.getProperty(k.name(), "").trim(); }

    /** The root's absolute path with '/' separators, ending in '/'; "" when not set. */
    public String getDirInputRoot() {
        String root = get(Key.DIR_INPUT_ROOT);
        if (root.isEmpty()) return root;
        root = new File(root).getAbsolutePath().replace('\\', '/');
        return root.endsWith("/") ? root : root + "/";
    }

    public String getEncOutputDir() { return get(Key.ENC_OUTPUT_DIR); }

    public String getDirArchive() { return get(Key.DIR_ARCHIVE); }

    /** "a:b:noFileExt" or "*all extensions*". */
    public String getExtensionsIncluded() { return get(Key.EXTENSIONS_INCLUDED); }

    public String getSecKeyAlias() { return get(Key.SEC_KEY_ALIAS); }

    /** DELETE when the settings say so, KEEP otherwise. */
    public Archiver.Policy getArc_DelPolicy() {
        return Archiver.Policy.DELETE.name().equalsIgnoreCase(get(Key.ARC_DEL_POLICY))
                ? Archiver.Policy.DELETE : Archiver.Policy.KEEP;
    }
}
