/*
 * Builds and runs the modal KeyStore help dialog: a title label across the top, a column of
 * buttons on the left and a CardLayout of help pages on the right. Each button (and two named
 * hyperlinks) shows one card, then rewrites the shared heading label and resizes the dialog for
 * that page. HTML pages are loaded from classpath resources; the backup and KeyTool pages are
 * assembled in code from images and inline HTML strings. Other links open in the desktop browser.
 * A static instance makes the dialog a singleton until Exit disposes it, after which the next open
 * request builds a fresh one.
 */
package view;

import static java.awt.BorderLayout.NORTH;
import static java.awt.BorderLayout.WEST;
import static java.awt.Color.black;
import static java.awt.Color.white;
import static javax.swing.event.HyperlinkEvent.EventType.ACTIVATED;
import static resources.Consts.NL;
import static view.Fonts.F_ARIAL_12;
import static view.Fonts.F_ARIAL_14;
import static view.Fonts.F_ARIAL_14B;
import static view.Fonts.F_ARIAL_20B;
import static view.Fonts.F_ARIAL_28B;
import static view.ViewControl.jframe;
import static view.props.PropDisplayer.PEACH_COLOR;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import key.KSDspthr;

import resources.Consts;
import resources.Im;

import view.userMsg.Msg;

public class KeyStoreHelpListener implements ActionListener,HyperlinkListener 
{
   /**
    * Created by makeAndInitInfoDlg and set back to null by the Exit button, so each open after an
    * Exit builds the whole dialog again.
    */
   private static KeyStoreHelpListener keyStoreHelpListener ;    // is a singleton

   /**
    * Owner of the Threats dialog; its on-screen x position also places the help dialog.
    */
   private final JDialog           _ksDlg ;     // is the creator
   
   /**
    * Modal dialog owned by the main frame, so setVisible(true) blocks the caller until the dialog
    * is hidden.
    */
   private final JDialog           helpDlg ;    // so helpDlg only accessable from this class
   private final JPanel            contentPnl; 

   /**
    * One title label shared by every card: each branch that shows a card must reset its text, icon
    * and text position, because whatever the last card set stays in place.
    */
   private final JLabel headingLbl   = new JLabel(); 
   private       JDialog keyIsKeyDlg ;

   private final JButton overViewBtn      = new JButton("Overview") ;
   private final JButton keySharingBtn    = new JButton("<html><p style='margin:4pt 0pt'>Sharing") ;
   private final JButton keyExpImpBtn      = new JButton("<html><p style='margin:4pt 0pt'>Export<br/>Import") ; 
   private final JButton ksBackupBtn      = new JButton("<html><p style='margin:4pt 0pt'>Backup<br/>Reinstall") ;  
   private final JButton threatBtn        = new JButton("<html><p style='margin:4pt 0pt'>Threats &<br/>Suggestions") ;
   private final JButton keyIsKeyBtn      = new JButton("Is Key") ;
   private final JButton showKeysBtn      = new JButton("Creation") ;
   private final JButton javaLrnMoreBtn   = new JButton("<html><p style='margin:4pt 0pt'>Java's<br/>Key Tool");  
   private final JButton exitBtn          = new JButton("Exit");
   private final JButton javaKeyToolTutorialBtn = new JButton("Launch Oracle's Java KeyTool Tutorial in Browser") ;


   /**
    * Buttons that get this listener and take part in the selected-border highlight; the KeyTool
    * tutorial button is left out and wired on its own in the constructor.
    */
   private final List<JButton> btnsList = Arrays.asList(new JButton[]
   {overViewBtn,keySharingBtn,keyExpImpBtn,ksBackupBtn , keyIsKeyBtn,showKeysBtn ,javaLrnMoreBtn,threatBtn   ,  exitBtn}) ;

   /**
    * Holds every help page as a card; cards are added in constructor order, so index 6 is the Java
    * KeyTool page, which actionPerformed relies on.
    */
   private final JPanel infoPnls = new JPanel(new CardLayout()) ;
   private final CardLayout   cl = (CardLayout) infoPnls.getLayout() ;    

   private final B64SecKeysPnl     b64SecKeysPnl ;

   private final JScrollPane ksBackupScrlPane ;
   
   // card names
   static final String 
      OVERVIEW           ="OverView", 
      BACKUP_JAVA_KS= "BackupJavaKeyStore", 
      BACKUPKEYS    = "BackUpKeys",  
      KEY_SHARING     ="KeySharing",
      SEC_KEYS        ="SecretKeys",
      KEY_IS_KEY      ="KeyIsKey" ,
      JAVA_LRM_MR     ="JavaLrnMore";


