package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * The Caesar view's secret key control: two buttons that move the key one letter up or down and
 * refresh the view's shift and cipher rows.
 */
public class CaesarButtons implements ActionListener {
    private final CaesarView view;
    private final JButton upBtn;
    private final Box buttonBox = Box.createVerticalBox();

    /** The given button becomes the key-up button; the key-down button is made here. */
    public CaesarButtons(CaesarView view, JButton btn) {
        this.view = view;
        upBtn = btn;
        upBtn.setText("Key +1");
        for (JButton b : new JButton[] {upBtn, new JButton("Key -1")}) {
            b.setFont(Fonts.F_ARIAL_14B);
            b.addActionListener(this);
            buttonBox.add(b);
            buttonBox.add(Boxes.cra(5, 10));
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        view.caesar.addToKey(evt.getSource() == upBtn ? 1 : -1);
        view.updateClearCryptJText();
    }

    public Box getButtonBox() {
        return buttonBox;
    }
}
