/*
 * Runs Service.serviceReader() on a thread named SrvcReader and calls it again after any Throwable
 * it throws. The thread stops only once that call returns normally. Each failure is logged and its
 * stack trace printed, so the thread keeps going.
 */
package danger.io;

import danger.util.DEBUG;

// -------------------------------------------------------------------------

/**
 * The Service reader thread.
 */
final class ServiceReaderThread extends Thread
{
    
  // -----------------------------------------------------------------------
  // Construction
  // -----------------------------------------------------------------------

  /**
   * Package-private constructor
   */  
  ServiceReaderThread()
  { 
    super("SrvcReader");
  }
  
  // -----------------------------------------------------------------------
  // Runnable
  // -----------------------------------------------------------------------
  
  /**
   * Call Service.serviceReader(), restarting it whenever it throws.
   */
  public void run() 
  { 
    while (true) {
      // Catching Throwable rather than only Exception means Errors also cause a restart instead of
      // ending the thread.
      try {
        // run until completion
        Service.serviceReader();
        // A normal return ends the loop, and the thread finishes.
        break;
        
      } catch (Throwable ex) {
        DEBUG.p("Srvc: ReaderThread.run() caught '" + ex.getMessage());
        ex.printStackTrace();
      }
    }  
  }

}
