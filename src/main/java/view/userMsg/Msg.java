/*
 * Builds and shows modal Swing dialogs for information, errors, exceptions, yes/no questions and
 * fatal exits, each rendered as HTML in a JEditorPane or JOptionPane. Plain-text input is
 * converted to HTML by replacing each CR/LF or LF with a br tag before rendering. Error and
 * exception dialogs share one path: getMakeStackTraceMsgs builds a log text and an HTML trace,
 * makeErrorExceptPanel puts the message above a More button that reveals the technical part, and
 * makeSetDlg packs and places the dialog. Most overloads default to the main frame as owner, and
 * each dialog is modal, so the call returns only after the user closes it.
 */
package view.userMsg;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import model.crypt.EncHeadersAndClear;

import resources.Consts;

import utils.CdecLogger;

import view.Borders;
import view.BufferedImMaker;
import view.Fonts;
import view.ImageIconMaker;
import view.Utils;
import view.ViewControl;

/**
 * Info, error, exception, yes/no and terminate dialogs shown to the user.
 */
public abstract class Msg {
	/**
	 * Answer returned by yesNoRemember; how each button maps to a value is spelled out where that
	 * method reads the pane's value.
	 */
	public static enum YNRenum {
		YES, YES_R, NO, NO_R
	};

        /**
         * Set once when Msg is first initialized, so it keeps whatever ViewControl.jframe held at
         * that moment; methods that read ViewControl.jframe directly see later changes, while
         * those using this field do not.
         */
        static final JFrame JFrame = ViewControl.jframe;
        /**
         * Same RGB as the background-color of the div in infoHtml, so the matte border and panel
         * blend with the HTML body.
         */
        static final Color BackCol = new Color(0xFE,0xEA,0xC0);
	public static final String NL2 = Consts.NL + Consts.NL;  // two NEW LINES
	/**
	 * XHTML-style line break that plain-text line endings are replaced with before rendering.
	 */
	public static final String BR = "<br />";

	private static final Logger log = Logger.getLogger(Msg.class.getName());

	/**
	 * opens activated HTML links in the desktop browser
	 */
	private static class LinkListener implements HyperlinkListener {

		@Override
		public void hyperlinkUpdate(HyperlinkEvent hle) {

			if ( !(HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) ) { return; }  // launch browser only if activated (not hover or LinkExited)

			String errTitle = "Can't Launch Browser";
			String errHead  = errTitle + "\n\n";

			// Each failure is reported through Msg.except, which opens its own modal error dialog
			// over the main frame.
			try {
				Desktop.getDesktop().browse(hle.getURL().toURI());
			}catch (URISyntaxException e) {
				Msg.except(errHead + hle.getURL().toString() + NL2 + "can't be converted to a Web Address.", errTitle, e);
			}catch (IOException e) {
				Msg.except(errHead + "Error reading " + hle.getURL().toString(), "I/O Error" , e);
			}catch (RuntimeException e) {
				// Catches, among others, the UnsupportedOperationException that Desktop throws
				// when the platform lacks desktop or browse support.
				Msg.except(errHead + "DoCrypt couldn't open web browser", errTitle, e);
			}
		}
	 }

	 /**
	  * One stateless listener instance is shared by every info pane.
	  */
	 private static LinkListener linkListener = new LinkListener();

	/**
	 * info dialog over the main frame
	 * @param msg
	 * @param title
	 */
	public static void info(String msg, String title){
            info(msg, title, JFrame);
 	}

	/**
	 * Info dialog with colored background.
	 * @param msg to print. Contains html tags
	 * @param title for window (dlg)
	 * @param parent frame or dialog that calls it. Remains blocked until user clicks ok.
	 */
	public static void info(String msg, String title, Window parent){
            info(msg, title, parent, null);
	}

	/**
	 * Converts plain-text line breaks to HTML and enlarges the text after each hr tag, then
	 * delegates to infoHtml. Example: "Done\n<hr>Details" becomes "Done<br /><hr><p
	 * style='font-size:16pt'>Details". A non-null loc overrides the computed placement.
	 */
	public static void info(String msg, String title, Window parent, Point loc){
		// The alternation tries \r\n before \n, so a Windows line ending yields one break rather
		// than two.
		String hmsg = msg.replaceAll("(\r\n|\n)", BR);
		hmsg = hmsg.replace("<hr>", "<hr><p style='font-size:16pt'>");
		infoHtml(hmsg, title, parent, loc);
	}

