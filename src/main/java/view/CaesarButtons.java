package view;

import javax.swing.Box;
import javax.swing.JButton;

// TODO(skeleton): issue 5 fills this class.
public class CaesarButtons {
    public CaesarButtons(CaesarView view, JButton btn) {}

    public Box getButtonBox() { return Box.createVerticalBox(); }
}
