package utils.init;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.jar.JarFile;

import view.userMsg.Msg;

/**
 * The jar the program runs from. Its folder holds the program's key store folder.
 */
public final class JarReader {
    private static JarReader jarReader;
    private final JarFile jarFile;

    private JarReader() {
        JarFile jf = null;
        try {
            File f = new File(JarReader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            jf = new JarFile(f);
        } catch (IOException | URISyntaxException e) {
            Msg.terminate("The program must run from its jar file.", "Can't Find Program Jar", e);
        }
        jarFile = jf;
    }

    public static synchronized JarReader getJarReader() {
        if (jarReader == null) {
            jarReader = new JarReader();
        }
        return jarReader;
    }

    /** The running jar; its getName() is the jar's full path. */
    public JarFile getJarFile() {
        return jarFile;
    }
}
