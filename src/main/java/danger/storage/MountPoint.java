/*
 * Describes one mounted volume read from a sysctl node: its name, path, type, size, and the ID of
 * the device it sits on. The device is looked up through StorageManager by that ID on every call
 * rather than stored. Free space is read from sysctl on every call, while the other values are
 * fixed when the object is built.
 */
package danger.storage;

import danger.system.Sysctl;

public class MountPoint
{
    private String mSysctlName;

    private String mVolumeName;
    private String mPath;
    private String mType;
    private long mTotalSpace;
    /**
     * Stays INVALID_DEVICE_ID for a mount built with the no-argument constructor.
     */
    private long mDeviceID = BlockDevice.INVALID_DEVICE_ID;
    private boolean mIsWritable = true;

    // Constructors.
    public MountPoint()
    {}

    public MountPoint(String sysctlName)
    {
        // One query fetches the node's subtree, and the reads that follow pick child values out of
        // it.
        Sysctl.TreeNode[] nodes = Sysctl.query(sysctlName, true);
        mSysctlName = sysctlName;
        mVolumeName = Sysctl.getString(nodes, "name");
        mPath = Sysctl.getString(nodes, "path");
        mType = Sysctl.getString(nodes, "fstype");
        mTotalSpace = Sysctl.getLong(nodes, "total_size");
        mDeviceID = Sysctl.getLong(nodes, "device");
        mIsWritable = true;
    }

    public MountPoint(MountPoint newMount)
    {
        mSysctlName = newMount.mSysctlName;
        mVolumeName = newMount.mVolumeName;
        mPath = newMount.mPath;
        mType = newMount.mType;
        mTotalSpace = newMount.mTotalSpace;
        mDeviceID = newMount.mDeviceID;
        mIsWritable = newMount.mIsWritable;
    }

    /**
     * Two mounts are equal when path, type and device ID match, with two nulls counting as equal;
     * volume name, size and writable flag are ignored.
     */
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof MountPoint))
            return false;
        MountPoint that = (MountPoint)o;

        if (mPath != null)
        {
            if (!mPath.equals(that.mPath))
                return false;
        }
        else
        {
            if (that.mPath != null)
                return false;
        }
        if (mType != null)
        {
            if (!mType.equals(that.mType))
                return false;
        }
        else
        {
            if (that.mType != null)
                return false;
        }
        if (mDeviceID != that.mDeviceID)
            return false;
        return true;
    }

    /**
     * Uses the same three fields as equals, so equal mounts hash the same.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37*result + (int)(mDeviceID ^ (mDeviceID >>> 32));
        result = 37*result + (mPath != null ? mPath.hashCode() : 0);
        result = 37*result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    // access information
    public boolean isRemovable()
    {
        return (getDevice().isRemovable());
    }

    public boolean isWritable()
    {
        return mIsWritable;
    }

    public String getVolumeName()
    {
        return mVolumeName;
    }

    public String getPath()
    {
        return mPath;
    }

    public String getType()
    {
        return mType;
    }

    /**
     * total_size is in units of 1024 bytes, so 2048 becomes 2,097,152.
     */
    public long getTotalSpace()
    {
        return (mTotalSpace * 1024);
    }

    public long getFreeSpace()
    {
        // get the value fresh
        return (Sysctl.getLong(mSysctlName + ".free_size") * 1024);
    }

    /**
     * The first partition of sd0 reports the unique ID of the whole sd0 device; any other mount
     * reports its own device's ID.
     */
    public String getUniqueID()
    {
        BlockDevice device = getDevice();
        if (device.getName().equals("sd0.part0"))
        {
            device = StorageManager.findDeviceByName("sd0");
        }
        return device.getUniqueID();
    }

    long getDeviceID()
    {
        return mDeviceID;
    }

    BlockDevice getDevice()
    {
        return StorageManager.findDeviceByID(mDeviceID);
    }

    /**
     * Only the sysctl node is written, so getVolumeName keeps returning the value read when the
     * object was built. An invalid name throws before anything is written.
     */
    public void setVolumeName(String newName)
    {
        if (StorageManager.isValidFATVolumeName(newName))
        {
            Sysctl.setString(mSysctlName + ".name", newName);
        }
        else
        {
            throw (new IllegalArgumentException("Not a valid FAT volume name"));        
        }
    }

    public String toString()
    {
        return getVolumeName() + ": " + getPath() +
            " (ID:" + getDeviceID() + ", " + getTotalSpace() + ")";
    }
}
