package view;

import java.awt.Color;
import java.util.List;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Marks the selected button of a help dialog.
 */
public final class HelpStatics {

    public static final Border BtnBorder = new LineBorder(Color.ORANGE.darker(), 3);

    /** The selected button gets BtnBorder, the others their normal border. */
    public static void setBtnBorders(List<JButton> buttons, JButton selected) {
        for (JButton b : buttons) {
            b.setBorder(b == selected ? BtnBorder : UIManager.getBorder("Button.border"));
        }
    }

    private HelpStatics() {}
}
