/*
 * Holds a theme's values in a Hashtable keyed by strings and serves them through Theme's getters,
 * each of which falls back to the superclass when the key is absent or holds another type. Values
 * come either from a caller's table, which must carry a name, a uid and a ring background, or from
 * a byte record that getBytes writes: a version int, an entry count, then for each entry a type
 * tag, the key and the value. The folder-based load hooks return null, so resources come only from
 * the table or the superclass. Equality compares unique identifiers, ignoring case.
 */
package danger.internal.theme;

import danger.audio.Tone;
import danger.audio.ToneGallery;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Style;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Installable theme. Knows how to serialize itself for a database. This theme
 * can store any type of object inside of it, whether or not the 
 * Theme class actually has a method to call.
 */
public final class InstallableTheme extends Theme {

    /**
     * Unsupported
     */
    private InstallableTheme() {
        // You should not call this method.
    }

    /**
     * Unsupported
     */
    private InstallableTheme(String bitmapFolder, String defaultSubfolder) {
        // You should not call this method.
    }

    /**
     * Creates a theme from a hashtable of theme values.
     */
    public InstallableTheme(Hashtable hash) throws IllegalArgumentException {
        // Name and uid must be Strings and ring-background either a decoded Bitmap or raw image
        // bytes; the table is held as given, so later changes to it show through this theme.
        if (!(hash.get("name") instanceof String))
            throw new IllegalArgumentException(
                "Theme hash doesn't specify Theme.THEME_NAME");
        if (!(hash.get("uid") instanceof String))
            throw new IllegalArgumentException(
                "Theme hash doesn't specify Theme.THEME_UID");
        if (!(hash.get("ring-background") instanceof Bitmap
                || hash.get("ring-background") instanceof byte[]))
            throw new IllegalArgumentException(
                "Theme hash doesn't specify Theme.THEME_RING_BACKGROUND");
        mHash = hash;
    }

    /**
     * Reconstitutes a theme from a byte[].
     */
    public InstallableTheme(byte data[], int recordIndex)
        throws IllegalArgumentException, NullPointerException, IOException
    {
        // A null record is rejected up front with IllegalArgumentException rather than failing
        // inside the stream.
        if (data == null)
            throw new IllegalArgumentException("Null Theme byte[]");
        Hashtable theme = new Hashtable();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // Records written under any other CURRENT_DB_VERSION are refused before a single entry is
        // read.
        if (ois.readInt() != CURRENT_DB_VERSION)
            throw new IOException("Invalid DB version");
        // Entry count as written by getBytes from mHash.size().
        int length = ois.readInt();
        for (int i = 0; i < length; i++) {
            String key = null;
            int type = 0;
            // If the type tag cannot be read, the loop stops and the entries read so far still
            // become the theme, instead of the constructor failing.
            try {
                type = ois.readInt();
            } catch (IOException e) { break; }
            switch (type) {
            // An unknown tag adds nothing, and no key or value bytes are read for it.
            default: // ignore
                break;
            case TYPE_STRING: // String
                key = ois.readString();
                String val = ois.readString();
                theme.put(key, val);
                break;
            case TYPE_INTEGER: // Integer
                key = ois.readString();
                int intval = ois.readInt();
                theme.put(key, new Integer(intval));
                break;
            case TYPE_BOOLEAN: // Boolean
                key = ois.readString();
                // Any nonzero int reads as true; getBytes writes 1 or 0.
                boolean boolval = ois.readInt() == 0 ? false : true;
                theme.put(key, new Boolean(boolval));
                break;
            case TYPE_BYTE_ARRAY: // byte[]
                key = ois.readString();
                // The whole record's length bounds the declared size, so a corrupt size such as
                // 2,000,000 in a 500-byte record throws IOException instead of allocating that
                // much.
                byte emptyarray[] = readByteArray(ois, data.length);
                theme.put(key, emptyarray);
                break;
            case TYPE_BITMAP: { // Bitmap
                    key = ois.readString();
                    byte bitarray[] = readByteArray(ois, data.length);
                    // Bitmaps are stored flattened and are rebuilt here from offset 0 of the bytes
                    // just read.
                    theme.put(key, Bitmap.newFromFlattenedData(bitarray, 0));
                }
                break;
            }
        }
        mHash = theme;
        // Remembers where in the database this record came from, for getRecordIndex.
        mRecordIndex = recordIndex;
    }

