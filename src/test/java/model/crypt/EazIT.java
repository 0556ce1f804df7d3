/*
 * Runs the folder encrypt, archive and zip feature from the settings panel, answering each dialog
 * the way a user would. For each test, setUp opens the key store, writes a small tree under a new
 * temporary folder and types the settings with the KEEP policy. A run registers its dialog answers
 * before pressing the run button, waits for the title of the last dialog, then checks whether the
 * force question came up and clears the record. The choose helper ticks the steps and records the
 * listed files. The tests cover the first full run, later runs that archive or delete, prefix
 * rules with a failed move, and the zip name list.
 */
package model.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;
import utils.Archiver;
import view.MyPnls;
import view.props.PropEncDisplayer;

/**
 * A folder tree encrypted, archived and zipped from the settings view, as a user runs it.
 */
class EazIT {
    /**
     * JUnit makes a new instance for each test, so each test gets its own folder and panel
     * reference.
     */
    private Path dir;
    private PropEncDisplayer ped;

    @BeforeEach
    void setUp() throws Exception {
        App.start();
        Dialogs.reset();
        App.openStore();
        dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "j12");
        // Under the extension setting txt:noFileExt, a.txt, Notes and c.txt are included, and b.md
        // is left out.
        write("Alpha/a.txt", "alpha");
        write("Alpha/b.md", "excluded");
        write("Alpha/Notes", "no extension");
        write("Beta/sub/c.txt", "beta");
        // The panel is shown through its action on the event thread, and that shown panel is what
        // the test drives.
        ped = App.call(() -> {
            MyPnls.PNL.PROP_ENC.getAA().actionPerformed(null);
            return (PropEncDisplayer) MyPnls.PNL.PROP_ENC.getPnl();
        });
        settings(Archiver.Policy.KEEP);
    }

    private void write(String name, String text) throws Exception {
        Path p = dir.resolve("root").resolve(name);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    private void settings(Archiver.Policy policy) throws Exception {
        // These go into the first five text fields in form order: root, output, archive,
        // extensions and key store alias.
        String[] values = {dir + "/root", dir + "/enc", dir + "/arc", "txt:noFileExt", "3rootfiles"};
        App.onEdt(() -> {
            for (int i = 0; i < values.length; i++) Dialogs.type(ped, JTextField.class, i, values[i]);
            // The policy is chosen in the panel's only combo box.
            Dialogs.find(ped, JComboBox.class, 0).setSelectedItem(policy);
        });
    }

    /**
     * Presses the view's run button, answers Force with force (-1: not asked), waits for last.
     * @return the titles of the dialogs that opened
     */
    private List<String> run(int force, Consumer<Window> onList, String last) throws Exception {
        // Expectations must be registered before the click. Dialogs disposes any dialog it doesn't
        // expect, so the force question is answered with option index force.
        if (force >= 0) Dialogs.expect("Force Encryption", Dialogs.option(force));
        // A do-nothing action keeps the progress dialog from being disposed as an unexpected one.
        Dialogs.expect("Encryption Progress", w -> { });
        Dialogs.expect("Encrypt, Archive, Zip the Folder", onList);
        App.onEdt(() -> Dialogs.click(ped, "Encrypt, Archive, Zip"));
        // Waits up to ten seconds for the last dialog's title, and on failure shows every title
        // seen.
        assertTrue(Dialogs.waitFor(last), Dialogs.titles().toString());
        // An empty event-thread task waits for the work already queued there, such as the posted
        // dialog actions, before titles are read.
        App.onEdt(() -> { });
        List<String> titles = Dialogs.titles();
        // The exact title "Force Encryption ?" must appear if and only if a force answer was
        // given.
        assertEquals(force >= 0, titles.contains("Force Encryption ?"), titles.toString());
        // Clears the seen titles and any unmet expectations, so the next run starts clean.
        Dialogs.reset();
        return titles;
    }

    /** Keeps the files listed, ticks the steps whose names start so, and presses Run. */
    private static Consumer<Window> choose(List<String> listed, String... steps) {
        return w -> {
            JTable t = Dialogs.find((Container) w, JTable.class, 0);
            // Column 1 holds each listed file's path relative to the root.
            for (int r = 0; r < t.getRowCount(); r++) listed.add((String) t.getValueAt(r, 1));
            for (JCheckBox cb : Dialogs.all((Container) w, JCheckBox.class)) {
                // Each check box is set one way or the other: ticked only when enabled and named
                // with a given prefix, otherwise cleared.
                cb.setSelected(cb.isEnabled() && Arrays.stream(steps).anyMatch(s -> cb.getText().startsWith(s)));
            }
            Dialogs.click((Container) w, "Run");
        };
    }

    private File[] files(String folder, String ext) {
        // listFiles returns null for a folder that doesn't exist, and this returns an empty array
        // instead.
        File[] fs = dir.resolve(folder).toFile().listFiles((d, n) -> n.endsWith(ext));
        return fs == null ? new File[0] : fs;
    }

    @Test
    void encryptsIncludedFilesThenZipsThemWithSettingsKept() throws Exception {
        List<String> listed = new ArrayList<>();
        List<String> titles = run(-1, choose(listed, "Encrypt", "Move", "Zip"), "Zip Done");

        // b.md is left out by the extensions, and the three included files are listed in this
        // order.
        assertEquals(List.of("Alpha/Notes", "Alpha/a.txt", "Beta/sub/c.txt"), listed);
        assertTrue(titles.contains("No KEEP Done"), titles.toString());
        File[] enc = files("enc", ".dcrx");
        assertEquals(3, enc.length);
        Set<String> clear = new HashSet<>();
        for (File f : enc) {
            // Names are 21 word, plus or underscore characters, then any three characters, then
            // '@', ten digits and .dcrx.
            assertTrue(f.getName().matches("[\\w+_]{21}...@\\d{10}\\.dcrx"), f.getName());
            File out = dir.resolve("dec").resolve(f.getName()).toFile();
            // Decrypts with the settings' alias and DES and an empty password, as the files were
            // encrypted with the key store key.
            assertTrue(App.call(() -> MsgAndFileCipher.decryptFile(f, out, new JTextField(),
                    new JTextField("3rootfiles"), "DES")));
            clear.add(Files.readString(out.toPath()));
        }
        assertEquals(Set.of("alpha", "no extension", "beta"), clear);
        File[] zips = files("enc", ".zip");
        assertEquals(1, zips.length);
        try (ZipFile zf = new ZipFile(zips[0])) {
            assertEquals(3, zf.size());
        }
        // a restarted view shows the saved settings
        assertEquals(dir + "/root", App.call(() -> Dialogs.find(new PropEncDisplayer(), JTextField.class, 0).getText()));
    }

    @Test
    void encryptsOnlyChangedFilesAndArchivesOrDeletesOlderCopies() throws Exception {
        run(-1, choose(new ArrayList<>(), "Encrypt"), "Encryption Done");
        Thread.sleep(1100); // a change, and a new copy's name, fall in a later second
        write("Alpha/a.txt", "alpha changed");

        List<String> listed = new ArrayList<>();
        // The archive dialog is confirmed with its Archive button.
        Dialogs.expect("Old Encrypted Copies", w -> Dialogs.click((Container) w, "Archive"));
        run(-1, choose(listed, "Encrypt", "Move"), "Archiving Done");
        // Only the changed file is listed, so only it is encrypted again.
        assertEquals(List.of("Alpha/a.txt"), listed);
        assertEquals(3, files("enc", ".dcrx").length);
        // The new copy replaces the old one in the output folder, and the old one moves to the
        // archive: 3 and 1.
        assertEquals(1, files("arc", ".dcrx").length);

        // nothing changed: force offered; No lists nothing and encrypts nothing
        listed.clear();
        // Nothing changed, so Force is asked; option 1 answers No.
        run(1, choose(listed, "Encrypt", "Move"), "No KEEP Done");
        assertEquals(List.of(), listed);
        assertEquals(3, files("enc", ".dcrx").length);

        // Yes lists all; the older copies are then deleted, not archived
        settings(Archiver.Policy.DELETE);
        Thread.sleep(1100);
        Dialogs.expect("Old Encrypted Copies", w -> Dialogs.click((Container) w, "Delete"));
        // Option 0 answers Yes, so all three files are encrypted again. Under DELETE, the older
        // copies go and the archive keeps its one file.
        run(0, choose(listed, "Encrypt", "Delete"), "Archiving Done");
        assertEquals(3, listed.size());
        assertEquals(3, files("enc", ".dcrx").length);
        assertEquals(1, files("arc", ".dcrx").length);
    }

    /** Prefixes that differ only in case are distinct; "No: stop trying" leaves the files not reached. */
    @Test
    void archivesOnlyOlderCopiesOfTheSamePrefixAndStopsWhenAsked() throws Exception {
        // Three 24-character prefixes, two of which differ only in case.
        String lower = "a".repeat(24), upper = "A".repeat(24), zeros = "0".repeat(24);
        List<String> names = List.of(lower + "@0000000001.dcrx", upper + "@0000000002.dcrx",
                zeros + "@0000000003.dcrx", zeros + "@0000000002.dcrx", zeros + "@0000000001.dcrx");
        Path enc = Files.createDirectories(dir.resolve("enc"));
        for (String n : names) Files.writeString(enc.resolve(n), "copy");
        // the first older copy can't be moved: its name is taken in the archive folder
        Files.createDirectories(dir.resolve("arc").resolve(names.get(3)));
        // After the archive is confirmed, option 0 on Can't Archive stops trying.
        Dialogs.expect("Old Encrypted Copies", w -> Dialogs.click((Container) w, "Archive"));
        Dialogs.expect("Can't Archive", Dialogs.option(0));
        run(-1, choose(new ArrayList<>(), "Move"), "Archiving Done");
        // All five names remain. The lower and upper prefixes are not copies of each other. Of the
        // zeros, @3 is newest. @2 is blocked by the folder with its name in the archive, and
        // stopping there leaves @1 unmoved.
        assertEquals(new HashSet<>(names), Set.of(enc.toFile().list()));
    }

    @Test
    void zipNameListShowsOriginalsAndCancelOrEmptyChoiceZipsNothing() throws Exception {
        Set<Object> originals = new HashSet<>();
        // Collects column 2, the original names, from the zip list, then cancels it.
        Dialogs.expect("Encrypted Files to Zip", w -> {
            JTable t = Dialogs.find((Container) w, JTable.class, 0);
            for (int r = 0; r < t.getRowCount(); r++) originals.add(t.getValueAt(r, 2));
            Dialogs.click((Container) w, "Cancel");
        });
        run(-1, choose(new ArrayList<>(), "Encrypt", "Zip", "List"), "Zip Canceled");
        Path root = dir.resolve("root");
        // The originals are full paths under root.
        assertEquals(Set.of(root.resolve("Alpha/a.txt").toString(), root.resolve("Alpha/Notes").toString(),
                root.resolve("Beta/sub/c.txt").toString()), originals);

        Dialogs.expect("Encrypted Files to Zip", w -> {
            JTable t = Dialogs.find((Container) w, JTable.class, 0);
            // Every row in column 0 is unticked before pressing Zip.
            for (int r = 0; r < t.getRowCount(); r++) t.setValueAt(false, r, 0);
            Dialogs.click((Container) w, "Zip");
        });
        // Nothing changed since the last run, so Force is answered No. With every row unticked,
        // the run ends with Nothing to Zip and makes no zip file.
        run(1, choose(new ArrayList<>(), "Zip", "List"), "Nothing to Zip");
        assertEquals(0, files("enc", ".zip").length);
    }
}