   private final static ImageIcon skIcon = ImageIconMaker.makeImageIcon("secKeyShadow.png", 91, 48);
   private final static ImageIcon ksIcon = ImageIconMaker.makeImageIcon("keystore-open-shadow.png", 39, 40);

   /**
    * Inline image tag that draws the open-KeyStore picture at 36 by 38 pixels inside HTML
    * headings.
    */
   private final static String openKeyStoreImgStr 
      = "<img src='"+Consts.ksOpenURL+"' width='36' height='38'>";   ;

   private static final String overViewStr = "<html>"
         + "<p><b>KeyStore</b><span style='font-size:16pt'>&ensp;(aka KeyRing or KeyChain)</p>";

   private static final String ksBackupStr = "<html>" + "<p>"+openKeyStoreImgStr
         + " Backup and ReInstall &emsp;&ndash;"
         +"<span style='font-size:.86em'>Your DoCrypt KeyStore</span></p>";

       /**
        * Width follows the KeyStore open dialog plus 50; height is the screen height less 100,
        * capped at 850, so a 1080-pixel screen gives 850 and a 768-pixel screen gives 668.
        */
       static final Dimension overViewDim = new Dimension( KSOpenDlg.cntntPnlPrefDim.width+50, 
                                                           Math.min(850,Utils.getScreenSize().height-100));  

   
/**
 * Dispatches on the identity of the clicked button; any button that matches no branch does
 * nothing.
 */
public void actionPerformed(ActionEvent evt)
{
   JButton btn = (JButton) evt.getSource() ;

   if(overViewBtn == btn)
   {
      cl.show(infoPnls, OVERVIEW) ;   // from lower right panel
      headingLbl.setText(overViewStr) ;
      headingLbl.setIcon(null);
      HelpStatics.setBtnBorders(btnsList, btn);

      // Resizing on every switch undoes the wider sizes some other pages set.
      helpDlg.setSize(overViewDim) ;
   }
   
   else if(keySharingBtn == btn)
   {
      cl.show(infoPnls, KEY_SHARING) ;   // from lower right panel
      headingLbl.setIcon(skIcon);            // set left side icon of title panel
      headingLbl.setHorizontalTextPosition(SwingConstants.RIGHT);
      headingLbl.setText("Sharing") ;
      headingLbl.setIconTextGap(15) ;
      HelpStatics.setBtnBorders(btnsList, btn);
      
      helpDlg.setSize(overViewDim) ;
   }
   
   else if(keyExpImpBtn == btn)
   {
      cl.show(infoPnls, BACKUPKEYS) ;   // from lower right panel
      headingLbl.setText("Export and Import") ;
      headingLbl.setIcon(skIcon);
      headingLbl.setIconTextGap(15);
      // Text goes left of the icon here, unlike the other pages, and this setting persists until
      // another branch sets the position again.
      headingLbl.setHorizontalTextPosition(SwingConstants.LEFT); 
      HelpStatics.setBtnBorders(btnsList, btn);

      helpDlg.setSize(overViewDim) ;
   }

   else if(ksBackupBtn == btn)
   {
      cl.show(infoPnls, BACKUP_JAVA_KS) ;   // from lower right panel
      headingLbl.setText(ksBackupStr);
      headingLbl.setIcon(null);           // set left side icon of title panel
      HelpStatics.setBtnBorders(btnsList, btn);
      // The backup page is 50 pixels wider than the overview.
      helpDlg.setSize(new Dimension(overViewDim.width+50,overViewDim.height)) ;
      
      // Deferred so the scroll reset runs after the card switch and resize have been laid out;
      // done earlier, the viewport could keep its previous scroll position.
      SwingUtilities.invokeLater(new Runnable()
      {
            @Override
            public void run() 
            {
               JScrollBar sb = ksBackupScrlPane.getVerticalScrollBar(); // snappy up scroll 
               sb.setUnitIncrement(14);
               sb.setValue(0) ; 
               ksBackupScrlPane.getViewport().scrollRectToVisible(new Rectangle(0, 0, 10, 5));                    
            }          
      });      
   }
   
   else if(keyIsKeyBtn == btn)
   {
      cl.show(infoPnls, KEY_IS_KEY) ;   // from lower right panel
      headingLbl.setText("Is Key") ;    // set text in title
      headingLbl.setIcon(skIcon);       // set left side icon of title panel
      headingLbl.setIconTextGap(15) ;
      headingLbl.setHorizontalTextPosition(SwingConstants.RIGHT);
      HelpStatics.setBtnBorders(btnsList, btn);

      helpDlg.setSize(new Dimension(overViewDim.width+50,overViewDim.height)) ;
   }
   
   else if(showKeysBtn == btn)
   {
      // report aliases that share identical secret keys
      if(b64SecKeysPnl.dupKeys.size() > 0 )
      {
         String dups = "<div style='font-size:16pt; margin:16 8'>"
                     + "<p>Found identical secret keys in KeyStore</p>"
                     + "<p>That is, there are different aliases with Identical Secret Keys</p>"
                     + "<p style='font-size:13pt; margin:10pt 12pt'>" ;
         
         for(String s : b64SecKeysPnl.dupKeys)
         {
            dups += s ;
         }        
         Msg.info(dups,"Duplicate Keys Found");
      }
      
      cl.show(infoPnls, SEC_KEYS) ;   // from lower right panel
      headingLbl.setText("Creation Bits") ;   // set text in title
      headingLbl.setIcon(skIcon);       // set left side icon of title panel
      headingLbl.setHorizontalTextPosition(SwingConstants.RIGHT);
      HelpStatics.setBtnBorders(btnsList, btn);

      helpDlg.setSize(new Dimension(overViewDim.width+75,overViewDim.height)) ;
   }

   else if(javaLrnMoreBtn == btn)
   {
      cl.show(infoPnls, JAVA_LRM_MR) ;   // from lower right panel
      headingLbl.setText(" Java's KeyTool") ;
      headingLbl.setIcon(ImageIconMaker.makeImageIcon("javaLogo1600.png",48,48)); // set left side icon of title panel
      headingLbl.setIconTextGap(15);
      headingLbl.setHorizontalTextPosition(SwingConstants.RIGHT);

      HelpStatics.setBtnBorders(btnsList, btn);
      helpDlg.setSize(overViewDim) ;

      // Reset the KeyTool page to its top each time it is shown; if index 6 ever stops being a
      // scroll pane, the class name is printed instead.
      Component c = infoPnls.getComponent(6) ;   // the KeyTool card, added seventh
      if(c instanceof JScrollPane)
      {
         ((JScrollPane)c).getViewport().setViewPosition(new Point(0,0));   
          ((JScrollPane)c).getViewport().scrollRectToVisible(new Rectangle(10, 10, 10, 10));                   
          infoPnls.repaint() ;
      }
      else
         System.out.println(c.getClass().getName()) ;   
      
   }
   
   else if(btn == javaKeyToolTutorialBtn)
      {
         // Wraps the tutorial address in a synthetic ACTIVATED event so browser launching stays in
         // hyperlinkUpdate; its description is null, so neither named-link case matches and it
         // falls through to the browser.
         HyperlinkEvent hle = null;
         try 
         {
            hle = new HyperlinkEvent(this, ACTIVATED, new URL("https://docs.oracle.com/javase/8/docs/technotes/tools/unix/keytool.html"));
         } 
         catch (MalformedURLException e) 
         {
            Msg.except("Can't get KeyTool tutorial.","Bad Link", e);
            return ;
         }
         hyperlinkUpdate(hle);
      }
   else if(threatBtn == btn)  
   {
      // The help dialog is hidden while this modal dialog is up; d.setVisible(true) blocks until
      // it is closed, then the help dialog is shown again.
      JDialog d = new JDialog(_ksDlg, "Threat Landscapes", true) ;
      d.setModal(true);
      
      d.add(new DisplayCardPnls(d));
      
      d.setSize(DisplayCardPnls.cardPnlDim) ;      
      d.pack();
      
      helpDlg.setVisible(false);
      d.setVisible(true) ;
      helpDlg.setVisible(true);
   }

   else if(exitBtn == btn)
   {
      helpDlg.setVisible(false) ;
      helpDlg.dispose() ;                     // disposes it's children as well
      // Clearing the singleton makes the next makeAndInitInfoDlg build a fresh dialog rather than
      // reuse the disposed one.
      keyStoreHelpListener = null ;
  }
}


/**
 * Only ACTIVATED (clicked) events act; hover events are ignored. Two link descriptions are handled
 * inside the dialog, and every other link goes to the browser.
 */
@Override
public void hyperlinkUpdate(HyperlinkEvent hle)
{
   if (ACTIVATED.equals(hle.getEventType()))
   {
      if("KeyIsKeyExit".equalsIgnoreCase(hle.getDescription()))
      {
         // keyIsKeyDlg is only hidden here, not disposed, so it stays available to be shown again.
         keyIsKeyDlg.setVisible(false);
         return ;
      }
      else if("handsOnKeyBits".equalsIgnoreCase(hle.getDescription()))
      {
         // Same duplicate report and Creation card as the Creation button, but the left-button
         // borders are left unchanged because this path starts from a link.
         if(b64SecKeysPnl.dupKeys.size() > 0 )
         {
            String dups = "<div style='font-size:16pt; margin:16 8'>"
                        + "<p>Found identical secret keys in KeyStore</p>"
                        + "<p>That is, there are different aliases with Identical Secret Keys</p>"
                        + "<p style='font-size:13pt; margin:10pt 12pt'>" ;
            
            for(String s : b64SecKeysPnl.dupKeys)
            {
               dups += s ;
            }        
            Msg.info(dups,"Duplicate Keys Found");
         }  
         
         cl.show(infoPnls, SEC_KEYS) ;   // from lower right panel
         headingLbl.setText("Creation Bits") ;
         headingLbl.setIcon(skIcon);      
         headingLbl.setHorizontalTextPosition(SwingConstants.RIGHT);

         helpDlg.setSize(new Dimension(overViewDim.width+75,overViewDim.height)) ;
         
         return;
      }
        
      // Any failure, including a link whose URL is null, is caught below and shown to the user
      // rather than thrown.
      Desktop desktop = Desktop.getDesktop();
      try
      {
         desktop.browse(hle.getURL().toURI());
      }
      catch (Exception ex)
      {             
         Msg.except("DoCrypt can't launch browser."+NL+NL
            +"Go to <b>www.vendor-site.example</b>","Can't Launch Browser",ex);
      }  
   }
}



/**
 * Entry point from the KeyStore open dialog: creates the singleton on first use, then shows the
 * modal help dialog, which blocks here until it is hidden.
 */
public static void makeAndInitInfoDlg(JDialog _ksOpenDlg)
{
   if(keyStoreHelpListener == null)
   {
      keyStoreHelpListener = new KeyStoreHelpListener(_ksOpenDlg);         
   }
   keyStoreHelpListener.helpDlg.setVisible(true);
}


/**
 * Builds every card, the title and the button column, then the dialog itself. The ksd argument
 * must already be showing, because its screen location is read to place the dialog.
 */
public KeyStoreHelpListener(JDialog ksd)  
{
   _ksDlg = ksd ;  

   // get icons
   ImageIcon key   = ImageIconMaker.makeImageIcon("secKeyShadow.png",38, 22);
   
   // Button icons come from two shared images plus the Java logo; only the spacing next to each
   // icon differs between buttons.
   ksBackupBtn.setIcon(ksIcon);
   ksBackupBtn.setIconTextGap(15);
      
   keyExpImpBtn.setIcon(key) ;
   keySharingBtn.setIcon(key) ;

   threatBtn.setIcon(ksIcon) ;
   threatBtn.setIconTextGap(10) ;
   
   keyIsKeyBtn.setIcon(key) ;
   showKeysBtn.setIcon(key) ;
   javaLrnMoreBtn.setIcon(ImageIconMaker.makeImageIcon("javaLogo1600.png",32, 32)) ;
   javaLrnMoreBtn.setIconTextGap(10) ;
   javaLrnMoreBtn.setForeground(black) ;
   
   // White text with only a bottom line and no filled background, so the button looks like a link
   // on the dark page.
   javaKeyToolTutorialBtn.setForeground(white);
   javaKeyToolTutorialBtn.setFont(F_ARIAL_14);
   javaKeyToolTutorialBtn.setContentAreaFilled(false);
   javaKeyToolTutorialBtn.setBorder(new MatteBorder(0, 0, 1, 0, Color.white));
   
   for(JButton b : btnsList)
   {
      b.addActionListener(this) ;
   }
   
   javaKeyToolTutorialBtn.addActionListener(this);
   
   // The overview page gets no hyperlink listener, so clicks on its links do nothing.
   infoPnls.add(makeHtmlPane("overview.html",null),           OVERVIEW);   
   
   infoPnls.add(makeHtmlPane("keySharing.html",this),         KEY_SHARING) ;
   infoPnls.add(makeHtmlPane("keyTransport.html",this),       BACKUPKEYS) ;

   // The backup card is kept in a field so its scrollbar can be reset when that card is shown.
   infoPnls.add(ksBackupScrlPane = makeBackupAndKsPane(),       BACKUP_JAVA_KS) ;
   infoPnls.add(makeHtmlPane("keyIsKeyOnColor48.html",this),           KEY_IS_KEY) ;
   
   // The panel is kept in a field so its dupKeys list can be read by the button and link handlers.
   infoPnls.add(b64SecKeysPnl = new B64SecKeysPnl(),        SEC_KEYS) ;
   infoPnls.add(makeJavaLrnMrPane() ,                        JAVA_LRM_MR) ;

   // finish makingthe pnls
   contentPnl = new JPanel(new BorderLayout(8, 0)); // title and buttons around the cards
   contentPnl.add(makeTitlePanel(), NORTH);     // make a title for the CardLayout pnls below
   contentPnl.add(makeBtnBox(), WEST);          // buttons on left
   contentPnl.add(infoPnls);
   contentPnl.setBackground(Color.darkGray);
   contentPnl.setBorder(new LineBorder(new Color(64, 64, 65), 15));

   // Modal and owned by the main frame; pack sizes it first, then setSize replaces that with the
   // overview size.
   helpDlg = new JDialog(jframe, "KeyStore Help & LearnMore", true);
   helpDlg.setContentPane(contentPnl);
   helpDlg.pack();
   // Same x as the KeyStore dialog but pinned near the top of the screen.
   helpDlg.setLocation(_ksDlg.getLocationOnScreen().x, 10) ;  // same x as ksDlg but at top of screen
   helpDlg.setSize(overViewDim);

   // set button borders after the dialog is laid out
   SwingUtilities.invokeLater(new Runnable()
   {
         @Override
         public void run()
         {
            HelpStatics.setBtnBorders(btnsList, overViewBtn);
         }
   });
}

// ************************************************  End Constructor ************************************************


private JPanel makeTitlePanel()
{
   // The title starts on the overview text because the overview card is the first card added, and
   // so the one CardLayout shows at first.
   headingLbl.setText(overViewStr);
   headingLbl.setFont(F_ARIAL_28B);
   headingLbl.setForeground(PEACH_COLOR);  

   // Fills the whole panel diagonally from the top-left to the bottom-right corner, from gray 64
   // down to 48; the last two stops share the same color, so the final 45% is flat.
   JPanel pnl = new JPanel()
   {
      @Override
      public void paintComponent(Graphics g)    // diagonal gradient background
      {
         super.paintComponent(g);      // Paint background /borders (if any)
         Graphics2D g2d = (Graphics2D) g;

         Point2D start = new Point2D.Float(0, 0);
         Point2D end = new Point2D.Float(getWidth(), getHeight());
         float[] dist = {0.0f, 0.15f, .25f, 0.55f, 1.0f};
         Color[] colors =
         {
            new Color(64, 64, 64), new Color(60, 60, 60),
            new Color(56, 56, 56),  new Color(48, 48, 48),
             new Color(48, 48, 48)
         };
         LinearGradientPaint gradient = new LinearGradientPaint(start, end, dist, colors);

         g2d.setPaint(gradient);
         g2d.fillRect(0, 0, getWidth(), getHeight());
      }
   };

   pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
   // Fixed spacer that sets the left indent before the heading text.
   pnl.add(Boxes.cra(50,75));
   pnl.add(headingLbl);
   return pnl;
}


// helper method
private static JScrollPane makeHtmlPane(String htmlFilename, HyperlinkListener hyperlinkListener)
{
   JEditorPane jep;
   
   try 
   { 
      // Any failure while loading the page is caught, and an error page naming the file is shown
      // in its place.
      jep = new JEditorPane(Im.class.getResource("/resources/keystores/info/"+htmlFilename));
   } 
   catch (Exception e) 
   { 
      String errorHtml = "<p style='margin:30pt; font-size:22pt'>I/O error reading '"+htmlFilename+"'";
      jep = new JEditorPane("text/html", errorHtml);      
   }
   
   
   jep.setEditable(false);
   if(hyperlinkListener != null)
      jep.addHyperlinkListener(hyperlinkListener);

   // The glue fills leftover width to the right of the editor inside the horizontal panel;
   // horizontal scrolling is turned off.
   JPanel  pnl = new JPanel() ;
   pnl.setLayout(new BoxLayout(pnl, BoxLayout.X_AXIS));
   pnl.add(jep);   
   pnl.add(Box.createHorizontalGlue());

   JScrollPane sp  = new JScrollPane(pnl, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

   JScrollBar sb = sp.getVerticalScrollBar() ;
   sb.setUnitIncrement(16);      // 16 is normal slow ;

   jep.setBorder(Borders.EMPTY);
   pnl.setBorder(Borders.EMPTY);
   sp.setViewportBorder(Borders.EMPTY);
   sp.setBorder(new EmptyBorder(0,0,0,0)) ;
   
   // Starts the view at the top of the page.
   sp.getViewport().scrollRectToVisible(new Rectangle(0, 0, 10, 5));                    
   
   return sp;
}


/**
 * Stacks four instruction images with HTML text between them on a dark panel, forming the backup
 * and reinstall card.
 */
private static JScrollPane makeBackupAndKsPane()       // for KeyStore Backup and Reload
{
   final JEditorPane reInstallJep 
      = new JEditorPane("text/html", reInstallStr);
      
   reInstallJep.setEditable(false);
   reInstallJep.setBorder(Borders.EMPTY);
   // A caret at 0 keeps the editor from scrolling its text to the end.
   reInstallJep.setCaretPosition(0);

   JPanel pnl = new JPanel()        // panel with dark background
   {
         @Override
         public void paintComponent(Graphics g)      
         {
            super.paintComponent(g);      // Paint background /borders (if any)
            g.setColor(new Color(48, 48, 48));
            g.fillRect(0, 0, getWidth(), getHeight());
         }
   };
   pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));


