package view;

import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import resources.Consts;
import resources.Im;

import view.props.PropDisplayer;
import view.userMsg.Msg;

/**
 * A topic's help dialog: its help page and its learn-more page on two tabs. Links in them come to
 * hyperlinkUpdate, which opens them in the browser; subclasses act on their own named links first.
 */
public abstract class AbsHelpListener implements HyperlinkListener {
    /** The help dialog; not modal, so it stays open beside the view it helps with. */
    protected final JDialog helpDlg;
    /** The learn-more page's pane; subclasses may load other pages in it. */
    protected final JEditorPane learnMoreJep;

    /** Builds the dialog from the two pages (resource paths) and shows it. */
    protected AbsHelpListener(String topic, String helpPage, String learnMorePage) {
        learnMoreJep = makePane(learnMorePage);
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(Fonts.F_ARIAL_14B);
        tabs.add(topic + " Help", new JScrollPane(makePane(helpPage)));
        tabs.add("Learn More", new JScrollPane(learnMoreJep));

        helpDlg = new JDialog(ViewControl.jframe, topic + " Help & Learn More", false);
        helpDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        helpDlg.setContentPane(tabs);
        helpDlg.setPreferredSize(new Dimension(650, Math.min(720, Utils.getScreenSize().height - 80)));
        helpDlg.pack();
        helpDlg.setLocation(Utils.xPtForDlgAndJframe(helpDlg), 20);
        helpDlg.setVisible(true);
    }

    private JEditorPane makePane(String page) {
        JEditorPane jep = new JEditorPane();
        jep.setEditable(false);
        jep.setBackground(PropDisplayer.PEACH_COLOR);
        try {
            jep.setPage(Im.class.getResource(page));
        } catch (IOException e) {
            jep.setContentType("text/html");
            jep.setText("<html><br/><br/>Can't find the page " + page);
        }
        jep.addHyperlinkListener(this);
        return jep;
    }

    /** Opens a clicked link in the browser, or tells the user where it goes. */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent hle) {
        if (!HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
            return;
        }
        try {
            Desktop.getDesktop().browse(hle.getURL().toURI());
        } catch (Exception e) {
            Msg.except("Can't launch a browser." + Consts.NL + Consts.NL + "The link goes to:"
                       + Consts.NL + "<b>" + hle.getDescription() + "</b>",
                       "Can't Launch Browser", helpDlg, e);
        }
    }

    /** Places the dialog a little below and right of the help dialog and shows it. */
    protected void launchDlg(JDialog dlg) {
        dlg.pack();
        dlg.setLocation(helpDlg.getX() + 30, helpDlg.getY() + 60);
        dlg.setVisible(true);
    }
}
