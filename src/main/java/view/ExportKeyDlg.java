/*
 * Shows a modal dialog that lists the key store's secret keys and lets the user export the
 * selected one either encrypted or as a clear base64 text file. The list is filled from
 * KSDspthr.getKeyLstAndType(), and each entry is a type letter followed by the alias.
 * actionPerformed is the single listener for all four buttons and acts on the selected alias. The
 * clear path previews makeExportKeyString, asks for confirmation, then calls exportClearKey to
 * write the file. The encrypted path hands the alias to an EncExpKeyPanel in a nested modal
 * dialog.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import javax.crypto.SecretKey;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import key.KSDspthr;

import resources.Consts;

import utils.Base64Coder;
import utils.NotesWind_MouseListener;

import view.props.PropDisplayer;
import view.userMsg.Msg;

/**
 * This dialog is shown from {@link KSOpenDlg} to choose one of the secret keys
 * in the key store to export, either encrypted or in the clear.
 * <p>
 * The dialog's {@link ActionListener} is registered for all its buttons.
 */
@SuppressWarnings("serial")
public final class ExportKeyDlg extends JDialog implements ActionListener {

    /**
     * Entries are type letter plus alias; the selected entry decides which key both export buttons
     * act on.
     */
    private final JList keyStoreKeysList;
    /**
     * Help button; it is placed and wired in makeTitlePnl rather than in the constructor's button
     * loop.
     */
    private final JButton qBtn = new JButton(ImageIconMaker.IMG_Q_MARK);

    private final JButton encBtn = new JButton("Encrypted");
    /**
     * This text is an HTML fragment; the <br/> and span only render once the constructor prepends
     * htmlTop4.
     */
    private final JButton clearBtn = new JButton(
        "Clear<br/><span style='font-size:14pt'>(unencrypted)</span>");
    private final JButton cancelBtn = new JButton("Cancel");

    /**
     * The opening dialog, used to position the encrypt dialog and told through setKeyOpBtns(null)
     * when this dialog finishes.
     */
    private final KSOpenDlg ksDlg;

    /**
     * HTML prefixes for the three button texts; the number is the vertical padding in points, and
     * htmlTop4 also centres the two-line clear label.
     */
    private static final String htmlTop14 =
        "<html><p style='padding:14pt 8pt; font-size:16pt'>";
    private static final String htmlTop12 =
        "<html><p style='padding:12pt 8pt; font-size:16pt'>";
    private static final String htmlTop4 =
        "<html><p style='padding: 4pt 8pt; font-size:16pt; text-align:center'>";


    @Override
    public void actionPerformed (ActionEvent e){
        Object btn = e.getSource();
        // The alias is read before the button is checked. With no entry selected, the two export
        // buttons do nothing and the alias is null. Each entry is a one-letter type followed by
        // the alias, and the letter is dropped here.
        Object selected = keyStoreKeysList.getSelectedValue();
        if (selected == null && (clearBtn == btn || encBtn == btn)) {return;}
        // For example, an entry "Aabc" yields the alias "abc".
        String alias = selected == null ? null : ((String) selected).substring(1);

        if (qBtn == btn){
            URL url = getClass().getResource(
                "/resources/keystores/info/transport/exportKey.png");
            String html = new StringBuilder(
                    "<body style='background-color:rgb(64,64,64)'>"
                        + "<p style='margin:12pt'>"
                        + "<img src='")
                            .append(url)
                        .append("'  width='624' height='520'>")
                        .toString();

            JEditorPane jep = new JEditorPane("text/html", html);
            // The help text is a single image inside an HTML pane, shown in its own window at this
            // dialog's screen location.
            new NotesWind_MouseListener(this, "Export Choices",
                    jep, getLocationOnScreen()).setVisible(true);

        } else if (clearBtn == btn){
            String hrt = "<hr style='margin:0pt 0pt 4pt'>";
            String hrb = "<hr style='margin:4pt 0pt 0pt'>";
            // The preview calls makeExportKeyString, so the user sees exactly the text that
            // exportClearKey will later rebuild and write.
            String msg =
                new StringBuilder("<h1>Exporting unprotected secret key</h1>")
                    .append(Consts.NL)
                .append("The following will be saved to exported file")
                    .append(Consts.NL)
                    .append(Consts.NL)
                    .append(hrt)
                .append("<div style='background-color:rgb(254,243,194); padding:8pt'>")
                    .append(makeExportKeyString(alias))
                    .append("</div>")
                    .append(hrb)
                .append(Consts.NL)
                .append(
                    "<p>"
                  + "&emsp; &emsp; &emsp; <b>Continue</b> with export ?"
                  + "</p>")
                    .toString();

            // Only a NO_OPTION answer aborts; any other value returned by Msg.yesNo goes on to
            // export.
            if (JOptionPane.NO_OPTION ==
                    Msg.yesNo(msg, "Exporting Unprotected Secret Key!",
                              null, JOptionPane.INFORMATION_MESSAGE)) {return;}

            // The dialog is closed only after exportClearKey returns, whether the write worked or
            // an error message was shown.
            exportClearKey(alias);
            ksDlg.setKeyOpBtns(null);
            setVisible(false);
            dispose();

        } else if (encBtn == btn){
            // The nested dialog is modal and owned by this one, so setVisible(true) blocks until
            // it closes and only then does setKeyOpBtns(null) run.
            JDialog dlg = new JDialog(this,
                                        "Encrypt Key then Export", true);
            // The panel gets the alias, its own dialog and this dialog; this branch itself neither
            // hides nor disposes this dialog.
            dlg.add(new EncExpKeyPanel (alias, dlg, this));
            dlg.pack();
            dlg.setLocation(ksDlg.getLocationOnScreen());
            dlg.setVisible(true);
            ksDlg.setKeyOpBtns(null);

        } else if (cancelBtn == btn){
            // Because the window close box is disabled in the constructor, Cancel and the clear
            // export are the paths that hide and dispose this dialog here.
            ksDlg.setKeyOpBtns(null);
            setVisible(false);
            dispose();

        }
    }