	/**
	 * Wraps msg in an HTML page with a style header and a colored 16pt div, then shows it in a
	 * modal dialog. The owner is the window above parent rather than parent itself, found through
	 * getWindowAncestor.
	 */
	private static void infoHtml(String msg, String title, Window parent, Point locPt){

		String style = "<head><style>p{ color:rgb(64,64,16);}span{font-size:.92em}</style></head>";
                JEditorPane jep = new JEditorPane("text/html", "<html>" + style
                    + "<div style='font:16pt arial; background-color:rgb(254,234,192);'>" + msg);
			jep.setEditable(false);
			jep.setCaretPosition(0);

		jep.addHyperlinkListener(linkListener);  // for HTML links to URL
		// Splits on br tags, paragraph ends and the start of heading end tags. Example: a message
		// with 20 br tags gives 21 pieces, which exceeds the limit of 20, so it goes into a scroll
		// pane.
		int numLines = msg.split("<br\\s*/>|</p>|</h").length;   // rough line count
		// A long message is shown in a scroll pane, a short one as it is.
		JComponent shown = jep;
		if( numLines > 20){
			JScrollPane scrl = new JScrollPane(jep, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Fixes the viewport at 600x600 so pack() does not size the dialog to the full length
			// of the message.
			scrl.setPreferredSize(new Dimension(600, 600));
			shown = scrl;
		}

                // The border is set on the editor pane even when it sits inside the scroll pane,
                // so the padding scrolls with the text.
                jep.setBorder( new MatteBorder(8,24,20,24,BackCol) );

		JPanel pnl = new JPanel();
		pnl.add(shown);
		pnl.setBackground(BackCol);

		JDialog dlg = new JDialog(SwingUtilities.getWindowAncestor(parent), title);
		dlg.setModal(true);
		dlg.setIconImage(BufferedImMaker.getBufferedImage("frameKey.png"));
		dlg.add(pnl);
		dlg.pack();
                // Placement takes three steps, each overriding the one before: screen-center x at
                // y 200, then beside the main frame if it is showing, then the caller's point if
                // one was given.
                dlg.setLocation(Utils.getScreenCenter().x, 200);
                if(JFrame.isVisible()) { dlg.setLocation(Utils.xPtForDlgAndJframe(dlg), JFrame.getY() + 25); }
		if(locPt != null) { dlg.setLocation(locPt); }
		// Modal, so this blocks until the user closes the dialog.
		dlg.setVisible(true);

	}


        /**
         * Manual display check of info with large-font HTML; it exits the JVM afterwards.
         */
        public static void mainaaa(String[] args){
            String msg = "<center><p style='font-size:40pt'>Archiving Done</p></center><p>Archived:  &nbsp; &emsp;" + String.format("%,d", 999) + "</p>"
                        + "<p>Not Archived:&emsp;" + String.format("%,d", 999) + "</p>";

            Msg.info("<p style='font-size:50pt'> a message", "title");
            Msg.info(msg, "title");
            System.exit(-1);
        }

	/**
	 * Shows a format-verification failure: the technical text is followed by an image of the
	 * expected format, loaded from the classpath and embedded as an img source.
	 */
	public static void vrfyFmtExcept(EncHeadersAndClear.VerifyFormatException e){
		URL headURL = Consts.class.getResource("/resources/fileStrategy/errMsg/DoCryptEncFmt.png");
		String instructPngStr = "<p><img src='" + headURL + "' width='624' height='582'></p>";
		String title = "Not in DoCrypt Encrypted File Format";
		// A technical message that mentions HMAC in any letter case switches the title so that it
		// blames the key instead of the format.
		if (e.techMsg.toUpperCase().contains("HMAC")) { title = "Format OK.  Wrong Key"; }
		JPanel panel = makeErrorExceptPanel(e.msg, e.techMsg + Consts.NL + instructPngStr);
		makeSetDlg(ViewControl.jframe, title, panel).setVisible(true);
	}

   /**
    * error dialog over the main frame, with the caller's abbreviated stack trace.
    * @param msg
    * @param title
    */
    public static void error(String msg, String title){
			// Passes the current thread's trace, which errorPvt trims so the listing starts at the
			// caller.
			errorPvt(msg, " ", title, JFrame, Thread.currentThread().getStackTrace());
	}

	public static void error(String msg, String title, Window parent){
			errorPvt(msg, " ", title, parent, Thread.currentThread().getStackTrace());
	}

    /**
     * error dialog; msg2 is shown in the "More" section.
     * @param msg
     * @param msg2
     * @param title
     * @param parent
     */
    public static void error(String msg, String msg2, String title, Window parent){
			errorPvt(msg, msg2, title, parent, Thread.currentThread().getStackTrace());
	}

    /**
     * Logs the caller trace at SEVERE, builds the short message and the More section as HTML, and
     * shows them through the shared panel and dialog builders.
     */
    private static void errorPvt(String msg, String msg2, String title, Window parent, StackTraceElement[] _stes){
		// Frames 0 and 1 are Thread.getStackTrace and the public error overload, so dropping two
		// leaves the caller's frame first.
		String[] toLogOrDlg = getMakeStackTraceMsgs(Arrays.copyOfRange(_stes, 2, _stes.length));
		log.severe(toLogOrDlg[0]);
		String hmsg = "<html><div style='font-size:18pt'>" + msg.replaceAll("(\r\n|\n)", BR);
		hmsg = hmsg.replace("<hr>", "<hr><p style='font-size:17pt'>");
		String hrMsg2 = "<hr style='margin:18pt 0pt 8pt 0pt; width:50% text-align:left'>";
		// msg2 and the HTML trace are joined before line breaks are converted, so newlines in msg2
		// render as breaks.
		String hmsg2 = "<html><div style='font-size:18pt'>" + hrMsg2 + (msg2 + toLogOrDlg[1]).replaceAll("(\r\n|\n)", BR);
		JPanel pnl = makeErrorExceptPanel(hmsg, hmsg2);
		makeSetDlg(parent, title, pnl).setVisible(true);
	}

	/**
	 * Manual display check of the exception dialog under the Nimbus look and feel; it exits
	 * afterwards.
	 */
	public static void maineeee(String[] args){
            ViewControl.installNimbus();
            String msg = "Exception message";
            Msg.except(msg, "title", new IOException("test io exception"));
            System.exit(-1);
	}

	public static void except(String msg, String title, Exception e){
            except(msg, title, JFrame, e);
	}

	public static void except(String msg, String title, Window parent, Exception e){
		if (e == null) { error(msg, title, parent); return; }  // no exception: show a plain error

		// Uses the exception's own trace rather than the current thread's, so no frames are cut
		// here.
		String[] toLogOrDlg = getMakeStackTraceMsgs(e.getStackTrace());
		log.severe(toLogOrDlg[0]);

		String methName = e.getStackTrace()[0].getMethodName();   // for initialization reasons, methodName could be <init> etc.
		// Constructors and static initializers report "<init>" and "<clinit>".
		if ( methName.startsWith("<") ){
			methName = "constructor for " + e.getStackTrace()[0].getClassName();
		}

		// Names the exception class, the method of its top frame and its message, with the
		// abbreviated trace appended. A null message is concatenated as the text null.
		String techie = "<hr style='margin:24pt 0pt 8pt 0pt;' width='50%' align='left'><p style='margin:0pt 0pt 0pt 0pt'>Error happened . .</p>"
			+ "<p style='margin:8pt 0pt 0pt 0pt'>&ensp;because an: <b>" + e.getClass().getSimpleName() + "</b></p>"
			+ "<p style='margin:8pt 0pt 0pt 0pt'>&ensp;in method:&nbsp;&nbsp;<b>" + methName + "</b></p>"
			+ "<p style='margin:8pt 0pt 0pt 0pt'>&ensp;message:&ensp;<b> " + e.getMessage() + "</b></p>" + toLogOrDlg[1];

		JPanel panel = makeErrorExceptPanel(msg, techie);
		makeSetDlg(parent, title, panel).setVisible(true);
	}

	/**
	 * return a JPanel with msg, and a "More" button that reveals techie
	 */
        @SuppressWarnings("serial")
	private static JPanel makeErrorExceptPanel(String msg, String techie){
		String hmsg = Consts.NL + msg;
		hmsg = hmsg.replaceAll("(\r\n|\n)", BR);
		JEditorPane jep = new JEditorPane("text/html", hmsg);
			jep.setBackground(Color.white);
			jep.setFont(Fonts.F_ARIAL_14);
			jep.setCaretPosition(0);
			// The large bottom padding leaves room above the More button and is reduced once the
			// button is pressed.
			jep.setBorder(new EmptyBorder(0,25,50,50));

		JButton btn = new JButton("More", ImageIconMaker.makeImageIcon ("teacher.png", 34, 31));
			btn.setIconTextGap(15);

		JEditorPane tjep = new JEditorPane("text/html", techie.replaceAll("(\r\n|\n)", BR));
			tjep.setBackground(Color.white);
			tjep.setFont(Fonts.F_ARIAL_14);
			tjep.setBorder(new EmptyBorder(0,25,20,50));
			// Hidden at first so that the first pack() sizes the dialog for the short message
			// only.
			tjep.setVisible(false);

		// A local class, so the listener can reach jep, btn and tjep as effectively final locals;
		// the panel serves as its own listener.
		class MyJPanel extends JPanel implements ActionListener{
			@Override
			public void actionPerformed(ActionEvent evt){
					jep.setBorder(new EmptyBorder(0,25,10,50));
					btn.setVisible(false);
					tjep.setVisible(true);
					// Hiding the button makes More a one-time action. Repacking the enclosing
					// dialog grows it to fit the technical pane that has just become visible.
					SwingUtilities.getWindowAncestor(this).pack();
					repaint();
			}
		}
		MyJPanel pnl = new MyJPanel();
		// A Y_AXIS BoxLayout stacks the message, the button and the technical pane top to bottom
		// in the order they are added.
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		btn.addActionListener(pnl);
		pnl.add(jep); pnl.add(btn); pnl.add(tjep);
		pnl.setBackground(Color.WHITE);
		return pnl;
	}

	/**
	 * Returns a pair: index 0 is plain text for the log, index 1 is HTML for the dialog. At most
	 * five frames are listed, and the loop stops after the first frame whose class starts with
	 * java or org, including that frame. Example: app.A, app.B, java.io.X, app.C yields three
	 * lines ending at java.io.X.
	 */
	private static String[] getMakeStackTraceMsgs(StackTraceElement[] ste){
		String toLog = "Exception stack trace" + Consts.NL + "-------" + Consts.NL;
		String toDlg = "<p style='margin:24pt 0pt 0pt'>abbrev. stack trace <span style='font:italic 14pt serif'>&mdash;only for curious or engineers</span><hr width='20%' align='left'</p>";
		for(int i = 0; i < Math.min(ste.length, 5) ; i++){

			String cn = ste[i].getClassName();
			toLog += cn + "." + ste[i].getMethodName() + Consts.NL;
			toDlg += "<p style='margin:4pt 0pt 0pt'>" + cn + "." + ste[i].getMethodName() + "</p>";
			if (cn.startsWith("java") || cn.startsWith("org"))  { break; }
		}
		return new String[]{toLog, toDlg};
	}

	/**
	 * Packs before positioning because xPtForDlgAndJframe sizes against the dialog. The dialog is
	 * placed 20 pixels below the parent's top edge, and callers call setVisible themselves.
	 */
	private static JDialog makeSetDlg(Window parent, String title, JPanel pnl){
		JDialog dlg = new JDialog(parent , title);
			dlg.setModal(true);
			dlg.setContentPane(pnl);
			dlg.pack();
			dlg.setLocation(Utils.xPtForDlgAndJframe(dlg), parent.getY() + 20);
		return dlg;
	}

	/**
	 * Manual display check of yesNo with custom HTML button labels and the first button
	 * preselected; it exits afterwards.
	 */
	public static void mainXXX(String[] args){
		String html = "<html><p style='font:16pt arial; margin:2pt 14pt;'>";
                Msg.yesNo("<p>KeyStore password changed to: '<b>xxxxyyyy</b>'</p>" +
			"<hr style='margin:36pt 0pt 8pt 0pt'><p>Want to keep a copy of <i>old</i> keyStore & appended name with timeStamp in folder</p>" +
			"<p>some dir here.</p>" +
			"<p>You can delete anytime directly from that folder.</p><br/>" +
			"<p>xx files in that folder look like keystore backup names</p>", "KeyStore Password Changed", null, 0,
			new String[]{html + "<b>Keep</b> Old KeyStore", html + "<b>&emsp;Don't&emsp;</b>"});
          System.exit(-1);
	}


  /**
   * minimum yes/no over the main frame.
   * @param msg
   * @param title
   * @return 0 if the first option was chosen, else 1
   */
  public static int yesNo(String msg, String title){
            // With -1, no initial value is set on the pane.
            return yesNo(msg, title, null, -1);
  }

  public static int yesNo(String msg, String title, Point location){
            return yesNo(msg, title, location, -1);
  }

  public static int yesNo(String msg, String title, Point location, int optionNum){
            return yesNo(msg, title, location, optionNum, null);
  }

  /**
   * msg is html encoded String.
   * @param msg
   * @param title
   * @param location dialog location, or null
   * @param optionNum index of the initially selected option, or -1
   * @param myYesNoOpt button texts replacing Yes/No, or null
   * @return 0 if the first option was chosen, else 1
   */
  public static int yesNo(String msg, String title, Point location, int optionNum, String[] myYesNoOpt){
            // Logs the title and the raw message at INFO before the dialog is built.
            log.info(title + " " + msg);

            Object[] options = { "<html><p style='margin:4pt 32pt'>Yes", "<html><p style='margin:4pt 32pt'>No" };
            // Custom labels replace the defaults entirely. Only the first label counts as yes, so
            // an array of any length yields 0 or 1.
            if(myYesNoOpt != null) { options = myYesNoOpt; }
            // The second argument is the message type, and DEFAULT_OPTION has the same value, -1,
            // as PLAIN_MESSAGE, so no icon is shown. The options array replaces the buttons that
            // YES_NO_OPTION would supply.
            JOptionPane pane = new JOptionPane(setupYesNoJEP(msg),
                        JOptionPane.DEFAULT_OPTION, JOptionPane.YES_NO_OPTION, null, options);
            // optionNum must be a valid index into options; any value of -1 or lower skips the
            // preselection.
            if (optionNum > -1){ pane.setInitialValue(options[optionNum]); }
            JDialog dlg = pane.createDialog(JFrame, title);

            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);   // X button in corner does nothing
            dlg.getContentPane().setBackground(Color.BLACK);
            dlg.setBackground(Color.white);
            dlg.setIconImage(BufferedImMaker.getBufferedImage("frameKey.png") );
            if (location != null) { dlg.setLocation(location); }
            SwingUtilities.invokeLater(new Runnable(){    // wait for it to show before placing cursor
                    @Override
                    public void run() {pane.selectInitialValue(); }
            });
            dlg.setVisible(true);

            // An identity comparison works because getValue returns the clicked option object
            // itself. Any other value, including no choice, gives 1.
            if (pane.getValue() == options[0]) { return 0; } return 1;
  }

