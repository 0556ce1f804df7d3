/*
 * Border constants built once when the class loads, so every view sets the same instances rather
 * than making its own.
 */
package view;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * The borders the views share.
 */
public final class Borders {
    public static final Border EMPTY         = new EmptyBorder(0, 0, 0, 0);
    public static final Border EMPTY_10_10   = new EmptyBorder(10, 10, 10, 10);
    /**
     * A one-pixel gray outline.
     */
    public static final Border BRD_LINE_GRAY = new LineBorder(Color.GRAY, 1);

    private Borders() {}
}
