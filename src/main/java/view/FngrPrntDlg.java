package view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import key.KSDspthr;

import utils.ByteUtils;
import utils.Digester;
import utils.FngrPrntAttributes;
import utils.FngrPrntMaker;

import view.userMsg.Msg;

/**
 * Shows the MD5, SHA-1 and SHA-256 fingerprints of the program's jar, to compare with the ones
 * its maker publishes, and on request the SHA-1 of every file under the folder encryption root.
 */
public class FngrPrntDlg extends JDialog {
    private final JTextArea filesTa = new JTextArea(12, 90);

    /** A modal dialog for the caller to place and show; opener names the help that opens it. */
    public FngrPrntDlg(String opener) {
        super(ViewControl.jframe, "Fingerprints of the Program and Folder Files", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        File jar = new File(KSDspthr.JAR_PATH);
        byte[][] digests = Digester.digestFileMdSha1And256(jar);
        JPanel jarPnl = new JPanel(new GridLayout(0, 1, 4, 4));
        jarPnl.add(new JLabel(jar.getAbsolutePath()));
        String[] names = {"MD5", "SHA-1", "SHA-256"};
        for (int i = 0; i < names.length; i++) {
            JTextField tf = new JTextField(ByteUtils.byteArrayToHexString(digests[i]));
            tf.setEditable(false);
            tf.setFont(Fonts.Mono12);
            jarPnl.add(new JLabel(names[i]));
            jarPnl.add(tf);
        }
        jarPnl.setBorder(Common.makeControlBorder("  Program Jar  "));

        JButton filesBtn = new JButton("Fingerprint (SHA-1) Every File Under the Folder Root");
        filesBtn.addActionListener(evt -> listFiles());
        filesTa.setEditable(false);
        filesTa.setFont(Fonts.Mono12);
        JPanel filesPnl = new JPanel(new BorderLayout(0, 8));
        filesPnl.add(filesBtn, BorderLayout.NORTH);
        filesPnl.add(new JScrollPane(filesTa));

        JPanel pnl = new JPanel(new BorderLayout(0, 15));
        pnl.add(jarPnl, BorderLayout.NORTH);
        pnl.add(filesPnl);
        pnl.setBorder(Borders.EMPTY_10_10);
        setContentPane(pnl);
    }

    /** Lists digest, path and time of every file under the root; the maker reports failures. */
    private void listFiles() {
        StringBuilder sb = new StringBuilder();
        try {
            for (FngrPrntAttributes fpa : new FngrPrntMaker().getFilesOnDiskList()) {
                sb.append(fpa.digest).append("  ").append(fpa.name).append("  (")
                  .append(Msg.dateFmt(fpa.lastModified)).append(")\n");
            }
        } catch (FileNotFoundException e) {
            return;
        }
        filesTa.setText(sb.toString());
        filesTa.setCaretPosition(0);
    }

    private static final long serialVersionUID = 1L;
}
