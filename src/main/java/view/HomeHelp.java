/*
 * Builds and runs the home-screen help dialog. Three HTML pages are loaded from resources, each
 * into a vertically scrolling pane, and held as cards in one CardLayout panel below a row of
 * buttons. The constructor records the main frame's bounds, builds the cards and the button row,
 * then sizes the modal dialog and moves the main frame to the screen corner with the dialog beside
 * it. actionPerformed switches cards and resizes the dialog for each button, and Exit hides the
 * dialog and moves the main frame back to its recorded place. Activated links in any page open in
 * the system browser.
 */
package view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import resources.Consts;
import resources.Im;

import view.props.PropDisplayer;
import view.userMsg.Msg;

/** 
 * Just HomeScreen help dialog.
 */
  
public class HomeHelp implements ActionListener, HyperlinkListener {

    @Override public void actionPerformed(ActionEvent evt) {

        // The cast relies on only the four buttons registering this listener in makeBtnBox.
        JButton btn = (JButton)evt.getSource();
        // Exit is left out of this list, so it never takes part in the selected-button border
        // handling.
        List<JButton> btnList = Arrays.asList(new JButton[]{toolsBtn, menuBarBtn, encAndLearnBtn});
        Rectangle bnds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        if (toolsBtn == btn) {
            // Card names are looked up by index in the same order the panes were added in the
            // constructor.
            CL.show(cardPnl, cardPnlNames[0]); 
            helpDlg.setSize(700, 650);
            HelpStatics.setBtnBorders(btnList, btn);
        } 
        else if (menuBarBtn == btn) {
            CL.show(cardPnl, cardPnlNames[1]); 
            // Width is the recorded main frame width minus 25, and height is capped at 840 or the
            // usable screen height. Example: a 1200-wide frame on an 800-high usable screen gives
            // 1175 by 800.
            helpDlg.setSize(jFrameBnds.width - 25, Math.min(bnds.height, 840));
            HelpStatics.setBtnBorders(btnList, btn);
        }
        else if (encAndLearnBtn == btn) {
            CL.show(cardPnl, cardPnlNames[2]); 
            helpDlg.setSize(jFrameBnds.width - 25, 800);
            HelpStatics.setBtnBorders(btnList, btn);
        }
        else if (exitBtn == btn) {
            // Puts the main frame back where the constructor found it, undoing the move to the
            // corner. Hiding rather than disposing lets getInfoDlg show the same dialog again.
            ViewControl.jframe.setLocation(jFrameBnds.x, jFrameBnds.y);
            helpDlg.setVisible(false);
        }
    } // end actionPerformed()

