package view;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import logOn.view.LogonCntrl;

import view.props.PropEncDisplayer;

/**
 * The views of the main frame, each made once, and the action that puts one in the frame.
 */
public final class MyPnls {

    public enum PNL {
        MSG_CIPHER, FILE_CIPHER, CAESAR, PROP_ENC, LOGON;

        private JPanel pnl;

        /** The view, made the first time it is asked for. */
        public JPanel getPnl() {
            if (pnl == null) {
                switch (this) {
                    case MSG_CIPHER:  pnl = new MsgCipherView(); break;
                    case FILE_CIPHER: pnl = new FileCipherView(); break;
                    case CAESAR:      pnl = new CaesarView("Caesar", new JButton()); break;
                    case PROP_ENC:    pnl = new PropEncDisplayer(); break;
                    default:          pnl = new LogonCntrl(); break;
                }
            }
            return pnl;
        }

        /** Puts this view in the main frame. */
        public ActionListener getAA() {
            return evt -> {
                ViewControl.jframe.setContentPane(getPnl());
                ViewControl.jframe.pack();
                Dimension screen = Utils.getScreenSize();
                Dimension size = ViewControl.jframe.getSize();
                ViewControl.jframe.setSize(Math.min(size.width, screen.width),
                                           Math.min(size.height, screen.height - 40));
                ViewControl.jframe.revalidate();
                ViewControl.jframe.repaint();
            };
        }
    }

    private MyPnls() {}
}
