package danger.app;

import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.system.HardwareCapabilities;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.DateUtils;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * A representation of a photo on the device.
 */
public final class PhotoRecord extends SyncObject implements Storable {

    // Maximum length of a photo record name.
    public static final int MAX_NAME_LENGTH = 32; 

    private static final int UID_FIELD = 0;    // int
    private static final int DEVICE_LAST_MOD_FIELD = 1; // int
    private static final int SERVICE_LAST_MOD_FIELD = 2; // int
    private static final int DATE_CREATED_FIELD = 3; // int
    private static final int WIDTH_FIELD = 4; // int
    private static final int HEIGHT_FIELD = 5; // int
    private static final int DATA_TYPE_FIELD = 6; // int
    private static final int DATA_SIZE_FIELD = 7; // int
    private static final int DATA_FIELD = 8; // byte[] of size DATA_SIZE_FIELD
    private static final int NAME_LENGTH_FIELD = 9; // int
    private static final int NAME_FIELD = 10; // String of length NAME_LENGTH
    private static final int THUMBNAIL_SIZE_FIELD = 11;  // int
    private static final int THUMBNAIL_DATA_FIELD = 12;  // byte[] of length THUMBNAIL_SIZE_FIELD
    private static final int DECODED_BITMAP_SIZE_FIELD = 13; // int
    private static final int DECODED_BITMAP_DATA_FIELD = 14; // byte[] of length DECODED_BITMAP_SIZE_FIELD
    private static final int THUMBNAIL_JPEG_SIZE_FIELD = 15; // int
    private static final int THUMBNAIL_JPEG_DATA_FIELD = 16; // byte[] of length THUMBNAIL_JPEG_SIZE_FIELD

    // The serialized field data of this PhotoRecord. The array is reallocated
    // whenever a variable-length field changes size.
    private byte[] mData;

    // Controls whether or not an attempt is made to synchronize this object with the
    // ObjectStore data.
    private boolean mSyncWithObjectStore;

    // JPEG file this PhotoRecord represents, or null if the record holds its own data.
    private File mFile;

    // Creation date read from the JPEG file, falling back to the file's
    // modification time. Cached on first access.
    private Date mFileCachedTimestamp;

    // Soft reference to the decoded Bitmap, allowing the Java VM to reclaim it
    // if memory is needed. It is regenerated on demand.
    private SoftReference mDecodedBitmapReference;

    // Soft reference to the thumbnail Bitmap, allowing the Java VM to reclaim it
    // if memory is needed. It is regenerated on demand.
    private SoftReference mThumbnailReference;

    // Observers of this photo.
    private Vector mObservers;

    // Handled type for a JPEG data image.
    public static final int JPEGDATA_TYPE = 2;

    /**
     * Standard PhotoRecord constructor, used to build an empty object.
     */
    public PhotoRecord() {
        // Forty-eight bytes holds the eight fixed ints plus the four size ints of empty variable
        // fields (name, thumbnail, decoded bitmap and thumbnail JPEG), all zero. That is 12 ints
        // of 4 bytes.
        mData = new byte[48];
        mSyncWithObjectStore = false;
        mObservers = new Vector();
        // Copies the UID held by the superclass into the serialized buffer, so getUid() agrees
        // with mUID.
        setUid(mUID);
    }

    /**
     * Standard PhotoRecord constructor, used to build an object from raw
     * bitmap data after a photo has been taken.
     * 
     * @param rawData A byte[] containing the raw bitmap data.
     * @param rawDataSize The size of the data we are passing in.
     * @param rawDataType The type of the data we are passing in.
     * @param width The width in pixels of the bitmap we are passing in.
     * @param height The height in pixels of the bitmap we are passing in.
     */
    public PhotoRecord(byte[] rawData, int rawDataSize, int rawDataType, int width, int height) {
        mData = new byte[48];
        mSyncWithObjectStore = false;
        mObservers = new Vector();
        // Copies the UID held by the superclass into the serialized buffer, so getUid() agrees
        // with mUID.
        setUid(mUID);

        // The data type must be stored before the name is set, because setNameInternal adds ".jpg"
        // only when the type is JPEGDATA_TYPE.
        setRawBitmapData(rawData, rawDataSize, rawDataType, width, height);
        setNameInternal("");

        Date date;
        try {
            // If the JPEG carries no readable date, the NullPointerException is caught and the
            // current time is used instead.
            date = DateUtils.javaDateToDangerDate(ImageCodec.getJPEGDateTime(rawData));
        }
        catch (NullPointerException npe) {
            date = null;
        }

        if (date == null) {
            date = new Date();
        }

        setDateCreated(date);
        touchDeviceMod();
    }

    /**
     * Returns a photo record representing an existing JPEG file.
     * 
     * @param filepath The path (absolute path) to an existing JPEG file.
     */
    public PhotoRecord(String filepath) {
        this();
        mFile = new File(filepath);
        mFileCachedTimestamp = null;
    }

