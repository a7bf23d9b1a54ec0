package danger.bluetooth;

import danger.internal.BluetoothResources;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Device class. Provides a database entry for bluetooth devices
 */

public class Device implements Comparable {

    /**
     * Create a blank instance with no address. Package-private.
     */
    Device() {
        this(null, 0);
    }

    /**
     * Create instance based on a valid Address object.
     *
     * @param address	The address of the device.
     */
    public Device(Address address) {
        this(address, 0);
    }

    /**
     * Create instance based on a valid Address object and class of device.
     *
     * @param address	The address of the device.
     * @param classOfDevice	The class of device of the device.
     */
    public Device(Address address, int classOfDevice) {
        // Names default to "" rather than null, so getName falls through to the address.
        this(address, classOfDevice, "", "", false);
    }

    /**
     * Create instance based on a given set of attributes.
     *
     * @param address	The address of the device.
     * @param classOfDevice	The class of device of the device.
     * @param remoteName The name of the device
     * @param localName	The locally set nickname for the device
     * @param paired	Is the device paired or not.
     */
    public Device(Address address, int classOfDevice, String remoteName,
            String localName, boolean paired) {
        // lastSeen defaults to the creation time, so a new device counts as freshly seen for
        // sorting, eviction and isOnline. lastNameUpdate starts at 0.
        this(address, classOfDevice, remoteName, localName, paired, System.currentTimeMillis(), 0);
    }

    /**
     * Create instance based on a given set of attributes.
     *
     * @param address	The address of the device.
     * @param classOfDevice	The class of device of the device.
     * @param remoteName The name of the device
     * @param localName	The locally set nickname for the device
     * @param paired	Is the device paired or not.
     * @param lastSeen	Last seen time in milliseconds
     * @param lastNameUpdate	Last name update time in milliseconds
     */
    public Device(Address address, int classOfDevice, String remoteName,
            String localName, boolean paired, long lastSeen, long lastNameUpdate) {
        // None of the fields are validated here. The address may be null, but getName, equals,
        // toBytes and toString all dereference it.
        mAddress = address;
        mClassOfDevice = classOfDevice;
        mRemoteName = remoteName;
        mLocalName = localName;
        mPaired = paired;
        // Auto-try-PIN always starts true, whatever the other arguments say. fromBytes restores a
        // stored value afterwards.
        mAutoTryPIN = true;
        mLastSeen = lastSeen;
        mLastNameUpdate = lastNameUpdate;
        // In-use is runtime-only state. It is never saved and always starts false.
        mInUse = false;
    }

    /**
     * Returns the address of the device.
     *
     * @return The Address from the entry.
     */
    public final Address getAddress() {
        return mAddress;
    }

    /**
     * Returns the class of the device.
     *
     * @return The class of device from the entry.
     */
    public final int getClassOfDevice() {
        return mClassOfDevice;
    }

    /**
     * Sets the class of device, saving only if it changed.
     *
     * @param cod the new class of device
     */
    public final void setClassOfDevice(int cod) {
        // Skips the store write when the value is unchanged. This matters because discovery may
        // report the same class repeatedly.
        if (cod != mClassOfDevice) {
            mClassOfDevice = cod;
            save();
        }
    }

    /**
     * Returns the remote name of the device.
     *
     * @return The remote name from the entry.
     */
    public final String getRemoteName() {
        return mRemoteName;
    }

    /**
     * Sets the remote name of the device.
     *
     * @param str The string to set the remote name to.
     */
    public final void setRemoteName(String str) {
        // Every setter that calls save() writes the whole record through the DeviceList singleton.
        // Setting a field on a device not held in the list still creates a store entry under its
        // address.
        mRemoteName = str;
        save();
        // The remote name is saved first, and then the name-update time is saved in a second
        // write.
        justUpdatedName();
    }

    /**
     * Returns the local name of the device.
     *
     * @return The local name from the entry.
     */
    public final String getLocalName() {
        return mLocalName;
    }

    /**
     * Sets the local name of the device.
     *
     * @param str The string to set the local name to.
     */
    public final void setLocalName(String str) {
        mLocalName = str;
        save();
    }

