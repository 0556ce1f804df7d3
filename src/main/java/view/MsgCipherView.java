/*
 * Provides a screen that encrypts a clear message to a hex string and decrypts hex back to text
 * with DES or AES. Keys come from a password or a keystore alias, chosen in controls that come
 * from the superclass. Encrypt reads TF_CLEAR, writes hex to TF_ENC and clears TF_DEC. Decrypt
 * reads TF_ENC, strips spaces, converts the hex and fills TF_DEC. The reduce button toggles the
 * shared frame between a compact and a full size, and paintComponent draws a two-band gradient
 * background.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import model.crypt.MsgAndFileCipher;
import model.crypt.MsgAndFileKeys;

import resources.Consts;

import utils.ByteUtils;
import utils.MyTextTransHand;
import utils.RichLbl;

import view.props.PropDisplayer;
import view.userMsg.Msg;

//========================== ENCRYPT MESSAGE SCREEN =====================


/**<h3>Screen to encrypt and decrypt a message with DES or AES</h3>*/
public class MsgCipherView extends AbstractView  {

	/**
	 * Holds the title, help and reduce buttons, and is placed first in both GroupLayout groups.
	 */
	private final Box titleBox;

	/**
	 * Per-instance flag that limits the blank-removal notice to its first occurrence.
	 */
	private boolean IMP_ENC_MSG_DISP = false;

	/**Handles the help, reduce/restore, encrypt and decrypt buttons.
	 * Other events (and the reduce button) also go to the superclass.
	 */
	@Override
	public void actionPerformed (ActionEvent evt) {

		// Casts every event source to AbstractButton, so a source of another type throws
		// ClassCastException.
		final AbstractButton btn = (AbstractButton)evt.getSource();

		if ( qMarkBtn == btn) {
			 new MsgHelpListener();
			 return;
		}
		if (reduceBtn == evt.getSource()) {

			final JFrame jframe = ViewControl.jframe;
			final Dimension MsgViewDim = new Dimension(725, 750);

			// Compares icon identity to tell the states apart: the up icon means full size, so
			// clicking switches to compact.
			if (Consts.upIcon == reduceBtn.getIcon()) {
				reduceBtn.setIcon(Consts.downIcon);
				jframe.setJMenuBar(null);
				// Compact mode removes the menu bar and sets the frame to 755 by 375.
				jframe.setSize(new Dimension (MsgViewDim.width+30, 375));
				ViewControl.jframe.setLocation(50-30, 20);

			} else {
				reduceBtn.setIcon(Consts.upIcon);
				jframe.setJMenuBar(ViewControl.getDocMenuBar());
				// Restores the menu bar and a 775 by 750 frame, centred on the 725 width; a
				// 1920-wide screen gives x = (1920-725)/2 = 597.
				jframe.setSize(new Dimension (MsgViewDim.width+50, MsgViewDim.height));
				jframe.setLocation (
					(jframe.getToolkit ().getScreenSize().width-MsgViewDim.width)/2,
					20);
			}

		} else {

		if (encBtn == btn) {
			// A null KeyType means neither password nor keystore was chosen, so nothing is
			// encrypted.
			final MsgAndFileKeys.KeyType kt = pbeOrKeyStore();
			if (kt == null) return;//#### no PBE or KeyStore choice #########

			if (TF_CLEAR.getText().trim().length() < 1) {
				Msg.info (
					"Clear text field empty."+Consts.NL+Consts.NL+
					"Nothing to encrypt.",
					"Nothing To Encrypt");
				return;//#################
			}

			String clear = TF_CLEAR.getText().trim();
			// Keeps only the first 1024 characters of the trimmed text.
			if (clear.length() > 1024) {
				Msg.info ("Message length truncated to 1,000 characters",
					"Clear Message Reduced !");
					clear = clear.substring (0, 1024);
			}
			// Rejects the literal password "password" in any letter case before any encryption.
			if ("password".equalsIgnoreCase(TF_PBE.getText())) {
				Msg.info (
					"We don't allow 'password'"+Consts.NL+Consts.NL+
					"and hope you agree!",
					"Bad Password",
					SwingUtilities.getWindowAncestor(this)
				);
				return;//#################
			}

			// A null result ends the action silently here.
			final byte[] encrypted = MsgAndFileCipher.encryptMsg (
				clear, TF_PBE, TF_SEC_KEY_ALIAS,
				getDesORaes(),
				kt
				);
			if (encrypted == null) {
				return;//--------------encryption failed-------------
			}
			// Shows the ciphertext as hex and clears the decrypted field so no stale result
			// remains.
			TF_ENC.setText(ByteUtils.byteArrayToHexString(encrypted));
			TF_DEC.setText("");
			return;
		}

		if (decBtn == btn) {

			final MsgAndFileKeys.KeyType kt = pbeOrKeyStore();
				if (kt == null) return;//#### no PBE or KeyStore choice #########


			String encStr = TF_ENC.getText().trim();
			if (encStr.length() < 1) {
				Msg.info ("<br/>Nothing here to decrypt.", "Nothing to Decrypt");
				return;//-----------------
			}
			// Only space characters are removed; tabs and embedded newlines are passed to the hex
			// conversion as they are.
			if (encStr.contains(" ")) {
			  if (IMP_ENC_MSG_DISP == false) {
					Msg.info("Removed blanks from <b>encrypted</b> " +
							"text before attempting decryption.\n\n" +
							"DES or AES <b>encrypted</b> text never have blanks.\n\n" +
							".New lines can appear as blanks when transfering " +
							"text\n\nThe blanks are still in the field; but not " +
							"submitted for decryption.\n\n" +
							"<span>(this message only shows 1 time each program launch)",
							"Removed Blanks");
					IMP_ENC_MSG_DISP = true;
				}
				encStr = encStr.replaceAll (" ", "");
			}
			final byte[] encMsg = ByteUtils.hexStringToByteArray(encStr);
			if (encMsg == null) {
				return;//-----------not convertible---------
			}
			final String decStr = MsgAndFileCipher.decryptMsg(encMsg,
				TF_PBE, TF_SEC_KEY_ALIAS, getDesORaes(),
				pbeOrKeyStore()
			);
			if (decStr == null) return;//----------no dec msg----
			TF_DEC.setText (decStr);
			return;
		}
		}

		// Reached for the reduce button and for any button not handled above.
		super.actionPerformed(evt);

	}//end actionPerformed

