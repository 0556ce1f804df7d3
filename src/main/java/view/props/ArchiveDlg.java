/*
 * Asks the user to confirm acting on older encrypted copies under the saved policy. It reads the
 * policy from the settings: KEEP shows the archive folder and an Archive button, and any other
 * policy shows delete. Its action button closes the dialog before calling the archiver, then shows
 * the archiver's result if there is one. Cancel only closes it.
 */
package view.props;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import utils.Archiver;
import utils.props.PropsZC;

import view.Borders;
import view.Boxes;
import view.Fonts;
import view.ViewControl;
import view.userMsg.Msg;

/**
 * Modal: shows the policy and how many old encrypted copies it acts on; its button archives (or
 * deletes) them and shows the result.
 */
public class ArchiveDlg extends JDialog {

    public ArchiveDlg(Archiver archiver, int numDups) {
        super(ViewControl.jframe, "Old Encrypted Copies", true);
        Archiver.Policy policy = PropsZC.getProps().getArc_DelPolicy();
        // Every policy other than KEEP is worded as a delete, both in the label and on the button.
        boolean keep = policy == Archiver.Policy.KEEP;
        // With 2 copies under KEEP, the text reads "2 older encrypted copies to move to the
        // archive folder", with the folder in bold on a second paragraph.
        JLabel lbl = new JLabel("<html><p>" + numDups + " older encrypted copies to "
                + (keep ? "move to the archive folder</p><p><b>" + PropsZC.getProps().getDirArchive() + "</b>"
                        : "<b>delete</b>") + "</p>", policy.getIcon(), JLabel.LEFT);
        lbl.setFont(Fonts.F_ARIAL_16);
        lbl.setBorder(Borders.EMPTY_10_10);

        JButton go = new JButton(keep ? "Archive" : "Delete");
        JButton cancel = new JButton("Cancel");
        go.addActionListener(e -> {
            // Disposing first closes the modal dialog before the archiving work and its result
            // message run on the event thread.
            dispose();
            String result = archiver.doArchiving();
            // A null result shows no message.
            if (result != null) Msg.info(result, "Archiving Done");
        });
        cancel.addActionListener(e -> dispose());

        add(lbl, BorderLayout.CENTER);
        add(Boxes.makeButtonBox("", new JButton[] {go, cancel}), BorderLayout.SOUTH);
        pack();
    }
}
