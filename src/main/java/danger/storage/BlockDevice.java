/*
 * Holds one storage device's details, read from the sysctl tree under a node name, along with
 * links to its parent device and its mount. Name, ID and geometry are read once when the object is
 * built, and only setReportActivity writes back to sysctl. Mount, unmount and format hand the work
 * to StorageManager. format holds StorageManager.sLock for its whole run and flags the device as
 * formatting for that time.
 */
package danger.storage;

import danger.system.Sysctl;
import danger.util.StringUtils;

import java.io.IOException;

public class BlockDevice
{
    /**
     * Marks the absence of a device; MountPoint's device ID starts at this value until it is read
     * from sysctl.
     */
    public static final int INVALID_DEVICE_ID = -1;

    String mNodeName;
    String mName;
    long mDeviceID;
    boolean mRemovable;
    boolean mMonitor;
    long mBlockSize;
    long mBlockCount;
    String mUniqueID;
    /**
     * Null for a whole device; for a partition it is the device the partition lives on, and format
     * works on that device instead.
     */
    BlockDevice mParent;
    MountPoint mMount;
    boolean mLocked;
    boolean mFormatting;

    /**
     * Each key is the node name plus a suffix, so node "x" is read from "x.name",
     * "x.geom.block_size" and so on; removable and monitor are true only when the value is exactly
     * 1.
     */
    public BlockDevice(String nodeName, BlockDevice parent)
    {
        mNodeName = nodeName;

        mName = Sysctl.getString(nodeName + ".name");
        mDeviceID = Sysctl.getLong(nodeName + ".id");
        mRemovable = (Sysctl.getLong(nodeName + ".removable") == 1);
        mMonitor = (Sysctl.getLong(nodeName + ".monitor") == 1);
        mBlockSize = Sysctl.getLong(nodeName + ".geom.block_size");
        mBlockCount = Sysctl.getLong(nodeName + ".geom.block_count");
        mUniqueID = Sysctl.getString(nodeName + ".geom.unique_id");

        mParent = parent;

        // create a mount point object if there is one
        mMount = StorageManager.createMountFromID(mDeviceID);

        // locked if it's the first device accessed in safe mode
        // bad that here I'm going by the name instead of some flag!
        mLocked = false;
        mFormatting = false;
        if (mName.startsWith("sd0"))
        {
            mLocked = StorageManager.inSafeMode();
        }
    }

    /**
     * Copies field by field; mParent and mMount end up as the same object references as in the
     * source, not copies of them.
     */
    public BlockDevice(BlockDevice newDevice)
    {
        mNodeName = newDevice.mNodeName;
        mName = newDevice.mName;
        mDeviceID = newDevice.mDeviceID;
        mRemovable = newDevice.mRemovable;
        mMonitor = newDevice.mMonitor;
        mBlockSize = newDevice.mBlockSize;
        mBlockCount = newDevice.mBlockCount;
        mUniqueID = newDevice.mUniqueID;
        mParent = newDevice.mParent;
        mMount = newDevice.mMount;
        mLocked = newDevice.mLocked;
        mFormatting = newDevice.mFormatting;
    }

    public String getSysctlName()
    {
        return mNodeName;
    }

    public String getName()
    {
        return mName;
    }

    public long getDeviceID()
    {
        return mDeviceID;
    }

    public boolean isRemovable()
    {
        return mRemovable;
    }

    public boolean isReportingActivity()
    {
        return mMonitor;
    }

    /**
     * Result is in bytes: 512-byte blocks times 4096 blocks gives 2,097,152.
     */
    public long getSize()
    {
        return (mBlockSize * mBlockCount);
    }

    public long getBlockSize()
    {
        return mBlockSize;
    }

    public long getBlockCount()
    {
        return mBlockCount;
    }

    public String getUniqueID()
    {
        return mUniqueID;
    }

