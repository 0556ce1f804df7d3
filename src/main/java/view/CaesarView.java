/*
 * Builds the Caesar cipher panel: a title bar, a key area showing the clear alphabet, per-letter
 * shifts and cipher letters, three message fields, and encrypt/decrypt buttons. actionPerformed
 * routes button events. Encrypt reads TF_CLEAR and writes TF_ENC through the Caesar model. Decrypt
 * reads TF_ENC and writes TF_DEC. The reduce button collapses or restores the shared frame.
 * updateClearCryptJText copies the model's current shift list and cipher alphabet into the
 * 26-field rows. thisPreferredDimension is captured at the end of construction and used when the
 * frame is restored.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import model.Caesar;

import resources.Consts;

import utils.RichLbl;

import view.props.PropDisplayer;

/**
 * {@code <SPAN>CaesarView</SPAN>}
 * extends {@code JPanel}
 * and creates the view (GUI, i.e., a {@code JPanel})
 * for the {@code Caesar} model object:
 * the secret key display plus text fields
 * for encrypting and decrypting texts.
 */
public final class CaesarView extends JPanel implements ActionListener {

    final Caesar caesar;
    /**
     * Three rows of 26 text fields, filled in the constructor from the clear letters, the model's
     * shifts and the model's cipher letters.
     */
    final ArrayList<JTextField> lstJTextAlphaClr;
    final ArrayList<JTextField> lstJTextAlphaEnc;
    final ArrayList<JTextField> lstJTextEncShift;

    final JTextUpperCase TF_CLEAR, TF_ENC, TF_DEC;

    private final JButton reduceBtn, questionMarkBtn;
    /**
     * Preferred size recorded once the layout is complete. Restoring the frame size relies on it.
     */
    private final Dimension thisPreferredDimension;

    @Override
    public void actionPerformed(ActionEvent evt) {
    	// The reduce and question-mark buttons are matched by source, while Encrypt and Decrypt
    	// are matched by action command.
    	if (reduceBtn == evt.getSource()) {
    		JFrame jframe = ViewControl.jframe;
    		// The button's current icon is the toggle state: upIcon means expanded. Collapsing
    		// removes the menu bar and shrinks the frame to 625x360 at (20,20).
    		if (reduceBtn.getIcon() == Consts.upIcon) {
    			reduceBtn.setIcon(Consts.downIcon);
    			jframe.setJMenuBar(null);
    			jframe.setSize(new Dimension(625, 360));
    			ViewControl.jframe.setLocation(20, 20);
    		} else {
    			reduceBtn.setIcon(Consts.upIcon);
    			jframe.setJMenuBar(ViewControl.getDocMenuBar());
    			jframe.setSize(new Dimension(thisPreferredDimension.width,
    					thisPreferredDimension.height + 100)
    			);
    			// Restoring centres the frame horizontally. For example, a 1920-wide screen and a
    			// 900-wide panel give x = (1920-900)/2 = 510.
    			jframe.setLocation( (jframe.getToolkit().getScreenSize().width -
    					thisPreferredDimension.width) / 2, 20 );
    		}
    	} else if ("Encrypt".equals(evt.getActionCommand())) {
    		TF_ENC.setText(caesar.encrypt(TF_CLEAR.getText()));
    	} else if ("Decrypt".equals(evt.getActionCommand())) {
    		TF_DEC.setText(caesar.decrypt(TF_ENC.getText()));
    	} else if (questionMarkBtn == evt.getSource()) {
    		new MsgHelpListener();
    	}
    }

