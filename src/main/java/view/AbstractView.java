package view;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import model.crypt.MsgAndFileKeys;

import resources.Consts;

import view.props.PropDisplayer;

// TODO(skeleton): issue 3 fills this class.
public abstract class AbstractView extends JPanel implements ActionListener {
    protected final JTextField TF_CLEAR = new JTextField(), TF_ENC = new JTextField(), TF_DEC = new JTextField(),
                               TF_PBE = new JTextField(), TF_SEC_KEY_ALIAS = new JTextField();
    protected final JButton encBtn = new JButton("Encrypt"), decBtn = new JButton("Decrypt"),
                            qMarkBtn = new JButton(), reduceBtn = new JButton(Consts.upIcon);
    protected final JPanel pbeKeyStorePnl = new JPanel();
    protected final Color peach = PropDisplayer.PEACH_COLOR;

    public MsgAndFileKeys.KeyType pbeOrKeyStore() { return null; }

    public String getDesORaes() { return "DES"; }

    @Override
    public void actionPerformed(ActionEvent evt) {}
}