    /**
     * Rounds the size up to a power-of-two multiple of a unit that is a power of 1024, for
     * display.
     */
    public String getSnappedSize()
    {
        long size = getSize();
        long k1024 = 1024;
        long boundary;

        // Picks the unit: it multiplies by 1024 while the size is above half the next unit. For
        // 3,000,000,000 bytes, boundary goes 1024, then 1,048,576, then 1,073,741,824, and stops
        // there because 3e9 is not above 549,755,813,888.
        for (boundary = k1024; size > boundary*k1024/2; boundary *= k1024);
        // Doubles the multiplier until multiplier times unit covers the size: 1, 2, 4 in the
        // example, giving 4 × 1,073,741,824. A size of 0 gives 1 × 1024.
        for (k1024 = 1; size > (k1024*boundary); k1024*=2);
        return StringUtils.makeSizeString(k1024*boundary);
    }

    public BlockDevice getParent()
    {
        return mParent;
    }

    public boolean isMounted()
    {
        return (mMount != null);
    }

    public MountPoint getMount()
    {
        return mMount;
    }

    public void setMount(MountPoint mount)
    {
        mMount = mount;
    }

    public boolean isLocked()
    {
        return mLocked;
    }

    public boolean isFormatting()
    {
        return mFormatting;
    }

    /**
     * Updates the cached flag and writes 1 or 0 to the node's .monitor key.
     */
    public void setReportActivity(boolean value)
    {
        mMonitor = value;
        Sysctl.setLong(mNodeName + ".monitor", mMonitor ? 1 : 0);
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;

        if (!(o instanceof BlockDevice))
            return false;

        BlockDevice that = (BlockDevice)o;
        // Equality uses name and device ID only, and hashCode below uses the same two fields, so
        // equal devices hash the same.
        return that.getName().equals(mName) &&
               that.getDeviceID() == mDeviceID &&
               true;

        // Don't compare the mount points, it causes infinite loops.
    }

    public int hashCode()
    {
        int result = 17;
        result = 37*result + (mName != null ? mName.hashCode() : 0);
        // Folds the 64-bit ID into an int by XOR-ing its high and low halves.
        result = 37*result + (int)(mDeviceID ^ (mDeviceID >>> 32));
        return result;
    }

    /**
     * Throws a descendant of IOException on error.
     *
     * @throws java.io.IOException Thrown on error.
     */
    public void format(String volumeLabel, String flags, String options) throws IOException
    {
        // Holding the shared lock runs the unmount and format steps as one unit against other code
        // that holds StorageManager.sLock.
        synchronized(StorageManager.sLock)
        {
            // isFormatting reports true only while this block runs; the finally clears it even
            // when unmount or format throws.
            mFormatting = true;
            try
            {
                // unmount the volume
                unmount();

                // format the parent of partitions
                BlockDevice device = (mParent != null) ? mParent : this;

                // format the whole disk
                StorageManager.format(device.getName(), flags, options);
            }
            finally
            {
                mFormatting = false;
            }
        }
    }

    /**
     * Throws a descendant of IOException on error.
     *
     * @throws java.io.IOException Thrown on error.
     */
    public void unmount() throws IOException
    {
        // A device that is not mounted is logged, and the method returns normally rather than
        // throwing.
        if (mMount == null)
        {
            StorageManager.log.error("device not mounted");
            return;
        }
        // mMount itself is not changed here.
        StorageManager.unmount(mMount.getPath());
    }

    /**
     * Throws a descendant of IOException on error.
     *
     * @throws java.io.IOException Thrown on error.
     */
    public void mount(String path, String fstype) throws IOException
    {
        // sanity check
        if (mMount != null)
        {
            // Both refusals log and return without throwing, so a caller gets no exception when
            // nothing was mounted.
            StorageManager.log.error(
                "cannot mount: device already mounted: " + mMount.toString());
            return;
        }

        // if device is locked, can't mount
        if (mLocked)
        {
            StorageManager.log.error("cannot mount: in safe mode");
            return;
        }

        // Mounts by device name; mMount is not set here.
        StorageManager.mount(mName, path, fstype);
    }

    public String toString()
    {
        String line = "" + getName() + " (ID:" + getDeviceID() + ", " + 
            (getBlockSize()*getBlockCount()) + ")";
        // Parent lines come from the parent's own toString, so a nested chain prints every
        // ancestor.
        if (mParent != null)
        {
            line = line + "\n - parent: " + mParent.toString();
        }
        if (mMount != null)
        {
            line = line + "\n - mount: " + mMount.toString();
        }
        return line;
    }
}
