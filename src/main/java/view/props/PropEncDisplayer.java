package view.props;

import javax.swing.JPanel;

// TODO(skeleton): issue 6 fills this class.
public class PropEncDisplayer extends JPanel {
    public void setPropEncSizeAndBtnsEnable(boolean b) {}
}
