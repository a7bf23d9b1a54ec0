/*
 * Reads a last-sync time from a stream into a static field, which getLastSyncTime returns to any
 * caller; the value stays -1 until a read happens.
 */
package danger.util;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class ServiceTime implements Storable
{

    public void readFromStream (ObjectInputStream in, int version) throws IOException
    {
        // Stored statically, so the latest read from any instance replaces it.
        mLastSyncTime = in.readInt();
        System.err.println ("service time = " + mLastSyncTime);
    }

    public void writeToStream (ObjectOutputStream out) throws IOException
    {
    }

    public int getClassID()
    {
        return 27;
    }

    public int getClassVersion()
    {
        return 1;
    }

    public static int getLastSyncTime()
    {
        return mLastSyncTime;
    }

    static int mLastSyncTime = -1;
}