    /** @param ksOpenDlg this is called from key store open box
     */
    public ExportKeyDlg(final KSOpenDlg ksOpenDlg) {
        // Modal and owned by the application frame, so the caller blocks until the dialog is
        // hidden.
        super(ViewControl.jframe, "Select Key for Export", true);
        // Closing from the title bar is ignored, so every exit goes through actionPerformed and
        // calls setKeyOpBtns(null).
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.ksDlg = ksOpenDlg;

        //======================  make  key list  panel for left of dialog
        JScrollPane scrlPane = new JScrollPane(
                keyStoreKeysList = makeKeyStoreKeysList(),
                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Preselecting the first key lets both export buttons work at once; with an empty list
        // JList ignores index 0, the selection stays null and the export buttons return early.
        keyStoreKeysList.setSelectedIndex(0);
        Border b = new CompoundBorder(
                        new EtchedBorder(EtchedBorder.LOWERED,
                                         PropDisplayer.PEACH_COLOR,
                                         Color.darkGray),
                        new LineBorder(PropDisplayer.PEACH_COLOR, /*thickness*/3));
        // Width is the list's natural width plus 100 and height is fixed at 200; for example 180
        // wide becomes 280x200, so a long list scrolls vertically and wide aliases are clipped,
        // never scrolled sideways.
        Dimension sdim = scrlPane.getPreferredSize();
        scrlPane.setPreferredSize(new Dimension(sdim.width + 100, 200));
        scrlPane.setBorder(b);




        //================ make buttons panel for right of dialog

        Box btnBox = Box.createVerticalBox();
        encBtn.setForeground(Color.YELLOW);
        encBtn.setBackground(Color.black);
        // Prefixing HTML makes Swing render the text as HTML with padding and a 16pt size.
        encBtn.setText(new StringBuilder(htmlTop14)
                            .append(encBtn.getText())
                            .toString());

        clearBtn.setForeground(Color.black);
        clearBtn.setBackground(Color.WHITE);
        clearBtn.setText(new StringBuilder(htmlTop4)
                            .append(clearBtn.getText())
                            .toString());

        cancelBtn.setForeground(Color.black);
        cancelBtn.setBackground(PropDisplayer.PEACH_COLOR);
        cancelBtn.setText(new StringBuilder(htmlTop12)
                            .append(cancelBtn.getText())
                            .toString());


        // The three buttons share this listener; a 5x25 spacer follows the encrypted and clear
        // buttons but not the last one, Cancel.
        for (JButton b2 : new JButton[]{encBtn, clearBtn, cancelBtn}) {
            btnBox.add(b2);
            b2.addActionListener(this);
            b2.setFont(Fonts.F_ARIAL_16);
            if (b2 != cancelBtn) {btnBox.add(Boxes.cra(5, 25));}
        }

        //================== put together key list and buttons panels


        Box hbox = Box.createHorizontalBox();
        hbox.add(Boxes.cra(100, 5));
        hbox.add(scrlPane);
        hbox.add(Boxes.cra(85, 5));
        hbox.add(btnBox);
        hbox.add(Boxes.cra(100, 5));
        // Top alignment keeps the list and the button column starting at the same height; the cast
        // requires every child, spacers included, to be a JComponent.
        for (Component c : hbox.getComponents()) {
            ((JComponent)c).setAlignmentY(Component.TOP_ALIGNMENT);}



        //================= dialog content box being made
        Box box = new Box(BoxLayout.Y_AXIS){
            // Paints a peach-to-black vertical gradient that reaches black at 72% of the height
            // (for h = 500, from y = 360 down) and stays black below it. It then draws a bottom
            // edge line shaded from peach towards dark grey across half the width.
            @Override
            public void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.fillRect(0, 0, getWidth(), getHeight());
            Rectangle r = getBounds();
            Graphics2D g2 = (Graphics2D) g;
            int w = r.width, h = r.height;
            GradientPaint gp = new GradientPaint(0, 0,
                    PropDisplayer.PEACH_COLOR,
                    0, h * 0.72f, Color.black);
            g2.setPaint(gp);
            g2.fillRect(0, 0, w, h);
            gp = new GradientPaint(0, h-3,
                    PropDisplayer.PEACH_COLOR,
                    w/2, h, new Color(48, 48, 48));
            g2.setPaint(gp);
            g2.drawLine(0, h-1, w, h-1);
            }
        };

        box.add(Boxes.cra(5, 15));
        box.add(makeTitlePnl());
        box.add(Boxes.cra(5, 35));
        box.add(hbox);  		// KeyStoreKeysList and buttons boxed as hbox
        box.add(Boxes.cra(5, 35));
        // Centring each child keeps the title, spacers and hbox aligned on the same axis in the
        // vertical BoxLayout.
        for (Component c : box.getComponents()) {
            ((JComponent) c).setAlignmentX(Component.CENTER_ALIGNMENT);}



        add(box);
        // pack() sets the final size before the dialog is moved to the location given by the
        // opening dialog.
        pack();
        setLocation(ksOpenDlg.getStoreOpBoxLoc());
    }