    /**
     * Reads a length-prefixed byte[] whose length cannot exceed the
     * size of the serialized theme data.
     */
    private static byte[] readByteArray(ObjectInputStream ois, int limit)
        throws IOException
    {
        // Reads the int length prefix that getBytes writes before every byte array and bitmap.
        int size = ois.readInt();
        // A negative size or one past the limit throws, and the exception leaves the byte-array
        // constructor.
        if (size < 0 || size > limit)
            throw new IOException("Invalid array size");
        byte array[] = new byte[size];
        ois.readBytes(array);
        return array;
    }

    /**
     * Returns a persistable byte[] representation of this theme.
     */
    public byte[] getBytes() throws IOException {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // Version first, then count, the order in which the byte-array constructor reads them.
            oos.writeInt(CURRENT_DB_VERSION);
            // Flatten the hashtable
            oos.writeInt(mHash.size());
            for (Enumeration e = mHash.keys(); e.hasMoreElements(); ) {
                Object key = e.nextElement();
                Object value = mHash.get(key);
                // Entries with a non-String key, or with a value of none of the five types below,
                // write nothing at all.
                if (!(key instanceof String)) continue;
                if (value instanceof String) { // String
                    String s = (String)value;
                    oos.writeInt(TYPE_STRING);
                    oos.writeString((String)key);
                    oos.writeString(s);
                } else if (value instanceof Bitmap) { // Bitmap
                    Bitmap b = (Bitmap)value;
                    // The bitmap is flattened into a buffer of exactly its flattened size and
                    // written with a length prefix, so readByteArray can read it back and
                    // newFromFlattenedData can rebuild it.
                    int length = Bitmap.getFlattenedSize(b);
                    byte data[] = new byte[length];
                    Bitmap.flatten(b, data, 0);
                    oos.writeInt(TYPE_BITMAP);
                    oos.writeString((String)key);
                    oos.writeInt(length);
                    oos.writeBytes(data);
                } else if (value instanceof Integer) { // Integer
                    Integer i = (Integer)value;
                    oos.writeInt(TYPE_INTEGER);
                    oos.writeString((String)key);
                    oos.writeInt(i.intValue());
                } else if (value instanceof Boolean) { // Boolean
                    Boolean b = (Boolean)value;
                    oos.writeInt(TYPE_BOOLEAN);
                    oos.writeString((String)key);
                    // Booleans travel as the int 1 or 0.
                    oos.writeInt(b.booleanValue() ? 1 : 0);
                } else if (value instanceof byte[]) { // byte[]
                    byte[] data = (byte[])value;
                    oos.writeInt(TYPE_BYTE_ARRAY);
                    oos.writeString((String)key);
                    oos.writeInt(data.length);
                    oos.writeBytes(data);
                }
            }
            return baos.toByteArray();
        } catch (Throwable t) {
            DEBUG.p("InstallableTheme.getBytes() exception: " + t);
            // on failure, null is returned
        } finally {
            // Runs on both the success and the failure path; close may throw IOException, which
            // getBytes declares.
            if (oos != null) {
                oos.close();
                oos = null;
            }
        }
        return null;
    }
    
    // Themes with the same unique identifier (ignoring case) are equal
    @Override
    public boolean equals(Object other) {
        // Identifiers match ignoring case, so "Ocean" and "OCEAN" make two themes equal.
        if (other instanceof InstallableTheme) {
            String id = ((InstallableTheme)other).getUniqueIdentifier();
            String myID = getUniqueIdentifier();
            if (id != null && myID != null
                && id.equalsIgnoreCase(myID))
                return true;
        }
        // Any other case is left to Theme.equals.
        return super.equals(other);
    }
    
    // Hashes the unique identifier
    @Override
    public int hashCode() {
        // Themes without a String uid still get an empty-string identifier here, whose hash is
        // returned.
        String id = getUniqueIdentifier();
        if (id != null)
            return id.hashCode();
        else
            return super.hashCode();
    }

    // @see danger.internal.theme.Theme#getName
    @Override
    public String getName() {
        // The locale string is lowercased into a key, so locale en_US looks up "name-en_us"; if
        // that holds no String, plain "name" is tried, then "" is returned.
        String localeName = Settings.getLocale().toString();
        if (localeName != null && localeName != "") {
            Object value = (mHash != null) ? mHash.get("name-"+localeName.toLowerCase()) : null;
            if (value instanceof String)
                return (String)value;
        }
        Object value = (mHash != null) ? mHash.get("name") : null;
        if (value instanceof String)
            return (String)value;
        else
            return "";
    }

    /**
     * Returns the unique identifier for this theme, or an empty
     * string if none is set.
     */
    public String getUniqueIdentifier() {
        Object value = (mHash != null) ? mHash.get("uid") : null;
        if (value instanceof String)
            return (String)value;
        else
            return "";
    }

    /**
     * Sets the byte[] record index for the database this is being
     * stored to.
     */
    public void setRecordIndex(int idx) {
        mRecordIndex = idx;
    }

    /**
     * Returns the record index for this record. Only valid
     * if setRecordIndex has been called with a valid index.
     */
    public int getRecordIndex() {
        return mRecordIndex;
    }

    // @see danger.internal.theme.Theme#getBitmap
    @Override
    public Bitmap getBitmap(String key) {
        // A stored Bitmap is returned as is; raw bytes are decoded again by ImageCodec on every
        // call, with no caching.
        Object value = (mHash != null) ? mHash.get(key) : null;
        if (value instanceof Bitmap)
            return (Bitmap)value;
        if (value instanceof byte[]) {
            return ImageCodec.decodeImage((byte[])value);
        }
        return super.getBitmap(key);
    }

    // @see danger.internal.theme.Theme#getBitmapData
    @Override
    public byte[] getBitmapData(String key) {
        // Only raw bytes count here; a key holding a decoded Bitmap falls through to the
        // superclass.
        Object value = (mHash != null) ? mHash.get(key) : null;
        if (value instanceof byte[])
            return (byte[])value;
        return super.getBitmapData(key);
    }

    // @see danger.internal.theme.Theme#getBoolean
    @Override
    public boolean getBoolean(String key) {
        Object value = (mHash != null) ? mHash.get(key) : null;
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        return super.getBoolean(key);
    }

    // @see danger.internal.theme.Theme#getInteger
    @Override
    public int getInteger(String key) {
        Object value = (mHash != null) ? mHash.get(key) : null;
        if (value instanceof Integer)
            return ((Integer)value).intValue();
        return super.getInteger(key);
    }

    // @see danger.internal.theme.Theme#getSound
    @Override
    public Tone getSound(String key) {
        Object value = (mHash != null) ? mHash.get(key) : null;
        // Raw bytes become a new Tone on every call, each with a fresh resource ID from
        // ToneGallery and the same fixed arguments that JavaResourceUtils.loadSound uses.
        if (value instanceof byte[])
            return new Tone(
                (byte[])value, ToneGallery.generateResourceID(), false, false,
                5, 90, 1, 4, "open!", "##UI");
        return super.getSound(key);
    }

    // @see danger.internal.theme.Theme#getString
    @Override
    public String getString(String key) {
        Object value = (mHash != null) ? mHash.get(key) : null;
        if (value instanceof String)
            return (String)value;
        return super.getString(key);
    }

    // @see danger.internal.theme.Theme#getStyle
    @Override
    public Style getStyle(String key) {
        Object value = (mHash != null) ? mHash.get(key) : null;
        if (value instanceof Style)
            return (Style)value;
        return super.getStyle(key);
    }

    // Resources come from the hashtable, so nothing is loaded from folders
    @Override
    protected Bitmap loadBitmap(String bitmapFolder, String filename) {
        // Bitmaps come from the table, so there is no folder to load them from.
        return null;
    }

    /**
     * Sounds come from the table as raw bytes, so none are loaded from folders.
     */
    @Override
    protected Tone loadSound(String soundFolder, String filename) {
        return null;
    }

    /**
     * Styles are taken only from the table, never from folders.
     */
    @Override
    protected Style loadStyle(String styleFolder, String filename) {
        return null;
    }

    /**
     * Raw image bytes likewise come only from the table.
     */
    @Override
    protected byte[] loadBitmapData(String bitmapFolder, String filename) {
        return null;
    }

    // Current version of the values contained in getBytes()
    private static int CURRENT_DB_VERSION = 1;
    /**
     * Only the two private constructors leave this null, which is why every getter checks it
     * before the lookup.
     */
    private Hashtable mHash;
    /**
     * Zero until setRecordIndex is called, unless the theme was built from a record.
     */
    private int mRecordIndex;
}
