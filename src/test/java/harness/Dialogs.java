package harness;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Watches the dialogs the program opens and keeps their titles. A dialog that a test expects gets
 * the test's action; any other dialog is closed at once, so a modal dialog never blocks a test.
 */
public final class Dialogs {
    private static final List<String> titles = new ArrayList<>();
    private static final List<Object[]> expected = new ArrayList<>();

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
                opened((Dialog) e.getSource());
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    private static void opened(Dialog dlg) {
        Consumer<Window> action = Window::dispose;
        synchronized (Dialogs.class) {
            titles.add(dlg.getTitle());
            for (Iterator<Object[]> it = expected.iterator(); it.hasNext(); ) {
                Object[] exp = it.next();
                if (dlg.getTitle() != null && dlg.getTitle().contains((String) exp[0])) {
                    it.remove();
                    @SuppressWarnings("unchecked")
                    Consumer<Window> act = (Consumer<Window>) exp[1];
                    action = act;
                    break;
                }
            }
        }
        Consumer<Window> todo = action;
        SwingUtilities.invokeLater(() -> todo.accept(dlg));
    }

    /** The next dialog whose title contains titlePart gets the action (on the event thread). */
    public static synchronized void expect(String titlePart, Consumer<Window> action) {
        expected.add(new Object[] {titlePart, action});
    }

    /** Forgets the titles seen and the expectations not met. */
    public static synchronized void reset() {
        titles.clear();
        expected.clear();
    }

    public static synchronized List<String> titles() {
        return new ArrayList<>(titles);
    }

    /** Waits up to 10 s for a dialog whose title contains titlePart to have opened. */
    public static boolean waitFor(String titlePart) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (seen(titlePart)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public static synchronized boolean seen(String titlePart) {
        return titles.stream().anyMatch(t -> t != null && t.contains(titlePart));
    }

    /** Answers a JOptionPane dialog with its option of this index. */
    public static Consumer<Window> option(int index) {
        return w -> {
            JOptionPane pane = find(w, JOptionPane.class, 0);
            Object[] opts = pane.getOptions();
            pane.setValue(opts != null ? opts[index] : Integer.valueOf(index));
            w.dispose();
        };
    }

    /** Clicks the button whose text contains textPart. */
    public static void click(Container c, String textPart) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (b.getText() != null && b.getText().contains(textPart)) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("No button '" + textPart + "' in " + c);
    }

    /** Sets the text of the index-th text component of type cls. */
    public static <T extends JTextComponent> T type(Container c, Class<T> cls, int index, String text) {
        T tc = find(c, cls, index);
        tc.setText(text);
        return tc;
    }

    public static <T> T find(Container c, Class<T> cls, int index) {
        List<T> found = all(c, cls);
        if (found.size() <= index) {
            throw new AssertionError("No " + cls.getSimpleName() + " #" + index + " in " + c);
        }
        return found.get(index);
    }

    /** Every component of type cls under c, in depth-first order. */
    public static <T> List<T> all(Container c, Class<T> cls) {
        List<T> found = new ArrayList<>();
        collect(c, cls, found);
        return found;
    }

    private static <T> void collect(Container c, Class<T> cls, List<T> found) {
        for (Component comp : c.getComponents()) {
            if (cls.isInstance(comp)) {
                found.add(cls.cast(comp));
            }
            if (comp instanceof Container) {
                collect((Container) comp, cls, found);
            }
        }
    }

    private Dialogs() {}
}