    /**
     * @return the title panel with the help button
     */
    private JPanel makeTitlePnl (){

        // The HTML is left open; with LEADING text position the key icon follows the words, so the
        // title reads "Export copy of" and then the icon.
        String msg = "<html><center>"
                          + "<p style='font-size:32px; margin:0pt 0pt 0pt'>"
                               + "<b>Export</b>"
                           + "<span style='font:18px serif'>&ensp;copy of&ensp;";
        JLabel tLbl = new JLabel(msg,
            ImageIconMaker.makeImageIcon("secKeyShadow.png", 91, 42),
            SwingConstants.CENTER);
        tLbl.setHorizontalTextPosition(JLabel.LEADING);
        tLbl.setIconTextGap(2);

        // The 15-pixel right inset and the unfilled content area leave only the question-mark icon
        // visible, set in from the panel's right edge.
        qBtn.setBorder(new EmptyBorder(0, 0, 0, 15));
        qBtn.setContentAreaFilled(false);
        qBtn.addActionListener(this);


        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(tLbl);
        pnl.add(qBtn, BorderLayout.EAST);
        pnl.setOpaque(false);
        return pnl;
    }




    /**
     * @return this {@link KeyStoreKeysList} of secret keys in keystore
     */
    private static KeyStoreKeysList makeKeyStoreKeysList (){
        // Strings are added in the order KSDspthr returns them; the renderer needs each one to
        // carry a leading type letter.
        DefaultListModel dlm = new DefaultListModel();
        for (String s : KSDspthr.getKeyLstAndType()) { dlm.addElement(s); }
        return new KeyStoreKeysList(dlm);
    }




    /**  List of the key store's secret keys. Each entry is a type letter
     *  followed by the alias; it renders itself as "type: alias".
     */
    static class KeyStoreKeysList extends JList implements ListCellRenderer {


        /**
         * The list acts as its own cell renderer, so selection colours are set both here and per
         * cell.
         */
        KeyStoreKeysList (DefaultListModel dlm){
            super(dlm);
            setSelectionBackground(Color.black);
            setSelectionForeground(Color.white);
            setCellRenderer(this);
        }


        /**
         * Shared HTML prefix giving every cell 8pt padding and 16pt text.
         */
        private static String HTML = "<html><p style='padding:8pt; font-size:16pt'>";

