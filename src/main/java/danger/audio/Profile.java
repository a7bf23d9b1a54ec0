package danger.audio;

import danger.system.Preferences;
import danger.util.ByteArray;
import danger.util.DEBUG;

/**
 * The Profile class is a collection of audio parameters
 * which describe a particular Profile.
 * A Profile has various volume settings, routing, flags
 * and a name.
 *
 * This class stores the data for a Profile in a byte array.
 *
 * Data fields are stored in the byte array: each field stored
 * at a predetermined position.  The offset of the field in
 * the byte array is the ordinal of the field times 4.  Field names
 * are stored in the Field interface.
 *
 * The name is stored as a variable-length field after its length;
 * when it changes, the byte array grows or shrinks by as much as
 * its change in size.  The first field in the array holds the
 * version of the structure.
 */
public class Profile {
    private static final int IS_DEFAULT = 1; ///< value for IS_DEFAULT bit
    private static final int IS_NAME_DEFAULT = 2; ///< value for IS_NAME_DEFAULT bit
    private static final int FIELD_STRUCTURE_VERSION = 1;

    // used to allocate bytes when creating a Profile
    private static final int MIN_CREATION_SIZE = 64;

    private byte[] mData; ///< storage for Profile state
    /**
     * mStart is the read position in mMaster, used only while the String constructor parses a
     * record.
     */
    private int mStart;
    private String mMaster;

    /**
     * The runtime ID is held outside mData, so it is not serialized, cloned or compared.
     */
    private int mRuntimeID;

    /**
     * This private constructor does the real work of building a
     * Profile
     *
     * @param name is the name of the Profile, assumed to be localized.
     * @param foregroundVolume is the concrete number representing foreground loudness of the current Profile.
     * @param backgroundVolume is the concrete number representing background loudness of the current Profile.
     * @param systemVolume is the concrete number representing system loudness of the current Profile.
     * @param keyVolume is the concrete number representing keys loudness of the current Profile.
     * @param trackballVolume is the concrete number representing trackball loudness of the current Profile.
     * @param allowFlash is true when the screen should flash while this Profile is active.
     * @param allowBuzz is true when the vibrate should happen while this Profile is active.
     * @param route is the int describing routing of sound.
     * @param cls is the ProfileClass int describing categories (used for ringer, user, etc)
     * @param isDefault is true when this is one of the default Profiles.
     */
    private void pDefault(
            String name,
            int foregroundVolume,
            int backgroundVolume,
            int systemVolume,
            int keyVolume,
            int trackballVolume,
            boolean allowFlash,
            boolean allowBuzz,
            int route,
            int cls,
            boolean isDefault) {

        // 64 bytes covers the 16 fixed int fields (offsets 0 to 60), and the name starts at offset
        // 64 with length 0. Every fixed-field write after this stays inside the array, and setName
        // grows it by exactly the encoded name length.
        mData = new byte[MIN_CREATION_SIZE];

        // start gathering the fields:
        setStructureVersion();
        // setName must run before the other setters. Each of them calls
        // ProfileGallery.update(this), and the name field must already be present by then.
        setName(name);
        setProfileClass(cls);
        setRoute(route);
        setFlash(allowFlash);
        setBuzz(allowBuzz);
        setForegroundVolume(foregroundVolume);
        // Master volume is always 100 when a Profile is built, and setMasterVolume is the only
        // place that writes it. It also leaves the default bit alone and does not call
        // ProfileGallery.update.
        setMasterVolume(100);
        setBackgroundVolume(backgroundVolume);
        setSystemVolume(systemVolume);
        setKeyVolume(keyVolume);
        setTrackballVolume(trackballVolume);
        // The flags are set last because every setter above clears IS_DEFAULT. Setting them
        // earlier would let the volume and route setters wipe them out.
        setDefault(isDefault);
        setNameDefault(isDefault);

        // This will not set until at some point someone sets it with the
        // set method.
        mRuntimeID = 0;
    }

