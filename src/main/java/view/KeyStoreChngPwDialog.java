/*
 * Shows a modal dialog that takes a new keystore password twice, checks it, and asks KSDspthr to
 * back up the keystore and change its password. On success it shows the new password and offers to
 * write the old-password keystore bytes into an archive folder. actionPerformed sends the help
 * button to a notes window and Save to doSaveNewPW, which keeps the dialog open when it returns
 * false. Cancel shows a message before the dialog hides. The constructor places the dialog from
 * the screen positions of the box and button it is given, so both must be showing when it runs.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import key.KSDspthr;

import utils.NotesWind_MouseListener;

import view.userMsg.Msg;

/**
 * Make JDialog to show warnings and get password from user.
 * Dialog shows help notes on request.
 *
 */
public class KeyStoreChngPwDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -2191874842818114039L;

	/**
	 * Index 0 holds the new password and index 1 its confirmation; doSaveNewPW reads both and
	 * compares them.
	 */
	final JPasswordField[] fldPw =
		{new JPasswordField(25),new JPasswordField(25)};

	/**
	 * Only indices 0 to 2 are added to the layout, though the constructor's styling loop sets the
	 * font and colour of all four.
	 */
	final JLabel[] lblMsgs = {
		new JLabel("Enter new keystore password and verify below"),
		new JLabel("<html>Although changing key store password <b>is permanent</b> and can not be undone,"),
		new JLabel("<html><i>old</i> keystore is backed up."),
		new JLabel("<html>A copy of your KeyStore Your old KeyStore with old saved password")
	};

	final JButton qMarkBtn ;
	final JButton butSave;
	final JButton butCancel;


	@Override
	public void actionPerformed (ActionEvent evt){

		final Object source = evt.getSource();

		// The help branch returns early, so the password dialog stays open behind the notes
		// window.
		if (qMarkBtn == source) {
			String htmlHead =
				"<html><head><style>" +
					"p{font:16pt arial; margin:12pt 0pt 0pt}" +
					" span{font-size:.86em}</style></head>";
			String msg =
			"<div style='margin:0pt 15pt 10pt 15pt;'>" +

				"<p>Enter new KeyStore password and verify spelling.</p>" +
				"<p>New password is shown to you after KeyStore password is successfully changed.</p>" +
				"<hr style='margin:16pt 0pt 0pt 0pt; text-align:left; width:50%'>" +
				"<p style='margin-top:8pt'>Help using old or backup KeyStores is on <span>Closed KeyStore Screen</span></p>" +
					"<p>&emsp;(because that's where you're likely to need it...yes?) </p>" +

				"<p> </p>";

			JEditorPane jep = new JEditorPane("text/html", htmlHead+msg);
			// Centres the notes window over this dialog; for example, a dialog at x=100 that is
			// 600 wide with a 400-wide pane gives 100+(600-400)/2=200.
			final int xpt = getX() + (getBounds().width - jep.getPreferredSize().width)/2;

			new NotesWind_MouseListener (KeyStoreChngPwDialog.this,
			"Using Backup KeyStores", jep, new Point(xpt, 10)).setVisible(true);
			return;//#############################
		}

		// A false result returns before hiding, so the user can correct the fields and try again.
		if (source == butSave) {
			if (doSaveNewPW() == false) {
				return;//-------------------------
			}
			setVisible(false);

		} else if (source == butCancel) {
			Msg.info(
				"KeyStore password was NOT changed",
				"Canceled KeyStore Change Password", KeyStoreChngPwDialog.this);
		}
		// Reached after a successful save, after Cancel, and for any other source; because the
		// window's close button does nothing, these buttons are the only way the dialog hides.
		setVisible(false);
	}


	/**
	 * Returns true only when KSDspthr reports OK; every validation failure, SAME or ERR result
	 * returns false and keeps the dialog open.
	 */
	private boolean doSaveNewPW (){

		char[] newPwChrs = null;
		char[] confirmPwChrs = null;
		String errMsg = "";

		if (fldPw[0].getDocument() == null || fldPw[1].getDocument() == null) {
		  errMsg = "Password fields need passwords";
		} else {
			newPwChrs = fldPw[0].getPassword();
			confirmPwChrs = fldPw[1].getPassword();

			// The length rule applies to the new password only; a confirmation of a different
			// length is caught by the match check below.
			if (newPwChrs.length < 5) {
			  errMsg = "Password must be at least 5 characters.";

			} else if (! (String.valueOf(newPwChrs)).
				equals (String.valueOf(confirmPwChrs)) ) {
			  errMsg = "Passwords don't match.";
			}
		}

		// Every error text set above is longer than 3 characters, so this test means an error was
		// found; the initial empty string passes through.
		if (errMsg.length() > 3) {
			Msg.info( errMsg+" not acceptable.",
				"Password NOT Changed", KeyStoreChngPwDialog.this);
			return false;//---------------^
		}

		// The returned CHNG_PW constant selects the branch: OK continues here, and SAME and ERR
		// are reported further down.
		KSDspthr.CHNG_PW chngPW = KSDspthr.makeBackup_chngPw (newPwChrs);
		if (chngPW == KSDspthr.CHNG_PW.OK) {
			// The pattern uses dots and '@' instead of colons or slashes, so the formatted time
			// can be part of a file name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MMM.dd@HH.mm.ss");
			// Drops the trailing slash: "KsArchive/" has length 10, so substring(0, 9) gives
			// "KsArchive".
			String ksArchNoEnd = "KsArchive/".substring (
				0, "KsArchive/".length()-1);
			// The folder name is appended directly to KS_DISK_LOC with no separator added here.
			String backDir = KSDspthr.KS_DISK_LOC +ksArchNoEnd;
			// use forward slashes, with a space after each so the path can wrap
			String backDirFmt =
				(KSDspthr.KS_DISK_LOC)
				.replaceAll("\\\\", "/")
				.replaceAll("/", "/ ") +
						"<b>" + ksArchNoEnd + "</b>";
			// One timestamp is used both for the name shown to the user and for the file written
			// below, so the two match.
			String sdfDt = sdf.format(new Date());

			final String saveOld =
				"<p>Do you want to save a copy of your KeyStore&ensp;&mdash;protected by your <b>old</b> password in</p>" +
				"<p>&emsp; "+backDirFmt+".</p>"+
				"<p>&emsp;named: "+"KS-OldPw-"+sdfDt+".jceks</p>"+
				"<p style='margin-top:28pt'>Saved KeyStores protected by old passwords are named</p>"+
				"<p>&emsp;<b>"+"KS-OldPw-"+"</b> year-month-day-time&ensp; (date&time copy made).</p>"+
				"<p>&emsp;Only 1 old password KeyStore is saved. Older <span style='font-size:.86em'>"+"KS-OldPw-"+
					"</span> files are deleted.</p>" +
				"<p>&emsp;(You can, also, delete any backup KeyStore from <b>"+ksArchNoEnd+
						"</b> folder.)</p>"
			;

			String html = "<html><p style='font:16pt arial; margin:4pt 8pt;'>";
			String saveYNbtn = "<span style='font-size:14pt'>KeyStore protected by <b>old password</b>";

			// Index 0 of the option array is the Save choice, so only that choice gives yn == 0.
			int yn = Msg.yesNo (
				"<p style='font-size:18pt'>KeyStore password changed to:"+"&ensp; "+"'<b>" +
					String.valueOf(newPwChrs)+"</b>'" + "</p>" +
				"<hr style='margin:36pt 0pt 4pt 0pt' align='left' width='60%'>"+
				saveOld,
				"KeyStore Password Changed", null, 0,
				new String[]{
					html + "<b>Save</b> "+saveYNbtn,
					html + "<b>Do Not Save</b> "+saveYNbtn
				}
			);

			if (yn == 0) {
				File fileOutput= new File(backDir, "KS-OldPw-" +sdfDt+".jceks");
				try (FileOutputStream fos = new FileOutputStream (fileOutput)) {
					// Writes the old keystore bytes that makeBackup_chngPw left on the OK
					// constant, as a raw copy.
					fos.write (KSDspthr.CHNG_PW.OK.oldKsBa);
					Msg.info (
						"Saved old KeyStore protected by old password" +
						"<br/><br/>In: " +backDirFmt,
						"Old KeyStore/Password Saved");
				}
				catch (IOException e) {
					Msg.info(
						"Can't complete saving old KeyStore/Password",
						"Couldn't Save Old KeyStore");
				}
			} //endif YES-save-old-KeyStore
			// Returns true whether the copy was declined, saved or failed, because the password
			// change itself already succeeded.
			return true;
		}

		if (chngPW == KSDspthr.CHNG_PW.SAME) {
			Msg.info(
				"Old password is same as new password",
				"KeyStore Password NOT Changed",
				this);

		} else if (chngPW == KSDspthr.CHNG_PW.ERR) {
			// Reports the error text carried on the ERR constant along with the rejected password.
			Msg.info(
				"<p>KeyStore password was NOT changed to: " + new String(confirmPwChrs)+"</p>"+
				"<p>Can't change KeyStore password because"+"</p>"+
				"<p>"+chngPW.ErrMsg+"</p>",
				"KeyStore Password Not Changed");
		}
		return false;//------------chng failed.----------

	}//end doSaveNewPW


	/**<h2>Configures the Dialog</h2>
	 * @param ksOpenDlg (am child of)
	 * @param storeOpBox dialog is placed to the right of it
	 * @param qBtn button whose screen y sets the dialog's top
	 */
	public KeyStoreChngPwDialog (JDialog ksOpenDlg, Box storeOpBox, JButton qBtn) {

		// Modal with ksOpenDlg as owner, so input to the owner is blocked while this dialog is
		// shown.
		super (ksOpenDlg, "Change KeyStore Password", true);
		// Ignores the window's close button, so the user must choose Save or Cancel.
		setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);


		qMarkBtn = new JButton(ImageIconMaker.IMG_Q_MARK);
		qMarkBtn.setBorder (Borders.EMPTY);

		qMarkBtn.setContentAreaFilled (false);
		qMarkBtn.addActionListener(this);

		final Box tbox = Box.createHorizontalBox();
			tbox.add(lblMsgs[0]);
		tbox.add (Box.createHorizontalGlue ());
			tbox.add(qMarkBtn);
			tbox.add(Boxes.cra(10, 5));

		 butSave = new JButton(
		"<html><div style='text-align:center'>" +
				  	"<p style='margin:4pt'>Save KeyStore with New Password</p>" +
				  	"<p style='margin:4pt; font-size:.92em'>(and Backup KeyStore with Old Password)</p>"
		 );
		 butCancel = new JButton ("<html><p style='margin:12pt'>Cancel ");
		 // Both buttons share this dialog as listener; actionPerformed tells them apart by event
		 // source.
		 for (JButton b : new JButton[]{butSave,butCancel}) {
			 b.addActionListener (this);
			 b.setFont(Fonts.F_ARIAL_16);
		 }
		 final Box boxBut = Box.createHorizontalBox();
			 boxBut.add(Boxes.cra(15, 5));
			 boxBut.add(butSave);
			 boxBut.add(Boxes.cra(15, 5));
			 boxBut.add(butCancel);
			 boxBut.add(Boxes.cra(15, 5));


		final JPanel pnl = new JPanel();
		 pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		 pnl.add(Boxes.cra(5, 15));
		 pnl.add(tbox);
		 pnl.add(Boxes.cra(5, 15));

		 pnl.add(Boxes.cra(5, 15));
		 pnl.add(makePwFldsBox());
		 pnl.add(Boxes.cra(5, 15));
		 pnl.add(lblMsgs[1]);
		 pnl.add(lblMsgs[2]);
		 pnl.add(Boxes.cra(5, 35));
		 pnl.add(boxBut);
		 pnl.setBackground(Color.black);
		 pnl.setBorder(new CompoundBorder(
				 new LineBorder(Color.YELLOW, 3),
				 new EmptyBorder (10,10,32,10)));

		 add (pnl);

		for (JLabel l : lblMsgs) {
			l.setAlignmentX(Component.CENTER_ALIGNMENT);
		  l.setFont(new Font("Arial", Font.PLAIN, 16));
		  l.setForeground(Color.white);
		}
		lblMsgs[0].setFont(new Font("Arial", Font.PLAIN, 16));
		boxBut.setAlignmentX(Component.CENTER_ALIGNMENT);

	  // getLocationOnScreen throws if the component is not showing; the dialog's left edge goes 5
	  // pixels right of storeOpBox, and its top aligns with qBtn.
	  setLocation (
			storeOpBox.getLocationOnScreen().x +
				storeOpBox.getWidth()+5,
			qBtn.getLocationOnScreen().y
		);
		// pack sizes the dialog from its children's preferred sizes after the location is set.
		pack();

	}//end constructor

	private Box makePwFldsBox () {

		 for (JPasswordField p : fldPw ){
		   // Echo char 0 makes the fields show typed characters, so the user can check the
		   // spelling.
		   p.setEchoChar ((char)0x0);
		   // Bounding minimum, preferred and maximum sizes stops the vertical Box from stretching
		   // the fields across the dialog.
		   p.setMinimumSize(new Dimension(100, 25));
		   p.setPreferredSize(new Dimension(150, 30));
		   p.setMaximumSize(new Dimension(175, 35));
		   p.setFont(new Font("Dialog", Font.PLAIN, 18));
		   p.setAlignmentX (Component.CENTER_ALIGNMENT);
		 }
		 final Box box = Box.createVerticalBox();
		 box.add(fldPw[0]);
		 box.add(Boxes.cra(5, 16));
		 box.add(fldPw[1]);
		 return box;
	}

}
