/*
 * Lets code on any thread show Msg dialogs and wait for the answer. On the event dispatch thread
 * the Msg call is made directly. Elsewhere, SwingUtilities.invokeAndWait blocks the caller until
 * the user closes the dialog. Answers return through static fields that every call shares.
 * Exceptions from invokeAndWait are discarded, so a failed yes/no reads as no. TW and main only
 * demonstrate the background-thread path.
 */
package utils;

import java.awt.Point;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import view.userMsg.Msg;

/** To use simply put 'InvokeAndWaitMsg.yesNo( msg, title);
 * to replace Msg.yesNo(), same with info and error <p>
 *
 */
public abstract class InvokeAndWaitMsg {
    // Test worker that shows dialogs from a background thread
    static class TW extends SwingWorker<String, Object> {
        protected String doInBackground() throws Exception {
            // Each yes answer waits three seconds and asks again; the first no ends the worker.
            while ( yesNo("Want to continue", "A Title Here")){
                Thread.sleep( 3000);
            }
            return "Done here";
        }

        @Override
        protected void done() {
            try {
                // get() returns "Done here" from doInBackground once the loop ends.
                System.out.println( get());
            }
            catch ( InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    public static void info( final String msg, final String title) {
        // invokeAndWait throws an Error when called on the event dispatch thread, so that thread
        // takes the direct path.
        if ( SwingUtilities.isEventDispatchThread()) { Msg.info( msg, title); return; }

        Runnable aRunnable = new Runnable() { public void run() { Msg.info( msg, title); }};
        try { SwingUtilities.invokeAndWait( aRunnable  ); } catch ( Exception e ) {}
    }

    public static void main( String[] args) {
        System.out.println( "beginning");
        final TW tw= new InvokeAndWaitMsg.TW();
        final JFrame frame= new JFrame();
        frame.add( new JLabel( "here's a label"));
        frame.add( new JLabel( "<html><p style='margin'15pt;'> margin here's a label"));
        frame.add( new JLabel( "here's a label"));
        frame.pack();
        // Starts the worker and an event-thread dialog together, so both paths of yesNo run at
        // once; "end" prints without waiting for either.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tw.execute();
                frame.setVisible( true);
                Msg.yesNo("EDT msg", "EDT msg yn");
            }
        });
        System.out.println("end");
    }

    static boolean ynBoolean= false;
    public static boolean yesNo( final String msg, final String title) {
        // Reset before each call, so an interrupted or failed invoke returns false rather than the
        // previous answer.
        ynBoolean= false;
        if (SwingUtilities.isEventDispatchThread()) {
            if ( Msg.yesNo(msg, title) == JOptionPane.YES_OPTION) ynBoolean= true;
            return ynBoolean;
        }

        Runnable aRunnable= new Runnable() { public void run() {
            if ( Msg.yesNo(msg, title) == JOptionPane.YES_OPTION) ynBoolean= true;
        }};
        // invokeAndWait returns only after run() finishes, so the shared field holds this dialog's
        // answer when it is read.
        try { SwingUtilities.invokeAndWait( aRunnable  ); } catch ( Exception e ) {}
        return ynBoolean;
    }

    private static Msg.YNRenum ynrEnum = null;
    /**
     * There is no EDT check here, so callers must be off the EDT. A failed invoke answers NO.
     */
    public static Msg.YNRenum yesNoRemember(final String msg, final String [] opts, final String title,
                                    final Point point) {
        ynrEnum= Msg.YNRenum.NO;
        Runnable aRunnable = new Runnable() { public void run() { ynrEnum= Msg.yesNoRemember( msg, opts, title, point); }};
        try { SwingUtilities.invokeAndWait( aRunnable  ); } catch ( Exception e ) {}
        return ynrEnum;
    }

    public static void error( final String msg, final String title) {
        if ( SwingUtilities.isEventDispatchThread()) { Msg.error( msg, title); return; }

        // Unlike yesNo, nothing is returned, so a failed invoke leaves the caller with no sign the
        // dialog never appeared.
        Runnable aRunnable = new Runnable() { public void run() { Msg.error( msg, title); }};
        try { SwingUtilities.invokeAndWait( aRunnable  ); } catch ( Exception e ) {}
    }
}