   pnl.add(Boxes.cra(5,18));
   
   pnl.add(new JLabel(ImageIconMaker.makeImageIcon("/resources/keystores/info/backupMotivations.png")));
   pnl.add(makeJep(backupMotivationStr));
   
   pnl.add(Boxes.cra(5,32));
   
   pnl.add(new JLabel(ImageIconMaker.makeImageIcon("/resources/keystores/info/backupStore-Exactcopy.png")));   
   pnl.add(makeJep(ksBackupDirStr));
   
   pnl.add(Boxes.cra(5,32));
   
   pnl.add(new JLabel(ImageIconMaker.makeImageIcon("/resources/keystores/info/backupEncryptStore.png")));   
   pnl.add(Boxes.cra(5,48));

   pnl.add(new JLabel(ImageIconMaker.makeImageIcon("/resources/keystores/info/reInstallOldKeyStore.png")));    
   pnl.add(Boxes.cra(5,10));  pnl.add(reInstallJep);   
   pnl.add(Boxes.cra(5,48));
   
   // Left alignment on every child keeps the vertical BoxLayout from centering components of
   // different widths; each child must be a JComponent or the cast throws.
   for(Component c: pnl.getComponents())
      ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
   
   // The vertical bar is always present, so the content width does not jump when the pane starts
   // scrolling.
   JScrollPane sp  = new JScrollPane(pnl, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

   JScrollBar sb = sp.getVerticalScrollBar() ;   
   sb.setValue(0) ;
   
   sp.getViewport().scrollRectToVisible(new Rectangle(0, 0, 10, 5));                    
   
   sp.setViewportBorder(Borders.EMPTY);
   sp.setBorder(new EmptyBorder(0,0,0,0)) ;
   return sp ;
}



// path shown with spaces after slashes so the HTML can wrap it
private final static String pathToKs = (KSDspthr.KS_DISK_LOC+ "DoCryptKeyStore.jceks").replaceAll("\\\\", "/").replaceAll("/", "/ ");

/**
 * Drops the final character of the location, so a trailing separator is not shown twice, then
 * spaces the slashes the same way; this and pathToKs must stay above reInstallStr because static
 * fields run in textual order.
 */
private static final String ksDir = KSDspthr.KS_DISK_LOC.substring(0,KSDspthr.KS_DISK_LOC.length()-1)
      .replaceAll("\\\\", "/").replaceAll("/", "/ ");
      
/**
 * Shared HTML head that sets the font and margins for paragraphs in the backup page fragments.
 */
private final static String styleStr 
   = "<html><head><style> p{ font:18pt arial; margin:8pt 0pt 0pt 10pt  } </style></head>"; 


/**
 * Shows the archive folder as the KeyStore folder plus KsArchive, the substring removing the
 * trailing slash.
 */
private final static String ksBackupDirStr 
   = "<html><head><style> p{ font:18pt arial; margin:8pt 0pt 0pt 10pt  } </style></head>"      
      + "<body style='background-color:rgb(48,48,48); color:white;'>"
   + "<div style='margin:5pt 0pt 0pt 50pt;'>"     // small left indent
   +"<p style='font-size:19pt'>"+ksDir+"/ "
   + "KsArchive/".substring(0,"KsArchive/".length()-1)+"</p>"
   + "<p style='margin-top:15pt'>The date &amp; time of copy is appended to the name.</p>"; 

   
private final static String backupMotivationStr 
   = styleStr      
      + "<body style='background-color:rgb(48,48,48); color:white;'>"
   + "<div style='margin:0pt 0pt 0pt 15pt; '>"     // small left indent
   
