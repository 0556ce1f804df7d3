package view;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// TODO(skeleton): issue 3 fills this class.
public final class MsgViewUtils {
    public static JPanel layoutMsgJTfsPnl(JTextField clear, JTextField enc, JTextField dec) { return new JPanel(); }

    public static JLabel makeTitle(String title) { return new JLabel(title); }
}