        /**
         * Prefixes a paragraph tag unless msg already starts with one, so the 16pt Arial p rule
         * applies. It then converts line breaks and wraps the text in an HTML head that carries
         * that style.
         */
        private static JEditorPane setupYesNoJEP(String msg){
            if(!msg.startsWith("<p")) { msg = "<p>" + msg; }
            String htmlMsg = msg.replaceAll("(\r\n|\n)", "<br />");
            htmlMsg = "<html><head><style>p{font:16pt arial}</style></head>" + htmlMsg + "<br/>";
            JEditorPane jep = new JEditorPane("text/html", htmlMsg);
            jep.setEditable(false);
            jep.setBackground(Color.white);
            jep.setBorder(BorderFactory.createCompoundBorder(
                Borders.BRD_LINE_GRAY,
                        new EmptyBorder(10,30,10,30)));
            jep.setCaretPosition(0);
            return jep;
        }

    /**
     * options needs at least two entries. With three or four they are used as given; with two or
     * more than four, the first two are shown plus a built-in third button.
     */
    public static YNRenum yesNoRemember(String errMsg, String[] options, String title, final Point loc){
            String hmsg = "<html>" + errMsg.replaceAll("(\r\n|\n)", "<br />");
            JEditorPane jep = new JEditorPane("text/html", hmsg);
            jep.setEditable(false);
            jep.setBackground(Color.white);
            jep.setBorder(BorderFactory.createCompoundBorder(
                Borders.BRD_LINE_GRAY,
                    Borders.EMPTY_10_10));
            Object[] ynrOptions = {options[0], options[1], "<html>Continue and <b>Don't</b> Ask Again"};
            if(options.length == 3) { ynrOptions= new Object[]{options[0], options[1], options[2]}; }
            if(options.length == 4) { ynrOptions= new Object[]{options[0], options[1], options[2], options[3]}; }

            JOptionPane pane = new JOptionPane(jep, JOptionPane.DEFAULT_OPTION,
                JOptionPane.YES_NO_CANCEL_OPTION, null, ynrOptions);
            JDialog dlg = pane.createDialog(ViewControl.jframe, title);
            dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);   // X button in corner does nothing
            dlg.setLocation(loc);
            dlg.setVisible(true);