   + "<p style='margin-top:10pt'>You might want to keep a backup KeyStore ...</p>"  
         +"<p style='margin-top:12pt'>&ensp;..with an old password till sure you won't forget new password.</p>"
         +"<p style='margin-top:12pt'>&ensp;..secured only by 'password' on a secure (e.g. in a safe) flash drive.</p>"
         +"<p style='margin-top:12pt'>&ensp;..with additional encryption protection explained below.</p>" 
   +"</div>";
   
/**
 * Gives the two-step reinstall instructions, built with the spaced paths above so the long paths
 * can wrap in the HTML.
 */
private final static String reInstallStr 
   = styleStr      
      + "<body style='background-color:rgb(48,48,48);'>"
   + "<div style='margin:0pt 0pt 0pt 25pt; color:white;'>"     // small left indent
   
   +"<p style='margin-top:2pt'>Reinstalling an Old KeyStore replaces the current KeyStore file</p>"
      +"<p style='margin-top:8pt'>&ensp;DoCryptKeyStore.jceks"
            +"&emsp;<span style='font-size:.86em'>located at</span></p>"    
         +"<p style='margin:8pt 0pt 0pt 10pt'>"+pathToKs+"</p>"
   
   +"<p style='margin:32pt 0pt 0pt 2pt; font-size:20pt; color:yellow'>2 Steps</p>"
      +"<p>1. Move the current KeyStore to some other folder (or delete it if it's useless). </p>"
      +"<p>2. Copy the backup KeyStore to</p>"
      +"<p>&emsp;"+ksDir+"&ensp;(<span style='font-size:14pt'>keystores folder above</span>)</p>"
      +"<p>&emsp;and rename it <b>DoCryptKeyStore.jceks</b></p>"
   
