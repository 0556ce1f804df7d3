/*
 * Builds a Swing panel that lists each readable keystore secret key beside its first 64 bits in
 * binary, its hex digits and its Base64 text, and lets the user type a password to see the same
 * view of its bytes. The constructor first builds the list, which fills the shared model dlm with
 * keystore rows and then two sample passwords. It then wraps the list in a scroll pane with
 * hand-offset column headers and stacks a heading above it and an HTML footer below. Every row
 * comes from one format string and is drawn by MyCellRenderer; pressing Enter in the text field
 * reaches actionPerformed, which appends to the same model.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import key.KSDspthr;

import resources.Consts;

import utils.Base64Coder;
import utils.ByteUtils;

final public class B64SecKeysPnl extends JPanel implements ActionListener {

	/**
	 * One model shared by the keystore rows and the typed-in rows, so appending to it updates the
	 * visible list.
	 */
	final private DefaultListModel<String> dlm = new DefaultListModel<>();
	final private JList<String> keysJList;
	final private JScrollPane scrl;
	final private JTextField pbeTf = new JTextField(8);
	/**
	 * Widths are minimums: a binary column from makeBitStr is 73 characters, so it overflows its
	 * 71 and is printed whole; the row ends with Consts.NL, which the renderer trims off.
	 */
	final private String format = "%-15s  %-71s  %-32s  %-24s" + Consts.NL;
	/**
	 * Collects "newAlias & earlierAlias" pairs whose encoded keys have the same Base64 text,
	 * filled by checkDups_hmAdd.
	 */
	List<String> dupKeys = new ArrayList<>();
//--------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent evt) { 
		if (pbeTf == evt.getSource()) {
			String str = pbeTf.getText().trim();   // force 8-wide
			// Forces exactly 8 characters so makeBitStr has 16 hex digits to read: "abc" becomes
			// "abc-----", and "abcdefghij" is cut to "abcdefgh" on the next line.
			if (str.length() < 8) str += "--------";
			str = str.substring(0, Math.min(str.length(), 8));
			
			// getBytes uses the platform default charset; a character taking more than one byte
			// yields more than 16 hex digits, and makeBitStr shows only the first 8 bytes.
			String b64 = new String(Base64Coder.encode(str.getBytes()));
			String secKey = ByteUtils.byteArrayToHexString(str.getBytes());
			String binStr = makeBitStr(secKey);
			dlm.addElement(String.format(format, str, binStr, secKey, b64));
			
			// Scrolls so the row just added is in view; the guard covers an empty model.
			int lastIdx = keysJList.getModel().getSize()-1;
			if (lastIdx >= 0) keysJList.ensureIndexIsVisible(lastIdx);
		}
	}

//--------------------------------------------------------------------------------
	B64SecKeysPnl() {
		pbeTf.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
		pbeTf.setPreferredSize(new Dimension(125, 28));
		pbeTf.setMaximumSize(new Dimension(125, 28));
		pbeTf.addActionListener(this);
		// The list must exist before the headers, because makeColHeaders measures with the list's
		// font metrics.
		keysJList = makeSKAliasB64HexList(); 
		keysJList.setCellRenderer(new MyCellRenderer());
		// The horizontal bar is always shown because the fixed-width rows are much wider than the
		// 650-pixel viewport.
		scrl = new JScrollPane(keysJList, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS 
		);
		scrl.setColumnHeaderView(makeColHeaders(keysJList));
		
		scrl.setPreferredSize(new Dimension(650, 250));
		scrl.getColumnHeader().setPreferredSize(new Dimension(645,60));
		scrl.getHorizontalScrollBar().setValue(0); // move to beginning
		Box box = Box.createVerticalBox();
		box.add(makeHead(pbeTf));
		box.add(Boxes.cra(5,  8));
		box.add(scrl);
		box.add(Boxes.cra(5,  12));
		box.add(makeFooter());
		box.add(Box.createVerticalGlue());
		box.setOpaque(true);
		box.setBackground(Color.darkGray);
		// BoxLayout centers children of unequal width unless each one is left-aligned.
		for (Component c : box.getComponents())
			((JComponent)c).setAlignmentX(JComponent.LEFT_ALIGNMENT);
		add(box);
		setBackground(new Color(48, 48, 48));
	}