            Object pv = pane.getValue();
            // The result follows button position: first gives NO, second YES, third YES_R, any
            // other NO_R. Escape leaves an Integer close value, which gives NO_R.
            if ( ynrOptions[0].equals(pv) ) { return YNRenum.NO;   }
            if ( ynrOptions[1].equals(pv) ) { return YNRenum.YES;  }
            if ( ynrOptions[2].equals(pv) ) { return YNRenum.YES_R;}
            return YNRenum.NO_R;

    }

	/**
	 * Builds an HTML summary of how many file headers were decrypted and how many failed, with a
	 * help icon image placed inline.
	 */
	private static final String TESTdecErrMsg(int numSuccess, int numFail){

		return "<html><div style='font-family:Arial; font-size:14pt'>"
			+ "<p style='font-size:14pt; margin-top:10pt'>"
			+ "<p style='font-size:14pt; margin-top:10pt'>"
			+ "So far&hellip;<i><b>" + numSuccess + "</b></i> file headers successfully decrypted and <i><b>" + numFail + "</b></i> failed.*</p>"
			+ "<p style='font-size:14pt; margin-top:20pt'>"
			+ " *A different secret key may have made some <b><i>.dc</i></b> files.</p>"
			+ "<p style='margin-top:20pt'>"
			+ "See <img src='" + Consts.qMarkSpyURL + "' width='25' 'height='25'></img> button for a strategy utilizing this feature.<br/><br/>"
			+ "</div></html>";
	}

	    /**
	     * Appends the failing method's name to the message, then delegates.
	     */
	    public static void terminate(String msg, String title, String method){
		terminate(msg + "\n\nFailed method: " + method, title);
	}

	/**
	 * shows an error dialog, flushes the log handlers and exits.
	 * @param msg html message to show
	 */
	public static void terminate(String msg, String title){
		// msg is rendered as HTML exactly as given; its newlines are not converted here.
		JEditorPane ep = new JEditorPane("text/html", msg);
		ep.setBackground(Color.white);
		ep.setFont(Fonts.F_ARIAL_14);
		ep.setEditable(false);
		ep.setBorder(BorderFactory.createCompoundBorder(
			Borders.BRD_LINE_GRAY,
				Borders.EMPTY_10_10));
		JOptionPane pane = new JOptionPane(ep, JOptionPane.ERROR_MESSAGE);
        pane.createDialog(ViewControl.jframe, title).setVisible(true);
		// Flushes the log handlers so buffered records reach their destinations before System.exit
		// stops the JVM.
		CdecLogger.flushLogHandlers();
		System.exit(-1);
	}

	/**
	 * logs msg with the exception and its non-java stack trace, shows it, flushes the log handlers and exits.
	 * @param msg message to log and show
	 */
	public static void terminate(Object msg, String title, Exception e){
		// Lists every frame whose class name does not start with java, in trace order.
		String stackTrace = "Trace\n";
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement st : e.getStackTrace()){
			if(st.getClassName().startsWith("java")) { continue; }
			sb.append(st.getClassName() + ", " + st.getMethodName());
			// Line numbers of 1 or below are omitted, which covers the negative values reported
			// for unknown or native frames.
			sb.append(st.getLineNumber() > 1 ? " at: " + st.getLineNumber() : "");
			sb.append("\n");
		}
		stackTrace += sb.toString();
		msg = msg + "\nError: " + e.getMessage() + "\n\n\n" + "\n" + "Technical debug info:\n"
			+ e.getClass().getName() + "\n" + stackTrace;
		// By this point msg holds the String produced by the concatenation above, so the cast
		// succeeds whatever object was passed in.
		log.severe((String) msg);

		// Given a String, JOptionPane shows it as plain text, with each newline starting a new
		// line.
		JOptionPane pane = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE);
		pane.createDialog(ViewControl.jframe, title).setVisible(true);
        try {
            // Waits two seconds after the dialog closes, then flushes and exits; an interrupt ends
            // the wait early.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {  }
		CdecLogger.flushLogHandlers();
		System.exit(-1);
	}
	/**
	 * Formats epoch milliseconds using the default zone and locale as year, full month name and
	 * day, followed by a 12-hour time with an AM/PM marker. A new formatter is created on each
	 * call, so no SimpleDateFormat instance is shared between threads.
	 */
	public static final String dateFmt(long dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MMMMM.dd hh:mm:ss aaa");
		return sdf.format(new Date(dateTime));
	}

}
