package danger.bluetooth;

import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.system.Config;
import danger.text.Collator;
import danger.util.VectorUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

/**
 * List of bluetooth devices. 
 * To use call getInstance and then 
 * registerListener if desire the change 
 * notifications
 */
public final class DeviceList extends Listener {

    /**
     * Creates an instance of the DeviceList class
     */
    private DeviceList() {
        // An option value of 0 is taken to mean unset and falls back to 25. This runs during
        // static initialisation of sSingleton.
        sMaxDevices = Config.getOptionValue("max_bluetooth_devices");

        if (sMaxDevices == 0) {
            sMaxDevices = DEFAULT_MAX_DEVICES;
        }

        // sDB is static but assigned in the instance constructor, so it is valid only once the
        // singleton exists.
        sDB = new SettingsDB(DB_NAME, false, true);
        // Loading goes through add, so the size cap and least-recently-seen eviction also apply to
        // stored entries.
        loadFromDB();
    }

    /**
     * Get the singleton instance of this class
     *
     * @return the instance
     */
    public static DeviceList getInstance() {
        return sSingleton;
    }

    /**
     * Removes all items in the current list
     */
    public final void clear() {
        // Clears memory and the store together, under the list lock. mDeleted is not touched.
        synchronized (mList) {
            mList.clear();
            sDB.clearAll();
        }
    }

    /**
     * Adds a new device to the list
     *
     * @param	device	The device to add
     */
    public final void add(Device device) {
        synchronized (mList) {
            // The cap is checked with equality, so the list must never grow past sMaxDevices by
            // another path. add does not check for duplicates; callers must check contains first,
            // as loadFromDB does.
            if (mList.size() == sMaxDevices) {
                //	need to remove lru and add this new one
                remove(getLeastRecentlySeenDevice());
            }
            // Adding does not save to the store or notify listeners.
            mList.add(device);
        }
    }

    /**
     * Finds the specified device. Note that if the devices exist in the list
     * then the one in there will be returned and not the object passed in
     *
     * @param	device	The device to find
     *
     * @return the device from the list or null
     */
    public final Device get(Device device) {
        synchronized (mList) {
            // indexOf uses Device.equals, so any device with the same address finds the stored
            // instance.
            int ind = mList.indexOf(device);

            if (ind < 0) {
                return null;
            }

            return (Device) mList.get(ind);
        }
    }

    /**
     * Returns a device by it's internal list index
     *
     * @param index the index to fetch
     *
     * @return the device
     */
    public final Device get(int index) {
        synchronized (mList) {
            return (Device) mList.get(index);
        }
    }

    /**
     * Find if the specified device is in the list
     *
     * @param	device	The device to lookup
     *
     * @return true if contains
     */
    public final boolean contains(Device device) {
        synchronized (mList) {
            return mList.contains(device);
        }
    }

    /**
     * Removes a device from the master list. This will fire off
     * a notifier to interested parties
     *
     * @param	device	The device to remove
     */
    public final void remove(Device device) {
        remove(device, true);
    }

    /**
     * Removes a device from the master list. This will fire off
     * a notifier to interested parties is notify is true
     *
     * @param	device	The device to remove
     * @param	notify true if we should notify listeners
     */
    public final void remove(Device device, boolean notify) {
        synchronized (mList) {
            //	are we paired? If so unpair

            if (device.isPaired()) {
                // Removing a paired device also unpairs it in the daemon before it leaves the
                // list.
                Bluetooth.btCommand("man_unpair " + device.getAddress().toString());
            }

            //	keep a list of the devices we've removed, so that we can
            //	make sure these entries are removed in the persistent
            //	store

            mDeleted.add(device);

            //	remove
            mList.remove(device);

            if (notify) {
                // Listeners get -6 with no device. The device that was removed is not passed on.
                notifyListeners(-6, 0, null);
            }
        }
    }