    /**
     * Get this devices name. Attempted to return a name based on
     * locat or remote name, or address if neither exist
     *
     * @return The device name
     */
    public final String getName() {
        // Precedence is local nickname, then remote name, then address text. Both null and ""
        // count as absent.
        String name = getLocalName();
        if (StringUtils.isEmpty(name)) {
            name = getRemoteName();
        }

        if (StringUtils.isEmpty(name)) {
            //	Default to address
            name = getAddress().toString();
        }

        return name;
    }

    /**
     * Determines if this device has either a remote name or locally
     * set name. Used when determining if we should display the address,
     * or the name.
     *
     * @return true if a name is set, else false
     */
    public final boolean hasFriendlyName() {
        return !StringUtils.isEmpty(getLocalName()) || !StringUtils.isEmpty(getRemoteName());
    }

    /**
     * Returns paired status.
     *
     * @return paired status
     */
    public final boolean isPaired() {
        return mPaired;
    }

    /**
     * Sets paired status
     *
     * @param paired	paired status
     */
    public final void setPaired(boolean paired) {
        mPaired = paired;
        save();
    }

    /**
     * @return should we automatically try a PIN when pairing
     */
    public final boolean getAutoTryPIN() {
        return mAutoTryPIN;
    }

    /**
     * @param tryPin whether to automatically try a PIN when pairing
     */
    public final void setAutoTryPIN(boolean tryPin) {
        mAutoTryPIN = tryPin;
        save();
    }

    /**
     * Determines if this device in an in use state. This should be set
     * when an object has taken control of this device, so that other
     * apps do not interact with it.
     *
     * @return true if in use, else false
     */

    public final boolean isInUse() {
        return mInUse;
    }

    /**
     * Only an advisory flag. Nothing here enforces exclusive use, and it is not saved.
     */
    public final void setInUse(boolean inUse) {
        mInUse = inUse;
    }

    /**
     * Get the icon for this device.
     *
     * @param which icon type
     */
    public final Bitmap getIcon(int which) {
        // The checks run in this order, and the first match decides the icon. Smartphone and PDA
        // share one bitmap.
        if (isSmartPhone()) {
            return Bitmaps.get(BluetoothResources.ID_ICON_BT_PDA);
        }

        if (isPhone()) {
            return Bitmaps.get(BluetoothResources.ID_ICON_BT_CELL);
        }

        if (isPDA()) {
            return Bitmaps.get(BluetoothResources.ID_ICON_BT_PDA);
        }

        if (isComputer()) {
            return Bitmaps.get(BluetoothResources.ID_ICON_BT_COMPUTER);
        }

        if (isCar()) {
            // Only the car, headset and handsfree icons differ between ICON_MENU and other types.
            // Any value other than ICON_MENU picks the second bitmap.
            return Bitmaps.get(which == ICON_MENU ? BluetoothResources.ID_ICON_BT_CAR : BluetoothResources.ID_ICON_BT_CAR_TITLEBAR);
        }

        if (isHeadset()) {
            return Bitmaps.get((which == ICON_MENU ? BluetoothResources.ID_ICON_BT_HEADSET : BluetoothResources.ID_ICON_BT_HEADSET_TITLEBAR));
        }

        if (isHandsfree() || supportsHandsfree()) {
            return Bitmaps.get(which == ICON_MENU ? BluetoothResources.ID_ICON_BT_HANDSFREE : BluetoothResources.ID_ICON_BT_HANDSFREE_TITLEBAR);
        }

        // Returns null for any class not matched above, so callers must handle a missing icon.
        return null;
    }

    /**
     * Check if this device is a headset, based on it's class of device
     *
     * @return true if headset
     */
    public final boolean isHeadset() {
        // COD_MAJOR_MASK is 0xf800 >> 3 = 0x1f00, which is bits 8 to 12. For example, cod 0x200404
        // gives a major of 0x400 (audio) and a minor of 0x04 (headset).
        int service = getClassOfDevice() & COD_MAJOR_MASK;
        int minor = getClassOfDevice() & COD_MINOR_MASK;
        // The audio minors are enumerated values, not bits, so the minor is compared by equality.
        // Headphones (0x18) or a loudspeaker (0x14) is therefore no headset.
        return (service == COD_MAJOR_AUDIO) && minor == COD_MINOR_AUDIO_HEADSET;
    }

    /**
     * Check if this device is Handsfree enabled, based on it's class of device
     *
     * @return true if handsfree
     */
    public final boolean isHandsfree() {
        int service = getClassOfDevice() & COD_MAJOR_MASK;
        int minor = getClassOfDevice() & COD_MINOR_MASK;
        return (service == COD_MAJOR_AUDIO) && minor == COD_MINOR_AUDIO_HANDSFREE;
    }

