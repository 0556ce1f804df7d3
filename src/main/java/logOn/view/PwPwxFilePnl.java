package logOn.view;

import javax.swing.JPanel;
import javax.swing.JTextField;

// TODO(skeleton): issue 7 fills this class.
public class PwPwxFilePnl extends JPanel {
    public JTextField getPbeTf() { return null; }

    public JTextField getSkAliasTf() { return null; }

    public String getDesORaes() { return null; }
}