    /**
     * The primary constructor for Profile classes.  Assumes that
     * the profile is not a default profile.
     *
     * @see #pDefault
     */
    public Profile(String name,
            int foregroundVolume,
            int backgroundVolume,
            int systemVolume,
            int keyVolume,
            int trackballVolume,
            boolean allowFlash,
            boolean allowBuzz,
            int route,
            int cls) {
        pDefault(name, foregroundVolume, backgroundVolume, systemVolume, keyVolume, trackballVolume, allowFlash, allowBuzz, route, cls, false);
    }

    /**
     * The advanced constructor for Profile classes, which also
     * takes an isDefault flag indicating that this Profile is one
     * of the default Profiles.
     *
     * @see #pDefault
     */
    public Profile(String name,
            int foregroundVolume,
            int backgroundVolume,
            int systemVolume,
            int keyVolume,
            int trackballVolume,
            boolean allowFlash,
            boolean allowBuzz,
            int route,
            int cls,
            boolean isDefault) {
        pDefault(name, foregroundVolume, backgroundVolume, systemVolume, keyVolume, trackballVolume, allowFlash, allowBuzz, route, cls, isDefault);
    }

    /**
     * This constructor builds a Profile from an existing byte array,
     * for example to create duplicate Profiles.  The param to <code>setByteArray()</code>
     * should have been created by a previous call to <code>toByteArray()</code>.
     *
     * @param bytes byte array describing Profile.
     * @see #toByteArray
     */
    public Profile(byte[] bytes) {
        // mStart and mMaster stay unset, since the name parsing helpers are only used by the
        // String constructor.
        setByteArray(bytes);
        mRuntimeID = 0;
    }

    // used to clone Profiles
    public Profile(Profile p) {
        // The copy taken by toByteArray, together with the second copy taken by setByteArray,
        // means the clone shares no storage with p. The runtime ID is not copied and is reset to
        // 0.
        this(p.toByteArray());
    }

   // read the values off of mStart and increment the start locator
    private String pGetValue() {
        int i = -1;
        String retval = null;
        // mMaster is a comma-separated list read left to right. Each call consumes one value and
        // moves mStart past its comma. Once no comma is left, the rest of the string is returned
        // and mStart moves to the end, so any later reads return "".
        if ((i = mMaster.indexOf(",", mStart)) != -1) {
            retval = mMaster.substring(mStart, i);
            mStart = i + 1;
        } else {
            retval = mMaster.substring(mStart);
            mStart = mMaster.length();
        }
        // substring never returns null, so this check never throws. A missing value turns up
        // instead as an empty string, which makes parseInt throw NumberFormatException.
        if (retval == null) {
            throw new NullPointerException("AUDIO/pg:failed reading default Profiles from resources");
        }
        return retval;
    }

    private boolean pGetBoolValue() {
        // Any non-zero value means true, so "2" and "-1" both read as true.
        return (pGetIntValue() == 0 ? false : true);
    }

    private int pGetIntValue() {
        return (Integer.parseInt(pGetValue()));
    }

    /**
     * This reads one comma-separated record. A missing or non-numeric value throws
     * NumberFormatException.
     */
    public Profile(String master) {
        mStart = 0;
        mMaster = master;
        // The reading order is fixed: name, foreground, background, system, keys, flash, buzz,
        // trackball, route, class, default. Flash and buzz come before trackball here, which
        // differs from the pDefault parameter order. For example, "Ring,80,60,50,40,1,0,30,2,3,1"
        // gives flash true, buzz false and trackball 30.
        String name = pGetValue();
        int foreground = pGetIntValue();
        int background = pGetIntValue();
        int system = pGetIntValue();
        int keys = pGetIntValue();
        boolean flash = pGetBoolValue();
        boolean buzz = pGetBoolValue();
        int trackball = pGetIntValue();
        int route = pGetIntValue();
        int profileClass = pGetIntValue();
        boolean def = pGetBoolValue();
        pDefault(name, foreground, background, system, keys, trackball, flash, buzz,
                route, profileClass, def);
    }