    /**
     * Check if this device is in car device, based on it's class of device
     *
     * @return true if in car
     */
    public final boolean isCar() {
        int service = getClassOfDevice() & COD_MAJOR_MASK;
        int minor = getClassOfDevice() & COD_MINOR_MASK;
        // Car audio is the minor value 0x20; a set-top box (0x24) or hi-fi audio (0x28) is not.
        return (service == COD_MAJOR_AUDIO) && minor == COD_MINOR_AUDIO_CARAUDIO;
    }

    /**
     * Check if this device is a phone, based on it's class of device
     *
     * @return true if a phone
     */
    public final boolean isPhone() {
        int service = getClassOfDevice() & COD_MAJOR_MASK;
        int minor = getClassOfDevice() & COD_MINOR_MASK;
        // Phone minors are compared by equality, like the audio checks. For example, cellular is
        // 4 and smart is 12, so 12 is never reported as cellular.
        return (service == COD_MAJOR_PHONE && minor == COD_MINOR_PHONE_CELLULAR);
    }

    /**
     * Check if this device is a PDA, based on it's class of device
     *
     * @return tru if a pda
     */
    public final boolean isPDA() {
        int service = getClassOfDevice() & COD_MAJOR_MASK;
        int minor = getClassOfDevice() & COD_MINOR_MASK;
        return (service == COD_MAJOR_COMPUTER && (minor == COD_MINOR_COMP_HANDHELD || minor == COD_MINOR_COMP_PALM));
    }

    /**
     * Check if this device is a Smartphone
     *
     * @return true if a smartphone
     */
    public final boolean isSmartPhone() {
        int service = getClassOfDevice() & COD_MAJOR_MASK;
        int minor = getClassOfDevice() & COD_MINOR_MASK;
        return (service == COD_MAJOR_PHONE && minor == COD_MINOR_PHONE_SMART);
    }

    /**
     * Chcek if this device is a computer
     *
     * @return true if a computer
     */
    public final boolean isComputer() {
        int service = getClassOfDevice() & COD_MAJOR_MASK;
        // This checks only the major class, so handhelds and palms also pass. getIcon tests isPDA
        // first so that those devices keep their own icon.
        return service == COD_MAJOR_COMPUTER;
    }

    /**
     * Determine if this device supports handsfree.
     * (Similar to isHandsfree, but it also allows headsets as well)
     *
     * @return true if supports handsfree
     */
    public final boolean supportsHandsfree() {
        // This is true for any of the three audio minors, and it feeds the handsfree fallback in
        // getIcon.
        return isHeadset() || isHandsfree() || isCar();
    }

    /**
     * Sets supports handsfree flag.
     * The class of device is left unchanged; the device is only saved.
     */
    public final void setSupportsHandsfree(boolean enabled) {

        // The class of device is never changed here, and the argument is ignored. The only effect
        // is a store write.
        if (mClassOfDevice == 0) {
            mClassOfDevice = 0;
        }
        save();
    }

    /**
     * Overriden equals method
     *
     * @param	obj - object to check
     *
     * @return true if it equals
     */
    public final boolean equals(Object obj) {
        // Equality is by address only, so two records with different names but the same address
        // are equal. List lookups and duplicate removal depend on this.
        if (obj == this) {
            //	cheapest test
            return true;
        }

        if (!(obj instanceof Device)) {
            //	wrong class
            return false;
        }

        //	compare addresses
        return ((Device) obj).getAddress().equals(mAddress);
    }

    public final int hashCode() {
        // Consistent with equals: the hash depends only on the address, and 0 is used when there
        // is none.
        return (mAddress != null) ? mAddress.hashCode() : 0;
    }

    /**
     * Overriden compareTo method.
     */
    public final int compareTo(Object obj) {
        // Throws ClassCastException for anything that is not a Device. The order is unpaired
        // before paired, then oldest lastSeen first. This ordering is not consistent with equals,
        // which uses only the address.
        Device b = (Device) obj;
        long a1 = getLastSeen();
        long a2 = b.getLastSeen();

        /* Unpaired devices compare lower than paired devices */

        if (!isPaired() && b.isPaired()) {
            return -1;
        } else if (isPaired() && !b.isPaired()) {
            return 1;
        }

        /* We're equal so far ... check last seen.
         * Devices seen earlier compare lower.
         */

        if (a1 < a2) {
            return -1;
        } else if (a1 > a2) {
            return 1;
        }

        return 0;
    }