	@Override
	protected void paintComponent (Graphics g) {

		super.paintComponent (g);
		final Graphics2D g2 = (Graphics2D)g;
		final int w = getBounds().width;
		final int h = getBounds().height;
		final Color backColor = getBackground();
	  GradientPaint gp;

		int inset = 3;
		// Inset 3 leaves a border strip; for h=400 the top band fills y 3 to 300 going from
		// brighter to darker, and the bottom band fills 300 to 397.
		gp = new GradientPaint (0,0, backColor.brighter(), 0, (h*3)/4.f, backColor.darker());
		g2.setPaint( gp );
		g2.fillRect(inset, inset, w-2*inset, h*3/4);

		// The bottom quarter fades from the darker background to a fixed dark grey.
		gp = new GradientPaint (0, (h*3)/4.f, backColor.darker(), 0, h/1.f, new Color(64, 64, 64));
		g2.setPaint (gp);
		g2.fillRect(inset, (h*3)/4, w-2*inset, h/4-inset);

		// draw line near the bottom of pbeKeyStorePnl.
		 gp = new GradientPaint (0,0, peach, (w*3)/4.f, 0, backColor.brighter());

		// The line runs 10 pixels above the bottom of pbeKeyStorePnl, from 75 pixels inside its
		// left edge to 150 pixels short of the panel's right edge.
		final Rectangle rect = pbeKeyStorePnl.getBounds();
		final int blinex = rect.x +75;
		final int liney = rect.y+rect.height - 10;

		g2.setPaint (gp);
		g2.drawLine (blinex, liney, w-150, liney);

	}//end method paintComponent


