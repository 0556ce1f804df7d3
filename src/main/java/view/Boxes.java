package view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Boxes that several views lay out the same way.
 */
public final class Boxes {

    /** A rigid area w wide and h high. */
    public static Component cra(int w, int h) {
        return Box.createRigidArea(new Dimension(w, h));
    }

    /**
     * Title on the left, then the reduce button and the help button on the right. The listener
     * goes on the help button only: the reduce button's owner listens to it itself.
     */
    public static Box makeTitleBox(JComponent title, JButton qMarkBtn, JButton reduceBtn,
                                   ActionListener listener) {
        Box box = makeTitleBox(title, qMarkBtn, listener);
        box.add(reduceBtn, box.getComponentCount() - 2);
        box.add(cra(15, 5), box.getComponentCount() - 2);
        return box;
    }

    /** Title on the left and the help button on the right. */
    public static Box makeTitleBox(JComponent title, JButton qMarkBtn, ActionListener listener) {
        if (qMarkBtn.getIcon() == null) {
            qMarkBtn.setIcon(ImageIconMaker.IMG_Q_MARK);
        }
        qMarkBtn.setContentAreaFilled(false);
        qMarkBtn.setBorder(Borders.EMPTY);
        qMarkBtn.addActionListener(listener);
        Box box = Box.createHorizontalBox();
        box.add(title);
        box.add(Box.createHorizontalGlue());
        box.add(qMarkBtn);
        box.add(cra(10, 5));
        return box;
    }

    /** Encrypt and Decrypt buttons, whose action commands are their names. */
    public static Box makeEncButtons_in_Box(ActionListener listener) {
        JButton enc = new JButton("Encrypt");
        JButton dec = new JButton("Decrypt");
        for (JButton b : new JButton[] {enc, dec}) {
            b.setActionCommand(b.getText());
            b.addActionListener(listener);
        }
        return makeButtonBox("", new JButton[] {enc, dec});
    }

    /** The buttons side by side, in a titled border when the title is not empty. */
    public static Box makeButtonBox(String title, JButton[] btns) {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        for (JButton b : btns) {
            b.setFont(Fonts.F_ARIAL_16);
            box.add(b);
            box.add(Box.createHorizontalGlue());
        }
        box.setBorder(title.isEmpty() ? Borders.EMPTY_10_10 : BorderFactory.createTitledBorder(title));
        return box;
    }

    private Boxes() {}
}