    private static final BufferedImage parchmentBI = BufferedImMaker.getBufferedImage("parchment.png");
    @Override
    protected void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	// The parchment is stretched slightly beyond the panel size so that it covers the whole
    	// area.
    	g.drawImage(parchmentBI, 0, 0, this.getWidth() + 1, this.getHeight() + 2, this);
    }

    void updateClearCryptJText() {
    	ArrayList<Character> alCrypt = caesar.getListCrypt();
    	List<Integer> lstInt = caesar.getShiftList();
    	// Reads exactly 26 entries from each model list and writes them into the matching shift
    	// and cipher fields.
    	for (int i = 0; i < 26; i++) {
    		lstJTextEncShift .get(i).setText("" + lstInt.get(i));
    		lstJTextAlphaEnc .get(i).setText("" + alCrypt.get(i));
    	}
    }

    public CaesarView(String pnlTitle, JButton btn) {

        RichLbl title = new RichLbl(pnlTitle + " Cipher", Fonts.F_ARIAL_32.deriveFont(38f), SwingConstants.LEFT );
    	title.setLeftShadow(1, 1, Color.white);
    	title.setRightShadow(1, 1, PropDisplayer.PEACH_COLOR.darker());
    	title.setRightShadow(1, 1,  Color.white);

    	questionMarkBtn = new JButton();
    	reduceBtn = new JButton(Consts.upIcon);
    	reduceBtn.setBorder(Borders.EMPTY);
        reduceBtn.addActionListener(this);
        reduceBtn.setToolTipText("<html><p style='font-size:16pt; margin:12pt 5pt 0pt'>Hides&thinsp;Shows</p>" +
        		                 "<p style='font-size:14pt; margin:8pt 5pt 12pt'>Secret Key Selection</p></html>"
        		);
    	Box titleBox = Boxes.makeTitleBox(title, questionMarkBtn, reduceBtn, this);

    	TF_CLEAR = new JTextUpperCase( "ABCD EFGH IJKL MNOP QRST UVWX YZ" );
    	TF_ENC   = new JTextUpperCase();
    	TF_DEC   = new JTextUpperCase();
        caesar    = new Caesar();
    	ArrayList<Character> listClear = new ArrayList<>();
    	// Drops the last entry of Common.LETTERS and keeps the first character of each remaining
    	// string as the clear alphabet.
    	for (String s : Arrays.copyOf(Common.LETTERS, Common.LETTERS.length - 1)) {
    		listClear.add(s.charAt(0));
    	}
    	lstJTextAlphaClr  = Common.list_TextFlds(listClear,                        Color.WHITE,  Color.BLACK);
    	lstJTextEncShift  = Common.list_TextFlds(caesar.getShiftList(), Color.GRAY, Color.WHITE, 10);
        lstJTextAlphaEnc  = Common.list_TextFlds(caesar.getListCrypt(),    Color.BLACK,  Color.YELLOW             );

        JPanel pnlAlphas        = Common.makeAlphabetPnl(lstJTextAlphaClr, lstJTextEncShift, lstJTextAlphaEnc);
        CaesarButtons caesarButon = new CaesarButtons(this, btn);
        Box keyBox = Box.createHorizontalBox();
        keyBox.add(caesarButon.getButtonBox());
        keyBox.add(Boxes.cra(15, 5));
        keyBox.add(pnlAlphas);
        keyBox.setBorder(Common.makeControlBorder("  Secret Key Control  "));
        keyBox.setMinimumSize(new Dimension(400, 0));

        JPanel jTxtFlds = MsgViewUtils.layoutMsgJTfsPnl(TF_CLEAR, TF_ENC, TF_DEC);
        Box btnBox = Boxes.makeEncButtons_in_Box(this);

        GroupLayout gl = new GroupLayout(this);
        this.setLayout(gl);
        GroupLayout.SequentialGroup hg = gl.createSequentialGroup();
        hg.addGroup(gl.createParallelGroup()
        		      .addComponent(titleBox )
        		      .addComponent(keyBox)
        		      .addComponent(jTxtFlds)
        		      .addComponent(btnBox )
        );
        gl.setHorizontalGroup(hg);

        GroupLayout.SequentialGroup vg = gl.createSequentialGroup();
        vg.addGap(30);
        vg.addComponent(titleBox);
        // The gaps below are given as (min, preferred, max), so the spacing between sections can
        // shrink to zero when there is little height.
        vg.addGap(0, 25, 30);
        vg.addComponent(keyBox);
        vg.addGap(0, 40, 40);
        vg.addComponent(jTxtFlds);
        vg.addGap(0, 40, 40);
        vg.addComponent(btnBox);
        vg.addGap(0, 40, 40);
        gl.setVerticalGroup(vg);

        this.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        // Read after the GroupLayout is set up, so it reflects the finished panel.
        thisPreferredDimension = this.getPreferredSize();
    }
	public static final long serialVersionUID = -886048592266128197L;
}
