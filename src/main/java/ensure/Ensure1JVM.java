package ensure;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import view.userMsg.Msg;

/**
 *******************************************************************************
 * This class is used for making sure that Docrypt runs as only one
 * instance on the file system. Utilizes a system "lock" and if there is
 * already an instance running, then the item is not accepted.
 *
 *******************************************************************************
 */
public final class Ensure1JVM{
  /**
   * A relative path, so the lock file is resolved against the working directory; one instance is
   * allowed per start folder, not per machine.
   */
  private final static File           lockFile = new File("Test_Ensure1JVM.lock");
  private static RandomAccessFile     raf;
  private static FileChannel          channel;
  private static FileLock             lock;


  /**
   * This method looks for the lock file.  The file is locked and held
   * while the program is running.  If lock can't be gotten, then
   * there is already an instance running.
   */
  public synchronized static void setUp(){
    // Setting this property to "no" (any case) skips the check entirely: no lock is taken and no
    // shutdown hook is registered.
    if(System.getProperty("Test_Ensure1JVM", "").equalsIgnoreCase("no")) {
      return;
    }
    try{
      raf = new RandomAccessFile(lockFile, "rw");
      channel = raf.getChannel();

      // tryLock does not wait; it returns null at once when another process already holds the
      // lock.
      lock = channel.tryLock();
      if (lock == null){
        // Close before reporting so this process keeps no handle on a file it failed to lock.
        channel.close();
        Msg.terminate(  "Only 1 running instance per *folder* installation"+"<br/><br/>"+
                        "If there isn't a currently running Docrypt...<br/>" +
                        "&emsp;delete file:"+"<br/>"+
                        "&emsp;"+lockFile.getAbsolutePath()+"&emsp; <br/>",
                        "Couldn't Get File Lock");
      }

      // Registered only after a lock attempt, so the lock is released and the file removed when
      // the JVM exits.
      Runtime.getRuntime().addShutdownHook(new ShutdownHook());

    }catch(IOException ioe){
      Msg.except( "Couldn't ensure only 1 instance of program running." +"<br/><br/>"+
                  "Please see if "+lockFile.getAbsolutePath()+
                  "exists. If so, delete it and relaunch.",
                  "I/O Error in " + "Test_Ensure1JVM", ioe);
    }
  }





  /**
   * Releases the lock and removes the lock file.
   */
  public static void unlockFile(){
    try{
      if(lock != null){
        // Release, then close channel and file, then delete; an open handle can block deletion on
        // some platforms. If deletion still fails, it is retried at JVM exit.
        lock.release();
        channel.close();
        raf.close();
        if(!lockFile.delete())
          lockFile.deleteOnExit();
      }
      // Reached also when no lock was obtained, to close a channel left open.
      if(channel.isOpen()){// sometimes we need to make sure our file io is closed
        channel.close();
      }
    } catch (IOException ioe) {
      Msg.except(
        "Either"+"\n"+"- couldn't release lock"+
        "\n"+"or"+"\n"+" -couldn't close file channel."+"\n"+"Probably not fatal error."+"\n",
        "I/O File Channel Error",ioe);
    }
  }





  private static class ShutdownHook extends Thread {
    @Override
    public void run(){
      unlockFile();
    }
  }// END: class ShutdownHook extends Thread

}// END: public final class Ensure1JVM
