package danger.io;

import java.io.IOException;

/**
 * Holds a command int followed by an opaque byte payload. Subclasses supply the class ID and the
 * factory methods.
 */
public abstract class SyncObjectTransaction implements Storable {

    // Must override; returns classID of derived object
    public abstract int getClassID();

    // Must override 
    protected abstract SyncObject newSyncObject();

    //	Must override
    protected abstract SyncObjectTransaction newSyncObjectTransaction();
    
    // returns the version this transaction was created with
    public int getClassVersion() { return mVersion; }

    public void writeToStream(ObjectOutputStream s) throws IOException {
        s.writeBytes(this.mBytes);
    }

    /**
     * Reads the command first and treats the rest of the flat body as payload. A body of 4 bytes
     * or less leaves mBytes unchanged, and a failed payload read is only logged.
     */
    public void readFromStream(ObjectInputStream s, int pFileVersionNumber) throws IOException {
        mCommand = s.readInt();
        // the rest of the body after the command int is the payload
        int chars = s.flatBodyLength() - 4;

        if (chars > 0) {
            try {
                this.mBytes = new byte[chars];
                s.readBytes(this.mBytes);
            } catch (Exception e) {
                System.err.println("SyncObjectTransaction.ReadFromStream caught exception: " + e);
                e.printStackTrace();
            }
        }
    }

    protected void send() {
        Service.send(this);
    }

    protected void send(boolean paranoid) {
        Service.send(this, paranoid);
    }

    public int mCommand;
    public byte mBytes[];
    protected SyncObject mObject;
    /**
     * Replaced by the int constructor and returned by getClassVersion.
     */
    public int mVersion = 0x01;

    public SyncObjectTransaction() {}

    public SyncObjectTransaction(int version) {
        mVersion = version;
    }

}