//--------------------------------------------------------------------------------
	private static Box makeHead(JTextField tf) {
		JLabel[] ls = new JLabel[4];
		ls[0] = new JLabel("See how computer-created keys vary more bits than human-created keys");
		ls[1] = new JLabel("Type in a password &rarr;");
		ls[2] = new JLabel("& compare its bit pattern to your keystore keys.");
		ls[3] = new JLabel("&emsp;&emsp<span style='color: rgb(248, 248, 248); padding:2pt; font-size:.97em'><samp><b>'01'</b></samp></span>"
				+ " is in bold black when it's at beginning of <b>each</b> 8-bit group below.");
		// The prefix turns every label into HTML, which is what makes entities such as &rarr; and
		// the inline span render instead of showing as raw text.
		String html = "<html><p style='margin:16pt 5pt 0pt 0pt; color:rgb(254, 234, 194)'>" ;
		for (int i=0; i < 4; i++) {
			ls[i].setText(html + ls[i].getText());
			ls[i].setFont(Fonts.F_ARIAL_14);
		}
		// Set after the loop so the title alone gets the larger font.
		ls[0].setFont(Fonts.F_ARIAL_18);
		Box box = Box.createVerticalBox();
		box.add(ls[0]);
		box.add(Boxes.cra(5,  24));
		box.add(makePbeTypeIn(ls[1], tf, ls[2]));
		box.add(Boxes.cra(5,  12));
		box.add(ls[3]);
		for (Component c : box.getComponents())
			((JComponent)c).setAlignmentX(JComponent.LEFT_ALIGNMENT);
		box.setBackground(new Color(48,48,48));
		box.setOpaque(true);
		return box;
	}
	
	/**
	 * Places the prompt label, text field and trailing label in one row; the 160-pixel cap on the
	 * prompt fixes where the field starts, and bottom alignment keeps the three on one baseline.
	 */
	private static Box makePbeTypeIn(JLabel leftLbl, JTextField tf, JLabel rightLbl) {
		leftLbl.setPreferredSize(new Dimension(160, 38));
		leftLbl.setMaximumSize(new Dimension(160, 38));
		Box box = Box.createHorizontalBox();
		box.add(leftLbl);
		box.add(Boxes.cra(8, 5));
		box.add(tf);
		box.add(Boxes.cra(8, 5));
		box.add(rightLbl);
		box.add(Box.createHorizontalGlue());
		for (Component c : box.getComponents())
			((JComponent)c).setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
		box.setBackground(new Color(48,48,48));
		box.setOpaque(true);
		return box;
	}
	
//--------------------------------------------------------------------------------
	private static Box makeColHeaders(JList keyList) {  // needs the list's font metrics for column widths
		String[] headers = { "<html><p style='margin:4pt 0pt'> Alias /</p><p style='margin:4pt'> Typed In",
						"<html><p style='margin:4pt 0pt'><b>Binary</b>&emsp; <span style='font-size:13pt'>showing 64 bits in 8&ndash;bit groups</span></p>",
						"<html><p style='margin:4pt 0pt'><b>Hexidecimal</b><span style='font-size:12pt'> (geek preferred)</p>"
						+ "<p style='margin:4pt; font-size:13pt'>DES are 16 wide, AES are 32",
						"Base 64" };
		// Column widths are measured in the monospaced list font so header gaps track the row
		// text; fw[2] is the width of 34 characters, the hex column plus its gap.
		int[] fw = new int[3];
		FontMetrics fm = keyList.getFontMetrics(Fonts.Mono12);
		fw[0] = fm.stringWidth(" Typed In");
		fw[1] = fm.stringWidth("00000000:") * 8 - 1;
		fw[2] = fm.stringWidth("01234567891bcdef:")*2;
		JLabel[] ls = new JLabel[4];
		for (int i = 0; i < 4; i++) {
			ls[i] = new JLabel(headers[i]);
			ls[i].setFont(Fonts.F_ARIAL_14);
			ls[i].setForeground(Color.white);
		}
		ls[3].setMaximumSize(new Dimension(60,40));
		FontMetrics alfm = ls[0].getFontMetrics(Fonts.F_ARIAL_14);
		int awidth;
		Box box = Box.createHorizontalBox();
		box.add(ls[0]);
		box.add(Boxes.cra(105,  5));  // 105 to put 'Binary' over binary patterns
		box.add(ls[1]);
		awidth = alfm.stringWidth("Binary   showing 64 bits in 8-bit groups");
		box.add(Boxes.cra(259, 5)); // fixed gap to put hex header over its column
		box.add(ls[2]);
		awidth = alfm.stringWidth("Hexidecimal (geek preferred)");
		// The gap before the Base64 header is the hex column width less the width of the hex
		// header text, so "Base 64" starts where the Base64 column does.
		box.add(Boxes.cra(fw[2]-awidth,  5));
		box.add(ls[3]);
		box.add(new JLabel(" ."));
		box.add(Box.createHorizontalGlue());
		box.setBorder(new EmptyBorder(0,0,8, 0)); // to set off from B64 which is taller
		box.setBackground(Color.darkGray);
		box.setOpaque(true);
		return box;		
	}
	