    /**
     * Look up a device by an address
     *
     * @param	address	The address
     *
     * @return the device with that address or null
     */
    public final Device findByAddress(Address address) {
        synchronized (mList) {
            int count = mList.size();
            Device o = null;

            for (int i = 0; i < count; i++) {
                o = (Device) mList.get(i);

                // Compares with compareTo rather than equals. A null address throws.
                if (address.compareTo(o.getAddress()) == 0) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Look up a device by "friendly" name
     *
     * @param	name	The device name
     *
     * @return the device with that name
     */
    public final Device findByName(String name) {
        synchronized (mList) {
            int count = mList.size();
            Device d = null;

            for (int i = 0; i < count; i++) {
                d = (Device) mList.get(i);

                // This matches the display name from Device.getName(), including the address
                // fallback, case-sensitively. The first match in list order wins, and a null name
                // throws.
                if (name.compareTo(d.getName()) == 0) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Notify listeners that something has changed.
     *
     * @param	type - The type of notification (well use the same defines
     * 				 passed to us in the Bluetooth class)
     * @param	code - code associated with the event
     * @param	dev - The device that this notification may apply to ; may be null
     */
    public final void notifyListeners(int type, int code, Device dev) {
        // Events are sent while holding the listener lock, so a listener that registers or
        // unregisters from another thread waits until the loop ends.
        synchronized (mListeners) {
            int count = mListeners.size();
            for (int i = 0; i < count; i++) {
                Listener l = (Listener) mListeners.get(i);
                // Every event goes out with the same event code. type and code are passed through
                // unchanged.
                l.sendEvent(-34267, type, code, dev);
            }
        }
    }

    /**
     * Register to recieve notifications about device list changes
     *
     * @param	listener the listener
     */
    public static void registerListener(Listener listener) {
        ArrayList list = getInstance().mListeners;

        synchronized (list) {
            // Registering twice is ignored, so a listener is notified once per event.
            if (list.contains(listener)) {
                return;
            }

            list.add(listener);
        }
    }

    /**
     * Unregister a listener
     *
     * @param	listener	The listener to unregister
     */
    public static void unregisterListener(Listener listener) {
        ArrayList list = getInstance().mListeners;

        synchronized (list) {
            if (!list.contains(listener)) {
                return;
            }

            list.remove(listener);
        }
    }

    /**
     * Get all the devices in the list. This is unsorted
     *
     * @return an array of the devices
     */
    public final Device[] getList() {
        return getList(null, false);
    }

    /**
     * Get all devices in the list. Optionally sorted by name
     *
     * @param sorted		Sort the list by name
     *
     * @return an array of the devices
     */
    public final Device[] getList(boolean sorted) {
        return getList(null, sorted);
    }

    /**
     * Get a subset of devices in the list, that match a given class of device
     * code
     *
     * @param mask		The class of device mask to filter on
     *
     * @return an array of the devices
     */
    public final Device[] getList(int mask) {
        return getList(new int[]{mask}, false);
    }

    /**
     * Get a subset of devices in the list, that match a given class of device
     * code and opttionally sorted.
     *
     * @param mask		The class of device mask to filter on
     * @param sorted		Sort the list by name
     *
     * @return an array of the devices
     */
    public final Device[] getList(int mask, boolean sorted) {
        return getList(new int[]{mask}, sorted);
    }

    /**
     * Get a subset of devices in the list, that match any of a given set of
     * masks
     *
     * @param mask		The class of device mask to filter on
     *
     * @return an array of the devices
     */
    public final Device[] getList(int[] mask) {
        return getList(mask, false);
    }

    /**
     * Get a subset of devices in the list, that match any of a given set of
     * masks and opttionally sorted.
     *
     * @param mask		The class of device mask to filter on
     * @param sorted		Sort the list by name
     *
     * @return an array of the devices
     */
    public final Device[] getList(int[] mask, boolean sorted) {
        Vector vec = new Vector();

        synchronized (mList) {
            int count = mList.size();
            Device d;

            for (int i = 0; i < count; i++) {
                d = (Device) mList.get(i);

                // A null mask array means no filter, so every device is returned.
                if (mask == null) {
                    vectorAdd(vec, d, sorted);
                } else {
                    int imax = mask.length;

                    // With several masks, a device matching more than one is offered once per
                    // match. In unsorted mode that adds duplicates; insertUniqueSorted is named
                    // for keeping one copy.
                    for (int j = 0; j < imax; j++) {
                        if (matchesFilter(d.getClassOfDevice(), mask[j])) {
                            vectorAdd(vec, d, sorted);
                        }
                    }
                }
            }
        }

        // A new array is returned, so callers may keep it after the list changes.
        return (Device[]) (vec.toArray(new Device[vec.size()]));
    }

    /**
     * Get the least recently seen device in the list. Paired devices
     * are skipped unless every device is paired.
     *
     * @return the device
     */
    public final Device getLeastRecentlySeenDevice() {
        long found = 0;
        Device ret = null;

        // Computed before taking the list lock, so the answer can be stale if another thread
        // changes the list in between.
        boolean ignorePaired = allDevicesArePaired();

        synchronized (mList) {
            int count = mList.size();
            Device d;

            for (int i = 0; i < count; i++) {
                d = (Device) mList.get(i);

                //	special case to make sure we dont
                //	bump off a paired device

                if (d.isPaired() && !ignorePaired) {
                    continue;
                }

                // The first device seen sets the baseline; ties keep the earlier list entry.
                if (ret == null || found > d.getLastSeen()) {
                    ret = d;
                    found = d.getLastSeen();
                }
            }
        }
        return ret;
    }

    /**
     * Get the number of devices in the list
     *
     * @return the size
     */
    public final int size() {
        synchronized (mList) {
            return mList.size();
        }
    }

    /**
     * Sets the time of the last completed inquiry 
     *
     * @param	now Time in milliseconds
     */
    public static void setLastInquiry(long now) {
        // Read by Device.isOnline. It is not saved and resets to 0 on restart.
        sLastInquiry = now;
    }

    /**
     * Returns the time of the last completed inquiry 
     *
     * @return Time in milliseconds
     */
    public static long getLastInquiry() {
        return sLastInquiry;
    }

    /**
     * Save all the items in the list to the persistent store
     */
    public void saveToDB() {
        synchronized (mList) {
            int count = mList.size();
            Device dev;

            for (int i = 0; i < count; i++) {
                dev = (Device) mList.get(i);
                String key = dev.getAddress().toString();
                // Every device is rewritten under its address key, so an existing entry is
                // replaced and not duplicated.
                sDB.setBytes(key, dev.toBytes());
            }
        }

        //	remove anything that was removed, that wont be picked up
        //	in the above code

        synchronized (mDeleted) {
            int count = mDeleted.size();

            Device dev;
            for (int i = 0; i < count; i++) {
                dev = (Device) mDeleted.get(i);
                String key = dev.getAddress().toString();
                sDB.remove(key);
            }

            mDeleted.clear();
        }
    }

    /**
     * Load devices back from the persistent store
     */
    public void loadFromDB() {
        // Entries are read by index; removing a stale entry shifts the later ones down, so the
        // index and the count step back after each removal.
        int num = sDB.getNumEntries();
        byte[] bb;
        Device dev;

        for (int i = 0; i < num; i++) {
            bb = null;

            try {
                bb = sDB.getBytes(i);
            } catch (SettingsDBException se) {
                // An unreadable entry is deleted from the store rather than retried.
                sDB.remove(sDB.getKey(i));
                i--;
                num--;
                se.printStackTrace();
                continue;
            }

            dev = Device.fromBytes(bb);

            if (dev == null) {
                //	this data failed to convert. Remove from persistent
                //	store
                sDB.remove(sDB.getKey(i));
                i--;
                num--;
            } else {
                String key = dev.getAddress().toString();

                //	skip duplicate entries

                if (contains(dev)) {
                    continue;
                }

                add(dev);
            }
        }
    }

    /**
     * Save a single list item and flush it to the persistent store
     */
    public void saveToDB(Device dev) {
        synchronized (mList) {
            String key = dev.getAddress().toString();

            // Writes just this device, and does not check whether it is in the list.
            sDB.setBytes(key, dev.toBytes());
        }
    }

    public void dump() {
        synchronized (mList) {
            int count = mList.size();
            Device dev;

            for (int i = 0; i < count; i++) {
                System.err.println("Device[" + i + "]: ");
                dev = (Device) mList.get(i);
                dev.dump();
            }
        }
    }

    /*
     * Private methods
     */
    //	does the device match the mask we are querying
    private boolean matchesFilter(int cod, int mask) {
        boolean maj = false;

        //	if there are any service class bits
        if ((mask & Device.COD_SERVICE_MASK) != 0) {
            maj = true;
        }

        if ((maj) && ((cod & mask) != 0)) {
            return true;
        }

        int a = cod & Device.COD_MAJOR_MASK;
        int b = mask & Device.COD_MAJOR_MASK;

        int aMinor = cod & Device.COD_MINOR_MASK;
        int bMinor = mask & Device.COD_MINOR_MASK;

        // Otherwise the major must be equal and the mask's minor bits must all be set in cod. For
        // example, mask 0x404 matches cod 0x40c but not cod 0x408.
        return a == b && (aMinor & bMinor) == bMinor;
    }

    private boolean allDevicesArePaired() {
        synchronized (mList) {
            int count = mList.size();

            for (int i = 0; i < count; i++) {
                if (((Device) mList.get(i)).isPaired() == false) {
                    return false;

                }
            }
        }

        return true;
    }

    private void vectorAdd(Vector v, Object o, boolean sort) {
        if (sort) {
            // Sorting is by display name through the collator. Devices whose names collate equal
            // may be merged, depending on insertUniqueSorted.
            VectorUtils.insertUniqueSorted(v, o, sDeviceComparator);
        } else {
            v.add(o);
        }
    }

    //	the one and only instance
    private static final DeviceList sSingleton = new DeviceList();
    //	a comparator for sorting items by name
    private static final DeviceComparator sDeviceComparator = new DeviceComparator();

    /**
     * The array list that holds all the devices
     */
    private final ArrayList mList = new ArrayList();

    /**
     * Notification listeners
     */
    private final ArrayList mListeners = new ArrayList();

    /**
     * A list of device we have removed
     */
    private final ArrayList mDeleted = new ArrayList();

    /**
     * Time in millisecondst that an inquiry last completed
     */
    private static long sLastInquiry = 0;

    /**
     * Stuff to handle the persistent storing of data
     */
    private static SettingsDB sDB;
    private static final String DB_NAME = "com.danger.bluetoothd.BluetoothDaemon:device_list";

    /**
     * The maximum max amount of items. Set when the object is instantiated
     * Defaults to the usual value
     */
    private static int sMaxDevices;
    /**
     * Used when the config option is 0 or absent.
     */
    private static final int DEFAULT_MAX_DEVICES = 25;

    static class DeviceComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            Device a = (Device) o1;
            Device b = (Device) o2;

            // Compares locale-aware display names, so the order follows the local nickname, then
            // the remote name, then the address.
            return Collator.getInstance().compare(a.getName(), b.getName());
        }

    }
}
