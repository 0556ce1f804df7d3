/*
 * Starts the program and owns the main frame and its one menu bar. main() runs the start steps in
 * order on the launching thread: the one-instance guard, logging setup, the Nimbus look, and
 * restoring the default key store if the store file is gone; only then is showFrame queued on the
 * event thread. The menu items swap views into the shared jframe through MyPnls, and the key store
 * menu's title follows the store's status through an observer.
 */
package view;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ensure.Ensure1JVM;

import key.KSDspthr;

import utils.CdecLogger;

import view.userMsg.Msg;

/**
 * The start: one instance per folder, logging, the look and feel, the key store, then the main
 * frame with its menu bar.
 */
public final class ViewControl {

    /** The main frame; it exists before anything else, as Msg reads it once when it loads. */
    public static final JFrame jframe = new JFrame("Security");

    /**
     * Built on the first getDocMenuBar call and reused after, so every caller gets the same bar.
     */
    private static JMenuBar docMenuBar;

    private static final Logger log = CdecLogger.getLogger(ViewControl.class);

    public static void main(String[] args) {
        // Runs first, before any logging or window work.
        Ensure1JVM.setUp();
        CdecLogger.setLoggerAttrib();
        CdecLogger.getPropSetLevel();
        // The look is set before the frame is shown, so the frame opens in Nimbus when it is
        // installed.
        installNimbus();
        putBackDefaultKeyStore();
        SwingUtilities.invokeLater(ViewControl::showFrame);
    }

    public static void installNimbus() {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                // When no Nimbus is installed the loop ends with the default look and nothing
                // logged; updateComponentTreeUI is needed because jframe already exists as a
                // static field.
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    SwingUtilities.updateComponentTreeUI(jframe);
                    return;
                }
            }
        } catch (Exception e) {
            log.warning("Nimbus look and feel not installed: " + e.getMessage());
        }
    }

    /** When the key store file is missing, the one the program came with is put in its place. */
    static void putBackDefaultKeyStore() {
        File ksFile = new File(KSDspthr.KS_DISK_LOC, KSDspthr.KS_NAME);
        // An existing store, even an old one the user put in place, is never overwritten.
        if (ksFile.exists()) {
            return;
        }
        // The stream is closed by try-with-resources; a failed directory or copy step is shown to
        // the user by Msg.except.
        try (InputStream in = ViewControl.class.getResourceAsStream("/resources/keystores/defaultKeyStore.jceks")) {
            Files.createDirectories(ksFile.getParentFile().toPath());
            Files.copy(in, ksFile.toPath());
            log.info("Installed the default key store: " + ksFile.getAbsolutePath());
        } catch (IOException e) {
            Msg.except("Can't install the default key store in\n\n" + ksFile.getParent(),
                       "Key Store Not Installed", e);
        }
    }

    /** The one menu bar; the views take it away in compact mode and put it back. */
    public static JMenuBar getDocMenuBar() {
        if (docMenuBar == null) {
            docMenuBar = makeMenuBar();
        }
        return docMenuBar;
    }

    private static JMenuBar makeMenuBar() {
        JMenu ciphers = new JMenu("Ciphers");
        ciphers.add(item("DES or AES a Message", MyPnls.PNL.MSG_CIPHER));
        ciphers.add(item("DES or AES a File", MyPnls.PNL.FILE_CIPHER));
        ciphers.add(item("Caesar Cipher", MyPnls.PNL.CAESAR));

        // The title carries the store status from the start and is rewritten by the observer
        // below.
        JMenu ksMenu = new JMenu(ksMenuText());
        JMenuItem open = new JMenuItem("Open Key Store");
        open.addActionListener(evt -> {
            // The dialog is shown only when the open attempt returns true.
            if (KSDspthr.tryToOpenKeyStore()) {
                KSDspthr.showKSOpenDialog();
            }
        });
        ksMenu.add(open);
        // The notification comes before the store is set, so only the status is read here.
        KSDspthr.getKSDspthr().addObserver((observable, locked) -> ksMenu.setText(ksMenuText()));

        JMenu folders = new JMenu("Folders");
        folders.add(item("Encrypt, Archive, Zip a Folder", MyPnls.PNL.PROP_ENC));

        JMenu logons = new JMenu("Logon Stores");
        logons.add(item("Logon Password Stores", MyPnls.PNL.LOGON));

        JMenu help = new JMenu("Help");
        JMenuItem homeHelp = new JMenuItem("Home Help");
        homeHelp.addActionListener(evt -> new HomeHelp().getInfoDlg().setVisible(true));
        help.add(homeHelp);

        JMenuBar bar = new JMenuBar();
        for (JMenu m : new JMenu[] {ciphers, ksMenu, folders, logons, help}) {
            m.setFont(Fonts.F_ARIAL_16);
            bar.add(m);
        }
        return bar;
    }

    private static JMenuItem item(String text, MyPnls.PNL pnl) {
        JMenuItem item = new JMenuItem(text);
        // Each item's listener puts that view in the frame; MyPnls makes the view on the first
        // click.
        item.addActionListener(pnl.getAA());
        return item;
    }

    private static String ksMenuText() {
        return "Key Store (" + KSDspthr.getKsStatus().name().toLowerCase() + ")";
    }

    private static void showFrame() {
        JLabel home = new JLabel("<html><p style='font-size:20pt'>Security</p>"
                + "<p style='font-size:14pt'>Choose a tool from the menu bar.</p>", SwingConstants.CENTER);
        // Gives pack a fixed size to work from for the home screen.
        home.setPreferredSize(new Dimension(700, 450));
        jframe.setContentPane(home);
        jframe.setJMenuBar(getDocMenuBar());
        jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jframe.pack();
        jframe.setLocation(20, 20);
        jframe.setVisible(true);
        log.info("Main frame shown");
    }

    private ViewControl() {}
}
