/*
 * Serves help for the "File" topic by reacting to activated links in its help pages.
 * hyperlinkUpdate matches each link description. Two descriptions switch the inherited Learn More
 * pane to a key page and back while resizing the help dialog. Three open a modal example dialog,
 * built by showExample from the static HTML strings. One launches a fingerprint dialog, and
 * everything else goes to the superclass. The constructor widens the inherited help dialog to at
 * least 700 pixels and saves its preferred size in fileHelpPrefDim, so leaving the key page can
 * restore it.
 */
package view;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;

import resources.Im;

public class FileHelpListener extends AbsHelpListener {

    /**
     * Help dialog preferred size, captured at the end of the constructor after the 700-pixel
     * minimum width is applied. hyperlinkUpdate restores it when leaving the enlarged 790 by 750
     * key page.
     */
    private final Dimension fileHelpPrefDim;  

    /**
     * Shows htmlStr in a modal dialog owned by the help dialog. Because the dialog is modal,
     * setVisible at the end blocks until the user closes it, and closing disposes it, so each call
     * builds a new dialog.
     */
    private void showExample(String title, String htmlStr) {
        // Wraps the caller's fragment in a full document that sets 16pt Arial paragraphs and a tan
        // background, so the static fragments below need no head or body of their own.
        htmlStr = new StringBuilder("<html><head><style>p{ font:16pt arial; margin-top:8pt}</style></head>")
        .append("<body style='background-color:rgb(240, 220, 180);'>")
        .append(htmlStr)
        .append("</body></html>")
        .toString();
        
        JEditorPane ep = new JEditorPane("text/html", htmlStr);
        ep.setBorder(new EmptyBorder(0, 0, 0, 0));
        ep.setEditable(false);
        // Links inside an example route back through hyperlinkUpdate, so an example page can open
        // another example or fall through to the superclass handling.
        ep.addHyperlinkListener(this); 
        JScrollPane sp = new JScrollPane(ep);
        // Moves the caret to the start so the scroll pane opens at the top of the document.
        ep.setCaretPosition(0);
        for ( JComponent jc : new JComponent[]{ep, sp} )
            jc.setBorder(Borders.EMPTY);

        JDialog dlg = new JDialog(helpDlg, title, true);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.add(sp);
        // Usable screen height, which excludes areas such as taskbars, caps the dialog height
        // below.
        int maxHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
        Dimension prefSize = dlg.getPreferredSize();
        // Width is fixed at 725; height is the content's preferred height capped at the usable
        // screen height minus 150. Example: a usable height of 1040 gives a cap of 890, so content
        // preferring 2000 pixels gets an 890-pixel dialog that scrolls, while content preferring
        // 600 keeps 600.
        dlg.setPreferredSize(new Dimension(725, Math.min(prefSize.height, maxHeight-150)));
        dlg.pack();
        Point pt = helpDlg.getLocationOnScreen();
        // Places the example 15 pixels left of and 60 pixels below the help dialog's top-left
        // corner. getLocationOnScreen requires the help dialog to be showing.
        dlg.setLocation(new Point(pt.x-15, pt.y+60));
        dlg.setVisible(true);
    }  // end showExample()

    @Override 
    public void hyperlinkUpdate(HyperlinkEvent hle) {

        // Only clicks are handled; hover enter and exit events return here.
        if ( ! HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()) )
            return;
        String link = hle.getDescription();
        // A null description leaves nothing to match, so the event is dropped without reaching the
        // superclass.
        if (link == null)
            return;

        // Case-insensitive match that loads the key page into the inherited Learn More pane and
        // enlarges the help dialog to 790 by 750 to fit it. If the load fails, a short message is
        // left in the pane instead.
        if ("KeyIsKey".equalsIgnoreCase(hle.getDescription())) { 
            try { learnMoreJep.setPage(Im.class.getResource("/resources/key/keyIsKey.html")); }
            catch (IOException e) { learnMoreJep.setText("<html><br/><br/>Can't find 'keyIsKey.html"); }
            helpDlg.setPreferredSize(new Dimension(790, 750));
            helpDlg.pack();
            return;
        }
        else if ("keyIsKeyExit".equalsIgnoreCase(hle.getDescription())) { 
            try { learnMoreJep.setPage(Im.class.getResource(FILE_PATH_LRN_MR_RES)); }
            catch (IOException e) { learnMoreJep.setText("<html><br/><br/>Can't reLoad 'Learn More'"); }
            helpDlg.setPreferredSize(fileHelpPrefDim);
            helpDlg.pack();
            return;
        }

