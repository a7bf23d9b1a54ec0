/*
 * Exchanges time zone and 12/24-hour format settings with the service, and negotiates which
 * protocol version to use for this. Send and Request write a settings command, and sendVersionPref
 * sends the highest version this class handles. Incoming messages update static fields, so the
 * results of the last sync, and any version the server chose, are shared by all instances.
 * getClassVersion uses that shared negotiated version on every later write.
 */
package danger.io.ServiceObjects;

import danger.internal.TimeZone;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.system.Settings;

import java.io.IOException;

/**
*   Serializable form of the time zone and time format settings exchanged
*   with the service.
*/

public class ServiceTimeSettings implements Storable {

    public ServiceTimeSettings()
	{
    }

	public void readFromStream(ObjectInputStream stream, int version) throws IOException
	{
        // Version 1 messages have no command word and hold only a time zone, so the format is
        // taken from the local settings.
        if (version == 1) {
            // the old protocol only carries the time zone
            mLastSyncTimeZone = stream.readInt();
            mLastSyncTimeFormat = Settings.getTimeFormat();
            return;
        } else if (version > STS_PROTOCOL_VERSION) {
            // this version is greater than the one we support,
            // so tell the server which version we handle.
            ServiceTimeSettings.sendVersionPref();
            // For example, a version 3 message is rejected here after a version 2 preference has
            // been queued for the server.
            throw new IOException( "ServiceTimeSettings: can't handle version: " +
                version );
        }
        
        mCommand = stream.readInt();

        switch( mCommand ) {
            case EVENT_STS_VERSION_PREF:
                // Once stored, this value replaces 2 as the class version for later writes.
                sNegotiatedVersion = stream.readInt();
                break;
            case EVENT_STS_SETTINGS:
                mLastSyncTimeZone = stream.readInt();
                // The wire value 1 maps to 12, and any other value maps to 24.
                int format = stream.readInt();
                // 12hr is represented as 1, and 24hr as 0.
                mLastSyncTimeFormat = ( (format == 1) ? 12 : 24 );
                break;
            default:
                throw new IOException( "ServiceTimeSettings: invalid command: " + mCommand );
        }
	}

	public void writeToStream(ObjectOutputStream stream) throws IOException
	{
        stream.writeInt( mCommand );
        switch( mCommand ) {
            case EVENT_STS_VERSION_PREF:
                // send the latest version we support.
                stream.writeInt( STS_PROTOCOL_VERSION );
                break;
            case EVENT_STS_SETTINGS:
                stream.writeInt(mOutTimeZone);
                // The inverse of the read mapping: 12 is written as 1, and anything else as 0.
                stream.writeInt(mOutTimeFormat == 12 ? 1 : 0);
                break;
            default:
                break;
        }
	}

    public static void Send()
    {
        ServiceTimeSettings sts = new ServiceTimeSettings();
        TimeZone tz =  TimeZone.getDefault();
        sts.mCommand = EVENT_STS_SETTINGS;
        sts.mOutTimeZone  = tz.getID();
        sts.mOutTimeFormat = Settings.getTimeFormat();
        Service.send( sts );
    }

    public static void Request()
    {
        ServiceTimeSettings sts = new ServiceTimeSettings();
        sts.mCommand = EVENT_STS_SETTINGS;
        // This sends the same settings command as Send, but with a zero time zone and a 24-hour
        // format instead of the device values.
        sts.mOutTimeZone  = 0;
        sts.mOutTimeFormat = 24;
        Service.send( sts );
    }
    
    public static int GetLastSyncTimeZone()
    {
        return mLastSyncTimeZone;
    }

    public static int getLastSyncTimeFormat()
    {
        return mLastSyncTimeFormat;
    }

	public int getClassID()                                 { return NetworkObject.TYPE_SERVICE_TIME_SETTINGS; }

	public int getClassVersion()
    {
        // getClassVersion() is used when writing this class out to the stream.
        if (sNegotiatedVersion == -1) {
            // Until a version preference arrives, sNegotiatedVersion keeps its initial value of
            // -1, so writes use version 2.
            return 2;
        } else {
            return sNegotiatedVersion;
        }
        
    }
    
    public static void sendVersionPref() {
        ServiceTimeSettings sts = new ServiceTimeSettings();
        sts.mCommand = EVENT_STS_VERSION_PREF;
        Service.send( sts );
    }

    int mCommand;
    int mOutTimeZone;
    int mOutTimeFormat;
    /**
     * These static fields are updated by readFromStream on any instance and read by the static
     * getters.
     */
    static int mLastSyncTimeZone;
    static int mLastSyncTimeFormat;

    private static int sNegotiatedVersion = -1;
    private static final int STS_PROTOCOL_VERSION = 2;
    private static final int EVENT_STS_VERSION_PREF = -1000;
    private static final int EVENT_STS_SETTINGS = -400;
}
