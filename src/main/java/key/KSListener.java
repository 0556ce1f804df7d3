package key;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

import resources.Consts;

import utils.DocumentSizeFilter;

import view.Borders;
import view.Boxes;
import view.ChooseSecKeyDialog;
import view.Fonts;
import view.KSOpenDlg;
import view.userMsg.Msg;

/** GUI EventListener with some common methods for cypto key
 * manipulation and dialog closing. Used for ChooseSecKeyDialog
 * and for KSOpenDlg.
 */
public abstract class KSListener implements ActionListener{
	
	protected KSOpenDlg _ksOpenDialog;
	protected ChooseSecKeyDialog _chooseSecKeyDlg;
	protected JDialog newSecKeyDlg; // not final
	/** text field where the user enters the alias of a new secret key */
	protected final JTextField newAliasTF;
	/** clicking will make new corresponding type of key */
	protected final JButton desBtn = new JButton("DES"),
						    aesBtn = new JButton("AES"),
						 cancelBtn = new JButton("Cancel");
	/** required length for user's seckey alias (short name) */
	public static final int ALIAS_LEN = 4;
	public static String HR = "<hr align='left' width='50%' style='margin:12pt 6pt'>";
	
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		JButton button = (JButton)evt.getSource();
		if (cancelBtn == button){
			newSecKeyDlg.setVisible(false);
			newSecKeyDlg.dispose();
			return;  // END HERE FOR new secret key dialog
		}
		if(_ksOpenDialog == null){
			Msg.error("<p>Unanticipated error</p>"+
					  "<p>KeyStore Open Screen is null & aborting KeyStore request</p>",
					  "Aborting KeyStore Request");
			return;
		}
		if(_ksOpenDialog.getCloseKsBtn()==button){
			KSDspthr.setKsStatusLocked();
			closeDlg();
		}else if(_ksOpenDialog.getHideWindowBtn()==button){
			KSDspthr.setKsStatusHidden();
			closeDlg();
		}else if(_ksOpenDialog.getbMakeNewBtn()==button){
			 // open NEW popup to make a new SecKey
			 Box box = makeOrChooseNewSkBox();
			 box.setBackground(Color.WHITE);
			 box.setOpaque(true); // not same as transparent :-o
			 newSecKeyDlg = makeNewSkDlg(box, _ksOpenDialog);
			 // locate new dialog at make new cmd button
			 Point location = _ksOpenDialog.getbMakeNewBtn().getLocationOnScreen();
			 newSecKeyDlg.setLocation(location);
			 newSecKeyDlg.setVisible(true);
		}else if(_ksOpenDialog.getDeleteBtn() == button){
			String typeAndAlias = getTypeAndKeyToDelete(button);
			if(typeAndAlias == null || typeAndAlias.length() < ALIAS_LEN)
				return;
			String aliasToDelete = typeAndAlias.substring(1);
			// not allowed to delete DEFAULT SeckeyAlias for System
			if(KeyStoreCdec.DOCRYPT_SEC_KEY[0].equals(aliasToDelete)){
				JOptionPane.showMessageDialog(_ksOpenDialog, "Can't delete "
				                    +aliasToDelete,"Key Deletion Not Allowed" , JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			JEditorPane txtPane = new JEditorPane("text/html", 
				      "<html><div style='font-size:16pt; margin:30pt 10pt;'>" +
				 	  "Deleting secret key <b>" +aliasToDelete+ "</b> means* </p>" +
				 	  "<p>all data encrypted with " +aliasToDelete+ 
				 	  " can never be decrypted</p>"
				 	  +"<p style='font-size:15pt; margin:20pt 0pt 0pt 10pt'>*"
				 	  +" unless you have a copy of " +aliasToDelete);
			if (JOptionPane.showConfirmDialog(_ksOpenDialog,
				                 txtPane,
				                 "Deleting " +aliasToDelete,
				                 JOptionPane.OK_CANCEL_OPTION,
				                 JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
				_ksOpenDialog.deleteKeyFromStore(typeAndAlias);
			}
		}
	}// END actionPerformed
	
	/** For KeyStore, make sure the alias proposed for a new secret key
	 * is long enough and not already used in the keyStore.
	 * @param alias 
	 * @return 'false' if illegal
	 */
	public boolean isNewKeyAliasNameOK(String alias){
		// the message's owner: the open store dialog, else (ChooseSecKeyDialog) the new key dialog
		JDialog owner = _ksOpenDialog != null ? _ksOpenDialog : newSecKeyDlg;
		if(alias == null   // no action yet or MEM screwed?
				||
		   alias.length() < ALIAS_LEN){
			Msg.error(Consts.NL+"Can't Add Secret Key\n\n"
					+"Alias must be at least "+ALIAS_LEN+" characters",
					"Alias <b>only</b> points to KeyStore key; "+
					"it's <b>not</b> the actual secret key!<br/>", 
					"KeyStore Alias Problem", owner);
			return false;
		}
		// user's name now toLowerCase (see makeNewKeyInStore)
		// no point case sensitive this way since could ONLY HAVE ONE
		// eitherway (e.g. 'MMM' could NOT have existed at same time as 'mmm')
		if(KSOpenDlg.containsAlias(alias))
		{
			Msg.error(Consts.NL+
					  "Can't add secret key alias <b>"+alias+
					  "</b> to this keystore."+Consts.NL+Consts.NL
					  +"Because this alias ("+alias+") is already used.<br/> "
				 	  +"<hr style='margin:5px 50px'>"
					  +"<span style='font-size:.98em'>"
					  +"Want to <b>write over</b> an <b>alias</b>?"
					  +"&emsp;&rarr;&thinsp;1<sup>st</sup> "
					  +"delete old key (gotta be sure!)<br/><br/>", 
					 "Already Existing Alias Problem", owner);
			return false;
		}
		return true;
	}
	/** Builds the content for the make new secret key dialog:
	 * instructions, the alias text field and the DES / AES / Cancel buttons.
	 * @return box Box to go in make new seckey JDialog
	 */
	public Box makeOrChooseNewSkBox(){
		// EXPLANATION
		JLabel aliasLbl = new JLabel("Input an Alias Name (at least " +ALIAS_LEN+ 
				               " characters)");
		JLabel keyTypeLbl = new JLabel("& Choose DES (56 bit key)  or  "
				+ "AES (128 bit key)");
		aliasLbl.setFont(Fonts.F_ARIAL_16);
		keyTypeLbl.setFont(Fonts.F_ARIAL_16);
		//  DES , AES BUTTONS, (newAliasTF is defined in ctor )
		Box btnBox = Box.createHorizontalBox();
		btnBox.add(desBtn); btnBox.add(Boxes.cra(10, 5));
		btnBox.add(aesBtn); btnBox.add(Boxes.cra(10, 5));
		btnBox.add(cancelBtn);
		// box.contentBox to add Components 
		Box contentBox = Box.createVerticalBox();
		contentBox.add(Boxes.cra(5, 15)); // vertical gaps between components
		contentBox.add(aliasLbl);
		contentBox.add(Boxes.cra(5, 10));
		contentBox.add(newAliasTF);
		contentBox.add(Boxes.cra(5, 25));
		contentBox.add(keyTypeLbl);
		contentBox.add(Boxes.cra(5, 10));
		contentBox.add(btnBox); // BUTTON PANE
		contentBox.add(Boxes.cra(5, 10));
		// set all components to CENTER alignment within vertical Box contentBox
		for(Component c : contentBox.getComponents()){
			((JComponent) c).setAlignmentX(JComponent.CENTER_ALIGNMENT);
		}
		contentBox.setBorder(Borders.EMPTY_10_10); // MARGINS around EMPTYs
		return contentBox;
	}
	/** makes the modal dialog holding the make new secret key box */
	public JDialog makeNewSkDlg(Box makeOrChooseNewSkBox, JDialog parentDlg){
		newSecKeyDlg = new JDialog(parentDlg/*parent*/,
				"Make a New Secret Key", true/*modal*/);
		newSecKeyDlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		newSecKeyDlg.add(makeOrChooseNewSkBox);
		newSecKeyDlg.pack();
		return newSecKeyDlg;
	}
	// called listener when have chosen DES/ AES buttons.
	// Ensure:  1 new Sec Key does not  overwrite allias exists in key store
	//          2 new Key alias is really a valid name 
	protected void makeNewKeyInStore(String desORaes){
		String alias = newAliasTF.getText().toLowerCase().trim();
		if(isNewKeyAliasNameOK(alias)){
			KSDspthr.createSK_inStore(alias, desORaes);
			if(_ksOpenDialog != null){
				_ksOpenDialog.addKeyToBox(alias, desORaes);
			}else if(_chooseSecKeyDlg != null){
				_chooseSecKeyDlg.addNewCreatedSecKeyToList(alias, desORaes);
			}
	    	newSecKeyDlg.setVisible(false);
	    	newSecKeyDlg.dispose();  // release resources
		}
	}
	/** Lets the user pick a key from the keystore list to delete.
	 * @return type letter followed by alias, or null if cancelled
	 */
	private static String getTypeAndKeyToDelete(Component parentWindow){
		String msgHtml = "<html><body style='background-color:black'>" +
				"<p style='font-size:18pt; padding:10pt 32pt; background-color:white'>" +
				"Delete Chosen Key";
		
		List<String> tkList = new ArrayList<String>();
		String HTML = "<html><p style='font-size:18pt arial; margin:4pt 2pt'>";
		for(String tk : KSDspthr.getKeyLstAndType()){
			tkList.add(HTML +tk.substring(0,1)+ ": " 
						    +tk.substring(1));
		}
		String[] tkArr = tkList.toArray(new String[0]);
		if(tkArr.length < 1)  // a store without keys: nothing to delete
			return null;
		String   defChoice = tkArr.length>1 ? tkArr[1] : tkArr[0];
		String choiceStr = (String)JOptionPane.showInputDialog(parentWindow, msgHtml, 
				"Delete Secret Key", JOptionPane.PLAIN_MESSAGE, null, tkArr, defChoice);
		if(choiceStr == null)
			return null;
		choiceStr = choiceStr.substring(HTML.length());
		String[] sel = choiceStr.split(":");  // so sel[1] in list
		if(sel[1].trim().length() < 3){
			Msg.info("Key found: "+sel[1]+" looks corrupted","Key Error");
		}
		return sel[0].trim() +sel[1].trim();
	}
// here ctor and convenience getters
	public KSOpenDlg getKsOpenDialog(){ return _ksOpenDialog;}
	public void closeDlg(){
		_ksOpenDialog.setVisible(false);
		_ksOpenDialog.dispose();
	}
	public KSListener(KSOpenDlg kspo){
		_ksOpenDialog = kspo;
		newAliasTF = makeSkAliasTf();
		setUpTfbtns(); // just sets style, adds buttons, bindings to listener
	}
	public KSListener(ChooseSecKeyDialog cskd){
		_chooseSecKeyDlg = cskd;
		newAliasTF = makeSkAliasTf();
		setUpTfbtns(); // just sets style, adds buttons, bindings to listener
	}
	/** sets text field style and adds this listener to the buttons */
	private void setUpTfbtns(){
		// set up Textfield look'n'feel
		newAliasTF.setFont(Fonts.F_ARIAL_16);
		newAliasTF.setPreferredSize(new Dimension(120,30));
		newAliasTF.setMaximumSize(newAliasTF.getPreferredSize());
		// BUTTONS have listeners
		desBtn.addActionListener(this);
		aesBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		
	}
	/** makes only the alias text field; no listeners are added */
	public KSListener(){
		newAliasTF = makeSkAliasTf();
	}
	/** text field for editing a seckey alias, limited to 20 characters */
	static JTextField makeSkAliasTf(){
		PlainDocument pd = new PlainDocument();
		pd.setDocumentFilter(new DocumentSizeFilter(20));
		JTextField tf = new JTextField();
		tf.setDocument(pd);
		return tf;
	}//makeSkAliasTf
}// END class KSListener
