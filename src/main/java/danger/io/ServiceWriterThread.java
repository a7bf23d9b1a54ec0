/*
 * Runs Service.serviceWriter() on a thread named SrvcWriter and calls it again after any Throwable
 * it throws. The thread stops only once that call returns normally. Each failure is logged and its
 * stack trace printed, so the thread keeps going.
 */
package danger.io;

import danger.util.DEBUG;

// -------------------------------------------------------------------------

/**
 * The Service writer thread
 */
final class ServiceWriterThread extends Thread
{
    
  // -----------------------------------------------------------------------
  // Construction
  // -----------------------------------------------------------------------

  /**
   * Package-private constructor
   */  
  ServiceWriterThread()
  { 
    super("SrvcWriter");
  }
  
  // -----------------------------------------------------------------------
  // Runnable
  // -----------------------------------------------------------------------
  
  /**
   * Call Service.serviceWriter(), restarting it whenever it throws.
   */
  public void run() 
  { 
    while (true) {
      // Catching Throwable rather than only Exception means Errors also cause a restart instead of
      // ending the thread.
      try {
        // run until completion
        Service.serviceWriter();
        // A normal return ends the loop, and the thread finishes.
        break;
        
      } catch (Throwable ex) {
        DEBUG.p("Srvc: WriterThread.run() caught '" + ex.getMessage());
        ex.printStackTrace();
      }
    }  
  }

}