   +"<p>Next time KeyStore is opened this is the current KeyStore</p>"

     +"<p style='margin:48pt 0pt 0pt; font:italic 18pt Serif'>&ensp;f y i</p>"
   +"<hr style='margin:4pt 0pt 0pt' width='45%' align='left'>"
      +"<p style='margin-top:24pt'>If DoCrypt is launched without any <b>DoCryptKeyStore.jceks</b>,</p>" 
      +"<p>&emsp;the KeyStore that came with the program is reInstalled.</p>"
           
    +"<p style='margin-top:24pt;'>If backup KeyStore was <span style='color:yellow'>twice encrypted</span>, it must be decrypted</p>"            
      +"<p>&emsp;(remove the 2<sup>nd</sup> encryption) before it is renamed '"+"DoCryptKeyStore.jceks"+"'.</p>"

    +"</div>";

// LEARN MORE
private JScrollPane makeJavaLrnMrPane()       //  for Java's KeyTool card
{
   // Built as an instance method because it places the javaKeyToolTutorialBtn field onto the page.
   JLabel ksMgmtToolsLbl = new JLabel("KeyStore Management Tools");
   ksMgmtToolsLbl.setForeground(PEACH_COLOR);
   ksMgmtToolsLbl.setFont(F_ARIAL_20B);
   
   JLabel click = new JLabel("Click here to");
   click.setForeground(Color.WHITE);
   click.setFont(F_ARIAL_12);
   
   
   // Looks for keytool.exe in the running Java's bin folder; if it is absent, the page suggests
   // downloading the JDK instead.
   String keyToolDir = System.getProperty("java.home") + "/bin";
   
   String keyTool = "<p>Get Keytool by downloading Java's <b>JDK</b>."
                  + " Search for 'Java JDK'  <b>not</b>"
                  + "JRE</p>" ;
   
   if((new File(keyToolDir,"keytool.exe")).exists())
      keyTool = "<p>Java includes a (famous) basic key management utility called,&ensp;<b>KeyTool</b></p>"
                 +"<p>&emsp;You should find it in folder:&emsp;"+keyToolDir.replaceAll("\\\\", "/").replaceAll("/", "/ "); 
      
   // A shared HTML prefix that gives each fragment the same dark background, white 16pt text and
   // left indent.
   String HTML_DIV = "<html><body style='background-color:rgb(48,48,48)'><div style='margin:0pt 0pt 0pt 27pt; color:white; background-color:rgb(48,48,48); font-size:16pt'>";    
   
   String tripleDes =  HTML_DIV + "<p>Interesting note: DES 3-times is as strong as AES; but since it encrypts 3 times</p>"
                       +            "<p> \u2013 it\u2019s slower. But since it's encrypting little data (keys are small) \u2013 it doesn\u2019t matter.</p>" 
                       + "";
  
   String keyMgmtTools = HTML_DIV + "<p style='font:22px arial'>KeyStore Management Tools";
           
   String keyToolExe = HTML_DIV + keyTool;

   String otherVendors = HTML_DIV + "<p>Other vendor KeyStore management tools&rarr;&ensp;google: 'wiki KeyStore'</p>"
                                  + "<p>DoCrypt's <b><i>Logon Password Manager</i></b> is a example of a custom keyStore &ndash;</p>"
                                  + "<p>&emsp;&ndash;an encrypted file containing:&ensp;aliases, logon keys, + logon names, web sites,...</p>"
                                  + "<p>&nbsp;<br/>&nbsp;<br/></p>"
                             ;

   // The "Click here to" label and the tutorial button sit in one row, indented 42 pixels to match
   // the text.
   Box keyToolTutorialBtnBox = Box.createHorizontalBox();
   keyToolTutorialBtnBox.add(Boxes.cra(42, 5));
   keyToolTutorialBtnBox.add(click);
   keyToolTutorialBtnBox.add(Boxes.cra(4, 5));
   keyToolTutorialBtnBox.add(javaKeyToolTutorialBtn);
   
   JPanel pnl = new JPanel()        // panel with dark background
   {
         @Override
         public void paintComponent(Graphics g)      {
            super.paintComponent(g);      // Paint background /borders (if any)
            g.setColor(new Color(48, 48, 48));
            g.fillRect(0, 0, getWidth(), getHeight());
         }
   };

   pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));


   pnl.add(new JLabel(ImageIconMaker.makeImageIcon("/resources/keystores/info/learnMoreStore.png")));   
   pnl.add(Boxes.cra(5,0));  
      pnl.add(makeJep(tripleDes));
   pnl.add(Boxes.cra(5,24));  
      pnl.add(makeJep(keyMgmtTools));
   pnl.add(Boxes.cra(5,4));  
      pnl.add(makeJep(keyToolExe));
   pnl.add(Boxes.cra(5,12));  
      pnl.add(keyToolTutorialBtnBox);
      
   pnl.add(Boxes.cra(5,16));  
      pnl.add(makeJep(otherVendors));        
         
   pnl.add(Boxes.cra(5, 20));   
   
   // Same left alignment rule as the backup page: every child must be a JComponent.
   for(Component c: pnl.getComponents())
      ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
   
   JScrollPane sp  = new JScrollPane(pnl, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

   JScrollBar sb = sp.getVerticalScrollBar() ;
   sb.setUnitIncrement(16) ;        // snappy up the scroll
   
   sp.setViewportBorder(Borders.EMPTY);
   sp.setBorder(Borders.EMPTY) ;
   
   return sp;
}


