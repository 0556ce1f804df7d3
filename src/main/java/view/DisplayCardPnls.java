package view;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

// TODO(skeleton): issue 4 fills this class.
public class DisplayCardPnls extends JPanel {
    public static final Dimension cardPnlDim = new Dimension(800, 600);

    public DisplayCardPnls(JDialog dialog) {}
}
