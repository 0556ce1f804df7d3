package view;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The pieces of the Caesar view's key display: the alphabet rows and their border.
 */
public final class Common {
    /** The 26 letters, then the space, which the cipher keeps as it is. */
    public static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".split("");

    public static ArrayList<JTextField> list_TextFlds(List<?> list, Color bg, Color fg) {
        return list_TextFlds(list, bg, fg, 16);
    }

    /** One read-only, centred field per item, in the colours and font size given. */
    public static ArrayList<JTextField> list_TextFlds(List<?> list, Color bg, Color fg, int size) {
        ArrayList<JTextField> fields = new ArrayList<>();
        for (Object item : list) {
            JTextField tf = new JTextField(String.valueOf(item), 2);
            tf.setEditable(false);
            tf.setHorizontalAlignment(JTextField.CENTER);
            tf.setBackground(bg);
            tf.setForeground(fg);
            tf.setFont(Fonts.F_ARIAL_16.deriveFont(Font.BOLD, size));
            tf.setBorder(Borders.BRD_LINE_GRAY);
            fields.add(tf);
        }
        return fields;
    }

    /** The three rows, one above the other: plain letters, shifts, cipher letters. */
    public static JPanel makeAlphabetPnl(List<JTextField> clear, List<JTextField> shift, List<JTextField> crypt) {
        JPanel pnl = new JPanel(new GridLayout(3, 0, 2, 2));
        for (List<JTextField> row : List.of(clear, shift, crypt)) {
            row.forEach(pnl::add);
        }
        pnl.setOpaque(false);
        return pnl;
    }

    /** A titled line border with room inside. */
    public static Border makeControlBorder(String title) {
        return BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Borders.BRD_LINE_GRAY, title, TitledBorder.LEFT,
                                                 TitledBorder.TOP, Fonts.F_ARIAL_16),
                Borders.EMPTY_10_10);
    }

    private Common() {}
}