    /**
     * Sets the lastSeen value to the current time in milliseconds
     */
    public final void justSeen() {
        setLastSeen(System.currentTimeMillis());
    }

    /**
     * Sets the lastSeen value in milliseconds
     */
    public final void setLastSeen(long time) {
        mLastSeen = time;
        save();
    }

    /**
     * Get the last seen time in milliseconds
     */
    public final long getLastSeen() {
        return mLastSeen;
    }

    /**
     * Sets the lastNameUpdated value to the current time in milliseconds
     */
    public final void justUpdatedName() {
        setLastNameUpdate(System.currentTimeMillis());
    }

    /**
     * Sets the lastNameUpdate value in milliseconds
     */
    public final void setLastNameUpdate(long lastNameUpdate) {
        mLastNameUpdate = lastNameUpdate;
        save();
    }

    /**
     * Get the last Name Update time in milliseconds
     */
    public final long getLastNameUpdate() {
        return mLastNameUpdate;
    }

    public final void setVolume(int volume) {
        // As with the class of device, the store is written only when the volume changes. The
        // volume itself is not part of the serialized record.
        if (volume != mVolume) {
            mVolume = volume;
            save();
        }
    }

    public final int getVolume() {
        return mVolume;
    }

    public final boolean isOnline() {
        long lastInquiry = DeviceList.getLastInquiry();
        // A device counts as online if it was seen, or its name was updated, at or after the last
        // completed inquiry. While no inquiry has been recorded (time 0), every device with a
        // non-negative timestamp qualifies.
        return (getLastSeen() >= lastInquiry || getLastNameUpdate() >= lastInquiry);
    }

    /**
     * Converts this object to a byte array
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);

        try {
            // The version number is written first so that fromBytes can read it before anything
            // else and adapt to older layouts. Any change to the field order here must bump
            // VERSION and be mirrored in fromBytes.
            dos.writeInt(VERSION);
            // The address is written as its string form, which is also the key used in the
            // settings store. It has no null fallback, so a device built with the package-private
            // no-address constructor cannot be serialized.
            dos.writeUTF(mAddress.toString());
            // Null names are stored as empty strings, because writeUTF needs a value. After a
            // round trip a null name therefore comes back as "".
            dos.writeUTF(mRemoteName == null ? "" : mRemoteName);
            dos.writeUTF(mLocalName == null ? "" : mLocalName);
            dos.writeInt(mClassOfDevice);
            // Paired status is stored as an int, not a boolean. fromBytes treats only the value 1
            // as paired.
            dos.writeInt(mPaired ? 1 : 0);
            dos.writeLong(mLastSeen);
            dos.writeLong(mLastNameUpdate);
            dos.writeBoolean(mAutoTryPIN);
        } catch (IOException ioe) {
            System.err.println("Device.toBytes caught exception");
        }

        // If a write fails, the bytes written so far are still returned, so the caller may get a
        // truncated record.
        return os.toByteArray();
    }

    /**
     * Creates an object from a byte array
     */
    public static Device fromBytes(byte[] data) {
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(is);

        Device ret = null;

        try {

            // The version is read first, but the fields below are read in the same order for every
            // version. Only the trailing field depends on it.
            int version = dis.readInt();
            Address address;

            try {
                address = new Address(dis.readUTF());
            } catch (InvalidAddressException iae) {
                System.err.println("Device.fromBytes can't create address");
                iae.printStackTrace();
                // An unparsable address gives null rather than a device. DeviceList.loadFromDB
                // relies on that null to drop the stored entry.
                return null;
            }

            String remoteName = dis.readUTF();
            String localName = dis.readUTF();
            int classOfDevice = dis.readInt();
            // Any stored value other than 1 reads as unpaired.
            boolean paired = (dis.readInt() == 1);
            long lastSeen = dis.readLong();
            long lastNameUpdate = dis.readLong();

            // In a version 1 record the extra boolean comes after the shared fields. It is read
            // and thrown away so the stream stays aligned with the layout.
            if (version == 1) {
                //	version 1 stored an extra boolean; skip it
                dis.readBoolean();
            }
            // From version 3 the auto-try-PIN flag follows; an older record keeps the default, true.
            boolean autoTryPIN = version < 3 || dis.readBoolean();

            // Volume and in-use are not part of the record. A loaded device gets the constructor
            // defaults: in-use false, volume 0.
            ret = new Device(address, classOfDevice, remoteName, localName,
                    paired, lastSeen, lastNameUpdate);
            ret.mAutoTryPIN = autoTryPIN;

        } catch (IOException ioe) {
            System.err.println("Device.fromBytes caught exception");
        }

        // Returns null on an address error or on a short or corrupt stream. Callers must check for
        // it.
        return ret;
    }