	public MsgCipherView () {

		// Sample text is entered so encryption can be tried at once.
		TF_CLEAR.setText("ABCD EFGH IJKL MNOP QRST UVWX YZ");
		// A custom transfer handler on TF_ENC controls paste and drag into the encrypted field.
		TF_ENC.setTransferHandler(new MyTextTransHand(TF_ENC, ViewControl.jframe));
		TF_DEC.setEditable(true);


		RichLbl title = new RichLbl ("DES or AES a Message", Fonts.F_ARIAL_32, SwingConstants.LEFT);
			title.setLeftShadow(1, 1, PropDisplayer.PEACH_COLOR);
			title.setRightShadow(1, 1, PropDisplayer.PEACH_COLOR.darker());

		titleBox = Boxes.makeTitleBox (
				title, qMarkBtn, this.reduceBtn, this
		);

		JPanel jTxtFldsPnl = MsgViewUtils.layoutMsgJTfsPnl(TF_CLEAR, TF_ENC, TF_DEC);
			jTxtFldsPnl.setBorder(new EmptyBorder (0,15,0,15));

		Box btnBox = makeEncButtons_in_Box();

		GroupLayout gl = new GroupLayout (this);
			this.setLayout(gl);
			GroupLayout.ParallelGroup hg = gl.createParallelGroup
				(GroupLayout.Alignment.LEADING);
			int jwidth = jTxtFldsPnl.getPreferredSize().width;
			hg.addComponent (titleBox);
			// pbeKeyStorePnl may shrink to 0, prefers 80% of the text panel's width and grows no
			// wider than that width.
			hg.addComponent(pbeKeyStorePnl, 0, jwidth*8/10, jwidth);
			hg.addComponent(jTxtFldsPnl);
			hg.addComponent (btnBox);
			gl.setHorizontalGroup(hg);

		GroupLayout.SequentialGroup vg = gl.createSequentialGroup();
			int pbeH = pbeKeyStorePnl.getPreferredSize().height;
			// Each gap lists minimum, preferred and maximum heights, so the stack compresses to
			// the minimums when the frame is short.
			vg.addGap (15, 25, 25);
			vg.addComponent (titleBox, 40, 50, 50);
			vg.addGap(20, 30,30);
			vg.addComponent(pbeKeyStorePnl, 0, pbeH+50, pbeH+50);
			vg.addGap(0, 30,30);
			vg.addComponent(jTxtFldsPnl);
			vg.addGap(20, 40, 40);
			vg.addComponent (btnBox);
			vg.addGap(15, 40, 40);
			gl.setVerticalGroup(vg);

			this.setBorder(BorderFactory.createEmptyBorder(0,20,0,20));
	}


	private Box makeEncButtons_in_Box () {

		 encBtn.setBackground(Color.black);
		 encBtn.setForeground(Color.yellow);
		 encBtn.addActionListener(this);
		 decBtn.addActionListener(this);
		 Box bbtn = Boxes.makeButtonBox("", new JButton[]{encBtn, decBtn});
		 bbtn.setBorder (null);

		 Box box = Box.createHorizontalBox();
		 box.add (Boxes.cra (30, 5));
		 box.add (bbtn);
		 box.add (Boxes.cra (30, 5));
		 return box;
	}


	/**
	 * Standalone launcher under the Nimbus look and feel; setVisible on the modal dialog blocks
	 * until it closes, and the process then exits with status -1.
	 */
	public static void mainXXX (String[] args) throws Exception {

		UIManager.setLookAndFeel ("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		MsgCipherView msw = null;

		JDialog frame = new JDialog();
		frame.setModal(true);
		frame.add (msw = new MsgCipherView());
		frame.pack();
		frame.setSize (msw.getPreferredSize());
		frame.setLocation (1760, 100);

		SwingUtilities.invokeAndWait( new Runnable(){
			@Override
			public void run(){
			frame.setVisible(true);
		}} );

		System.exit(-1);
	}

}
