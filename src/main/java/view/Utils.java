package view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Screen and placement arithmetic for dialogs.
 */
public final class Utils {

    public static Point getScreenCenter() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    }

    public static Dimension getScreenSize() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    /** The x that centres the window over the main frame, kept on the screen. */
    public static int xPtForDlgAndJframe(Window window) {
        int x = ViewControl.jframe.getX() + (ViewControl.jframe.getWidth() - window.getWidth()) / 2;
        return Math.max(0, Math.min(x, getScreenSize().width - window.getWidth()));
    }

    /** The point that centres the component horizontally over the main frame, at its top. */
    public static Point xForContainerCenterInJframe(Component component) {
        int x = ViewControl.jframe.getX() + (ViewControl.jframe.getWidth() - component.getWidth()) / 2;
        return new Point(Math.max(0, x), ViewControl.jframe.getY());
    }

    private Utils() {}
}
