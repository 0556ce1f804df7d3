/*
 * Shows a modal dialog that offers two ways to back up the open KeyStore: copy it under a
 * user-chosen file name into the KsArchive folder, or hand it to the File Encryption panel for
 * encryption. The constructor builds the layout on a gradient content pane and registers the
 * dialog as listener on all four buttons. actionPerformed dispatches on which button fired. The
 * dialog is placed with its right edge lined up with the KSOpenDlg passed in. It also calls
 * closeDlg on the KSListener before the encryption panel is filled.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import key.KSDspthr;
import key.KSListener;

import utils.NotesWind_MouseListener;

import view.props.PropDisplayer;
import view.userMsg.Msg;

public class BackupStoreDlg extends JDialog implements ActionListener {
	/**
	 * Owner dialog, read only in the constructor to work out where this dialog goes on screen.
	 */
	private final KSOpenDlg _ksOpenDlg;
	private final KSListener  _ksListener;
	private final JButton qMarkBtn     = new JButton(ImageIconMaker.IMG_Q_MARK);;
	private final JButton backupBtn;
	private final JButton cancelBtn;
	private final JButton encBtn;
	private final JTextField tf       = new JTextField();
	/**
	 * HTML shown in a separate notes window when the question-mark button is pressed.
	 */
	private final String  help =
	"<html><head><style>p{ font:14pt arial; margin:18pt 0pt 0pt }</style></head>" +
	"<div style='margin:0pt 32pt 10pt'>" +
	"<h1>Make Exact Copy...</h1><hr style='margin:0pt 0pt 0pt 18pt' width='50%' align='left'>" +
	"<p>Optionally change file name.</p>" +
	"<p>KeyStore <b>and</b> copied KeyStore have same password.</p>" +
	"<p>&ensp;<br/></p>" +
	"<h1>Encrypt KeyStore <span style='font-size:.92em'>Again</span>*\u2026</h1>" +
	"<hr style='margin:0pt 0pt 0pt 18pt' width='50%' align='left'>" +

	"<p style='margin-top:8pt'>Opens:&ensp; <i>DoCrypt</i>'s File Encryption" +
	"<p style='margin-top:8pt'>with KeyStore file:&ensp;&ndash;DoCryptKeyStore.jceks&ndash;</p>" +
	"<p style='margin-top:8pt'>in clear text field. </p>" +
	"<p>You choose:&ensp;key and output location.</p>" +
	"<p style='margin-top:32pt'><b>*more</b>: at KeyStore Main Help</p>"
	;

    /**
     * Each branch matches the event source by reference. Every path except help and a failed
     * backup ends by hiding and disposing the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        JButton btn = (JButton) e.getSource();
        if (qMarkBtn == btn) {
        	JEditorPane jep = new JEditorPane("text/html", help);
        	Point cntntPn = getContentPane().getLocationOnScreen();
        	Point backupBtnPt = backupBtn.getLocationOnScreen();
        	int jepW = jep.getPreferredSize().width;
        	// Puts the help window to the left of the dialog, with its top 10 pixels below the
        	// backup button. For example, a content pane at x=900 and a help pane 500 wide give
        	// x=400.
        	Point loc = new Point(cntntPn.x - jepW, backupBtnPt.y + 10);
        	new NotesWind_MouseListener(this, "Backup Options", jep, loc).setVisible(true);
        } else if ((backupBtn == btn) && KSDspthr.makeBackupKsFile(tf.getText().trim())) {
        	Msg.info("" + NL + "Copied KeyStore to backup folder" + NL, "KeyStore Backed Up");
        	setVisible(false);
        	dispose();
        	return;
        } else if (encBtn == btn) {
        	Msg.info(
        			"" + NL + "Launching DoCrypt File Encryption" + NL + NL +
        			"Your KeyStore file is in clear file field" +     NL + NL +
        			"Choose a key and <i>optionally</i> modify output folder or file name",
        			"Launching File Encryption"
        	);
        	// Deferred so the closing and filling of the clear-file field run after this event
        	// returns. The FILE_CIPHER action fired just below therefore runs first.
        	SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
		        	setVisible(false);
		        	dispose();
		        	_ksListener.closeDlg();
		        	FileCipherView fcv = (FileCipherView) MyPnls.PNL.FILE_CIPHER.getPnl();
		        	// The clear field gets the fixed KeyStore file name, appended to KS_DISK_LOC.
		        	fcv.setClearEncTfs(KSDspthr.KS_DISK_LOC + "DoCryptKeyStore.jceks");
				}
        	});
		// Synthetic event with id -999 and command "EncryptKS", passed straight to the File Cipher
		// panel's action handler.
		ActionEvent ae = new ActionEvent(this, -999, "EncryptKS");
		MyPnls.PNL.FILE_CIPHER.getAA().actionPerformed(ae);
		return;
		} else if (cancelBtn == btn) {
        	setVisible(false);
        	dispose();
        	return;
        }
    }
	/**
	 * Modal and without an owner frame. Disposing on close means the window-close button acts like
	 * Cancel.
	 */
	BackupStoreDlg(KSOpenDlg ksd, KSListener kSListener) {
		super((Frame)null, "Import a SecretKey", true);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		_ksOpenDlg = ksd;
		_ksListener = kSListener;
		String bBtn =  "<b>Make Exact Copy</b> of KeyStore in folder";
		String eBtn =  "<b>Encrypt</b> KeyStore <span style='font-size:.86em'>(again)</span> with File Encryption";
		String cBtn =  "Cancel";
		backupBtn = new JButton(bBtn);
		encBtn    = new JButton(eBtn);
		cancelBtn = new JButton(cBtn);
		// Wraps each button's text in an HTML paragraph at 16pt Arial so that its <b> and <span>
		// markup renders.
		for (JButton btn : new JButton[]{ backupBtn, encBtn, cancelBtn }) {
			btn.addActionListener(this);
			btn.setText("<html><p style='font:16pt arial; padding:4pt 5pt'>" + btn.getText());
		}
		qMarkBtn.addActionListener(this);
		qMarkBtn.setContentAreaFilled(false);
		JLabel orLbl = new JLabel(  "<html><p style='margin:0pt 15pt'><b>&mdash;&ensp;or&ensp;&mdash;");
		orLbl.setFont(Fonts.F_ARIAL_20);
		orLbl.setForeground(Color.white);
		JPanel cp = new JPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				int W = getWidth();
				// A non-cyclic gradient from peach at the top-left to black at (45,110).
				// Everything past that point is painted solid black, so only the corner shows
				// peach.
				GradientPaint gp = new GradientPaint( 0, 0, PropDisplayer.PEACH_COLOR, 45, 110, Color.black );
				Graphics2D g2 = (Graphics2D) g;
				g2.setPaint( gp );
				g2.fillRect(0, 0, W, getHeight());
			}
		};
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		cp.add(makeTitleBox());
		cp.add(Boxes.cra(5, 60));
		cp.add(makeTfBox());
		cp.add(Boxes.cra(5, 40));
		cp.add(orLbl);
		cp.add(Boxes.cra(5, 45));
		cp.add(makeEncBtnBox());
		cp.add(Boxes.cra(5, 32));
		cp.add(makeCancelPnl());
		cp.add(Boxes.cra(5, 15));
		// BoxLayout on the Y axis lines children up by alignmentX. Giving every child
		// LEFT_ALIGNMENT keeps their left edges flush.
		for (Component c : cp.getComponents()) {
			((JComponent)c).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		cp.setOpaque(true);
		cp.setBorder(new EmptyBorder(20, 20, 20, 20));
		setContentPane(cp);
		// pack sizes the dialog to its content. The result is then widened by 50 pixels. The
		// preferred size is also set so that later packs keep the wider size.
		pack();
		Dimension d = this.getPreferredSize();
		Dimension wideDim = new Dimension(d.width + 50, d.height);
		setSize(wideDim);
		setPreferredSize(wideDim);
		Rectangle rect = _ksOpenDlg.getBounds();
		Point pt = _ksOpenDlg.getLocationOnScreen();
		// Right-aligns the dialog with KSOpenDlg. With that dialog at x=1800 and 600 wide, and
		// this one 700 wide, x = 1800+600-700 = 1700.
		setLocation(pt.x + rect.width - wideDim.width, rect.y);
	}
	private Box makeTitleBox() {
		String html = "<html><p><span style='font-size:.86em'>2</span>&ensp;Backup Choices";
		JLabel titleLbl = new JLabel(html, ImageIconMaker.makeImageIcon("keystore-open-shadow.png", 70, 70), JLabel.LEFT);
		titleLbl.setFont(new Font("SansSerif", Font.PLAIN, 36));
		titleLbl.setForeground(PropDisplayer.PEACH_COLOR);
	    titleLbl.setIconTextGap(32);
		Box hb = Box.createHorizontalBox();
		hb.add(titleLbl);
		hb.add(Boxes.cra(25, 5));
		hb.add(qMarkBtn);
		hb.add(Boxes.cra(15, 5));
		Box box = Box.createVerticalBox();
		box.add(hb);
		return box;
	}
	private Box makeTfBox() {
		// Turns backslashes into slashes, then puts a space after every slash. For example, "a\b\"
		// + "KsArchive/" becomes "a/ b/ KsArchive/ ".
		String dirStr = (KSDspthr.KS_DISK_LOC + "KsArchive/").replaceAll("\\\\", "/").replaceAll("/", "/ ");
		JLabel ls[] = new JLabel[]{new JLabel(dirStr), new JLabel("With file name")};
		for (JLabel lbl : ls) {
			lbl.setForeground(PropDisplayer.PEACH_COLOR);
		}
		ls[0].setFont(Fonts.F_ARIAL_14B);
		tf.setFont(Fonts.F_ARIAL_16);
		tf.setBackground(Color.white);
		tf.setForeground(Color.black);
		tf.setMargin(new Insets(2, 4, 2, 2));
		Dimension dim = new Dimension(275, 36);
		tf.setMinimumSize(dim);
		tf.setPreferredSize(dim);
		tf.setMaximumSize(new Dimension(350, dim.height));
		// The default name carries the year, abbreviated month, day and time down to the second,
		// so each dialog opening suggests a different name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MMM.dd@HH.mm.ss");
		tf.setText("KS-ExactCopy-" + sdf.format(new Date()) + ".jceks");
		Box tfBox = Box.createHorizontalBox();
		tfBox.add(ls[1]);
		tfBox.add(Boxes.cra(15, 5));
		tfBox.add(tf);
		Box b = Box.createVerticalBox();
		b.add(ls[0]);
		b.add(Boxes.cra(5, 16));
		b.add(tfBox);
		b.setBorder(new EmptyBorder(0, 32, 0, 0));
		for (Component c : b.getComponents()) {
			((JComponent)c).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		Box box = Box.createVerticalBox();
		// The numbered backup button sits above the folder label and the name field.
		box.add(makeBtnPnl(backupBtn, 1));
		box.add(Boxes.cra(5, 18));
		box.add(b);
		for (Component c : box.getComponents()) {
			((JComponent)c).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		box.setBorder(new EmptyBorder(0, 15, 0, 0));
		return box;
	}
	private Box makeEncBtnBox() {
		JLabel noteLbl = new JLabel(
		"<html><p style='font-size:16pt; margin:0pt 0pt 0pt 32pt'><span style='font-size:13pt'>&hellip;</span> " +
		"you choose encryption key and output folder");
		noteLbl.setForeground(PropDisplayer.PEACH_COLOR);
		Box box = Box.createVerticalBox();
		box.add(makeBtnPnl(encBtn, 2));
		box.add(Boxes.cra(6, 12));
		box.add(noteLbl);

		for (Component c : box.getComponents()) {
			((JComponent)c).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		box.setBorder(new EmptyBorder(0, 15, 0, 0));
		return box;
	}
	/**
	 * Puts "num." before the button on a black panel. The strut is added without a constraint, so
	 * it lands in the BorderLayout centre and the button group stays on the west.
	 */
	private static JPanel makeBtnPnl(JButton btn, int num) {
		Box box = Box.createHorizontalBox();
		JLabel lbl = new JLabel(num + ".");
		lbl.setForeground(PropDisplayer.PEACH_COLOR);
		box.add(lbl);
		box.add(Boxes.cra(16, 5));
		box.add(btn);
		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setBackground(Color.BLACK);
		pnl.add(box, BorderLayout.WEST);
		pnl.add(Boxes.cra(15, 5));
		return pnl;
	}
	/**
	 * Cancel is placed on the EAST side so it sits on the right, unlike the numbered buttons.
	 */
	private JPanel makeCancelPnl() {

		Box box = Box.createHorizontalBox();
		box.add(Boxes.cra(10, 5));
		box.add(cancelBtn);
		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setBackground(Color.BLACK);
		pnl.add(box, BorderLayout.EAST);
		pnl.add(Boxes.cra(15, 5));
		return pnl;
	}
	/**
	 * Platform line separator, falling back to "\n" when the property is absent. Used to space out
	 * the Msg.info texts.
	 */
	private static final String NL = System.getProperty("line.separator", "\n");

	public static void mainXXX(String[] args) {
		ViewControl.installNimbus();
		KSDspthr.tryToOpenKeyStore();
		KSOpenDlg ksDlg = new KSOpenDlg();
		ksDlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		ksDlg.pack();
		ksDlg.setLocation(1800, 200);
		ksDlg.setVisible (true );
	}
}
