package view;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

// TODO(skeleton): issue 5 fills this class.
public abstract class AbsHelpListener implements HyperlinkListener {
    protected final JDialog helpDlg = new JDialog();
    protected final JEditorPane learnMoreJep = new JEditorPane();

    protected AbsHelpListener(String topic, String helpPage, String learnMorePage) {}

    @Override
    public void hyperlinkUpdate(HyperlinkEvent hle) {}

    protected void launchDlg(JDialog dlg) {}
}
