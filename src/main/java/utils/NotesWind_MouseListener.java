package utils;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import resources.Consts;

import view.userMsg.Msg;

/**
 * Undecorated popup showing HTML notes. It closes and is disposed when the mouse exits any of its
 * parts.
 */
public class NotesWind_MouseListener extends JWindow {
    final Box titleBox;
    final JEditorPane notesJep;
	
	public NotesWind_MouseListener( Window parentWindow, String title, URL htmlUrl, Point locPt) {
		super( parentWindow);
		// The parent receives this window's events only if it is a WindowListener; otherwise a
		// message shows and no listener is added.
		if (! (parentWindow instanceof WindowListener)) {
			Msg.info( Consts.NL+"Assigning this window incorrectly !", "Uh oh");
		} else {
			this.addWindowListener(( WindowListener) parentWindow);
		}
		
		titleBox= makeTitle( title);
        JEditorPane nJep= null;
        // An unreadable URL gives an error line in the pane instead of an exception.
        try { nJep= new JEditorPane( htmlUrl);} catch (IOException e) {nJep= new JEditorPane( "text/html", "<br/>IO Error reading Info Help");}
		notesJep= nJep;
		
		setUpWindow( parentWindow, locPt);
 	}
	
	public NotesWind_MouseListener( Window parentWindow, String title, String notes, Point locPt) {
		// The notes string is rendered as HTML.
		this( parentWindow, title, new JEditorPane("text/html", notes), locPt);
	}

	public NotesWind_MouseListener( Window parentWindow, String title, JEditorPane jep, Point locPt) {
		super( parentWindow);

		titleBox= makeTitle( title);
        notesJep= jep;

        setUpWindow( parentWindow, locPt);
 	}
	
	/**
	 * Create NotesWind_MouseListener with a ready-made title box.
	 * @param parentWindow - typically the window that called this NotesWind
	 * @param tBox - title box, may be null
	 * @param jep
	 * @param locPt - where to put the notesWind_MouseListener
	 */
	public NotesWind_MouseListener( Window parentWindow, Box tBox, JEditorPane jep, Point locPt) {
		super( parentWindow);

		titleBox= tBox;
        notesJep= jep;

        setUpWindow( parentWindow, locPt);
 	}
	
	// Returns null when there is no title
	private static Box makeTitle( String title){
    	JLabel lbl= null;
    	
    	if ( title!=null) {
        	lbl= new JLabel("    "+title);
            lbl.setForeground( Color.white);
            lbl.setBackground( Color.black);
            lbl.setAlignmentX( Component.LEFT_ALIGNMENT);
            Box box= Box.createHorizontalBox();
            box.add( lbl);
            box.add( Box.createHorizontalGlue());
            box.setBackground( Color.black);
            box.setOpaque( false);
            return box;
    	}
    	
    	return null;
    }

    private void setUpWindow( Window parentWindow, Point locPt) {
        notesJep.setEditable( false);
        notesJep.setBorder( new CompoundBorder( new LineBorder(Color.black,4), new LineBorder(Color.LIGHT_GRAY,1)) );

        JPanel pnl= new JPanel();
        pnl.setLayout( new BorderLayout());
        pnl.setBorder( new LineBorder(Color.LIGHT_GRAY,1));
        pnl.setBackground( Color.black);
        if ( titleBox!=null) pnl.add(  titleBox, BorderLayout.NORTH);
        pnl.add( notesJep);
        this.setContentPane( pnl);

        pack();
        repaint();
        
        // add mouse listener to everything
        for ( Component comp: new Component[]{ titleBox, notesJep, pnl, this}) {
        	if ( comp!=null) {
        		comp.addMouseListener( new MouseAdapter() { public void mouseExited( MouseEvent e) {
                    setVisible( false);
                    dispose();
                }});
        	}
        }

        Point moveMousePt= null;
        // Without locPt the window goes 50 px right and down from the parent's top-left corner,
        // and the mouse goes 100 px right and down.
        if ( locPt== null) {
            Msg.error( "Unexpected error. Invokes NotesWindow with locPt==null", "Unexpected Error");
            Point pt= parentWindow.getLocationOnScreen();
            this.setLocation( pt.x+50, pt.y+50);
            moveMousePt= new Point( pt.x+100, pt.y+100);
        } else {
            // Example: locPt (300,200) puts the mouse at (500,300); a packed window narrower than
            // 400 px or lower than 200 px gets it at its middle instead, so it is always inside.
            moveMousePt= new Point( locPt.x+Math.min( 200, getWidth()/2), locPt.y+Math.min( 100, getHeight()/2));
            this.setLocation( locPt);
        }
        
    	// If mouse is at the edge of window when the get invoked window pops up,
        // it doesn't have mouse listenener, so nothing happens, so move mouse inside window.
        try {
            // Robot throws AWTException where the platform forbids low-level input control. The
            // user is then asked to move the mouse by hand.
            new Robot().mouseMove( moveMousePt.x, moveMousePt.y);
        } catch ( AWTException e) {
            Msg.except( "Unexpected error moving mouse in side NotesWindow"+Consts.NL+Consts.NL+"Please move mouse into/out of notes to close notes.",
                    "Mouse Move Problem", e);
        }
    }
}