    public String toString() {
        // Dereferences the address, so this throws for a device with no address.
        StringBuilder sb = new StringBuilder("============== " + mAddress.toString() + " ===============");

        sb.append("\n     Name(Remote): ").append(mRemoteName);
        sb.append("\n      Name(Local): ").append(mLocalName);
        sb.append("\n    ClassOfDevice: ").append(mClassOfDevice);
        sb.append("\n           Paired: ").append(String.valueOf(mPaired));
        sb.append("\n     Is Handsfree: ").append(String.valueOf(supportsHandsfree()));
        sb.append("\n      AutoTry PIN: ").append(String.valueOf(mAutoTryPIN));

        Date d1 = new Date(mLastSeen);
        sb.append("\n        Last Seen: ").append(d1.toString());
        Date d2 = new Date(mLastNameUpdate);
        sb.append("\n Last Name Update: ").append(d2.toString());

        sb.append("\n================================================");

        return sb.toString();
    }

    public void dump() {
        DEBUG.p(this.toString());
    }

    private void save() {
        // Saving always goes through the singleton, so Device depends on DeviceList being
        // initialised.
        DeviceList.getInstance().saveToDB(this);
    }

    /**
     * Bluetooth Address of this device. Set when the object is created
     * and should not be changed. Created in constructor
     */
    private Address mAddress;

    /**
     * Remote device name.
     */
    private String mRemoteName;

    /**
     * Local device name.
     * An optional name that can be set locally for this device
     */
    private String mLocalName;

    /**
     * Bluetooth class of service
     */
    private int mClassOfDevice;

    /**
     * Device volume for active connections
     */
    private int mVolume;

    /**
     * Paired status of the device
     */
    private boolean mPaired;

    /**
     * Should we automatically try a PIN when pairing.
     */
    private boolean mAutoTryPIN;

    /**
     * Is this device in use. This saves other objects from taking control
     * of a device already in use
     */
    private boolean mInUse;

    /**
     * The last known time in milliseconds that this device was seen.
     */
    private long mLastSeen;

    /**
     * The last known time in milliseconds that the name field was
     * updated for this device.
     */
    private long mLastNameUpdate;

    /**
     * Device version. Updated when the format changes
     */
    public static final int VERSION = 3;

