package resources;

import java.net.URL;

import javax.swing.ImageIcon;

import view.ImageIconMaker;

/**
 * Values shared by the views and the model.
 */
public final class Consts {
    /** Line break of messages (Msg turns it into a break tag) and of store files. */
    public static final String NL = "\n";

    /** The reduce buttons' two states; the views compare them by identity. */
    public static final ImageIcon upIcon   = ImageIconMaker.makeImageIcon("up.png");
    public static final ImageIcon downIcon = ImageIconMaker.makeImageIcon("down.png");

    public static final URL qMarkSpyURL = Im.class.getResource("images/qMarkSpy.png");
    public static final URL ksOpenURL   = Im.class.getResource("images/keystore-open-shadow.png");

    private Consts() {}
}
