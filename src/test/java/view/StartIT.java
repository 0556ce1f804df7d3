/*
 * Copies the built jar into a new folder, starts it with java -jar, and follows its windows
 * through the xdotool command, so an X display with xdotool is required. The first start must show
 * the main frame, create the default key store with three aliases readable with the initial
 * password, and write one log whose level is Normal. A second start in the same folder must show
 * the file-lock message and, once its OK is clicked, exit with 255. The first process is always
 * killed at the end.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import harness.App;

import key.KSDspthr;

/**
 * The jar started as the README says, in a folder of its own.
 */
class StartIT {

    /** The X ids of the windows of this exact name. */
    private static List<String> windows(String name) throws Exception {
        // The pattern is anchored at both ends so only windows with exactly this name match;
        // xdotool prints their ids separated by whitespace.
        Process p = new ProcessBuilder("xdotool", "search", "--name", "^" + name + "$").start();
        String ids = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return ids.isEmpty() ? List.of() : List.of(ids.split("\\s+"));
    }

    /** Waits up to 30 s for a new window of this exact name; its X id, or null. */
    private static String newWindow(String name, List<String> before) throws Exception {
        // 120 polls of 250 ms give about 30 seconds; ids in the earlier snapshot are skipped so
        // windows that already existed do not count.
        for (int i = 0; i < 120; i++) {
            for (String id : windows(name)) {
                if (!before.contains(id)) {
                    return id;
                }
            }
            Thread.sleep(250);
        }
        return null;
    }

    @Test
    void startsOnceWithLogAndDefaultKeyStore() throws Exception {
        Path dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "start");
        Files.copy(Path.of("security.jar"), dir.resolve("security.jar"));
        ProcessBuilder pb = new ProcessBuilder("java", "-jar", "security.jar").directory(dir.toFile());
        // Snapshot taken before the start so that only the new frame is counted.
        List<String> frames = windows("Security");
        Process first = pb.start();
        try {
            assertTrue(newWindow("Security", frames) != null, "main frame shown");

            // The store is created under data/keystores in the jar's working folder.
            File ks = dir.resolve("data/keystores/" + KSDspthr.KS_NAME).toFile();
            KeyStore store = KeyStore.getInstance("jceks");
            try (FileInputStream in = new FileInputStream(ks)) {
                store.load(in, App.INITIAL_PW.toCharArray());
            }
            assertEquals(3, Collections.list(store.aliases()).size());

            File[] logs = dir.resolve("data/logs").toFile().listFiles((d, n) -> n.endsWith(".txt"));
            assertEquals(1, logs.length);
            String log = Files.readString(logs[0].toPath());
            // The last level setting in the log counts; if none is present, lastIndexOf gives -1
            // and substring throws, failing the test.
            String level = log.substring(log.lastIndexOf("Log level set to: "));
            assertTrue(level.startsWith("Log level set to: Normal"), log);

            List<String> lockDlgs = windows("Couldn't Get File Lock");
            Process second = pb.start();
            String lockDlg = newWindow("Couldn't Get File Lock", lockDlgs);
            assertTrue(lockDlg != null, "lock message shown");
            // OK sits at the bottom centre of the message; a click there ends the second start.
            for (int i = 0; i < 10 && second.isAlive(); i++) {
                Thread.sleep(1000);
                Process geo = new ProcessBuilder("xdotool", "getwindowgeometry", "--shell", lockDlg).start();
                Properties g = new Properties();
                g.load(geo.getInputStream());
                // No WIDTH means the geometry query found no window, so the message has already
                // closed.
                if (g.getProperty("WIDTH") == null) {
                    continue;                    // the message has closed
                }
                // OK is taken to sit at the horizontal centre, 27 px above the bottom; e.g. a
                // 300×120 message is clicked at (150, 93).
                int x = Integer.parseInt(g.getProperty("WIDTH")) / 2;
                int y = Integer.parseInt(g.getProperty("HEIGHT")) - 27;
                new ProcessBuilder("xdotool", "windowraise", lockDlg, "mousemove", "--window", lockDlg,
                                   "" + x, "" + y, "click", "1").start().waitFor();
            }
            assertTrue(second.waitFor(10, TimeUnit.SECONDS), "second start ends");
            assertEquals(255, second.exitValue());
        } finally {
            // Killed and awaited even when an assertion fails, so no app is left running.
            first.destroyForcibly().waitFor();
        }
    }
}
