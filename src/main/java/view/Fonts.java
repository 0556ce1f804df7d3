/*
 * Holds the shared Font constants: eleven Arial faces, plain or bold, from 12 to 32 points, plus
 * one 12-point monospaced face, all made once when the class loads.
 */
package view;

import java.awt.Font;

/**
 * The fonts the views share.
 */
public final class Fonts {
    public static final Font F_ARIAL_12  = new Font("Arial", Font.PLAIN, 12);
    public static final Font F_ARIAL_12B = new Font("Arial", Font.BOLD, 12);
    public static final Font F_ARIAL_14  = new Font("Arial", Font.PLAIN, 14);
    public static final Font F_ARIAL_14B = new Font("Arial", Font.BOLD, 14);
    public static final Font F_ARIAL_16  = new Font("Arial", Font.PLAIN, 16);
    public static final Font F_ARIAL_18  = new Font("Arial", Font.PLAIN, 18);
    public static final Font F_ARIAL_18B = new Font("Arial", Font.BOLD, 18);
    public static final Font F_ARIAL_20  = new Font("Arial", Font.PLAIN, 20);
    public static final Font F_ARIAL_20B = new Font("Arial", Font.BOLD, 20);
    public static final Font F_ARIAL_28B = new Font("Arial", Font.BOLD, 28);
    public static final Font F_ARIAL_32  = new Font("Arial", Font.PLAIN, 32);
    public static final Font Mono12      = new Font(Font.MONOSPACED, Font.PLAIN, 12);

    /**
     * No instances; the fonts are read only through the static fields.
     */
    private Fonts() {}
}