    /**
     * Bit 13 (0x2000), the same bit tested by COD_LIMITED_DISC_MASK.
     */
    public static final int COD_LIMITED_DISCOVERABLE_MODE = 8192;
    public static final int COD_POSITIONING = 65536;
    public static final int COD_NETWORKING = 131072;
    public static final int COD_RENDERING = 262144;
    public static final int COD_CAPTURING = 524288;
    public static final int COD_OBJECT_TRANSFER = 1048576;
    public static final int COD_AUDIO = 2097152;
    public static final int COD_TELEPHONY = 4194304;
    public static final int COD_INFORMATION = 8388608;
    public static final int COD_MAJOR_MISCELLANEOUS = 0;
    public static final int COD_MAJOR_COMPUTER = 256;
    public static final int COD_MAJOR_PHONE = 512;
    public static final int COD_MAJOR_LAN_ACCESS_POINT = 768;
    public static final int COD_MAJOR_AUDIO = 1024;
    public static final int COD_MAJOR_PERIPHERAL = 1280;
    public static final int COD_MAJOR_IMAGING = 1536;
    /**
     * 7936 = 0x1f00, which equals COD_MAJOR_MASK. Any cod with every major bit set is therefore
     * unclassified.
     */
    public static final int COD_MAJOR_UNCLASSIFIED = 7936;
    public static final int COD_MINOR_COMP_UNCLASSIFIED = 0;
    public static final int COD_MINOR_COMP_DESKTOP = 4;
    public static final int COD_MINOR_COMP_SERVER = 8;
    public static final int COD_MINOR_COMP_LAPTOP = 12;
    public static final int COD_MINOR_COMP_HANDHELD = 16;
    public static final int COD_MINOR_COMP_PALM = 20;
    public static final int COD_MINOR_COMP_WEARABLE = 24;
    public static final int COD_MINOR_PHONE_UNCLASSIFIED = 0;
    public static final int COD_MINOR_PHONE_CELLULAR = 4;
    public static final int COD_MINOR_PHONE_CORDLESS = 8;
    public static final int COD_MINOR_PHONE_SMART = 12;
    public static final int COD_MINOR_PHONE_MODEM = 16;
    public static final int COD_MINOR_PHONE_ISDN = 20;
    public static final int COD_MINOR_LAN_0 = 0;
    public static final int COD_MINOR_LAN_17 = 32;
    public static final int COD_MINOR_LAN_33 = 64;
    public static final int COD_MINOR_LAN_50 = 96;
    public static final int COD_MINOR_LAN_67 = 128;
    public static final int COD_MINOR_LAN_83 = 160;
    public static final int COD_MINOR_LAN_99 = 192;
    public static final int COD_MINOR_LAN_NO_SERVICE = 224;
    public static final int COD_MINOR_AUDIO_UNCLASSIFIED = 0;
    public static final int COD_MINOR_AUDIO_HEADSET = 4;
    public static final int COD_MINOR_AUDIO_HANDSFREE = 8;
    public static final int COD_MINOR_AUDIO_MICROPHONE = 16;
    public static final int COD_MINOR_AUDIO_LOUDSPEAKER = 20;
    public static final int COD_MINOR_AUDIO_HEADPHONES = 24;
    public static final int COD_MINOR_AUDIO_PORTABLEAUDIO = 28;
    public static final int COD_MINOR_AUDIO_CARAUDIO = 32;
    public static final int COD_MINOR_AUDIO_SETTOPBOX = 36;
    public static final int COD_MINOR_AUDIO_HIFIAUDIO = 40;
    public static final int COD_MINOR_AUDIO_VCR = 44;
    public static final int COD_MINOR_AUDIO_VIDEOCAMERA = 48;
    public static final int COD_MINOR_AUDIO_CAMCORDER = 52;
    public static final int COD_MINOR_AUDIO_VIDEOMONITOR = 56;
    public static final int COD_MINOR_AUDIO_VIDEOSPEAKER = 60;
    public static final int COD_MINOR_AUDIO_CONFERENCING = 64;
    public static final int COD_MINOR_AUDIO_GAMING = 72;
    public static final int COD_MINOR_PERIPH_KEYBOARD = 64;
    public static final int COD_MINOR_PERIPH_POINTING = 128;
    public static final int COD_MINOR_PERIPH_COMBOKEY = 192;
    public static final int COD_MINOR_PERIPH_UNCLASSIFIED = 0;
    public static final int COD_MINOR_PERIPH_JOYSTICK = 4;
    public static final int COD_MINOR_PERIPH_GAMEPAD = 8;
    public static final int COD_MINOR_PERIPH_REMOTECTRL = 12;
    public static final int COD_MINOR_PERIPH_SENSING = 16;
    public static final int COD_MINOR_PERIPH_DIGITIZER = 20;
    public static final int COD_MINOR_PERIPH_CARD_RDR = 24;
    public static final int COD_MINOR_IMAGE_UNCLASSIFIED = 0;
    public static final int COD_MINOR_IMAGE_DISPLAY = 16;
    public static final int COD_MINOR_IMAGE_CAMERA = 32;
    public static final int COD_MINOR_IMAGE_SCANNER = 64;
    public static final int COD_MINOR_IMAGE_PRINTER = 128;
    /**
     * Mask for the COD service bits
     */
    public static final int COD_SERVICE_MASK = (0xffc000);
    /**
     * Mask for the COD major service values
     */
    public static final int COD_MAJOR_MASK = (0xf800 >> 3);
    /**
     * Mask for the COD minor service values
     */
    public static final int COD_MINOR_MASK = 0xfc;
    /**
     * Mask for the COD limited discoverable mode bit
     */
    public static final int COD_LIMITED_DISC_MASK = 0x2000;
    /**
     * Icon types for getIcon
     */
    public static final int ICON_MENU = 1;
    public static final int ICON_TITLEBAR = 2;
}
