/*
 * Tests the help windows and holds helpers that other tests share: finding a main menu item,
 * opening the file help, and clicking links and waiting for pages in help panes. An editor pane's
 * page may load after a call returns, so clickLink and page poll up to 50 times at 100 ms rather
 * than read once. The home help test checks the help's cards and where the frame is left
 * afterwards; the file help test follows named links, a learn-more page and its way back, and a
 * web link with no browser.
 */
package view;

import static javax.swing.event.HyperlinkEvent.EventType.ACTIVATED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

import harness.App;
import harness.Dialogs;

/**
 * The home help's cards, and the file help's named links and web links.
 */
class HelpIT {

    /** The item of the main menu bar with this text. */
    static JMenuItem menuItem(String text) {
        JMenuBar bar = ViewControl.getDocMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            // Only items directly in each top-level menu are searched, so an item inside a submenu
            // is not found.
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("No menu item " + text);
    }

    /** Opens the file help as the file view's ? button does, and keeps it open. */
    static FileHelpListener openFileHelp() throws Exception {
        // The handler does nothing, so the dialog stays open and the caller must dispose
        // fh.helpDlg.
        Dialogs.expect("File Help", w -> { });
        return App.call(FileHelpListener::new);
    }

    /** The file help's own page. */
    static JEditorPane helpPane(FileHelpListener fh) throws Exception {
        return App.call(() -> Dialogs.find(fh.helpDlg, JEditorPane.class, 0));
    }

    /** Clicks the link of the page whose href is desc (null: its first web link) once loaded. */
    static void clickLink(JEditorPane jep, String desc) throws Exception {
        for (int i = 0; i < 50; i++) {
            boolean clicked = App.call(() -> {
                HTMLDocument doc = (HTMLDocument) jep.getDocument();
                for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid(); it.next()) {
                    String href = (String) it.getAttributes().getAttribute(HTML.Attribute.HREF);
                    // A null desc takes the first anchor whose href starts with http; otherwise
                    // the href must equal desc exactly.
                    if (href != null && (desc == null ? href.startsWith("http") : desc.equals(href))) {
                        // The event's URL is href resolved against the pane's current page, and
                        // its description is href itself.
                        jep.fireHyperlinkUpdate(new HyperlinkEvent(jep, ACTIVATED, new URL(jep.getPage(), href), href));
                        return true;
                    }
                }
                return false;
            });
            if (clicked) {
                return;
            }
            // With no matching link yet the page may still be loading, so it waits and retries,
            // about 5 s in all.
            Thread.sleep(100);
        }
        throw new AssertionError("No link " + desc + " in " + jep.getPage());
    }

    /** The file name of the pane's page, once it is name or after 5 s. */
    static String page(JEditorPane jep, String name) throws InterruptedException {
        for (int i = 0; i < 50 && !String.valueOf(jep.getPage()).endsWith("/" + name); i++) {
            Thread.sleep(100);
        }
        return String.valueOf(jep.getPage()).replaceAll(".*/", "");
    }

    @Test
    void homeHelpShowsItsCardsAndExitPutsTheFrameBack() throws Exception {
        App.start();
        Dialogs.reset();
        Dimension size = App.call(ViewControl.jframe::getSize);
        // A frame too wide for the help to fit beside it on the screen
        App.onEdt(() -> ViewControl.jframe.setSize(Utils.getScreenSize().width - 600, size.height));
        Point before = App.call(ViewControl.jframe::getLocation);
        List<JEditorPane> shown = new ArrayList<>();
        boolean[] onScreen = new boolean[1];
        Dialogs.expect("Hands-on", w -> {
            try {
                Rectangle screen = w.getGraphicsConfiguration().getBounds();
                // The help counts as on screen when its right edge lies within its screen's
                // bounds.
                onScreen[0] = w.getX() + w.getWidth() <= screen.x + screen.width;
                // After each card button every showing editor pane is kept, so one showing pane
                // per card gives the three asserted below.
                for (String btn : new String[] {"Menu", "Learning", "Tools"}) {
                    Dialogs.click((JDialog) w, btn);
                    for (JEditorPane jep : Dialogs.all((JDialog) w, JEditorPane.class)) {
                        if (jep.isShowing()) {
                            shown.add(jep);
                        }
                    }
                }
                Dialogs.click((JDialog) w, "Exit");
            } finally {
                w.dispose();
            }
        });
        App.onEdt(menuItem("Home Help")::doClick);
        // The frame's size is put back before any assertion can fail.
        App.onEdt(() -> ViewControl.jframe.setSize(size));
        assertTrue(onScreen[0], "the help is on the screen");
        String[] pages = {"menuBars.html", "encAndLearnToWeb.html", "tools.html"};
        assertEquals(3, shown.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(pages[i], page(shown.get(i), pages[i]));
        }
        assertEquals(before, App.call(ViewControl.jframe::getLocation));
    }

    @Test
    void fileHelpLinksOpenTheirExamplesAndTheKeyPageReturns() throws Exception {
        App.start();
        Dialogs.reset();
        FileHelpListener fh = openFileHelp();
        JEditorPane help = helpPane(fh);
        for (String link : new String[] {"encFileFmt", "makeLpStore", "suggested"}) {
            clickLink(help, link);
        }
        for (String title : new String[] {"Encrypted File Format", "LogonPassword Store", "Suggested Book"}) {
            assertTrue(Dialogs.seen(title), title + " in " + Dialogs.titles());
        }

        clickLink(fh.learnMoreJep, "KeyIsKey");
        assertEquals("keyIsKey.html", page(fh.learnMoreJep, "keyIsKey.html"));
        clickLink(fh.learnMoreJep, "keyIsKeyExit");
        assertEquals("fileCipherLearnMore.html", page(fh.learnMoreJep, "fileCipherLearnMore.html"));
        assertEquals(700, (int) App.call(fh.helpDlg::getWidth));

        // Where a browser can be launched the rest is skipped, since the click would open one;
        // otherwise the first web link must bring up the Can't Launch Browser dialog.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE),
                    "a browser would open");
        clickLink(help, null);
        assertTrue(Dialogs.waitFor("Can't Launch Browser"), Dialogs.titles().toString());
        App.onEdt(fh.helpDlg::dispose);
    }
}
