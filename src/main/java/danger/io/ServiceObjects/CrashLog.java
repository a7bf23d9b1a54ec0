/*
 * Collects a crash or event log with a reason code and sends it together with the device identity
 * and system version information. The three constructors differ only in where the log bytes come
 * from: the tail of the system log sized by a setting, a string, or a caller's buffer with an
 * explicit valid length. writeToStream then writes just the first mLogLength bytes.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SystemVersionInfo;
import danger.system.Hardware;
import danger.system.Log;
import danger.system.Settings;

import java.io.IOException;

/**
 * Class to hold and send crash log information
 */
public class CrashLog implements Storable
{
    public static final int SYSTEM_CRASH = 1;
    public static final int RADIO_CRASH = 100;
    public static final int RADIO_RESET_LOG = 101;
    public static final int EVENT_LOG = 200;
    public static final int CHARGE_FAULT_LOG = 201;
    public static final String SYSTEM_CRASHLOG_LENGTH = "system_crashlog_length";

    public CrashLog(int reason) {
        // Read logs from memory.
        mLog = new byte[Settings.getIntValue(SYSTEM_CRASHLOG_LENGTH, 2048)];
        mLogLength = new Log(1).tail(mLog, mLog.length);
        mReason = reason;
    }

    public CrashLog(int reason, String log) {
      // getBytes uses the platform default charset, so the byte count can exceed the string length
      // for non-ASCII text.
      mLog = log.getBytes();
      mLogLength = mLog.length;
      mReason = reason;
    }
    
    public CrashLog(int reason, byte[] log, int logLength) {
        if(log == null)
            throw new NullPointerException();
        if(logLength < 0 || logLength > log.length)
            throw new ArrayIndexOutOfBoundsException();
        mLog = log;
        mLogLength = logLength;
        mReason = reason;
    }
    
    public void readFromStream(ObjectInputStream is, int classVersion)
        throws IOException
    {
    }

    public void writeToStream(ObjectOutputStream os) 
        throws IOException 
    {
        os.writeString(Hardware.getDeviceIDType());
        os.writeString(Hardware.getDeviceID());
        // Reason is narrowed to a short; every listed constant, up to 201, fits.
        os.writeShort((short)mReason);
        os.writeString(mLog, 0, mLogLength);
        os.writeObject(new SystemVersionInfo());
    }
    
    public int getClassID() 
    {
        return NetworkObject.TYPE_CRASH_LOG;
    }
    
    public int getClassVersion() 
    {
        return 4;
    }

    int mReason;
    byte mLog[];
    int mLogLength;
}
