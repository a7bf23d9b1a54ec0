package danger.system;

/** Class for reading various types of logging information from the O/S.
 */
public class Log
{
    public static final int SYS_LOG    = 0;    // current system log
    public static final int PREV_SYS_LOG    = 1;    // previous system log

    // Network and radio logs
    public static final int PREV_NET_LOG = 121478;
    public static final int NET_LOG = 121479;
    public static final int RADIO_LOG = 121480;

    public Log()
    {
        this(SYS_LOG);
    }
    
    public Log(int who)
    {
        select(who);
    }
    
    public void select(int who)
    {
        // Any log already open is closed before the cookie is cleared and a new one opened, so one
        // Log object holds only one log at a time.
        close();
        mCookie=0;
        mWhich = who;
        open();
    }
    
    // Reads a portion of the log into the given byte[].
    public native int                    read(byte[] buffer);

    // Copies the available log entries into the buffer.
    public native int                    tail(byte[] buffer, int size);

    // Compressed copy of the available log entries.
    public native int                    tailCompressed(byte[] buffer, int size);

    // Number of bytes available for reading.
    public native int getAvailableLength();

    // Sets a filter on printf-style calls based on the file which the call is in.
    public static native void setPcoFilter(String file, int flags);
    // Returns the filter for the given file.
    public static native int getPcoFilter(String file);
    
    //---- constants for system logging.

    public static final int    FUNCTION = 1;
    public static final int    EVENT = 2;
    public static final int PRIMITIVE = 4;
    public static final int STATE = 8;
    public static final int SYSTEM = 16;
    public static final int ISIG = 32;
    public static final int ERROR = 64;
    public static final int CCD = 128;
    public static final int TIMER = 256;
    
    public static final int USER1 = 0x10000;
    public static final int USER2 = 0x20000;
    public static final int USER3 = 0x40000;
    public static final int USER4 = 0x80000;
    public static final int USER5 = 0x100000;
    public static final int USER6 = 0x200000;
    public static final int USER7 = 0x400000;
    public static final int USER8 = 0x800000;

    private int mWhich;
    private int mCookie;
    
    private native void open();
    private native void close();
}