    public Object clone() {
        return (Object) new Profile(this);
    }

    /** Debug method for dumping the Profile to stdout. */
    /*package*/ void dump() {
        System.out.println(" " + this
                + " nm " + getName()
                + " fgv " + getForegroundVolume()
                + " bgv " + getBackgroundVolume()
                + " sv " + getSystemVolume()
                + " kv " + getKeyVolume()
                + " kv " + getTrackballVolume()
                + " rt " + getRuntimeID());
        System.out.println(" lidx " + getLocaleIndex()
                + " def? " + isDefault()
                + " ndef? " + isNameDefault()
                + " fl? " + allowFlash()
                + " bz? " + allowBuzz()
                + "\n");
    }


    /**
     * Returns the whole structure as a byte array.
     */
    public byte[] toByteArray() {
        // copy the data to pass back.
        byte[] retval = new byte[mData.length];
        System.arraycopy(mData, 0, retval, 0, mData.length);
        return (retval);
    }

    /**
     * Fill the the opaque data of this class with bytes from
     * param bytes.  Assumes that bytes contains data of the same
     * format as toByteArray() returns.
     */
    public void setByteArray(byte[] bytes) {
        // store the data
        byte[] mDataLocal = new byte[bytes.length];
        System.arraycopy(bytes, 0, mDataLocal, 0, bytes.length);
        mData = mDataLocal;
    }