    /**
     * Special PhotoRecord constructor used to create an object wrapper after
     * reading an object in from the object store. The byte[] passed in is
     * directly assigned the buffer used to store local object data. It is
     * possible that this buffer may have to be grown in order to accommodate
     * objects which contain large amounts of image data!
     */
    PhotoRecord(byte[] data) {
        // The buffer is adopted as-is, not copied, so changes through this record affect the
        // caller's array until the first reallocation.
        mData = data;
        mSyncWithObjectStore = true;
        mObservers = new Vector();

        // If a PhotoRecord buffer will not cover an attempted field insertion,
        // the buffer is grown to accommodate the field.
        int o = getFieldOffset(THUMBNAIL_SIZE_FIELD);
        if (o >= mData.length) {
            DEBUG.p("*** GROWING 'mDATA' FOR PHOTO RECORD ***");
            byte[] wideData = new byte[o + 4];
            System.arraycopy(mData, 0, wideData, 0, mData.length);
            mData = wideData;
        }
        o = getFieldOffset(DECODED_BITMAP_SIZE_FIELD);
        if (o >= mData.length) {
            DEBUG.p("*** GROWING 'mDATA' FOR PHOTO RECORD ***");
            byte[] wideData = new byte[o + 4];
            System.arraycopy(mData, 0, wideData, 0, mData.length);
            mData = wideData;
        }
        o = getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD);
        if (o >= mData.length) {
            DEBUG.p("*** GROWING 'mDATA' FOR PHOTO RECORD ***");
            byte[] wideData = new byte[o + 4];
            System.arraycopy(mData, 0, wideData, 0, mData.length);
            mData = wideData;
        }
        // Loads the superclass's identity and modification times from the stored bytes.
        mUID = getUid();
        mDeviceLastMod = getDeviceLastMod();
        mServiceLastMod = getServiceLastMod();
    }

    // Required by the Storable interface.
    public final int getClassID() {
        return NetworkObject.TYPE_PHOTO_RECORD;
    }

    // Required by the Storable interface.
    public final int getClassVersion() {
        return PhotoGallery.getProtocolVersion();
    }

    // Returns the unique id stored in this record.
    public final synchronized int getUid() {
        return ByteArray.readInt(mData, getFieldOffset(UID_FIELD));
    }

    /**
     * Compares this PhotoRecord object to another one to determine if they are
     * equal. If both records are backed by files, this function just compares
     * the File objects associated with them.
     */
    public boolean equals(Object object) {
        // Two file-backed records are equal when they point at the same file. Any other pair falls
        // back to the superclass comparison.
        if (object instanceof PhotoRecord) {
            File f1 = getFile();
            File f2 = ((PhotoRecord)object).getFile();
            if (f1 != null && f2 != null) {
                return f1.equals(f2);
            }
        }

        return super.equals(object);
    }

    /**
     * Overridden to stay consistent with equals(Object).
     */
    public int hashCode() {
        // Uses the same split as equals(): the file's hash for file-backed records and the
        // superclass hash otherwise.
        File f = getFile();
        return f != null ? f.hashCode() : super.hashCode();
    }

    /**
     * Returns the local date/time of the last time this object was modified
     * <b>on the Danger device</b>.
     */
    public final synchronized int getDeviceLastMod() {
        return ByteArray.readInt(mData, getFieldOffset(DEVICE_LAST_MOD_FIELD));
    }

    /**
     * Returns the date/time of the last time this object was modified
     * <b>on the service</b>.
     */
    public final synchronized int getServiceLastMod() {
        return ByteArray.readInt(mData, getFieldOffset(SERVICE_LAST_MOD_FIELD));
    }

    /**
     * The date/time of creation of this object.
     */
    public final synchronized Date getDateCreated() {
        File file = getFile();
        if (file != null) {
            // The file's creation date is read once and cached. Renaming or rotating the photo
            // resets the cache.
            if (mFileCachedTimestamp == null) {
                FileInputStream s = null;
                try {
                    s = new FileInputStream(file);
                    mFileCachedTimestamp = DateUtils.javaDateToDangerDate(ImageCodec.getJPEGDateTime(s));
                }
                catch (NullPointerException npe) {
                    mFileCachedTimestamp = null;
                }
                catch (IOException e) {
                    mFileCachedTimestamp = null;
                }
                finally {
                    try {
                        if (s != null) s.close();
                        s = null;
                    }
                    catch (Exception e) {
                        DEBUG.p("PhotoRecord getDateCreated() close caught exception: " + e.toString());
                        e.printStackTrace();
                    }
                }
                if (mFileCachedTimestamp == null) {
                    // File.lastModified() is in milliseconds, while Date here takes seconds. For
                    // example, 1000000000000 ms becomes 1000000000.
                    mFileCachedTimestamp = new Date(
                        (int)(file.lastModified() / 1000L));
                }
            }
            return mFileCachedTimestamp;
        }
        else {
            return new Date(ByteArray.readInt(mData, getFieldOffset(DATE_CREATED_FIELD)));
        }
    }

    /**
     * The width of the associated photo.
     */
    public final synchronized int getWidth() {
        int w = ByteArray.readInt(mData, getFieldOffset(WIDTH_FIELD));
        // A width of 0 means it is not yet known. For file-backed records, both dimensions are
        // read from the JPEG header and stored, so the next call skips the file. On failure, 0 is
        // returned.
        if (w == 0) {
            File file = getFile();
            if (file != null) {
                FileInputStream s = null;
                try {
                    s = new FileInputStream(file);
                    Rect dims = ImageCodec.getJPEGDimensions(s);
                    w = dims.getWidth();
                    setWidth(w);
                    setHeight(dims.getHeight());
                }
                catch (Exception e) {
                    DEBUG.p("PhotoRecord getWidth() caught exception: " + e.toString());
                    e.printStackTrace();
                }
                finally {
                    try {
                        if (s != null) s.close();
                        s = null;
                    }
                    catch (Exception e) {
                        DEBUG.p("PhotoRecord getWidth() close caught exception: " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        return w;
    }

    /**
     * The height in pixels of the associated photo.
     */
    public final synchronized int getHeight() {
        int h = ByteArray.readInt(mData, getFieldOffset(HEIGHT_FIELD));
        // A height of 0 means it is not yet known. This fills in both dimensions from the file,
        // just as getWidth() does.
        if (h == 0) {
            File file = getFile();
            if (file != null) {
                FileInputStream s = null;
                try {
                    s = new FileInputStream(file);
                    Rect dims = ImageCodec.getJPEGDimensions(s);
                    h = dims.getHeight();
                    setHeight(h);
                    setWidth(dims.getWidth());
                }
                catch (Exception e) {
                    DEBUG.p("PhotoRecord getHeight() caught exception: " + e.toString());
                    e.printStackTrace();
                }
                finally {
                    try {
                        if (s != null) s.close();
                        s = null;
                    }
                    catch (Exception e) {
                        DEBUG.p("PhotoRecord getWidth() close caught exception: " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        return h;
    }

    /**
     * Returns the File associated with this PhotoRecord, or 'null' if the
     * record holds its own data.
     */
    public final synchronized File getFile() {
        return mFile;
    }

    /**
     * Retrieves the user-specified name of this photo record.
     */
    public final synchronized String getName() {
        if (mFile != null) {
            return mFile.getName();
        }
        else {
            int s = ByteArray.readInt(mData, getFieldOffset(NAME_LENGTH_FIELD));
            return readString(getFieldOffset(NAME_FIELD), s);
        }
    }

    /**
     * Sets the name of this photo.
     */
    public final synchronized void setName(String newName) {
        renamePhoto(newName);
    }

    /**
     * Renames this photo, appending ".JPG" if the name lacks it.
     */
    public final synchronized boolean renamePhoto(String newName) {
        // A null or empty name is rejected before ".JPG" is appended, so the photo is never named
        // just ".JPG".
        if (newName == null || newName.length() == 0) return false;
        if (!StringUtils.endsWithIgnoreCase(newName, ".JPG")) {
            newName += ".JPG";
        }

        boolean ok = true;
        if (mFile != null) {
            // Rejects any name that contains a path separator, since File.getName() would then
            // differ from the name given. This keeps the renamed file in the same directory.
            if (!new File(newName).getName().equals(newName)) {
                return false;
            }
            File newFile = new File(mFile.getParent() + "/" + newName);
            // If the rename fails, mFile keeps the old path and observers are not notified.
            if ((ok = mFile.renameTo(newFile)) == true) {
                mFile = newFile;
                mFileCachedTimestamp = null;
            }
            else {
                DEBUG.p("File.renameTo() failure renaming " + mFile.getAbsolutePath() + " to " + newFile.getAbsolutePath());
            }
        }
        else {
            // Records that hold their own data only change the stored name, which counts as a
            // local modification.
            setNameInternal(newName);
            touchDeviceMod();
        }
        if (ok) {
            notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.NAME_CHANGED, 0, this);
        }
        return ok;
    }

    /**
     * Returns the absolute path of the associated file, or null.
     */
    public final synchronized String getFilesystemPath() {
        return mFile != null ? mFile.getAbsolutePath() : null;
    }

    /**
     * The type of data used to store the photo. Currently recognized values are:
     *
     * <ul>
     * <li> {@link #JPEGDATA_TYPE} </li>
     * </ul>
     */
    public final synchronized int getRawBitmapDataType() {
        return mFile != null ? JPEGDATA_TYPE : ByteArray.readInt(mData, getFieldOffset(DATA_TYPE_FIELD));
    }

    /**
     * The size in bytes of the raw (JPEG) bitmap data representing the photo.
     */
    public final synchronized int getRawBitmapDataSize() {
        return mFile != null ? (int)mFile.length() : ByteArray.readInt(mData, getFieldOffset(DATA_SIZE_FIELD));
    }

    /**
     * The raw data representing the photo.
     */
    public final synchronized byte[] getRawBitmapData() {
        byte[] rawData = null;
        try {
            if (mFile != null) {
                rawData = new byte[(int)mFile.length()];
                FileInputStream i = new FileInputStream(mFile);
                int offset = 0;
                int l;
                for (l = i.read(rawData, offset, rawData.length);
                    l != -1 && offset + l < rawData.length;
                    offset += l, l = i.read(rawData, offset, rawData.length - offset)) {
                }
                i.close();
            }
            else {
                int n = ByteArray.readInt(mData, getFieldOffset(DATA_SIZE_FIELD));
                rawData = readBytes(getFieldOffset(DATA_FIELD), n);
            }
        }
        catch (Exception exception) {
            DEBUG.p("PhotoRecord.getRawBitmapData() caught exception: " + exception.toString());
            exception.printStackTrace();
        }
        return rawData;
    }

    /**
     * Returns the thumbnail image representing this photo. This image will
     * be decoded on demand by the call.
     */
    public final synchronized Bitmap getThumbnailBitmap() {
        if ((mThumbnailReference == null) || (mThumbnailReference.get() == null)) {
            generateThumbnail();
        }
        // Can return null when no thumbnail could be built at all.
        return (Bitmap)mThumbnailReference.get();
    }

    /**
     * Returns the thumbnail image representing this photo, decoded on demand
     * with the given preferred dimensions.
     */
    public final synchronized Bitmap getThumbnailBitmapWithHints(int w, int h) {
        if ((mThumbnailReference == null) || (mThumbnailReference.get() == null)) {
            generateThumbnailWithHints(w, h);
        }
        return (Bitmap)mThumbnailReference.get();
    }

    /**
     * Returns a decoded bitmap of this photo fitted to the given preferred
     * dimensions, roughly maintaining the image's aspect ratio.
     */
    public final synchronized Bitmap getDecodedBitmapWithHints(int w, int h) {
        if ((mDecodedBitmapReference == null) || (mDecodedBitmapReference.get() == null)) {
            generateDecodedBitmapWithHints(w, h);
        }
        return (Bitmap)mDecodedBitmapReference.get();
    }

    /**
     * Returns a screen-sized bitmap of this photo, roughly maintaining the
     * image's aspect ratio. The bitmap is decoded again whenever the cached
     * one has been reclaimed.
     */
    public final synchronized Bitmap getDecodedBitmap() {
        if ((mDecodedBitmapReference == null) || (mDecodedBitmapReference.get() == null)) {
            generateDecodedBitmap();
        }
        return (Bitmap)mDecodedBitmapReference.get();
    }


    /**
     * Whether decoded bitmap data is stored in this record.
     */
    public final boolean decodedBitmapAvailable() {
        // A decoded-bitmap size of 0 means no decoded data is stored.
        final int size = getDecodedBitmapDataSize();
        return (size != 0);
    }

    /**
     * Clears the stored decoded bitmap data and thumbnail data.
     */
    public final void clearDecodedBitmap() {
        setDecodedBitmapData(new byte[0], 0);
    }

    /**
     * Rotates the photo by the specified amount (90, 180 or 270 degrees) and
     * re-writes the data to the photo record.
     */
    public final synchronized void rotatePhoto(int degrees) {
        // Any other angle is ignored without error.
        if (degrees != 90 && degrees != 180 && degrees != 270) return;
        // A quarter turn swaps the dimensions. For example, 640x480 rotated by 90 degrees becomes
        // 480x640. These values are captured before the data changes.
        int w = (degrees == 90 || degrees == 270) ? getHeight() : getWidth();
        int h = (degrees == 90 || degrees == 270) ? getWidth() : getHeight();

        FileInputStream in = null;
        File tempFile = null;
        FileOutputStream out = null;
        try {
            if (mFile != null) {
                in = new FileInputStream(mFile);
                // The temporary file is created in the photo's own directory, so the final rename
                // does not cross directories.
                tempFile = File.createTempFile("TEMP", ".JPG", mFile.getParentFile());
                out = new FileOutputStream(tempFile);
                ImageCodec.rotateJPEG(in, out, degrees);
                out.close();
                out = null;
                in.close();
                in = null;
                String path = mFile.getAbsolutePath();
                // The original is moved aside before the rotated temp file is renamed into its path,
                // and is restored if that rename fails. A new File object is made for the same path.
                File backup = File.createTempFile("BACKUP", ".JPG", mFile.getParentFile());
                backup.delete();
                if (!mFile.renameTo(backup)) {
                    throw new IOException("cannot move " + path);
                }
                mFile = new File(path);
                if (!tempFile.renameTo(mFile)) {
                    backup.renameTo(mFile);
                    throw new IOException("cannot rename " + tempFile.getAbsolutePath() + " to " + path);
                }
                backup.delete();
                setWidth(w);
                setHeight(h);
                // Rotation rewrites the file, so the cached creation date is read again next time.
                mFileCachedTimestamp = null;
            }
            else {
                byte[] data = getRawBitmapData();
                // The output buffer holds w * h bytes. rotateJPEG reports how many bytes it
                // actually wrote, and only a positive count replaces the stored data.
                byte[] rotated = new byte[w * h];
                int bytesDecoded = ImageCodec.rotateJPEG(data, 0, data.length, rotated, degrees);
                if (bytesDecoded > 0) {
                    setRawBitmapData(rotated, bytesDecoded, getRawBitmapDataType(), w, h);
                    if (isSyncedWithObjectStore()) {
                        PhotoGallery.instance().rotateRecord(this, degrees);
                    }
                }
            }
            // Any stored decoded bitmap and thumbnail show the old orientation, so they are
            // discarded.
            clearDecodedBitmap();
            notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.RECORD_ROTATED, 0, this);
        }
        catch (Exception e) {
            DEBUG.p("PhotoRecord.rotatePhoto() caught exception: " + e.toString());
            e.printStackTrace();
        }
        finally {
            try {
                if (out != null) out.close();
                out = null;
            }
            catch (Exception e) { }
            try {
                if (in != null) in.close();
                in = null;
            }
            catch (Exception e) { }
            try {
                // The temp file is removed only if it still exists, that is, if it was never
                // renamed into place.
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile = null;
            }
            catch (Exception e) { }
        }
    }

    /**
     * Adds a listener which expects to receive events relating to the observed
     * photo.
     */
    public final synchronized void addObserver(Listener obs) {
        if (obs == null) return;
        synchronized (mObservers) {
            // Observers are kept as weak references and compared by identity, so the same listener
            // is added only once.
            int n = mObservers.size(); boolean b = false;
            for (int i = 0; (i < n) && (b == false); i++) {
                b = (obs == ((WeakReference)mObservers.elementAt(i)).get());
            }
            if (b == false) {
                mObservers.addElement(new WeakReference(obs));
            }
        }
    }

    /**
     * Removes a listener, eliminating it from the set of objects which receive
     * notification when the observed photo changes.
     */
    public final synchronized void removeObserver(Listener obs) {
        if (obs == null) return;
        synchronized (mObservers) {
            int n = mObservers.size();
            // Scans backwards so that removing an element does not shift entries that have not
            // been visited yet.
            for (int i = n - 1; i >= 0; i--) {
                if (obs == ((WeakReference)mObservers.elementAt(i)).get()) {
                    mObservers.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Causes this SyncObject to be updated from another, similar object. Must
     * call the superclass method before doing anything.
     */
    public final synchronized void update(SyncObject o) {
        try {
            super.update(o);

            // The service thinks we're in synch, so we should do the same.
            setDeviceLastMod(mDeviceLastMod);
            setServiceLastMod(mServiceLastMod);

            // Copy the name from the update object.
            PhotoRecord sync = (PhotoRecord)o;
            // The name is rewritten only when it differs, since every write reallocates the
            // buffer.
            if (getName().compareTo(sync.getName()) != 0) {
                setNameInternal(sync.getName());
            }
            notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.RECORD_UPDATED, 0, this);
        }
        catch (Exception e) {
            DEBUG.p("PhotoRecord.update() caught exception: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Updates this PhotoRecord with a new UID and notifies observers,
     * passing the previous UID.
     */
    public final synchronized void updateUID(int uid) {
        int oldUid = mUID;
        // The old UID is kept before the superclass replaces it, so observers receive both the old
        // and the new value.
        super.updateUID(uid);
        setUid(mUID);
        notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.UID_CHANGED, oldUid, this);
    }

    /**
     * Signals that the object has been locally modified by updating its local
     * modification date in the object.
     */
    public final synchronized void touchDeviceMod() {
        super.touchDeviceMod();
        // Mirrors the modification time set by the superclass into the serialized buffer.
        setDeviceLastMod(mDeviceLastMod);
    }

    public final synchronized void writeToStream(ObjectOutputStream objectStream) throws IOException {
        super.writeToStream(objectStream);
        // The field order here must match readFromStream: date, height, width, type, name, then
        // data.
        objectStream.writeInt(getDateCreated().getUnixTimeGMT());
        objectStream.writeInt(getHeight());
        objectStream.writeInt(getWidth());
        objectStream.writeInt(getRawBitmapDataType());
        objectStream.writeString(getName());
        objectStream.writeBinary(getRawBitmapData());
    }

    public final synchronized void readFromStream(ObjectInputStream objectStream, int v) throws IOException, ObjectFormatException {
        super.readFromStream(objectStream, v);

        // Mirrors the superclass fields just read into the serialized buffer.
        setUid(mUID);
        setDeviceLastMod(mDeviceLastMod);
        setServiceLastMod(mServiceLastMod);
        setDateCreated(new Date(objectStream.readInt()));
        int height = objectStream.readInt();
        int width = objectStream.readInt();
        int type = objectStream.readInt();
        // The type is stored before the name, so setNameInternal can decide whether to add ".jpg".
        setRawBitmapDataType(type);
        setNameInternal(objectStream.readString());

        // Read the raw bitmap data and store it with its size, type and dimensions.
        byte[] rawData = objectStream.readBinary();
        // The stored size is the array's actual length, so it always covers the bytes that were
        // read.
        setRawBitmapData(rawData, rawData.length, type, width, height);
    }

    // Debugging only
    public final synchronized void dumpRecord() {
        DEBUG.p("--- Dumping PhotoRecord");
        DEBUG.p("Uid: " + getUid() + " at offset " + getFieldOffset(UID_FIELD));
        DEBUG.p("Device mod: " + getDeviceLastMod() + " at offset " + getFieldOffset(DEVICE_LAST_MOD_FIELD));
        DEBUG.p("Service mod: " + getServiceLastMod() + " at offset " + getFieldOffset(SERVICE_LAST_MOD_FIELD));
        DEBUG.p("Date: " + getDateCreated().getUnixTimeGMT() + " at offset " + getFieldOffset(DATE_CREATED_FIELD));
        DEBUG.p("Width: " + getWidth() + " at offset " + getFieldOffset(WIDTH_FIELD));
        DEBUG.p("Height: " + getHeight() + " at offset " + getFieldOffset(HEIGHT_FIELD));
        DEBUG.p("Type: " + getRawBitmapDataType() + " at offset " + getFieldOffset(DATA_TYPE_FIELD));
        DEBUG.p("Data size: " + getRawBitmapDataSize() + " at offset " + getFieldOffset(DATA_SIZE_FIELD));
        DEBUG.p("Name:");
        DEBUG.hexDump(getName().getBytes(), 0, true, false);
        DEBUG.p("Data:");
        DEBUG.hexDump(getRawBitmapData(), 0, false, true);
        DEBUG.p("--- End");
    }

    /////////////////////////////////////////////////////////////////
    // The remainder of this class is package-private
    /////////////////////////////////////////////////////////////////

    /**
     * Returns the current object data.
     */
    final byte[] getByteArray() {
        return mData;
    }

    final synchronized void releaseDecodedBitmap() {
        setDecodedBitmapData(new byte[0], 0);
    }

    /**
     * If true, then the object is synchronized with the object store.
     */
    final boolean isSyncedWithObjectStore() {
        return mSyncWithObjectStore;
    }

    /**
     * Sets whether or not the object is synchronized with the object store.
     */
    final void setSyncedWithObjectStore(boolean shouldSync) {
        mSyncWithObjectStore = shouldSync;
    }

    /////////////////////////////////////////////////////////////////
    // The remainder of this class is private
    /////////////////////////////////////////////////////////////////

    private final synchronized void setUid(int uid) {
        ByteArray.writeInt(mData, getFieldOffset(UID_FIELD), uid);
    }

    private final synchronized void setDeviceLastMod(int mod) {
        ByteArray.writeInt(mData, getFieldOffset(DEVICE_LAST_MOD_FIELD), mod);
    }

    private final synchronized void setServiceLastMod(int mod) {
        ByteArray.writeInt(mData, getFieldOffset(SERVICE_LAST_MOD_FIELD), mod);
    }

    private final synchronized void setRawBitmapData(byte[] rawData, int rawDataSize, int rawDataType, int width, int height) {
        // A null array or a negative size is stored as empty data.
        if (rawData == null) rawData = new byte[0];
        if (rawDataSize < 0) rawDataSize = 0;
        writeBytes(DATA_FIELD, rawData, rawDataSize);
        // The size is written after writeBytes, which still needs the old size to move the
        // trailing fields.
        setRawBitmapDataSize(rawDataSize);
        setRawBitmapDataType(rawDataType);
        setWidth(width);
        setHeight(height);

        // Keep these references cleared so we don't leak memory.
        mThumbnailReference = null;
        mDecodedBitmapReference = null;
    }

    private final synchronized void setRawBitmapDataType(int dataType) {
        ByteArray.writeInt(mData, getFieldOffset(DATA_TYPE_FIELD), dataType);
    }

    private final synchronized void setWidth(int width) {
        ByteArray.writeInt(mData, getFieldOffset(WIDTH_FIELD), width);
    }

    private final synchronized void setHeight(int height) {
        ByteArray.writeInt(mData, getFieldOffset(HEIGHT_FIELD), height);
    }

    private final synchronized void setDateCreated(Date date) {
        ByteArray.writeInt(mData, getFieldOffset(DATE_CREATED_FIELD), date.getUnixTimeGMT());
    }

    private final synchronized void setNameLength(int nameLength) {
        ByteArray.writeInt(mData, getFieldOffset(NAME_LENGTH_FIELD), nameLength);
    }

    private final synchronized void setNameInternal(String name) {
        // JPEG names always end in ".jpg", compared without regard to case.
        if (getRawBitmapDataType() == JPEGDATA_TYPE && !StringUtils.endsWithIgnoreCase(name, ".jpg")) {
            name += ".jpg";
        }
        writeString(NAME_FIELD, name);
        // The length is stored in bytes of the default encoding, not in characters, because
        // NAME_FIELD holds that encoded form.
        setNameLength(name.getBytes().length);
    }

    private final synchronized void setRawBitmapDataSize(int dataSize) {
        ByteArray.writeInt(mData, getFieldOffset(DATA_SIZE_FIELD), dataSize);
    }

    private final synchronized void setDecodedBitmapDataSize(int dataSize) {
        ByteArray.writeInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD), dataSize);
    }

    private final synchronized int getDecodedBitmapDataSize() {
        return ByteArray.readInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD));
    }

    private final synchronized byte[] getDecodedBitmapData() {
        int n = ByteArray.readInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD));
        return readBytes(getFieldOffset(DECODED_BITMAP_DATA_FIELD), n);
    }

    /**
     * Stores decoded bitmap data and also empties the thumbnail JPEG, since setThumbnailData is
     * called with size 0. Passing an empty array with size 0 clears both.
     */
    final synchronized void setDecodedBitmapData(byte[] data, int dataSize) {
        // Keep these references cleared so we don't leak memory.
        mThumbnailReference = null;
        mDecodedBitmapReference = null;
        writeBytes(DECODED_BITMAP_DATA_FIELD, data, dataSize);
        setDecodedBitmapDataSize(dataSize);
        setThumbnailData(data, 0);
        notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.BITMAP_DECODED, 0, this);

    }

    private final synchronized void setThumbnailDataSize(int dataSize) {
        ByteArray.writeInt(mData, getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD), dataSize);
    }

    private final synchronized byte[] getThumbnailData() {
        int nThumbBytes = ByteArray.readInt(mData, getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD));
        return readBytes(getFieldOffset(THUMBNAIL_JPEG_DATA_FIELD), nThumbBytes);
    }

    private final synchronized void setThumbnailData(byte[] thumbnail, int thumbnailSize) {
        // Keep these references cleared so we don't leak memory.
        mThumbnailReference = null;
        writeBytes(THUMBNAIL_JPEG_DATA_FIELD, thumbnail, thumbnailSize);
        setThumbnailDataSize(thumbnailSize);
    }
    
    /**
     * Default thumbnail bitmap dimensions, derived from the screen height.
     */
    public static final int THUMBNAIL_HEIGHT = HardwareCapabilities.getScreenHeight() / 2;
    public static final int THUMBNAIL_WIDTH = THUMBNAIL_HEIGHT * 1280 / 1024;

    final synchronized void generateThumbnail() {
        generateThumbnailWithHints(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
    }

    /**
     * Generates the thumbnail. w,h represent a preferred bounding box for the
     * generated thumbnail, NOT an absolute value.
     */
    final synchronized void generateThumbnailWithHints(int w, int h) {
        Bitmap bmp = null;
        try {
            if (mFile != null) {
                FileInputStream s = null;
                try {
                    s = new FileInputStream(mFile);
                    bmp = ImageCodec.decodeJPEGThumbnail(s, w, h);
                }
                finally {
                    try {
                        if (s != null) s.close();
                        s = null;
                    }
                    catch (Exception e) {
                        DEBUG.p("generateThumbnailWithHints close caught exception: " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
            else {
                int n = ByteArray.readInt(mData, getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD));
                byte[] data = readBytes(getFieldOffset(THUMBNAIL_JPEG_DATA_FIELD), n);
                if (data != null && data.length > 0) {
                    bmp = ImageCodec.decodeJPEG(data, 0, data.length, Screen.getColorSpace(), w, h);
                }
            }

            // If no thumbnail could be decoded, scale down the decoded
            // version of the image, keeping its aspect ratio.
            if (bmp == null) {
                Bitmap dimgs = getDecodedBitmap();
                if (dimgs != null) {
                    Rect deviceAspect = new Rect(dimgs.getWidth(), dimgs.getHeight());
                    double bAspectRatio = deviceAspect.getWidth() / (double)deviceAspect.getHeight();
                    Rect desiredAspect = new Rect();
                    // For example, a 320x240 decoded image with w = 150 gives 150 x (int)(150 /
                    // 1.333) = 150x112.
                    if (dimgs.getWidth() >= dimgs.getHeight()) {
                        // landscape photos => set width to thumbnail width, adjust height
                        desiredAspect.setSize(w, (int)(w / bAspectRatio));
                    }
                    else {
                        // portrait photos => set height to thumbnail height, adjust width
                        desiredAspect.setSize((int)(h * bAspectRatio), h);
                    }
                    bmp = new Bitmap(desiredAspect.getWidth(), desiredAspect.getHeight());
                    Bitmap.copyBits(bmp, desiredAspect, dimgs, deviceAspect);
                }
            }
        }
        catch (Exception exception) {
            DEBUG.p("PhotoRecord.generateThumbnail() caught exception: " + exception.toString());
            exception.printStackTrace();
        }

        // The reference is replaced even when bmp is null, so getters return null rather than
        // fail, and they retry on the next call.
        mThumbnailReference = new SoftReference(bmp);
    }

    final synchronized void generateDecodedBitmap() {
        generateDecodedBitmapWithHints(Screen.getWidth(), Screen.getHeight());
    }

    final synchronized void generateDecodedBitmapWithHints(int dstWidth, int dstHeight) {
        final int w = dstWidth, h = dstHeight;

        Bitmap decodedBitmap = null;
        try {
            Bitmap fullsize;
            if (mFile != null) {
                FileInputStream s = new FileInputStream(mFile);
                fullsize = ImageCodec.decodeJPEG(s, Screen.getColorSpace(), w, h); 
                s.close();
            }
            else {
                byte[] photoData = getRawBitmapData();
                fullsize = ImageCodec.decodeJPEG(photoData, 0, photoData.length, Screen.getColorSpace(), w, h); 
            }

            if (fullsize != null) {
                int resWidth = w;
                int resHeight = h;

                // Keep the requested width for landscape images and the
                // requested height for portrait images, preserving the aspect ratio.
                if (fullsize.getWidth() >= fullsize.getHeight()) {
                    double fsAspectWH = fullsize.getHeight() / (double)fullsize.getWidth();
                    resHeight = (int)((double)resWidth * fsAspectWH);
                }
                else {
                    double fsAspectWH = (double)fullsize.getWidth() / fullsize.getHeight();
                    resWidth = (int)((double)resHeight * fsAspectWH);
                }

                decodedBitmap = new Bitmap(resWidth, resHeight);
                decodedBitmap.copyScaled(fullsize);
            }
            else {
                DEBUG.p("GENERATE DECODED BITMAP PRODUCED A 'null' FULLSIZE BITMAP.");
            }
        }
        catch (Exception exception) {
            DEBUG.p("PhotoRecord.generateDecodedBitmap() caught exception:" + exception.toString());
            exception.printStackTrace();
        }
        // A null bitmap is also wrapped, so getDecodedBitmap() returns null and tries the decode
        // again next time.
        mDecodedBitmapReference = new SoftReference(decodedBitmap);
    }

    /**
     * Notifies all observers who are listening to this photo of a change in
     * state.
     */
    private final void notifyObservers(int eventSource, int eventType, int eventData, Object eventObj) {
        synchronized (mObservers) {
            int n = mObservers.size();
            // Listeners that have been garbage-collected are removed as they are found. The index
            // and count step back so the entry shifted into this slot is not skipped.
            for (int i = 0; i < n; i++) {
                Listener obs = (Listener)((WeakReference)mObservers.elementAt(i)).get();
                if (obs != null) {
                    obs.sendEvent(eventSource, eventType, eventData, eventObj);
                }
                else {
                    mObservers.removeElementAt(i--);
                    n--;
                }
            }
        }
    }

    /**
     * Computes the byte offset of a field in mData. Fields 0 to 8 sit at fixed offsets of 4 *
     * field, so DATA_FIELD always starts at 32. Every later field is found by adding up the stored
     * sizes of the variable-length fields before it, so its offset depends on those size ints
     * being correct. With an empty buffer (all sizes 0), NAME_LENGTH is at 32, THUMBNAIL_SIZE at
     * 36, DECODED_BITMAP_SIZE at 40 and THUMBNAIL_JPEG_SIZE at 44. Unknown field numbers return
     * -1.
     */
    private int getFieldOffset(int fieldNumber) {
        int offset = -1;
        switch (fieldNumber) {
        case UID_FIELD:
        case DEVICE_LAST_MOD_FIELD:
        case SERVICE_LAST_MOD_FIELD:
        case DATE_CREATED_FIELD:
        case WIDTH_FIELD:
        case HEIGHT_FIELD:
        case DATA_TYPE_FIELD:
        case DATA_SIZE_FIELD:
        case DATA_FIELD:
                offset = 4 * fieldNumber;
                break;
        case NAME_LENGTH_FIELD:
                // The name length follows the raw data, so its position moves whenever the stored
                // DATA_SIZE changes. With 1000 bytes of JPEG data it is at 32 + 1000 = 1032.
                int dataSize = ByteArray.readInt(mData, getFieldOffset(DATA_SIZE_FIELD));
                offset = getFieldOffset(DATA_FIELD) + dataSize;
                break;
        case NAME_FIELD:
                offset = getFieldOffset(NAME_LENGTH_FIELD) + 4;
                break;
        case THUMBNAIL_SIZE_FIELD:
                // The thumbnail size field follows the name, whose length is
                // stored just before it.
                int nameLength = ByteArray.readInt(mData, getFieldOffset(NAME_LENGTH_FIELD));
                offset = getFieldOffset(NAME_FIELD) + nameLength;
                break;
        case THUMBNAIL_DATA_FIELD:
                offset = getFieldOffset(THUMBNAIL_SIZE_FIELD) + 4;
                break;
        case DECODED_BITMAP_SIZE_FIELD:
                // The size of the thumbnail bitmap data is retrieved from the
                // field just preceding the byte[] of thumbnail data.
                int tdatSize = ByteArray.readInt(mData, getFieldOffset(THUMBNAIL_SIZE_FIELD));
                offset = getFieldOffset(THUMBNAIL_DATA_FIELD) + tdatSize;
                break;
        case DECODED_BITMAP_DATA_FIELD:
                offset = getFieldOffset(DECODED_BITMAP_SIZE_FIELD) + 4;
                break;
        case THUMBNAIL_JPEG_SIZE_FIELD:
                // The size of the decoded bitmap data is retrieved from the
                // field just preceding the byte[] of decoded bitmap data.
                int bitmapSize = ByteArray.readInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD));
                offset = getFieldOffset(DECODED_BITMAP_DATA_FIELD) + bitmapSize;
                break;
        case THUMBNAIL_JPEG_DATA_FIELD:
                offset = getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD) + 4;
                break;
        }
        return offset;
    }

    private String readString(int offset, int length) {
        String s = null;
        try {
            // An out-of-range offset or length makes the name read as an empty string.
            s = new String(mData, offset, length);
        }
        catch (ArrayIndexOutOfBoundsException exception) {
            DEBUG.p("PhotoRecord.readString() caught ArrayIndexOutOfBoundsException:" + exception.toString());
            exception.printStackTrace();
            return "";
        }
        return s;
    }

    private void writeString(int offset, String newString) {
        writeBytes(offset, newString.getBytes(), newString.getBytes().length);
    }

    private byte[] readBytes(int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(mData, offset, bytes, 0, length);
        return bytes;
    }

    /**
     * Replaces the contents of a variable-length field and reallocates mData to the new total
     * size. The old length is read from field - 1, so this only works for byte fields whose size
     * int comes directly before them, such as DATA, NAME, THUMBNAIL_DATA, DECODED_BITMAP_DATA and
     * THUMBNAIL_JPEG_DATA. The caller must write the new size after this call, not before. The
     * copy below still relies on the old size to find the tail. Example: a 48-byte buffer with
     * empty data, given 10 bytes for DATA_FIELD, becomes 58 bytes long.
     */
    private void writeBytes(int field, byte[] newData, int length) {
        // Find out how much we need to grow the byte[].
        int currentFieldLength = ByteArray.readInt(mData, getFieldOffset(field - 1));
        byte[] newSaveBuffer = new byte[mData.length + (length - currentFieldLength)];

        // Offsets are taken from the old buffer, before mData is swapped, so the tail after the
        // old field contents is copied intact.
        int fieldOffset = getFieldOffset(field);
        try {
            // Copy the before, middle and end information into the new byte[].
            System.arraycopy(mData, 0, newSaveBuffer, 0, fieldOffset);
            System.arraycopy(newData, 0, newSaveBuffer, fieldOffset, length);
            System.arraycopy(mData, fieldOffset + currentFieldLength, newSaveBuffer, fieldOffset + length, mData.length - (fieldOffset + currentFieldLength));
        } catch (ArrayIndexOutOfBoundsException exception) {
            DEBUG.p("PhotoRecord.readString() caught ArrayIndexOutOfBoundsException:" + exception.toString());
            exception.printStackTrace();
        }
        mData = newSaveBuffer;

        // Only records that mirror the object store tell observers that their stored bytes
        // changed.
        if (mSyncWithObjectStore) {
            notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.RECORD_UPDATED, 0, this);
        }
    }
}
