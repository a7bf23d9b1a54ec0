/*
 * Base class for synced storable objects. Each one holds an ID plus a device stamp and a service
 * stamp. The write methods emit the ID and then both stamps as ints, while this base
 * readFromStream reads only the two stamps.
 */
package danger.io;

import danger.system.Hardware;

import java.io.IOException;

/**
 * <p/>
 * A {@link Storable} that carries a UID together with device and service
 * modification times, for objects that are synchronized.
 * <p/>
 */
public abstract class SyncObject implements Storable {
    /**
     * Shared by all instances and raised on each construction, so objects built at the same date
     * get different IDs: date 100 gives -100, then -101.
     */
    static int mBaseUID = 0;
    public int mUID;
    public int mDeviceLastMod;
    public int mServiceLastMod;

    public SyncObject() {
        // unconfirmed objects get a negative, locally unique UID
        mUID = -(Hardware.getDate() + mBaseUID++);
    }

    public abstract int getClassID();

    public abstract int getClassVersion();

    public void writeToStream(ObjectOutputStream os) throws IOException {
        os.writeInt(mUID);
        os.writeInt(mDeviceLastMod);
        os.writeInt(mServiceLastMod);
    }

    public void readFromStream(ObjectInputStream is, int i) throws IOException, ObjectFormatException {
        mDeviceLastMod = is.readInt();
        mServiceLastMod = is.readInt();
    }

    public void writeChecksumData(ObjectOutputStream os) throws IOException {
        os.writeInt(mUID);
        os.writeInt(mDeviceLastMod);
        os.writeInt(mServiceLastMod);
    }

    /**
     * A UID of zero counts as confirmed.
     */
    public boolean isConfirmed() {
        if (mUID >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the stamp strictly increasing. If the clock reads 50 and the stamp is already 50, the
     * stamp becomes 51.
     */
    public void touchDeviceMod() {
        int now = Hardware.getDate();
        if (now <= mDeviceLastMod) {
            mDeviceLastMod++;
        } else {
            mDeviceLastMod = now;
        }
    }

    /**
     * Keeps the larger value of each stamp separately and leaves mUID unchanged.
     */
    public void update(SyncObject so) {
        if (mDeviceLastMod < so.mDeviceLastMod) {
            mDeviceLastMod = so.mDeviceLastMod;
        }
        if (mServiceLastMod < so.mServiceLastMod) {
            mServiceLastMod = so.mServiceLastMod;
        }
    }

    public void updateUID(int uid) {
        mUID = uid;
    }

    public void updateServiceLastMod(int t) {
        mServiceLastMod = t;
    }

    public void dump() {
        String dump = "--------------------------\n";
        dump += "mUID =" + mUID + "\n";
        dump += "mDeviceLastMod =" + mDeviceLastMod + "\n";
        dump += "mServiceLastMod=" + mServiceLastMod + "\n";
        System.err.println(dump);
    }
}
