package view;

// TODO(skeleton): issue 5 fills this class.
public class MsgHelpListener extends AbsHelpListener {
    public MsgHelpListener() {
        super("Message", "", "");
    }
}