        @Override
        public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {

            // For example "Aabc" renders as a bold "A", then ": abc".
            String key = (String) value;
            key = new StringBuilder(HTML).append("<b>")
                                            .append(key.substring(0, 1))
                                         .append("</b>: ")
                                            .append(key.substring(1))
                                        .toString();
            // A new label is made for every call; setOpaque(true) is needed, or the black
            // selection background would not paint.
            JLabel lbl = new JLabel(key);
            lbl.setForeground(Color.BLACK);
            lbl.setBackground(Color.WHITE);
            if (isSelected) {
                lbl.setForeground(Color.WHITE);
                lbl.setBackground(Color.BLACK);
            }
            lbl.setOpaque(true);
            return lbl;
        }
    }






    /**
     * Makes a text file in the key store's "export" folder with this
     * secret key encoded in base64, unprotected. For a protected export see
     * {@link EncExpKeyPanel}
     */
    public static void exportClearKey (String alias){
        // The export text is built before the folder is checked, so a missing folder is only found
        // afterwards.
        String data = makeExportKeyString(alias);

        // KS_DISK_LOC is joined directly to "export", so it must end with a path separator for the
        // folder to land inside it.
        File keyExport_Dir = new File(KSDspthr.KS_DISK_LOC + "export");
        // mkdirs also creates any missing parents; if the folder can't be made, an error is shown
        // and nothing is written.
        if (!keyExport_Dir.exists() && !keyExport_Dir.mkdirs()) {
            Msg.error("Can't export key " + alias
                    +" because can't find or make<br/><br/>"
                    + keyExport_Dir.getAbsolutePath(),
                      "Key Export Failed");
            return;
        }

        // Each ASCII punctuation character becomes an underscore, so "my.key-1" is written as
        // "my_key_1.txt". Aliases that differ only in punctuation map to the same file, and
        // FileWriter replaces an existing file.
        String aliasFileName = alias.replaceAll("\\p{Punct}", "_");
        File keyExport_File = new File(keyExport_Dir, aliasFileName + ".txt");
        // try-with-resources closes the writer on both success and failure; FileWriter writes in
        // the platform default charset.
        try (BufferedWriter bw = new BufferedWriter(
                                    new FileWriter(keyExport_File))) {
            bw.write(data);
        } catch (IOException e) {
            Msg.except(
                    "Can't make or write to "
                            + keyExport_File.getAbsolutePath(),
                    "Key Export Failed", e);
            return;
        }



        // Backslashes become slashes and a space follows each slash so the long path can wrap in
        // the message; for example "C:\ks\export\a.txt" shows as "C:/ ks/ export/ a.txt".
        String shownPath = keyExport_File.getAbsoluteFile().getAbsolutePath()
                            .replaceAll("\\\\", "/")
                            .replaceAll("/", "/ ");
        String msg =
                new StringBuilder("<html>")
                    .append(Consts.NL)
                .append("Exported <b> ").append(alias).append("</b>.")
                    .append(Consts.NL).append(Consts.NL)
                .append("To: ").append(shownPath)
                    .append(Consts.NL).append(Consts.NL)
                .append("NOTE:&emsp;<b>")
                    .append(keyExport_File.getName())
                .append("</b>  is <b>not</b> encrypted or  "
                            + "protected by Key Store<br/>")
                        .toString();
        // Reached only after the write succeeded; both failure branches return before this
        // message.
        Msg.info(msg, "Exported Secret Key:  " + alias, ViewControl.jframe);
    }
    /*
     * Builds the text of an unprotected export: the secret key in base64
     * and its alias. Returns null if the key is not in the store.
     */
    public static String makeExportKeyString (String alias){
        // A null from the store ends the method with null instead of building text.
        SecretKey sk = KSDspthr.getKeyFromStore(alias);
        if(sk == null){ return null;}

        // The key's raw encoded bytes are turned into base64 characters by Base64Coder.
        char []base64 = Base64Coder.encode( sk.getEncoded() );
        // Text layout: a warning line, a label, the base64 key between two dashed rules indented
        // with tabs, and finally the alias in single quotes.
        return new StringBuilder(
                    "Safeguard this file which exposes without protection")
                    .append(Consts.NL).append(Consts.NL)
                .append("\tsecret key data encoded in Base 64:")
                    .append(Consts.NL)
                .append("\t---------").append(Consts.NL)
                .append("\t").append( new String(base64)).append(Consts.NL)
                .append("\t---------").append(Consts.NL).append(Consts.NL)
                    .append(Consts.NL)
                .append("Original secret key alias: '")
                .append(alias).append("'")
                    .toString();
    }

}