        // Unlike the other descriptions, these three match case-sensitively; each opens its static
        // HTML in a modal example dialog.
        if ("suggested".equals(link))
            showExample("File Encryption & Authenctication-- Suggested Book Chapters", book);
        else if ("encFileFmt".equals(link))
            showExample("DoCrypt's Encrypted File Format", fileFmt); 
        else if ("makeLpStore".equals(link))
            showExample("Make an LogonPassword Store with File Encryption", lpStoreHtml); 
        else if ("FpJar".equalsIgnoreCase(hle.getDescription()))
            launchDlg(new FngrPrntDlg("f"));
        else  
            super.hyperlinkUpdate(hle);
    } // end hyperlinkUpdate()

    /*--------------- FileHelpListener static data and Test main() ---------------*/

    private static final String FILE_PATH_LRN_MR_RES = "/resources/fileStrategy/fileCipherLearnMore.html";

    /**
     * These image URLs are resolved once at class load. Static fields initialize in textual order,
     * so they are set before book reads them. A missing image yields null, which StringBuilder
     * appends as the text null.
     */
    static URL secKeyURL = Im.class.getResource("/resources/images/secret-key.png");
    static URL bookURL   = Im.class.getResource("/resources/images/bookKeys.png");
    /**
     * Book-chapter fragment for the suggested link; the key image URL is embedded inline three
     * times within chapter titles.
     */
    static String book =
    new StringBuilder("<div style='margin:20pt 15pt 0pt 30pt'>")
    .append("<h1><img src='").append(bookURL).append("' width='40' height='50' align='bottom'>&emsp; Secret Key Chapters</h1>")

    .append("<p style='margin-top:12pt;'>Chapter</p>")
    .append("<p style='margin-top:10pt; margin-left:48pt'>5&emsp; DES isn't strong anymore</p>")
    .append("<p style='margin-top:14pt; margin-left:48pt'>6&emsp; Very, (very,) brief history</p>")
    .append("<p style='margin-top:14pt; margin-left:48pt'>7&emsp;").append(" Secret&ensp;<img src='").append(secKeyURL).append("' width='32' height='16' align='bottom'>&ensp;assurances &amp; sharing</p>")
    .append("<p style='margin-top: 8pt; margin-left:48pt'> &emsp; &ensp; define: <b>confidentiality</b>, <b>authentication</b>, <b>integrity</b>, <span style='font-size:12pt'><b>MAC</b></span></p>")
    .append("<p style='margin-top:14pt; margin-left:48pt'>8&emsp; Problems with secret&ensp;<img src='").append(secKeyURL).append("' width='32' height='16' align='bottom'>&ensp;sharing</p>") 

    .append("<p style='margin-top:22pt; margin-left:86pt; font-size:14pt; color:rgb(64,64,64)'>&sect; <b><i>some secret&ensp;<img src='")
                                                                                                   .append(secKeyURL).append("' width='28' height='14' align='bottom'>&ensp;mechanics&hellip;</i></b> </p>")
    .append("<p style='margin-top:12pt; margin-left:48pt'>3&emsp; Shell games with text (transpostion ciphers) </p>") 
    .append("<p style='margin-top:14pt; margin-left:48pt'>4&emsp; Hiding letter patterns (diffuse &amp; confuse)</p>")

    .append("<p style='margin-top: 24pt; font-size:14px; color:rgb(64,64,64)'>")
    .append("<a href='http://www.product-site.example/hxmel/book.html' style='color:black'>Links to book chapters</a> product-site.example</p>")
    .append("<p style='margin:32pt'>&nbsp; </p>")
    .append("</div>")
    .toString();


    /**
     * Fragment for the encFileFmt link: notes on standards, an image of the encrypted file layout
     * resolved inline here, and notes on salt, IVs, HMAC and the encrypted original name.
     */
    static String fileFmt = new StringBuilder("<div style='margin:0pt 20pt 0pt 32pt'>")
    .append("<h1 style='margin:38pt 0pt 0pt 5pt'>NIST Encryption Standards</h1>")
    .append("<hr style='margin:4pt 0pt 0pt 5pt' align='left' width='32%'>")

    .append("<p style='font:bold 14px arial; margin-top:12pt'>Secret Key</p>") 
    .append("<p  style='margin-top:14pt'>NIST, the US civilian government authority (NSA is military), ")
    .append("<a href='http://nvlpubs.nist.gov/nistpubs/FIPS/NIST.FIPS.197.pdf'>approved AES 128, 192, 256</a></p> <p>") 
    .append(" in 2001.&ensp; All AES varieties (128, 192,256) are still approved for government secrecy.</p>")

    .append("<p style='font:bold 14px arial; margin-top:18pt'>Digital Fingerprint</p>")
    .append("<p style='margin-top:14pt'>But the 2001 approved <a href='http://nvlpubs.nist.gov/nistpubs/SpecialPublications/NIST.SP.800-131Ar1.pdf'>digital fingerprint (Hashes, Message digests) standards</a> have changed.</p>") 
    .append("<p>Although SHA-1 is aging out, it's still approved for <b>non</b> digital signature use.</p>")
    .append("<p>Basically, SHA-1 for hash only is ok.&ensp; SHA-2, 3 are approved</a> for any use.</p>")


    .append("<p style='margin-top:28pt'>DES encrypted data is not secure. See our YouTube <a href='http://www.product-site.example/videosPuzzles.html'>Secret encryption methods and keys</a>.</p>") 
    .append("<p style='margin-top:14pt'>Nevertheless, DES will still definitely stop a '<a href='https://en.wikipedia.org/wiki/Script_kiddie'>script kiddie</a>' and even big data harvesting</p>")
    .append("<p>&mdash;unless decrypting your DES encrypted data is <a href='https://crypto.stackexchange.com/questions/24195/calculation-of-time-needed-to-crack-des-with-my-cpu'>worth the investment</a>.</p> ")


    .append("<h1 style='margin:38pt 0pt 0pt 5pt'>DoCrypt's Encrypted File Format</h1>") 
    .append("<hr style='margin:4pt 0pt 0pt 5pt' align='left' width='32%'>")
    .append("<p style='margin-top:16pt'><img src='").append(Im.class.getResource("/resources/fileStrategy/encFileLayout.png"))
    .append("' ></p>")
    .append("<hr style='margin:12pt 0pt 0pt 5pt' align='left' width='32%'>")

    .append("<p style='font-size:14px; margin-top:12pt'>Typed-in passwords need: 8 (DES) or 16 (AES) <b>random</b> bytes </p>")
    .append("<p style='margin-top:12pt'>&emsp;(called <a href='https://en.wikipedia.org/wiki/Salt_(cryptography)'><i>salt</i></a>) to defeat a")
    .append("<a href='https://en.wikipedia.org/wiki/Dictionary_attack#Pre-computed_dictionary_attack.2FRainbow_table_attack'>")
    .append("   preComputed dictionary attack</a> aka <i>Rainbow</i> tables</p>") 

    .append("<p style='font-size:14px; margin-top:24pt'>Typed-in passwords and keystore made keys use 8 (DES) or 16 (AES)</p>") 
    .append("<p style='font-size:14px; margin-top:10pt'>&emsp;<b>random</b> bytes ") 
    .append("   <span style='font-size:14px'>called <a href='https://en.wikipedia.org/wiki/Initialization_vector'><i>initialization vector</i></a> (IV)</span></p>")
    .append("<p>&emsp;IVs ensure encrypting identical clear text produces <b>different</b> encrypted text.</p>")
    .append("<p>&emsp;(<i>salt</i> is <b>only</b> for user-typed password. IVs are used by key and encryption method.)</p>")

    .append("<p style='font-size:14px; margin-top:18pt'>40 character for HMAC-SHA1 </p>")
    .append("<p>&emsp;of 'Last saved time' and 'encryption time' & random bytes, above</p>")
    .append("<p>&emsp;<a href='https://en.wikipedia.org/wiki/Hash-based_message_authentication_code'>IV</a>") 
    .append(" &ensp;<a href='http://www.product-site.example/videosPuzzles.html'>our YouTube fingerprint video</a>, also book chapters and hands-on</p>")

    .append("<p style='font-size:14px; margin-top:18pt'>Original file path & name encrypted</p>")
    .append("<p>&emsp;Since the encrypted file name can be anything, this enables original name recovery.</p>")

    .append("<p style='font-size:14px; margin-top:18pt'>Encrypted file data</p>")
    .append("<hr style='margin:8pt 0pt 0pt 5pt' align='left' width='32%'>")

    .append("<p style='margin-top:24pt'>Optional play. You can modify (e.g. NotePad) and save encrypted file text and observe</p>")
    .append("<p style='margin-top:12pt'>decrypt behavior. You should be able can modify various 'clear' (white background &uarr;) data.</p>")
    .append("<p style='margin-top:10pt'>Sometimes modified and saved encrypted text will make the file 'undecryptable'.</p>")
    .append("<p style='margin-top:12pt'>(Also see hands-on <i>Corrupting encryption</i> in DES AES Message Learn More.)</p>")

    .append("<hr style='margin:36pt 0pt 4pt 5pt' align='left' width='15%'>")
    .append("<p>2 end notes</p>")
    .append("<p style='margin-top:12pt'>Always assume (<a href='https://en.wikipedia.org/wiki/Kerckhoffs%27s_principle'>Kerckhoff's principle</a>) your attacker knows everything about your</p>")
    .append("<p style='margin-top:12pt'>&ensp;encryption <b>method</b>.&emsp;Secret&ensp;<img src='")
    .append(secKeyURL).append("' width='32' height='16' align='bottom'>&ensp;  and the ") 
    .append("<a href='https://en.wikipedia.org/wiki/Key_(cryptography)#Need_for_secrecy'>secret keys and secrecy</a></p>")

    .append("<p style='margin-top:24pt'>DoCrypt relies completely on Java&copy;, owned by Oracle Corp., for AES and DES</p>")
    .append("<p>&ensp;secret key and KeyStore implementations, random number generation</p>")
    .append("<p>&ensp;and message digest (fingerprint, cryptographic hash) functions</p>")
    .append("<p>&ensp;Additional specfications at</p>")
    .append("<p><a href='http://www.oracle.com/technetwork/java/javase/tech/index-jsp-136007.html'>")
    .append("Java's Standard Edition Security</a> and <a href='http://docs.oracle.com/javase/7/docs/technotes/guides/security/crypto/CryptoSpec.html'>")
    .append("Java Crypto Architecture</a></p>")
    .append("</div>") 

    .append("<hr style='margin:38pt 0pt 0pt 5pt' align='left' width='32%'>")
    .toString();

    /**
     * Resource class and page-image URLs for lpStoreHtml. They are declared above it so they are
     * already set when its initializer runs.
     */
    static Class res    = Im.class;
    static URL encT1    = res.getResource("/resources/fileStrategy/lpStore/encTransformTitle.png");
    static URL encT2    = res.getResource("/resources/fileStrategy/lpStore/encryptTransform.png");
    static URL encT3    = res.getResource("/resources/fileStrategy/lpStore/encryptTransform2.png");
    static URL trD      = res.getResource("/resources/fileStrategy/lpStore/transferDetail-1.png");
    /**
     * Tail strings that close each img tag with its fixed pixel size and end the enclosing
     * paragraph; each pairs with one image URL below.
     */
    static String ettwh = "' width = '672' height= '531'/></p>";
    static String etrwh = "' width = '674' height ='590'/></p>";
    static String etr2  = "' width = '636' height ='180'/></p>";
    static String etrd  = "' width = '672' height ='444'/></p>";

    /**
     * Fragment for the makeLpStore link: two headings followed by four images, each written as an
     * opening img tag, its URL and its matching tail string.
     */
    static String lpStoreHtml =new StringBuilder("<div style='margin:12pt 0pt 0pt 12pt'>") 
    .append("<p style='margin: 04pt 10pt 0pt; font-size: 22pt;'><a name='example'>Using</a> File Encryption<span style='font-size: 18pt;'><b> to</b></span></p>") 
    .append("<p style='margin: 12pt 30pt 0pt; font-size: 22pt;'>Make <span style='font-size: 22pt;'><b>a</b></span> Logon Password Store <span style='font-size:24pt'>(LP Store)</span></p>")

    .append("<p style='margin: 12pt 0pt 0pt 0pt'><img src='").append(encT1).append(ettwh) 
    .append("<p style='margin:  0pt 0pt 0pt 0pt'><img src='").append(encT2).append(etrwh)  
    .append("<p style='margin: 04pt 0pt 0pt 0pt'><img src='").append(encT3).append(etr2)
    .append("<p style='margin: 0pt 0pt 0pt 10pt'><img src='").append(trD).append(etrd) 
    .toString();

    /**
     * Test entry point that only constructs the listener, which runs the sizing done in the
     * constructor.
     */
    public static void main(String[] args) {
        
        new FileHelpListener();
    }
 

    /*--------------- FileHelpListener constructor ---------------*/
    public FileHelpListener() {
        // The superclass receives the topic name, the help page path and the Learn More page path;
        // helpDlg and the Learn More pane used above are inherited from it.
        super("File",  
              "/resources/fileStrategy/fileCipherHelp.html",
              FILE_PATH_LRN_MR_RES);
        Dimension prefSize = helpDlg.getPreferredSize(); 
        // Widens the help dialog to 700 only when it prefers less, keeping its height; a dialog
        // already 700 or wider is left unchanged. Example: 620 by 900 becomes 700 by 900.
        if (prefSize.getWidth() < 700) {
            helpDlg.setPreferredSize(new Dimension(700, prefSize.height));
            helpDlg.pack();
            helpDlg.repaint();
        }
        // Saved after any widening, so restoring it in hyperlinkUpdate returns the dialog to this
        // adjusted size.
        fileHelpPrefDim = helpDlg.getPreferredSize();
    }

} // end class FileHelpListener
