package danger.util;

import danger.system.Hardware;

/**
  *   A simple debugging aide.  Strings passed to NETDEBUG are
  *   written to the network log.
  */
public class NETDEBUG 
{
    /**
     * Convenience overload that logs at low priority.
     */
    public static void p(String log) 
    { 
        p (log, PRIORITY_LOW); 
    }
    public static void p(String log, int priority) 
    { 
        Hardware.writeNetLog(priority, log); 
    }
    
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 1;
}
