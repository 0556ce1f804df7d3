package logOn.view;

import javax.swing.JPanel;
import javax.swing.JTextField;

// TODO(skeleton): issue 7 fills this class.
public class LogonCntrl extends JPanel {
    public static JTextField getPbeTf() { return null; }

    public static JTextField getSkAliasTf() { return null; }

    public static String getDesOrAes() { return null; }

    public static String getCurrentSelectedDataBase() { return null; }

    public static int getWait() { return 0; }

    public static void setNewTimeout(int minutes) {}
}
