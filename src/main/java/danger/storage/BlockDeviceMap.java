/*
 * Holds devices keyed by name in a HashMap, with a copying constructor and a linear lookup by
 * device ID; iteration follows HashMap order and is not sorted.
 */
package danger.storage;

import java.util.HashMap;

public class BlockDeviceMap
{
    private HashMap mDevices;

    public BlockDeviceMap()
    {
        mDevices = new HashMap();
    }

    public BlockDeviceMap(BlockDeviceMap list)
    {
        this();
        for (BlockDeviceMapIterator iter = list.getIterator();
            iter.hasNext();)
        {
            // Each device is copied with BlockDevice's copy constructor, so the new map holds its
            // own device objects, though these still share parent and mount references.
            setDevice(new BlockDevice(iter.next()));
        }
    }

    /**
     * A device with the same name replaces the one already stored.
     */
    public void setDevice(BlockDevice device)
    {
        // map from device name to the actual device object
        mDevices.put(device.getName(), device);
    }

    public BlockDeviceMapIterator getIterator()
    {
        return new BlockDeviceMapIterator(mDevices.values().iterator());
    }

    public BlockDevice getDevice(String name)
    {
        return (BlockDevice)mDevices.get(name);
    }

    public BlockDevice removeDevice(String name)
    {
        return (BlockDevice)mDevices.remove(name);
    }

    public int size()
    {
        return mDevices.size();
    }

    public boolean isEmpty()
    {
        return mDevices.isEmpty();
    }

    /**
     * Linear scan; returns the first match in iteration order, or null when no device has the ID.
     */
    public BlockDevice findByID(long id)
    {
        for (BlockDeviceMapIterator iter = getIterator(); iter.hasNext();)
        {
            BlockDevice device = iter.next();
            if (device.getDeviceID() == id)
            {
                return device;
            }
        }
        return null;
    }
}
