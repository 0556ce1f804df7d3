package view;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

// TODO(skeleton): issue 4 fills this class.
public class ChooseSecKeyDialog extends JDialog {
    /** Lists the store's keys; choosing one puts its alias in aliasTf and selects its DES or AES button. */
    public ChooseSecKeyDialog(JTextField aliasTf, AbstractButton desBtn, AbstractButton aesBtn) {
        super(ViewControl.jframe, "Choose a Key Store Key", true);
    }

    public void addNewCreatedSecKeyToList(String alias, String desORaes) {}
}