//--------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private JList makeSKAliasB64HexList() {	// has dup checking

		// Builds one formatted row per alias whose key can be loaded; an alias that yields a null
		// key is skipped.
		ArrayList<String> keysArrayList = new ArrayList<>();;
		HashMap<String,String> hm = new HashMap<>();
		boolean aesNoteAdded = false;
		for (String alias : KSDspthr.getKeyLst()) {
			alias = alias.trim();
			SecretKey sk = KSDspthr.getKeyFromStore(alias);
			if (sk == null) continue;
			byte[] encoded = sk.getEncoded();
			
			String b64 = new String(Base64Coder.encode(encoded));
			String secKey = ByteUtils.byteArrayToHexString(encoded);
			// Only the first 16-hex-digit (8-byte) key gets the note. makeBitStr reads just the
			// first 16 digits, so the note appears only in the hex column; longer keys also show
			// only their first 64 bits in binary.
			if (!aesNoteAdded && secKey.length() == 16) {
				secKey += ".AES adds this.";
				aesNoteAdded = true;
			}
			String binStr = makeBitStr(secKey);
			
			keysArrayList.add(String.format(format, alias, binStr, secKey, b64));

			// Keys are compared by their Base64 text, so two aliases holding identical bytes are
			// recorded as a pair.
			checkDups_hmAdd(alias, b64, hm);
		}
		
		// With no readable key the list starts empty; typed-in passwords are still added to it.
		if (keysArrayList.size() < 1) return new JList<>(dlm);
		for (String s : keysArrayList) dlm.addElement(s);
		// A caption row with no '|' separators, so the renderer leaves it plain.
		dlm.addElement(" Human typed-in passwords. As example: 'password'  and  'ABCDabcd'");
		String b64 = new String(Base64Coder.encode("password".getBytes()));
		String secKey = ByteUtils.byteArrayToHexString("password".getBytes());
		String binStr = makeBitStr(secKey);
		dlm.addElement(String.format(format, "password", binStr, secKey, b64));
		
		b64 = new String(Base64Coder.encode("ABCDabcd".getBytes()));
		secKey = ByteUtils.byteArrayToHexString("ABCDabcd".getBytes());
		binStr = makeBitStr(secKey);
		dlm.addElement(String.format(format, "ABCDabcd", binStr, secKey, b64));
		
		return new JList<>(dlm);
	}

//--------------------------------------------------------------------------------
	private static JEditorPane makeFooter() {
		// Builds the image URL from the classpath resource so the icon loads from the same place
		// as the code.
		String secKeyUrlStr = "<img src='" + Consts.class.getResource("/resources/images/secret-key.png")
									+ "' width='32' height='16' align='bottom'>";
		String str =
			"<head><style>p{margin:12pt 0pt 0pt; font:16pt arial}</style></head>"
			+ "<div style='font-size:15pt; color:rgb(254, 234, 194); background-color:rgb(48,48,48)'>"
				+ "<p>Type in  'AaBbCcDd' and see the pattern between A&a, B&b, ...;&emsp;then try: 1, 2, #, @...</p>"
				+ "<p>Repetition allows an attacker to look in fewer places before uncovering a key. So many</p>"
				+ "<p>password creators force you to use characters from {&ensp;A..Z,&ensp;a..z,"
				+ "&ensp;0-9,&ensp;~!@#&hellip;&ensp;}</p>"
				+ "<hr style='margin:32pt 0pt 6pt 0pt;' align='left' size='40%'>"
				+ "<p style='font:18pt arial'>A &ensp;" + secKeyUrlStr + " can have more than 1 alias</p>"
				
				+ "<p>If ztest-1 is showing in above KeyStore, it should be <b>exactly</b> identical to 3rootfiles.</p>"
				+ "<p style='margin-top:16pt'>You can also <b>Export</b> 3rootfiles key; then <b>Import</b> it</p>"
				+ "<p style='margin-top:16pt'>and you'll see an identical bit pattern to 3rootfiles.</p>"
				+ "<p style='margin-top:16pt'>(And that means they have identical Base-64 exported text.)</p>"
				
				+ "<p>&nbsp;</p></div>";
		// The html content type is what makes JEditorPane render the styles, entities and image
		// instead of showing the markup.
		JEditorPane jep = new JEditorPane("text/html", str);
		jep.setBorder(Borders.EMPTY);
		jep.setOpaque(false);
		return jep;
	}
