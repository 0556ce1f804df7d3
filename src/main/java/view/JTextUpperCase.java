package view;

import javax.swing.JTextField;

// TODO(skeleton): issue 5 fills this class.
public class JTextUpperCase extends JTextField {
    public JTextUpperCase() {}

    public JTextUpperCase(String text) { super(text); }
}
