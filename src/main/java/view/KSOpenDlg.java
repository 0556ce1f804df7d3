/*
 * Builds the modal dialog shown while a key store is open: a column of store operations, a
 * scrollable list of the keys in the store, and a column of key operations. The constructor picks
 * one listener implementation from the certificate validation result, and that listener gets the
 * close, hide, make-new and delete buttons. actionPerformed here handles help, password change,
 * backup, import and export. List entries are strings made of a one-letter key type followed by
 * the alias, and addKeyToBox and deleteKeyFromStore keep that format in step with KSDspthr.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.security.cert.PKIXCertPathValidatorResult;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import key.KSDspthr;
import key.KSListener;
import key.KSListenerCaesar;
import key.KSListenerHx;

import utils.CdecLogger;
import utils.init.CertValidator;

public final class KSOpenDlg extends JDialog implements ActionListener, ComponentListener {

	/**
	 * Set once in the constructor before any button is wired, because makeKeyStoreOpBox and
	 * makeKeyButBox register it as the listener for four buttons.
	 */
	private final transient KSListener ksListener;
	/**
	 * Assigned inside makeCenterBox and null before that; it is passed to the change-password
	 * dialog, and getStoreOpBoxLoc needs it showing on screen.
	 */
	private Box storeOpBox;
	private final Key_Type_Alias_List keyTypeAliasList;
	private final JButton qMarkBtn = new JButton();
	
	/**
	 * The hide button's HTML label spans two paragraphs, which is why it gets a taller fixed size
	 * than the other store buttons.
	 */
	private final JButton bChngPW = new JButton("Change Store Password"),
						  bMakeBackup = new JButton("Backup Store"),
						  bCloseKs = new JButton("Close Key Store"),
						  bHideWindow = new JButton(
								  "<html>"
								+ "<p style=margin:'4pt'>Close Window</p>"
								+ "<p style='margin-bottom:4pt'>Store Stays Open"),
						  bMakeNew = new JButton("Make New"),
						  bDelete = new JButton("Delete"),
						  bImport = new JButton("Import"),
						  bExport = new JButton("Export");
	
	/**
	 * These sizes are applied as minimum, preferred and maximum at once, so BoxLayout cannot
	 * stretch or shrink the columns.
	 */
	public static final Dimension StoreOpsBoxDim 	= new Dimension(225, 550);
	public static final Dimension KeyListDim 		= new Dimension(225, 350);
	public static final Dimension KeyOpsBoxDim 		= new Dimension(200, 350);
	/**
	 * Also used by componentResized to force the whole dialog back to 850x550.
	 */
	public static final Dimension cntntPnlPrefDim = new Dimension(850, 550);
	
	private static final Logger log = CdecLogger.getLogger(KSOpenDlg.class);
	private static final long serialVersionUID = -2476086778589438917L;
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The cast assumes only JButtons are registered with this listener.
		JButton b = (JButton) evt.getSource();
		log.info(b.getText() + " hit");
		if (qMarkBtn == b)
			KeyStoreHelpListener.makeAndInitInfoDlg(this);
		
		else if (bChngPW == b) {
			// Every other store button turns black while the password dialog is up; passing null
			// after setVisible returns restores all four to white.
			setStoreOpBtns(b);
			(new KeyStoreChngPwDialog(this, storeOpBox, qMarkBtn)).setVisible(true);
			setStoreOpBtns(null);
		}
		// Export key to transport file
		else if (bExport == b) {
			setKeyOpBtns(b);
			(new ExportKeyDlg(this)).setVisible(true);
		}
		// Import key from transport file
		else if (bImport == b) {
			setKeyOpBtns(b);
			(new ImportKeyDlg(ksListener, this)).setVisible(true);
		}
		else if (bMakeBackup == b) {
			setStoreOpBtns(b);
			(new BackupStoreDlg(this, ksListener)).setVisible(true);
			setStoreOpBtns(null);
		}		
	}
	
	public JButton getCloseKsBtn() { return bCloseKs; }
	public JButton getHideWindowBtn() { return bHideWindow; }
	public JButton getbMakeNewBtn() { return bMakeNew; }
	public JButton getDeleteBtn() { return bDelete; }
	public Point getStoreOpBoxLoc() { return this.storeOpBox.getLocationOnScreen(); }
	
	/**
	 * With null, all four key buttons become white; otherwise every button except the excluded one
	 * becomes black and the excluded one keeps its colour. For example, setKeyOpBtns(bImport)
	 * blackens make new, delete and export.
	 */
	public void setKeyOpBtns(JButton exclude) {
		for (JButton b : new JButton[] {bMakeNew, bDelete, bImport, bExport} ) {
			if (null == exclude) b.setBackground(Color.white);
			else if (exclude != b) b.setBackground(Color.black);
		}
	}
	public void setStoreOpBtns(JButton exclude) {
		for (JButton b : new JButton[] {bChngPW, bMakeBackup, bCloseKs, bHideWindow} ) {
			if (null == exclude) b.setBackground(Color.white);
			else if (exclude != b) b.setBackground(Color.black);
		}
	}
	
	public static boolean containsAlias(String gkAlias) {
		log.fine("Check for alias: " + gkAlias);
		if (	true == KSDspthr.containsAlias(gkAlias) ) return true;
		else return false;
	}
	
	/**
	 * Only the first character of dOrA is kept as the type letter, so dOrA "AES" with alias "k1"
	 * adds "Ak1", which the renderer shows as a bold A followed by k1. An empty dOrA throws
	 * StringIndexOutOfBoundsException.
	 */
	public void addKeyToBox(String gkAlias, String dOrA) {
		keyTypeAliasList.myAdd(new String(dOrA.substring(0, 1) + gkAlias));
	}
	/**
	 * The leading type letter is stripped to get the store alias, so "Dk1" deletes "k1". The list
	 * entry is removed only when the store deletion returns true, and removeElement drops the
	 * first entry equal to the full string.
	 */
	public void deleteKeyFromStore(String alias_D_or_A) {
		if (false == KSDspthr.deleteKeyFromStore(alias_D_or_A.substring(1))) return;
		keyTypeAliasList.myRemove(new String(alias_D_or_A));
	}
	
	public KSOpenDlg() {
		// Modal, so setVisible blocks the caller until the dialog is hidden; with
		// DO_NOTHING_ON_CLOSE the window's close control has no effect.
		super(ViewControl.jframe, "KeyStore Open", true);
		log.info("Building Key Store Open Dialog");
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addComponentListener(this);
		PKIXCertPathValidatorResult cpvr = (PKIXCertPathValidatorResult) CertValidator.getCPVR();
		// KSListenerCaesar is used when there is no validation result or when its trust anchor
		// certificate differs from CertValidator's CA; KSListenerHx is used only when they are
		// equal.
		if ( (null == cpvr) ||
			 (! cpvr.getTrustAnchor().getTrustedCert().equals(CertValidator.getCA())) )
		{
			this.ksListener = new KSListenerCaesar(this);
		} else 
			this.ksListener = new KSListenerHx(this);
		
		// Entries from getKeyLstAndType must already have the type-letter-plus-alias form, since
		// the renderer splits off the first character.
		final DefaultListModel<String> dlm = new DefaultListModel<String>();
		for (String e : KSDspthr.getKeyLstAndType()) dlm.addElement(e);
		
		// The list must exist before makeCenterBox, which places it in the middle column.
		keyTypeAliasList = new Key_Type_Alias_List(dlm);
		
		// makeCenterBox also assigns storeOpBox and registers the button listeners, so it has to
		// run after ksListener is set.
		Box centerBox = makeCenterBox();
		JPanel cntntPnl = new JPanel(new BorderLayout(0, 20));
		cntntPnl.add(makeTitleBox(), BorderLayout.NORTH);
		cntntPnl.add(centerBox);
		cntntPnl.setBackground(Color.black);
		Border lb = new LineBorder(Color.orange.darker(), 5);
		cntntPnl.setBorder(lb);
		cntntPnl.setSize(cntntPnlPrefDim);
		setContentPane(cntntPnl);
		
		pack();
		repaint();
	}

	private Box makeTitleBox() {
		JLabel title = MsgViewUtils.makeTitle("Key Store Open");
		title.setFont(Fonts.F_ARIAL_32);
		title.setForeground(Color.yellow);
		title.setPreferredSize( new Dimension(300, 60));
		title.setMaximumSize( new Dimension(400, 60) );
		title.setBorder( Borders.EMPTY );
		Box b = Boxes.makeTitleBox( title, qMarkBtn, this );
		b.setBorder(new EmptyBorder(15, 25, 10, 15));
		return b;
	}
	
	private Box makeCenterBox() {
		Box cb = new Box(BoxLayout.X_AXIS);
		cb.add( storeOpBox = makeKeyStoreOpBox() );
		cb.add( Boxes.cra(60, 5) );
		cb.add( makeJLabelKeysBox( keyTypeAliasList ) );
		cb.add( Boxes.cra(50, 5) );
		cb.add( makeKeyButBox() );
		
		// Top alignment lines up the three columns along their upper edges; the cast assumes every
		// child is a JComponent.
		for (Component c : cb.getComponents() ) {
			((JComponent)c).setAlignmentY( Component.TOP_ALIGNMENT);
		}
		Box boxV = Box.createVerticalBox();
		boxV.add(cb);
		boxV.setAlignmentX( Component.LEFT_ALIGNMENT);
		return boxV;
	}
	
	private Box makeKeyStoreOpBox() {
		
		for (JButton b : new JButton[] {bChngPW, bMakeBackup, bCloseKs} ) {
			Dimension btnDim = new Dimension(165, 45);
			b.setMinimumSize( btnDim );
			b.setPreferredSize( btnDim );
			b.setMaximumSize( btnDim );
		}
		Dimension hideBtnDim = new Dimension(165, 55);
		bHideWindow.setMinimumSize( hideBtnDim );
		bHideWindow.setPreferredSize( hideBtnDim );
		bHideWindow.setMaximumSize( hideBtnDim );
		
		this.bChngPW.addActionListener(this);
		this.bMakeBackup.addActionListener(this);
		
		// Close and hide go to ksListener, not to this dialog's actionPerformed.
		this.bCloseKs.addActionListener(this.ksListener);
		this.bHideWindow.addActionListener(this.ksListener);
		
		// Paints after super, so the gradient covers the box background. It runs from grey
		// (48,48,48) at the top to black at two thirds of the height and stays solid black below
		// that because the paint is not cyclic; with a height of 550 the gradient ends at y=366.
		Box boxV = new Box(BoxLayout.Y_AXIS) {
			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				final int h = this.getHeight();
				final GradientPaint gp = new GradientPaint(
									0, 0, new Color(48, 48, 48),
									0, 2 * h / 3, Color.black);
				Graphics2D g2 = (Graphics2D)g;
				g2.setPaint(gp);
				g2.fillRect(0, 0, this.getWidth(), h);
			}
		};
		final JLabel opsLbl = new JLabel("Operations", 
				ImageIconMaker.makeImageIcon("keystore-open-shadow.png", 48, 49), SwingConstants.LEADING);
		opsLbl.setFont(Fonts.F_ARIAL_18B);
		opsLbl.setForeground(Color.yellow);
		opsLbl.setIconTextGap(25);
		Box lb = Box.createHorizontalBox();
		lb.add( Boxes.cra(10, 5) );
		lb.add( opsLbl );
		lb.add( Box.createHorizontalGlue()	);
		
		boxV.add( Boxes.cra(5, 15) );
		boxV.add(lb);
		boxV.add( Boxes.cra(5, 30) );
		
		boxV.add(bChngPW);
		boxV.add( Boxes.cra(5, 20) );
		boxV.add(bMakeBackup);
		boxV.add( Boxes.cra(5, 20) );
		boxV.add(bCloseKs);
		boxV.add( Boxes.cra(5, 20) );
		boxV.add(bHideWindow);
		
		for (Component c : boxV.getComponents() ) {
			((JComponent)c).setAlignmentX( Component.CENTER_ALIGNMENT );
		}
		boxV.setMaximumSize( KSOpenDlg.StoreOpsBoxDim );
		boxV.setMinimumSize( KSOpenDlg.StoreOpsBoxDim );
		boxV.setPreferredSize( KSOpenDlg.StoreOpsBoxDim );
		boxV.setSize( KSOpenDlg.StoreOpsBoxDim );
		return boxV;
	}
	
	/**
	 * Static and fed the list as a parameter, so it only lays out the list and does not depend on
	 * instance state.
	 */
	private static  JPanel makeJLabelKeysBox(JList _keyTypeAliasList) {
		final JLabel tl =  new JLabel("Keys in Store");
		tl.setFont( Fonts.F_ARIAL_18B );
		tl.setForeground( Color.orange.darker() );
		tl.setHorizontalAlignment( SwingConstants.CENTER);
		
		final JScrollPane scrlPane = new JScrollPane(_keyTypeAliasList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Legend for the type letters that the renderer shows in bold.
		JLabel header = new JLabel("<html>"
								 + "<p style='margin:4pt'>"
								 + "<b>D</b>:&ensp;DES"
								 + "&emsp;&ensp;<b>A</b>:&ensp;AES");
		header.setHorizontalAlignment(SwingConstants.CENTER);
		header.setForeground(Color.white);
		header.setBackground(Color.BLACK);
		header.setOpaque(true);
		scrlPane.setColumnHeaderView( header );
		scrlPane.setBorder( new LineBorder(Color.darkGray, 1) );
		
		final Dimension d = new Dimension(200, 250);
		scrlPane.setMaximumSize(d);
		scrlPane.setMinimumSize(d);
		scrlPane.setPreferredSize(d);
		scrlPane.setBackground(Color.white);
		scrlPane.setOpaque(true);
		
		final JPanel pnl = new JPanel(new BorderLayout(0, 15));
		pnl.add(tl, BorderLayout.NORTH);
		pnl.add(scrlPane);
		pnl.setBackground( Color.black);
		
		for (Component c : pnl.getComponents() ) {
			((JComponent)c).setAlignmentX( Component.CENTER_ALIGNMENT );
		}
		
		pnl.setMinimumSize(KSOpenDlg.KeyListDim);
		pnl.setPreferredSize(KSOpenDlg.KeyListDim);
		pnl.setMaximumSize(KSOpenDlg.KeyListDim);
		pnl.setSize(KSOpenDlg.KeyListDim);
		return pnl;
	}

	/**
	 * Serves as its own cell renderer, so each entry is drawn by getListCellRendererComponent
	 * below.
	 */
	private static class Key_Type_Alias_List extends JList implements ListCellRenderer {
		
		@SuppressWarnings("unchecked")
		Key_Type_Alias_List(DefaultListModel dlm) {
			super(dlm);
			this.setSelectionBackground( Color.black);
			this.setSelectionForeground( Color.white);
			this.setCellRenderer(this);
		}
		void myAdd( String _D_OR_A_Alias ) {
			((DefaultListModel)this.getModel()).
			addElement(_D_OR_A_Alias);
		}
		void myRemove( String _D_OR_A_Alias ) {
			((DefaultListModel)this.getModel()).
			removeElement(_D_OR_A_Alias);
		}

		/**
		 * Shared prefix that sets padding and a 16pt font for every rendered cell.
		 */
		private static String HTML = "<html><p style='padding:8pt; font-size:16pt'>";
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Each call builds a fresh JLabel: the first character in bold, an em space, then the
			// rest. The value must be a non-empty String, or the cast or substring throws.
			final String key = (String) value;
			
			return new JLabel(
					HTML + "<b>"
					+ key.substring(0,1)
					+ "</b>&emsp;"
					+ key.substring(1) );
		}
	}

	private Box makeKeyButBox() {
		final JLabel opsLbl = new JLabel("Operations", 
				ImageIconMaker.makeImageIcon("secKeyShadow.png", 61, 32), 
				SwingConstants.LEADING);

		opsLbl.setFont( Fonts.F_ARIAL_18B);
		opsLbl.setForeground( Color.yellow );
		opsLbl.setIconTextGap( 15 );

		Box lb = Box.createHorizontalBox();
		lb.add( Boxes.cra(10, 5 ) );
		lb.add( opsLbl );
		lb.add( Box.createHorizontalGlue()	);
		
		for (JButton b : new JButton[] {bMakeNew, bDelete, bImport, bExport} ) {
			Dimension btnDim = new Dimension(125, 35);
			b.setMinimumSize( btnDim );
			b.setPreferredSize( btnDim );
			b.setMaximumSize( btnDim );
		}
		bImport.addActionListener(this);
		bExport.addActionListener(this);
		
		bMakeNew.addActionListener(this.ksListener);
		bDelete.addActionListener(this.ksListener);
		// Same gradient as the store column, but it reaches black at five sixths of the height,
		// which is y=291 for a height of 350.
		Box buttonBox = new Box(BoxLayout.Y_AXIS)
		{
			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				final int h = this.getHeight();
				final GradientPaint gp = new GradientPaint(
									0, 0, new Color(48, 48, 48),
									0, 5 * h / 6, Color.black);
				Graphics2D g2 = (Graphics2D)g;
				g2.setPaint(gp);
				g2.fillRect(0, 0, this.getWidth(), h);
			}
		};
		buttonBox.add( Boxes.cra(5, 15) );
		buttonBox.add(lb);
		buttonBox.add( Boxes.cra(5, 30) );
		// Create and delete are grouped above the import/export group, with a 45-pixel gap between
		// the two groups.
		buttonBox.add(makeCreate_DelBox());
		buttonBox.add( Boxes.cra(5, 45) );
		buttonBox.add(makeKeyTransportBox());
		
		buttonBox.setMaximumSize( KSOpenDlg.KeyOpsBoxDim );
		buttonBox.setMinimumSize( KSOpenDlg.KeyOpsBoxDim );
		buttonBox.setPreferredSize( KSOpenDlg.KeyOpsBoxDim );
	
		return buttonBox;
	}
	private Box makeCreate_DelBox() {
		Box boxV = Box.createVerticalBox();
		boxV.add( bMakeNew );
		boxV.add( Boxes.cra(5, 20) );
		boxV.add( bDelete );
		bMakeNew.setAlignmentX( Component.CENTER_ALIGNMENT);
		bDelete.setAlignmentX( Component.CENTER_ALIGNMENT);
		return boxV;
	}

	private Box makeKeyTransportBox() {
		final JLabel transL = new JLabel("Transport");
		transL.setFont( Fonts.F_ARIAL_12B );
		transL.setForeground( Color.yellow.brighter() );
		
		Box box = Box.createVerticalBox();
		box.add( transL);
		box.add( Boxes.cra(5, 8) );
		box.add( bExport );
		box.add( Boxes.cra(5, 20) );
		box.add( bImport );
		
		for (Component c : box.getComponents() ) {
			((JComponent)c).setAlignmentX( Component.CENTER_ALIGNMENT );
		}
		
		return box;
	}
	/**
	 * Any resize snaps the dialog back to the fixed 850x550 size.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		this.setSize(cntntPnlPrefDim);		
	}

	@Override
	public void componentMoved(ComponentEvent e) { }

	@Override
	public void componentShown(ComponentEvent e) { }

	@Override
	public void componentHidden(ComponentEvent e) { }
	
	/**
	 * Manual launcher: opens the key store before building the dialog, because the constructor
	 * reads the key list from KSDspthr. Because the dialog is modal, System.exit runs only after
	 * it has been closed.
	 */
	public static void mainxxx(String[] args) throws Exception {
		ViewControl.installNimbus();
		KSDspthr.tryToOpenKeyStore();
		KSOpenDlg kspo = new KSOpenDlg();
		kspo.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		kspo.pack();
		kspo.setLocation(720, 200);
		kspo.setVisible(true);
		System.exit(-1);
	}
}
