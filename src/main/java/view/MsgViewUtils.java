/*
 * Stacks the three cipher fields, each under its label, in a transparent vertical panel, and makes
 * the large bold view titles; both set only fonts, borders and sizes on the components.
 */
package view;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The layout of the cipher views' clear, encrypted and decrypted fields, and their titles.
 */
public final class MsgViewUtils {

    /** Each field under its label, one below the other. */
    public static JPanel layoutMsgJTfsPnl(JTextField clear, JTextField enc, JTextField dec) {
        JPanel pnl = new JPanel();
        pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
        pnl.setOpaque(false);
        // names and tfs pair by index, so both must keep the same length and order.
        String[] names = {"Clear", "Encrypted", "Decrypted"};
        JTextField[] tfs = {clear, enc, dec};
        for (int i = 0; i < tfs.length; i++) {
            JLabel lbl = new JLabel(names[i]);
            lbl.setFont(Fonts.F_ARIAL_16);
            // No gap above the first label; each later one has 14 pixels to part it from the field
            // above.
            lbl.setBorder(new EmptyBorder(i == 0 ? 0 : 14, 2, 4, 0));
            tfs[i].setFont(Fonts.F_ARIAL_16);
            tfs[i].setColumns(45);
            // Width unbounded but height fixed at preferred, so BoxLayout widens the field with
            // the panel and never makes it taller.
            tfs[i].setMaximumSize(new Dimension(Short.MAX_VALUE, tfs[i].getPreferredSize().height));
            for (JComponent c : new JComponent[] {lbl, tfs[i]}) {
                c.setAlignmentX(JComponent.LEFT_ALIGNMENT);
                pnl.add(c);
            }
        }
        return pnl;
    }

    public static JLabel makeTitle(String title) {
        JLabel lbl = new JLabel(title);
        lbl.setFont(Fonts.F_ARIAL_28B);
        return lbl;
    }

    private MsgViewUtils() {}
}
