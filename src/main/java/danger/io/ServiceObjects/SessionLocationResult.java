/*
 * Decodes the service's list of session endpoints, each with an address, port, retry count and
 * encryption flag. Only the first endpoint is exposed, through GetPrimaryLocationRecord.
 */
package danger.io.ServiceObjects;

import danger.io.LocationRecord;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class SessionLocationResult implements Storable
{
    public void readFromStream(ObjectInputStream stream, int version) throws IOException
    {
        mIPAddrCount = stream.readShort();
        // If the count is zero or negative, no records are read and the array stays null.
        if (mIPAddrCount > 0) {
            mLocationRecords = new LocationRecord[mIPAddrCount];
            for (int x=0; x<mIPAddrCount; x++) {
                mLocationRecords[x] = new LocationRecord();
                mLocationRecords[x].mIPAddr = stream.readString();
                // The port is treated as unsigned: a short read as -1 becomes 65535.
                mLocationRecords[x].mPort = stream.readShort() & 0xffff;
                mLocationRecords[x].mRetryCount = stream.readShort();
                short nSec = 0;
                nSec = stream.readShort();
                mLocationRecords[x].mUseEncryption = (nSec != 0);
            }
        }
    }

    public void writeToStream(ObjectOutputStream stream) throws IOException
    {
    }

    public int getClassID()                                 { return NetworkObject.TYPE_SESSION_LOCATION_RESULT; }
    public int getClassVersion()                            { return 1; }
    
    public LocationRecord GetPrimaryLocationRecord()                    
    {
        if ( mLocationRecords != null ) {
            // This returns null when no records were read, and otherwise the first endpoint in
            // stream order.
            return mLocationRecords[0];
        }
        return null;
    }

    // ---------------------------------------------------------------
    // Data fields
    // ---------------------------------------------------------------

    private short mIPAddrCount;
    private LocationRecord[] mLocationRecords;
}
