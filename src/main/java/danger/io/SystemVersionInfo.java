package danger.io;

import danger.app.ComponentVersion;
import danger.app.Registrar;

import java.io.IOException;

/**	Class SystemVersionInfo is a Storable subclass which contains a list
 *	of all the ComponentVersion structures for the current DDH.
 *	Use an instance of this object to write the contents of the version
 *	data to an ObjectOutputStream.
 */
public class SystemVersionInfo implements Storable {
    /**
     * Intializes itself with the list of ComponentVersion structures.
     */
    public SystemVersionInfo() { this(false); }

    /**
     * With dummy true no version list is read, and the stream gets only the pad and a zero count.
     */
    public SystemVersionInfo(boolean dummy) {
        if (!dummy) {
            mVersionList = Registrar.getComponentVersionList();
        } else {
            mVersionList = null;
        }
    }

    public void writeToStream(ObjectOutputStream s) throws IOException
    {
        int activeCount = 0;

        // Layout is a short pad, a short count, then name, flags, partner, major and minor for
        // each entry.
        s.writeShort((short) 0);	// pad

        // The count must equal the number of entries written, so null slots are skipped both when
        // counting and when writing.
        if (null != mVersionList) {
            // count up the number of entries that are NOT null
            for (int i = 0; i < mVersionList.length; i++) {
                if (mVersionList[i] != null) {
                    activeCount++;
                }
            }
        }

        // write out the number of entries that will follow
        s.writeShort((short) activeCount);

        if (activeCount > 0) {
            // for each entry that's not null, write out the contents.
            // Don't put null modules in that list nor the count.
            for (int m = 0; m < mVersionList.length; m++) {
                if (mVersionList[m] != null) {
                    s.writeString(mVersionList[m].mName);
                    s.writeInt(mVersionList[m].mPubFlags);
                    s.writeInt(mVersionList[m].mPubPartner);
                    s.writeInt(mVersionList[m].mPubMajor);
                    s.writeInt(mVersionList[m].mPubMinor);
                }
            }
        }
    }

    public void readFromStream(ObjectInputStream s, int version) throws IOException
    {
        //	Ignored - do not need to read data from the stream
    }

    // Storable methods
    public int getClassID() { return NetworkObject.TYPE_SYSTEM_VERSION_INFO; }
    public int getClassVersion() { return 4; }

    private ComponentVersion[] mVersionList;
}
