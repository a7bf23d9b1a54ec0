package danger.io;

import danger.app.DataStore;
import danger.audio.VolumeManager;
import danger.player.MusicPlayer;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.DEBUG;

import java.io.IOException;

/** A SystemUpgrade instance identifies a system software update for a
 *	device.  Upgrade data is downloaded and stored in a data store on
 *	the device.
 */
public class SystemUpgrade implements Storable {
    /** Initialize with endpoint host and file path, for connecting to the
     * server via HTTP.
     * Note that the file path and the intended install location may differ!
     */
    public SystemUpgrade(String host, short port, String path)
    {
        mHost = host;
        mPort = port;
        mPath = path;
    }

    // used by storable
    public SystemUpgrade()
    {
    }

    public void writeToStream(ObjectOutputStream s) throws IOException
    {
    }

    /**
     * Field order must match the sender: host string, short port, then path string.
     */
    public void readFromStream(ObjectInputStream s, int version)
            throws IOException
    {
        mHost = s.readString();
        mPort = s.readShort();
        mPath = s.readString();
    }

    public int getClassID() { return NetworkObject.TYPE_SYSTEM_UPGRADE; }

    public int getClassVersion() { return 1; }

    //
    // Flattening of the upgrade parameters for the data store
    //

    private static void flattenString(byte[] b, int pos, String s)
    {
        // Copies the string's default-charset bytes at pos and adds a 0 terminator, so the caller
        // must leave room for both.
        byte[] chunk = s.getBytes();
        int strLen = chunk.length;

        for (int i = 0; i < strLen; i++) {
            b[pos++] = chunk[i];
        }

        b[pos] = 0;
    }

    /**
     * Big-endian order: 0x1F90 is stored as 0x1F, 0x90.
     */
    private static void flattenShort(byte[] b, int pos, short s)
    {
        b[pos] = (byte) (s >> 8);
        b[pos + 1] = (byte) (s & 0xFF);
    }

    /**
     * The bytes from pos on must contain a 0 terminator. Each byte is widened to one char.
     */
    private static String unflattenString(byte[] b, int pos)
    {
        StringBuilder s = new StringBuilder(64);

        while (true) {
            byte c = b[pos++];

            if (c == 0) {
                break;
            }

            s.append((char) c);
        }

        return s.toString();
    }

    private static short unflattenShort(byte[] b, int pos)
    {
        // Masking undoes sign extension: 0x1F, 0x90 gives 0x1F00 | 0x0090 = 0x1F90.
        int high = ((int)b[pos] << 8) & 0xFF00;
        int low = (int)b[pos + 1] & 0x00FF;
        return (short)(high | low);
    }

    /**
     * Record 0 layout is host, 0, port high byte, port low byte, path, 0. For host "ab" and path
     * "/x" that is 2 + 2 + 4 = 8 bytes.
     */
    private byte[] flattenInfo()
    {
        // host + 1 + 2 + path + 1
        byte[]	buf = new byte[mHost.length() + mPath.length() + 4];
        int pos = 0;
        flattenString(buf, pos, mHost);
        pos += (mHost.length() + 1);
        flattenShort(buf, pos, mPort);
        pos += 2;
        flattenString(buf, pos, mPath);

        return buf;
    }



    /*
     *	This is what SystemUpgrade is all about:
     *  the instance method is used while the data is downloaded;
     *  the static methods come into play after the data is fully saved.
     */

    /** Begin transfer of upgrade data from host port/path to
     * the upgrade datastore.  Called on a SystemUpgrade instance
     * identifying the desired update.
     */
    public void startTransfer()
    {
        // A path ending in ".roam" marks a forced upgrade. It keeps downloading while roaming and
        // may cancel a paused one.
        final boolean forced = mPath.endsWith(".roam");
        synchronized (sStateLock) {
            if (sState == PAUSED && forced) {
                DEBUG.p("upgrade: canceling paused OTA");
                sUpgradeThread.cancelUpgrade();
                // wait for upgrade state to become IDLE
                while (sState != IDLE) {
                    try {
                        // wait() releases sStateLock so the old thread can reach
                        // setStateAndClearThreadReference(IDLE), which notifies.
                        sStateLock.wait();
                    } catch (InterruptedException e) { }
                }
                DEBUG.p("upgrade: old OTA was canceled");

            } else if (sState != IDLE) {
                DEBUG.p("upgrade: already in progress!");
                return;
            }
            // LOADING is claimed while the lock is still held, so a concurrent caller sees a
            // non-IDLE state and returns.
            sState = LOADING;
        }

        DataStore store = DataStore.createDataStore(
                UPGRADE_DATA_STORE, false, true);
        if (store.getRecordCount() > 0) { // if any records, confirm that they match
            // Record 0 holds the parameters and later records hold downloaded chunks. A matching
            // record 0 lets the thread resume from the bytes already saved.
            byte[] info = store.getRecordData(0);
            int pos = 0;
            String host = unflattenString(info, pos);
            pos += host.length() + 1;
            short port = unflattenShort(info, pos);
            pos += 2;
            String path = unflattenString(info, pos);
            if (!mHost.equals(host) || mPort != port
                    || !mPath.equals(path)) {
                DEBUG.p("upgrade: mismatch between request and saved data");
                // A different upgrade makes the saved chunks useless, so every record goes before
                // the new record 0 is written.
                store.removeAllRecords();
                store.addRecord(flattenInfo());
            } // else all is well.
        } else { // need to save the upgrade parameters
            store.addRecord(flattenInfo());
        }

        sUpgradeThread = new UpgradeThread(store, mHost, mPort, mPath, forced);
        sUpgradeThread.start();
    }