//--------------------------------------------------------------------------------

	private void checkDups_hmAdd(String newAlias, String key, HashMap<String, String> hm) {
		// Each earlier alias with the same Base64 text is recorded: if a and b share a key, adding
		// b records "b & a". The new alias is put only afterwards, so it is never paired with
		// itself, and a repeated alias overwrites its earlier entry.
		if (hm.containsValue(key)) {
			  for (Map.Entry<String, String> entry : hm.entrySet()) {
			  	if (entry.getValue().equals(key)) 
					  dupKeys.add(newAlias + " & " + entry.getKey());
			  }
		}
		hm.put(newAlias, key);
	}
//--------------------------------------------------------------------------------
	private static String makeBitStr (String ahex) {
		// Turns the first 16 hex digits into eight zero-padded 8-bit groups between pipes. For
		// example, "41" parses to 65, whose binary "1000001" is padded to "01000001". The result
		// is always 73 characters, and an input shorter than 16 digits makes substring throw.
		String ret = "|";
		for (int i = 0; i < 8; i++) {
			String bstr = ahex.substring(i*2, i*2+2);
			int value = Integer.parseInt(bstr, 16);
			String bs = Integer.toBinaryString(value);
			while(bs.length() < 8) bs = "0" + bs;
			ret += bs + "|";
		}
		return ret;
	}
	
//--------------------------------------------------------------------------------
	private static class MyCellRenderer extends DefaultListCellRenderer {
		public MyCellRenderer() {
			setOpaque(true);
			setForeground(Color.gray);
			setBackground(Color.white);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list
				, Object value
				, int index
				, boolean isSelected
				, boolean cellHasFocus) {
			// Trimming drops the trailing newline and padding before the whitespace replacement.
			String str = ((String)value).trim();
			// HTML would collapse the padded spaces, so they become &nbsp; to keep the fixed-width
			// columns lined up.
			str = str.replaceAll("\\s", "&nbsp;");

			// bold the leading '01' of each 8-bit group
			String newStr = "";
			// Splitting on '|' breaks the binary column into its eight groups, and re-joining with
			// spaces shows them space-separated instead of piped.
			for (String s : str.split("\\|") ) {
				s = s.trim();
				// Only a segment of exactly 8 bits qualifies. Padded alias, hex and Base64
				// segments carry &nbsp;, so they never match.
				if (s.matches("[01]{8}")) {
					// For example, "01000001" becomes a black bold "01" followed by "000001"; a
					// group starting "00" or "1" stays gray.
					if (s.charAt(0) == '0' && s.charAt(1) == '1')
						s = "<span style='color:black'><b>01</b></span>" + s.substring(2);
				}
				newStr += s + " ";
			}
			// Wrapping in html is what makes the &nbsp; entities and the bold span render.
			this.setText("<html><p>" + newStr);
			// A monospaced font keeps the padded columns lined up with the headers measured in
			// Fonts.Mono12.
			setFont(Fonts.Mono12);
			return this;
		}
		
//----------------------
	}
//--------------------------------------------------------------------------------
	public static void mainxxx(String[] args) {
		// Installs Nimbus, tries to open the keystore and shows a KSOpenDlg, then exits with
		// status -1 once setVisible returns.
		ViewControl.installNimbus();
		KSDspthr.tryToOpenKeyStore();
		
		KSOpenDlg kspo = new KSOpenDlg();
		kspo.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		kspo.pack();           
		kspo.setLocation(1800, 200);       
		kspo.setVisible(true);
	  
		System.exit(-1); 
	}
//--------------------------------------------------------------------------------
}
