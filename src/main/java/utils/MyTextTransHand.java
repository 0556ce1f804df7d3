package utils;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import view.userMsg.Msg;

/**
 * Replaces the whole text of one field with dropped or pasted text, trimmed.
 */
public class MyTextTransHand extends TransferHandler {
    static boolean copyMsgShown= false;
    final JTextField tf;
    final Window _parentWind;
    
    public MyTextTransHand( JTextField atf, Window parent) {
// This transfer handler is bound to a single text field
        tf= atf;
        _parentWind= parent;
    }

    @Override
    public boolean canImport( TransferHandler.TransferSupport ts) {
        // Only plain string data is accepted. A rejected paste shows a message; a drag is refused
        // quietly, as canImport runs again and again while it moves over the field.
        boolean b = ts.isDataFlavorSupported( DataFlavor.stringFlavor);
        if (!b && !ts.isDrop())
            Msg.info( "<br/>Can't import this kind of data<br/><br/>", "Can't Import");
        return b;
    }

    @Override
    public int  getSourceActions( JComponent c) {return COPY;}

    @Override
    public boolean importData( TransferHandler.TransferSupport ts) {
        if ( ! canImport(ts)) return false;

        String text="";
        // If reading the data fails, the import is rejected and the field is left unchanged.
        try {text= (String) ts.getTransferable().getTransferData( DataFlavor.stringFlavor );
        }  catch ( UnsupportedFlavorException e) { return false;
        }  catch ( IOException e) { return false;
        }
        populateField( text, ts.isDrop());
        return true;
    }
    
    protected void populateField( String text, boolean isDrop ) {
        text= text.trim();
        tf.setText( text.trim());  // Set text before caret position, else text gets cut off on resize
        // Caret at 0 so the start of long text is what shows.
        tf.setCaretPosition( 0);
         
        // Static flag: the move-versus-copy hint appears once per run across all fields, and only
        // for drops, not pastes.
        if ( !copyMsgShown && isDrop) {
                Msg.info( "<p style='margin-top:15pt'>Sometimes the text is <b>moved instead of copied</b>.</p><p style='margin-top:8pt'>If you want copy instead of move</p>" +
                                                      "<p style='margin-top:8pt'><b><i>Either</i></b> &hellip;<br/><br/> 1. Use Control Key while dragging forces a copy" +
                                                      "&emsp;-or-<br/><br/> 2. Instead of drag drop, copy (Cntrl 'c') and paste (Cntrl 'v') &emsp;-or-" +
                                                      "<br/><br/> 3. After drop Cntrl 'Z' on your source puts cut text back" +
                                                      "&emsp;-or-<br/><br/> 4. Close source file without saving.<br/><br/>" , "Dragged Text Cut", _parentWind);
            copyMsgShown= true;
        }
    }
}