    private int getStructureVersion() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.STRUCTURE_VERSION)));
    }

    private void setStructureVersion() {
        ByteArray.writeInt(mData, getFieldOffset(Field.STRUCTURE_VERSION), FIELD_STRUCTURE_VERSION);
    }

    /**
     * @return the ProfileClass int of the Profile.
     * @see #setProfileClass
     */
    public int getProfileClass() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.CLASS)));
    }

    /**
     *
     * @param cls is the new ProfileClass int for the Profile.
     * @see #getProfileClass
     */
    public void setProfileClass(int cls) {
        ByteArray.writeInt(mData, getFieldOffset(Field.CLASS), cls);
    }

    /**
     * Returns the allowFlash flag for this Profile.
     * Uses a hack to convert from int to bool.
     * @return true if flashes the screen while this Profile is active.
     */
    public boolean allowFlash() {
        // Flash is stored as 100 or 0 in an int slot. Any positive value reads as true, while a
        // negative value reads as false.
        return (ByteArray.readInt(mData, getFieldOffset(Field.FLASH_VOLUME)) > 0 ? true : false);
    }

    /**
     * Sets the flash flag to new value.
     * Clears the default bit.
     */
    public void setFlash(boolean doFlash) {
        ByteArray.writeInt(mData, getFieldOffset(Field.FLASH_VOLUME), (doFlash ? 100 : 0));
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * Returns the allowBuzz flag for this Profile.
     * Uses a hack to convert from int to bool.
     * @return true if should vibrate while this Profile is active.
     */
    public boolean allowBuzz() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.BUZZ_VOLUME)) > 0 ? true : false);
    }

    /**
     * Sets the allowBuzz flag for this Profile.
     * Clears the default bit.
     * @param allowBuzz new value to set into Profile
     */
    public void setBuzz(boolean allowBuzz) {
        ByteArray.writeInt(mData, getFieldOffset(Field.BUZZ_VOLUME), (allowBuzz ? 100 : 0));
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * Returns the isNameDefault flag for this Profile.
     * @return true if has system-set name; false if user set name
     */
    public boolean isNameDefault() {
        return ((getFlags() & IS_NAME_DEFAULT) == IS_NAME_DEFAULT);
    }

    /**
     * Sets the isNameDefault flag for this Profile.
     * @param isNameDefault new value to set into Profile
     */
    public void setNameDefault(boolean isNameDefault) {
        int flags = getFlags();
        setFlags(isNameDefault ? (flags | IS_NAME_DEFAULT) : (flags & ~IS_NAME_DEFAULT));
    }

    /**
     * Returns the isDefault flag for this Profile.
     * @return true if has system-set default settings; false if user set settings
     */
    public boolean isDefault() {
        return ((getFlags() & IS_DEFAULT) == IS_DEFAULT);
    }

    /**
     * Sets the isDefault flag for this Profile.
     * @param isDefault new value to set into Profile
     */
    public void setDefault(boolean isDefault) {
        int flags = getFlags();
        setFlags(isDefault ? (flags | IS_DEFAULT) : (flags & ~IS_DEFAULT));
    }

    private int getFlags() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.FLAGS)));
    }

    private void setFlags(int flags) {
        ByteArray.writeInt(mData, getFieldOffset(Field.FLAGS), flags);
    }

    /**
     * @return the maximum volume in Profile
     */
    public int getMaxVolume() {
        // The trackball volume is not included in the maximum.
        int[] volume = new int[5];
        volume[0] = getMasterVolume();
        volume[1] = getForegroundVolume();
        volume[2] = getBackgroundVolume();
        volume[3] = getSystemVolume();
        volume[4] = getKeyVolume();

        // The result starts at 0, so if every volume is negative, 0 is returned.
        int maxVolume = 0;

        for (int i = 0; i < volume.length; i++) {
            if (volume[i] > maxVolume) {
                maxVolume = volume[i];
            }
        }
        return maxVolume;
    }

    private int getMasterVolume() {
        return ByteArray.readInt(mData, getFieldOffset(Field.MASTER_VOLUME));
    }

    private void setMasterVolume(int masterVolume) {
        ByteArray.writeInt(mData, getFieldOffset(Field.MASTER_VOLUME), masterVolume);
    }

    /**
     * @return the foreground volume of this Profile: an concrete number,
     *    not a relative value.
     */
    public int getForegroundVolume() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.FOREGROUND_VOLUME)));
    }

    /**
     * @param fgv is a new foreground volume to set into the
     *    current state data.
     */
    public void setForegroundVolume(int fgv) {
        ByteArray.writeInt(mData, getFieldOffset(Field.FOREGROUND_VOLUME), fgv);
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * @return the background volume of this Profile: an concrete number,
     *    not a relative value.
     */
    public int getBackgroundVolume() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.BACKGROUND_VOLUME)));
    }

    /**
     * @param bgv is the new value of the background volume of this Profile.
     */
    public void setBackgroundVolume(int bgv) {
        ByteArray.writeInt(mData, getFieldOffset(Field.BACKGROUND_VOLUME), bgv);
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * @return the system volume of this Profile: an concrete number,
     *    not a relative value.
     */
    public int getSystemVolume() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.SYSTEM_VOLUME)));
    }

    /**
     * @param sv is the new system volume of this Profile.
     */
    public void setSystemVolume(int sv) {
        ByteArray.writeInt(mData, getFieldOffset(Field.SYSTEM_VOLUME), sv);
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * @return the key volume of this Profile: an concrete number,
     *    not a relative value.
     */
    public int getKeyVolume() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.KEYS_VOLUME)));
    }

    /**
     * @param kv is the new keyclick volume of this Profile.
     */
    public void setKeyVolume(int kv) {
        ByteArray.writeInt(mData, getFieldOffset(Field.KEYS_VOLUME), kv);
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * @return the track ball volume of this Profile: an concrete number,
     *    not a relative value.
     */
    public int getTrackballVolume() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.TRACKBALL_VOLUME)));
    }

    /**
     * @param tbv is the new trackball volume of this Profile.
     */
    public void setTrackballVolume(int tbv) {
        ByteArray.writeInt(mData, getFieldOffset(Field.TRACKBALL_VOLUME), tbv);
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * @return the route of this Profile.
     */
    public int getRoute() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.ROUTE)));
    }

    /**
     * @param route is the new route of this Profile.
     */
    public void setRoute(int route) {
        ByteArray.writeInt(mData, getFieldOffset(Field.ROUTE), route);
        setDefault(false);
        ProfileGallery.update(this);
    }

    /**
     * @return the name stored in the Profile.
     * @see #isNameDefault
     */
    public String getName() {
        int len = getNameLength();
        return (readString(getFieldOffset(Field.NAME), len));
    }

    public int getNameLength() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.NAME_LENGTH)));
    }

    // renames the Profile and updates the switch preferences that refer to it
    public void rename(String name) {
        // The old name is read before any change, so the switch preferences can be matched against
        // it.
        String oldName = getName();
        // if the name is unchanged, don't bother to do anything
        if (oldName.equals(name)) {
            return;
        }
        // otherwise, change references in the switches
        String si = Preferences.getStringValue(ProfileGallery.getSwitchToProfileName());
        String sw = Preferences.getStringValue(ProfileGallery.getSwitchWeekProfileName());
        String sb = Preferences.getStringValue(ProfileGallery.getSwitchBackProfileName());

        if (oldName.equals(si)) {
            Preferences.setStringValue(ProfileGallery.getSwitchToProfileName(), name);
        }
        if (oldName.equals(sw)) {
            Preferences.setStringValue(ProfileGallery.getSwitchWeekProfileName(), name);
        }
        if (oldName.equals(sb)) {
            Preferences.setStringValue(ProfileGallery.getSwitchBackProfileName(), name);
        }
        setName(name);
    }

    /**
     * @param name is a new name to be set into the Profile.
     *   Does no conversions.
     * @see #getName
     */
    public void setName(String name) {
        // The length must be written after the bytes. writeBytes reads the old length from
        // NAME_LENGTH to know how many bytes to replace, so writing the new length first would
        // size the copy wrongly.
        setNameLength(writeString(Field.NAME, name));
        setDefault(false);
        setNameDefault(false);
        ProfileGallery.update(this);
    }

    public boolean compareTo(Profile cp) {
        // This compares the whole byte array, including the name and the flags, but not the
        // runtime ID.
        return (ByteArray.equals(mData, cp.mData));
    }

    private void setNameLength(int len) {
        ByteArray.writeInt(mData, getFieldOffset(Field.NAME_LENGTH), len);
    }

    /**
     * Sets the locale index of the Profile.
     */
    /*package*/void setLocaleIndex(int lidx) {
        // Unlike the other setters, this one does not clear the default bit.
        ByteArray.writeInt(mData, getFieldOffset(Field.LOCALE_INDEX), lidx);

        // The locale index has changed which could produce a different name.
        ProfileGallery.update(this);
    }

    /**
     * @return the index of the locale used for name retrieval.
     */
    /*package*/int getLocaleIndex() {
        return (ByteArray.readInt(mData, getFieldOffset(Field.LOCALE_INDEX)));
    }

    /**
     * Sets this Profile's runtime id.
     */
    public void setRuntimeID(int id) {
        mRuntimeID = id;
    }

    /**
     * Returns the runtime id of this Profile.
     */
    public int getRuntimeID() {
        return (mRuntimeID);
    }

    private interface Field {
        final int STRUCTURE_VERSION = 0;
        final int FOREGROUND_VOLUME = 1;
        final int BACKGROUND_VOLUME = 2;
        final int SYSTEM_VOLUME = 3;
        final int KEYS_VOLUME = 4;
        final int BUZZ_VOLUME = 5;
        final int FLASH_VOLUME = 6;
        final int ROUTE = 7;
        final int CLASS = 8;
        final int MASTER_VOLUME = 9;
        final int FLAGS = 10;
        final int LOCALE_INDEX = 11;
        final int TRACKBALL_VOLUME = 12;

        /**
         * Field 13 (offset 52) and field 14 (offset 56) are still reserved, so that NAME_LENGTH
         * stays at offset 60.
         */
        final int UNUSED4 = 13;
        final int UNUSED5 = 14;
        final int NAME_LENGTH = 15;

        /**
         * NAME must directly follow NAME_LENGTH, because writeBytes reads field - 1 as its length.
         */
        final int NAME = 16;
        // this is the index of the last valid field
        final int LAST = NAME;
    }

    private int getFieldOffset(int field) {
        int retval = -1;
        switch (field) {
            case Field.STRUCTURE_VERSION:
            case Field.FOREGROUND_VOLUME:
            case Field.BACKGROUND_VOLUME:
            case Field.SYSTEM_VOLUME:
            case Field.KEYS_VOLUME:
            case Field.BUZZ_VOLUME:
            case Field.FLASH_VOLUME:
            case Field.ROUTE:
            case Field.CLASS:
            case Field.MASTER_VOLUME:
            case Field.FLAGS:
            case Field.LOCALE_INDEX:
            case Field.TRACKBALL_VOLUME:
            case Field.UNUSED4:
            case Field.UNUSED5:
            case Field.NAME_LENGTH:
                // Each fixed field is a 4-byte int at its ordinal times 4, so TRACKBALL_VOLUME
                // (12) is at offset 48 and NAME_LENGTH (15) is at offset 60.
                retval = field * 4;
                break;
            case Field.NAME:
                // The name begins right after its length, at offset 64.
                retval = getFieldOffset(Field.NAME_LENGTH) + 4;
                break;
            // An unknown field gives -1. Reading or writing at that offset would fail.
            default:
                break;
        }
        return (retval);
    }

    private byte[] readBytes(int offset, int length) {
        byte[] retval = new byte[length];
        System.arraycopy(mData, offset, retval, 0, length);
        return (retval);
    }

    // convenience function which calculates the length
    private void writeBytes(int field, byte[] bytes) {
        writeBytes(field, bytes, bytes.length);
    }

    // replaces the variable-length field with fieldLen bytes; the current
    // length of the field is read from the field before it, and the
    // total byte array grows or shrinks accordingly
    private void writeBytes(int field, byte[] bytes, int fieldLen) {
        byte[] copyData = null;

        // get the field current length
        int length = ByteArray.readInt(mData, getFieldOffset(field - 1));

        int position = getFieldOffset(field);
        copyData = new byte[mData.length + (fieldLen - length)];

        try {
            // copy the start up to the field
            System.arraycopy(mData, 0, copyData, 0, position);
            // copy the field bytes
            System.arraycopy(bytes, 0, copyData, position, fieldLen);
            // copy the end
            System.arraycopy(mData, position + length,
                    copyData, position + fieldLen,
                    (mData.length - (position + length)));
        } catch (ArrayIndexOutOfBoundsException e) {
            DEBUG.p("## Caught ArrayIndexOutOfBoundsException in Profile.WriteBytes()");
        }

        // replace the field
        mData = copyData;

        return;
    }

    // decodes the bytes with the platform default charset
    private String readString(int offset, int len) {
        String retval = null;
        try {
            // The name bytes are decoded with the platform default charset, the same one
            // writeString uses to encode them.
            retval = new String(mData, offset, len);
        } catch (ArrayIndexOutOfBoundsException e) {
            // A failed read is only logged, so null is returned and getName can return null.
            DEBUG.p("Profile.ReadString - ArrayIndexOutOfBoundsException");
        }
        return (retval);
    }

    // replaces the string in field with the string param
    // returns the number of bytes actually written
    private int writeString(int field, String param) {
        byte[] data = param.getBytes();
        writeBytes(field, data);
        // The length returned is in bytes, not characters, so a name with multibyte characters
        // gives a length larger than name.length().
        return (data.length);
    }

}
