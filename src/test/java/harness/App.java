package harness;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import key.KSDspthr;

import view.ViewControl;

/**
 * The program as the tests run it: started once per test JVM from the jar's folder, and driven on
 * the event thread.
 */
public final class App {
    /** The key store's initial password, as the README states it. */
    public static final String INITIAL_PW = "initial-pw";

    private static boolean started;

    /** Starts the program as its jar does, and waits for the main frame. */
    public static synchronized void start() throws Exception {
        if (!started) {
            Dialogs.reset();
            ViewControl.main(new String[0]);
            started = true;
        }
        for (int i = 0; i < 100 && !ViewControl.jframe.isShowing(); i++) {
            Thread.sleep(100);
        }
    }

    /** Runs the code on the event thread and waits for it, dialogs it opens included. */
    public static void onEdt(Runnable r) throws Exception {
        call(() -> { r.run(); return null; });
    }

    public static <T> T call(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            });
        } catch (InvocationTargetException e) {
            throw new AssertionError(e.getCause());
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Types the password into the key store's password dialog and presses Enter. */
    public static void typePassword(Window w, String pw) {
        JPasswordField pf = Dialogs.find(w, JPasswordField.class, 0);
        pf.setText(pw);
        pf.postActionEvent();
    }

    /** Opens the key store with the initial password unless it is open already. */
    public static void openStore() throws Exception {
        if (KSDspthr.getKsStatus() == KSDspthr.KsStatus.LOCKED) {
            Dialogs.expect("KeyStore Closed", w -> typePassword(w, INITIAL_PW));
        }
        onEdt(KSDspthr::tryToOpenKeyStore);
    }

    private App() {}
}