    @Override
    public void hyperlinkUpdate(HyperlinkEvent hle) {

        // Hover events are ignored; only clicks open a link.
        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()) )  {
            Desktop desktop = Desktop.getDesktop();
            // Any failure to resolve the link or start the browser is caught and reported in a
            // message together with the exception.
            try {   desktop.browse(hle.getURL().toURI() );  }
            catch (Exception ex) {
                Msg.except(new StringBuilder("DoCrypt can't launch browser.")
                           .append(Consts.NL).append(Consts.NL)
                           .append("Go to <b>www.product-site.example</b>").toString()
                           , "Can't Launch Browser", ex);
            }
        }
    } // end hyperlinkUpdate()

    /*------------- whole dialog components ------------*/
    private final JDialog helpDlg;
    private final JButton toolsBtn    = new JButton();
    private final JButton menuBarBtn  = new JButton();
    private final JButton encAndLearnBtn         = new JButton();
    private final JButton exitBtn     = new JButton();

    private final JEditorPane toolsPane;
    private final JEditorPane menuBarsPane;
    private final JEditorPane encAndLearnPane;
    /**
     * Main frame bounds taken before setInitialSizeLocation moves the frame; they set the card
     * widths and let Exit restore the frame's place.
     */
    private final Rectangle jFrameBnds; 

    private final CardLayout CL = new CardLayout();
    private final JPanel cardPnl = new JPanel(CL); 
    /**
     * Card names in the order the panes are added in the constructor; actionPerformed shows the
     * cards by these indices.
     */
    private final static String[] cardPnlNames =  {"tools", "menuBars", "encAndLearn"};

    /*-----------------------------------------------------------------------------------*/
    /*                                     constructor                                   */
    /*--------------------------------------------------------------------------------------*/
    public HomeHelp() {

        // Must be read before setInitialSizeLocation moves the frame to the corner.
        jFrameBnds = ViewControl.jframe.getBounds();
        cardPnl.setBorder(new LineBorder(Color.gray, 10)); // to border Cards' content panels

        toolsPane     = makeJeditorPane("homeScreen/tools.html");
        menuBarsPane  = makeJeditorPane("homeScreen/menuBars.html");
        encAndLearnPane           = makeJeditorPane("homeScreen/encAndLearnToWeb.html");
        // Counter that pairs each pane in the loop with the card name at the same index.
        int cardPnlStrNum = 0;  // naming card panel strings
        for ( JEditorPane jp : new JEditorPane[] {toolsPane, menuBarsPane, encAndLearnPane } ) {
           jp.addHyperlinkListener(this);
           JScrollPane scrlPane = new JScrollPane(jp, 
                                                  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
           cardPnl.add(scrlPane, cardPnlNames[cardPnlStrNum++]);
        }
        // Replaces the line border set above with a 12-pixel peach band along the bottom edge
        // only.
        cardPnl.setBorder(new MatteBorder(0, 0, 12, 0, PropDisplayer.PEACH_COLOR));

        BorderLayout bl = new BorderLayout();
        bl.setVgap(10);
        bl.setHgap(20);
        JPanel pnl = new JPanel(bl);
        pnl.add(makeBtnBox(), BorderLayout.NORTH);
        pnl.add( cardPnl                   , BorderLayout.CENTER );
        pnl.add( new JLabel(" ") , BorderLayout.WEST   );
        pnl.add( new JLabel(" ") , BorderLayout.EAST   );
        pnl.setBackground(PropDisplayer.PEACH_COLOR);

        // Modal dialog owned by the main frame. It must exist before setInitialSizeLocation, which
        // sizes and places it.
        helpDlg = new JDialog(ViewControl.jframe, "Secure Encryption with Hands-on Learning", true);
        helpDlg.setContentPane(pnl);
        setInitialSizeLocation(); 
    } // end constructor  

    /*-------------------------- private making helper methods-------------------------------*/
    private static JEditorPane makeJeditorPane(String aResourcePath) {

        JEditorPane aEdPane = new JEditorPane();
        // A path with no leading slash resolves relative to the package of Im.
        URL url = Im.class.getResource(aResourcePath);
        aEdPane.setContentType("text/html");
        aEdPane.setEditable(false);      
        // If loading throws IOException, the pane shows a fallback note instead, so construction
        // still completes.
        try { aEdPane.setPage(url); }
        catch (IOException e) {
            aEdPane.setText("Can't build HomeScreen info pane\n\nInfo will show empty");
        }
        aEdPane.setBackground(PropDisplayer.PEACH_COLOR);
        aEdPane.setBorder(new LineBorder(PropDisplayer.PEACH_COLOR, 10)); 
        return aEdPane;
    } // end makeJeditorPane() 

    protected Box makeBtnBox() {

        // HP and P split a label into two short paragraphs to make a two-line button; Tools and
        // Exit use a single paragraph with a larger margin.
        final String HP =  "<html><p style='margin:4pt 0pt 0pt'>"; 
        final String P  =  "</p><p style='margin:4pt 4pt'>";
        toolsBtn.setText(new StringBuilder("<html><p style='margin:14pt 4pt'>Tools").toString() );
        menuBarBtn.setText(new StringBuilder(HP).append("Menu").append(P).append("Bars").toString() );
        encAndLearnBtn.setText(new StringBuilder(HP)                     
                               .append("Learning").append(P).append("Encryption").toString() );
        exitBtn.setText(new StringBuilder("<html><p style='margin:14pt'>Exit").toString() );
        toolsBtn.setBorder( HelpStatics.BtnBorder);  // default selected btn on appear.

        for (JButton btn : new JButton[] { toolsBtn, menuBarBtn, encAndLearnBtn, exitBtn } ) {
           btn.setFont(Fonts.F_ARIAL_14B); 
           btn.addActionListener(this); 
        }    

        final int width = 22;
        Box btnBox = Box.createHorizontalBox();
        btnBox.add(Boxes.cra(width, 75));  // space before buttons
        btnBox.add(toolsBtn);    btnBox.add(Boxes.cra(width, 5)); // +space between
        btnBox.add(menuBarBtn);  btnBox.add(Boxes.cra(width, 5));
        btnBox.add(encAndLearnBtn);        btnBox.add(Boxes.cra(width, 5));
        btnBox.add(exitBtn);     btnBox.add(Boxes.cra(width, 5));

        // Lowered bevel with a light gray inner highlight. Below, it is wrapped in empty padding
        // of 22 pixels on top, 15 on the sides and 10 at the bottom.
        BevelBorder bb = new BevelBorder(BevelBorder.LOWERED) {  
            @Override public Color getHighlightInnerColor() { return Color.LIGHT_GRAY; } 
        };
        btnBox.setBorder(new CompoundBorder(new EmptyBorder(22, 15, 10, 15), bb));
        return btnBox;
    } // end makeBtnBox()

    /*------------------------- Initial setup -----------------------*/
    private void setInitialSizeLocation() {

        // Always 700, the smaller of the two values.
        int width  = Math.min(700, 712);
        // Height is the dialog's screen height minus 125; a 1080-pixel screen gives 955.
        int height = helpDlg.getGraphicsConfiguration().getBounds().height - 125;
        helpDlg.setPreferredSize( new Dimension(width, height) );
        helpDlg.pack();

        // The main frame moves to the top-left corner; Exit restores its old place.
        ViewControl.jframe.setLocation(0, 0);
        GraphicsConfiguration gc = ViewControl.jframe.getGraphicsConfiguration();
        // By default the dialog sits flush with the right screen edge at y 5; if frame and dialog
        // fit side by side, it moves to sit right after the frame. Example: screen 1920, frame
        // 1000 and dialog 700 give x 1000; a 1300-wide frame does not fit, so x stays 1220, over
        // the frame.
        helpDlg.setLocation(gc.getBounds().width - helpDlg.getWidth(), 5);
        if (ViewControl.jframe.getWidth() + helpDlg.getWidth() < gc.getBounds().width )  
            helpDlg.setLocation(ViewControl.jframe.getWidth(), 5);
    } // end setInitialSizeLocation()


    /*------------------------- public getters/setters/actionListeners -----------------------*/
    public JDialog getInfoDlg() { return helpDlg; }

    /*------------------------------------- test main() -----------------------------------------*/

    public static void mainXXX (String[] args) throws Exception { 
        // Shows the dialog; since it is modal, setVisible blocks until Exit hides it.
        // ViewControl.jframe must be set first, as the constructor reads it.
        new HomeHelp().getInfoDlg().setVisible(true);
    }
} // end class HomeHelp