    /** Commit the downloaded upgrade data to the system.
     */
    public static int commit(String targetDisk, String packageName)
    {
        // Returns 0 on success or one of the negative codes below. Only the READY state, reached
        // after a full download, may commit.
        DataStore store;
        synchronized (sStateLock) {
            // Make sure we don't blow away data that is still being
            // downloaded...
            if (sState != READY) {
                DEBUG.p("upgrade: commit called, but upgrade is not ready");
                return NOT_READY;
            } else if (!Hardware.isSafeToUpgrade()) {
                DEBUG.p(
                        "upgrade: commit called, IsSafeToUpgrade == false");
                // it's up to the caller to check for error
                // values and notify the user.
                return BATTERY_TOO_LOW;
            }

            store = DataStore.findDataStore(UPGRADE_DATA_STORE, true);
            if (store == null) {
                DEBUG.p("upgrade: commit can't find upgrade datastore!");
                return UNKNOWN_ERROR;
            }
            // now for _this_ program instance, we will not try to preserve
            // our data for resuming.
            store.discardOnReboot(true);

            // COMMITTING makes startTransfer and discard back off while the install runs outside
            // the lock.
            sState = COMMITTING;
        }
        SysApp.pauseMediaPlayer();
        VolumeManager.mute(0);
        // Polls up to 3 times, 2 seconds apart, then installs whether or not playback has stopped.
        int count = 3;
        while (MusicPlayer.isPlaying() && count != 0) { // wait 6 seconds
            try {
                DEBUG.p("upgrade: commit MusicPlayer still playing!");
                Thread.sleep(2000);
            } catch (InterruptedException e) { }
            --count;
        }
        if (MusicPlayer.isPlaying()) {
            DEBUG.p("upgrade: commit MusicPlayer still playing; giving up!");
        }
        int result = Hardware.installSystemPackage(store.getRecords(), 1, targetDisk, packageName);
        if (result == 0) {
            synchronized (sStateLock) {
                sState = IDLE;
            }
            return 0;
        }
        // oops, install failed.  Consider upgrade dead.
        DEBUG.p("upgrade: commit failed -- discarding");
        synchronized (sStateLock) {
            // discard acts only in READY, so READY is set first. discard then clears the records
            // and leaves the state IDLE.
            sState = READY;
            discard();
        }
        VolumeManager.unmute(0);
        return VERIFY_FAILED;
    }

    /** Discard any downloaded upgrade data, and allow others to
     * determine whether this device needs a software upgrade.
     */
    public static void discard()
    {
        synchronized (sStateLock) {
            if (sState != READY) {
                DEBUG.p("upgrade: discard called, but upgrade is not ready");
                return;
            }
            DataStore store = DataStore.findDataStore(UPGRADE_DATA_STORE, true);
            if (store != null) { // just to be safe
                store.removeAllRecords();
            }
            sState = IDLE;
        }
    }

    /**
     * Roaming detection: when the device is in roaming mode, this will
     * be called with enabled==false, and the upgrade will be temporarily
     * paused unless it was forced.
     */
    public static void enableUpgrade(boolean enable) {
        DEBUG.p("upgrade enabled: " + (enable ? "YES" : "NO"));
        synchronized(sStateLock) {
            // The flag is kept even when no thread exists, so a later download starts paused.
            sPauseDownload = !enable;
            if (sUpgradeThread != null) {
                sUpgradeThread.enableUpgrade(enable);
            }
        }
    }

    static boolean isDownloadPaused() {
        return sPauseDownload;
    }

    /**
     * Called when the download thread ends. notifyAll wakes a startTransfer waiting for IDLE after
     * a cancel.
     */
    static void setStateAndClearThreadReference(int state) {
        synchronized(sStateLock) {
            sUpgradeThread = null;
            sState = state;
            sStateLock.notifyAll();
        }
    }

    static void setState(int state) {
        synchronized(sStateLock) {
            sState = state;
            sStateLock.notifyAll();
        }
    }


    public static boolean isUpgradeInProgress(){
        synchronized(sStateLock){
            return (sState != IDLE);
        }
    }


    //
    // state
    //

    private static int sState = SystemUpgrade.IDLE;
    private static final Object sStateLock = new Object();
    private static UpgradeThread sUpgradeThread;
    private static boolean sPauseDownload = false;

    private static final String UPGRADE_DATA_STORE = "system:upgrade";

    private String mHost;
    private short mPort;
    private String mPath;

    static final int IDLE = 0;
    static final int LOADING = 1;
    static final int PAUSED = 2;
    static final int READY = 3;
    static final int COMMITTING = 4;

    public static final String AUTO_UPGRADE_COMPLETE_KEY = "AutoUpgradeDone";

    /** SystemUpgrade.commit() was called, but the upgrade was
     * not ready.
     */
    public static final int NOT_READY = -4;

    /** SystemUpgrade.commit() was called, but the upgrade
     * failed verification.
     */
    public static final int VERIFY_FAILED = -3;

    /** SystemUpgrade.commit() was called, but the battery state
     * precluded doing the upgrade safely.
     */
    public static final int BATTERY_TOO_LOW = -2;

    /** SystemUpgrade.commit() was called, for some other reason.
     */
    public static final int UNKNOWN_ERROR = -1;

}