/**
 * Builds a bordered-free HTML editor for a fragment; unlike makeHtmlPane it adds no scroll pane
 * and no hyperlink listener.
 */
private static JEditorPane makeJep(String html)
{
   JEditorPane jep = new JEditorPane("text/html", html);
   jep.setBorder(Borders.EMPTY);
   return jep ;
}

/**
 * Lays out the left button column from btnsList order, giving each button a fixed 140 by 50 size;
 * a section label follows the Overview button and another follows the Backup button.
 */
protected Box makeBtnBox()
{
   JLabel keyStoreToolsLbl = new JLabel("KeyStore Tools") ;
   keyStoreToolsLbl.setForeground(PEACH_COLOR);
   keyStoreToolsLbl.setFont(F_ARIAL_14B);

   JLabel learnMoreLbl = new JLabel("Learn More") ;
   learnMoreLbl.setForeground(PEACH_COLOR);
   learnMoreLbl.setFont(F_ARIAL_14B);


   Dimension dim            = new Dimension(140, 50);

   Box box = Box.createVerticalBox();
   
   for(JButton b : btnsList)
   {
      // No button is placed for the Creation card; that card is reached through the handsOnKeyBits
      // link.
      if(showKeysBtn == b)  // no button for this card
         continue;
      
      box.add(b);         
      if(overViewBtn == b)
      {
         
         box.add(Boxes.cra(5,32));
         box.add(keyStoreToolsLbl);
         box.add(Boxes.cra(5,10));
      }
      else if(ksBackupBtn == b)
      {
         
         box.add(Boxes.cra(5,32));
         box.add(learnMoreLbl);
         box.add(Boxes.cra(5,10));
      }
      else
         box.add(Boxes.cra(5,25)) ;
         
      // Equal minimum, preferred and maximum sizes stop the vertical Box from stretching buttons
      // to the column width.
      b.setMinimumSize(dim);
      b.setPreferredSize(dim);
      b.setMaximumSize(dim);
   }
   
   box.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED),new EmptyBorder(15, 8, 0, 15)));  // top, left, bottom, right
   Box b = Box.createVerticalBox();
   b.add(Boxes.cra(5,12));
   b.add(box);   

   return b;
}



/**
 * Opens the KeyStore, then shows a KeyStore open dialog at a fixed screen position, and ends the
 * process with status -1 once setVisible returns.
 */
public static void mainXXX(String[] args)
{
  KSDspthr.tryToOpenKeyStore() ;
  KSOpenDlg  kspo = new KSOpenDlg() ; 
  kspo.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  kspo.pack();
  kspo.setLocation(1800, 200);
  kspo.setVisible(true);
  
  System.exit(-1);
}

}
