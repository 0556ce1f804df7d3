package view;

/**
 * The help of the message ciphers: the DES or AES message view and the Caesar view.
 */
public class MsgHelpListener extends AbsHelpListener {

    /** Opens the message help. */
    public MsgHelpListener() {
        super("Message", "/resources/messageCiphers/msgCipherHelp.html",
              "/resources/messageCiphers/msgCipherLearnMore.html");
    }
}
