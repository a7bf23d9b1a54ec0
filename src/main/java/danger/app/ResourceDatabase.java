/*
 * Reads typed resources such as strings, ints, bitmaps, menus, dialogs, alerts, ring tones and
 * Java class-path files out of a binary resource database whose raw bytes come from the subclass's
 * getInts and getBytes. Each lookup finds the chunk for the type in the table of contents and
 * binary-searches it for the id. It then reads that entry's bytes through a soft-referenced 64 KB
 * page cache, inflating LZSS data when the entry is flagged as compressed. Databases form a chain
 * through mNext, so a miss in one falls through to the next. sort() links per-locale databases so
 * an exact region falls back to its language, then en_US, then the static system database. Decoded
 * strings and bitmaps sit in per-database soft-reference hash tables, and a shared background
 * thread prunes their cleared entries.
 */
package danger.app;

import danger.audio.Tone;
import danger.system.Config;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.AnimatedBitmap;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.ImageCodec;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;
import danger.ui.TextInputAlertWindow;
import danger.ui.Window;
import danger.util.ByteArray;
import danger.util.LocaleUtils;
import danger.util.Lzss;
import danger.util.MetaStrings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply only the raw reads; everything here is layout parsing, caching and chaining.
 * getToc dereferences mIndirect.mToc directly, so init() must have run before any lookup.
 */
public abstract class ResourceDatabase implements AppResources {

    // provided by subclasses
    abstract void getInts(int[] intArray, int byteOffset, int count);
    /**
     * Called with offset as a byte position in the rdb and count bytes wanted; callers always pass
     * a destination array of at least count bytes.
     */
    abstract void getBytes(byte[] byteArray, int offset, int count);
    abstract String mkstring(int offset, int length);

    // reads the 5-int header
    protected int[] init() {
        // Five ints make up the 20-byte header. The count passed is in bytes, ints times four,
        // here as in getToc and getRdbSize.
        int[] ep = new int[HDR_TOC_COUNT+1];
        getInts(ep, 0, ep.length * 4);
        // An empty SoftReference makes getToc see null from get() and load the table on first use;
        // it also discards any table read earlier.
        mIndirect.mToc = new SoftReference(null);
        return ep;
    }

    /*
     *  Layout of an rdb, read as ints (most significant byte first):
     *
     *  bytes 0 to 19 are the header: MAGIC, TOC_LEN, SIZE, FLAGS, TOC_COUNT.
     *  SIZE is the total size of the rdb.
     *
     *  The table of contents (TOC) follows at byte 20 and is TOC_LEN ints
     *  long. It is a series of chunks, one per resource type:
     *
     *      TYPE, COUNT, then COUNT entries of (ID, SIZE, OFFSET)
     *
     *  Entries within a chunk are sorted by id. The low 24 bits of SIZE
     *  hold the byte size; bit 24 marks a compressed resource. OFFSET is
     *  the byte offset of the resource data in the rdb.
     *
     *  A compressed resource starts with two ints, the compression type
     *  and the uncompressed size; type 0 is LZSS.
     */

    static final int HDR_MAGIC         = 0;
    /**
     * Header slots are int indices, so a slot's byte position is four times its value; HDR_SIZE is
     * bytes 8 to 11.
     */
    static final int HDR_TOC_LEN       = 1; // number of ints in the toc
    static final int HDR_SIZE          = 2; // total size of the rdb file
    static final int HDR_FLAGS         = 3;
    static final int HDR_TOC_COUNT     = 4;

    /**
     * A miss along the whole chain, or a payload that is not exactly four bytes, throws instead of
     * giving a default.
     */
    public int getInt(int id) {
        byte[] b = getResourceBytes(RSRC_INT, id);
        if(b == null || b.length != 4)
            throw new RuntimeException("Couldn't load integer resource with id = " + id);
        return ByteArray.readInt(b, 0);
    }

    /**
     * Every static getSys* method forwards to sSystemDB, which must be set before any of them is
     * called.
     */
    public static int getSysInt(int id) {
        return sSystemDB.getInt(id);
    }

    //
    // Strings are refed from the Cache first. If that's not there,
    // go to the next db.
    //
    public String getString(int id) {
        // This database's own cache is tried first, and on a miss it decodes only from this
        // database; only after that is mNext asked.
        String s = mCache.getString(id);
        if (s == null) {
            // When there is no next database, the NullPointerException from mNext is caught and
            // the result is null, so a string missing from the whole chain yields null rather than
            // an exception.
            try {
                s = mNext.getString(id);
            }
            catch (NullPointerException ex) {
                s = null;
            }
        }
        return s;
    }

    /**
     * Reads strictly from this database and never from the chain: the local findItemEntry check
     * returns null first, so getResourceBytes below always finds the entry here. sort() and
     * getAppName depend on this so that each rdb reports its own locale and name.
     */
    String _getString(int id) {
        int idx = findItemEntry(RSRC_STRING, id);
        if (idx == 0) {
            return null;
        }
        int size = getToc()[idx+SIZE];
        // Decoded with the platform default charset, unlike string arrays, which are UTF-8;
        // interning makes repeated loads of one id share an instance.
        return new String(getResourceBytes(RSRC_STRING, id)).intern();
    }

    static final private int SYS_KO_KEY = -9752;

    /**
     * One reserved id is answered from MetaStrings instead of any rdb; every other id goes through
     * the system database chain.
     */
    public static String getSysString(int id) {
        if (id == SYS_KO_KEY)
            return MetaStrings.get(MetaStrings.ID_DEVICE_MODEL);
        return sSystemDB.getString(id);
    }

    /**
     * Only the leading count int is used, yet the whole resource is loaded and inflated if
     * compressed; a missing resource gives 0.
     */
    public int getStringArraySize(int id) {
        byte[] bytes = getResourceBytes(RSRC_STRING_ARRAY, id);
        if (bytes == null) 
            return 0;
        return ByteArray.readInt(bytes, 0);
    }

    public String[] getStringArray(int id) {
        byte[] bytes = getResourceBytes(RSRC_STRING_ARRAY, id);
        if (bytes == null) 
            return null;
        // Sized from the stored count so that the private overload fills it from index 0.
        String[] array = new String[ByteArray.readInt(bytes, 0)];
        if (getStringArray(array, 0, bytes)) 
            return array;
        else
            return null;
    }

    /**
     * Writes from startIdx onward, so array needs room for startIdx plus the stored count; gives
     * false when the resource is missing.
     */
    public boolean getStringArray(int id, String[] array, int startIdx) {
        byte[] rToc = getResourceBytes(RSRC_STRING_ARRAY, id);
        return getStringArray(array, startIdx, rToc);
    }

    /**
     * Payload is a count int, then for each string a length int and that many UTF-8 bytes. For
     * example 00000002, 00000002 'h' 'i', 00000001 'x' yields {"hi", "x"}, with offset ending at
     * 15.
     */
    private boolean getStringArray(String[] array, int startIdx, byte[] rToc) {
        if (rToc == null) {
            return false;
        }
        int length = ByteArray.readInt(rToc, 0);
        int offset = 4;
        try {
	  // The bound e is startIdx plus the count, so i indexes the destination while offset walks
	  // the source separately.
	  for (int i = startIdx, e = i + length; i < e; ++i) {
	      int strlen = ByteArray.readInt(rToc, offset);
	      offset += 4;
	      String res = new String(rToc, offset, strlen, "UTF8");
	      offset += strlen;
	      array[i] = res;
	    }
        } catch (UnsupportedEncodingException e) {
            System.out.println("UnsupportedEncodingException");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String[] getSysStringArray(int id) {
        return sSystemDB.getStringArray(id);
    }

    /**
     * Central reader behind most getters: it finds the entry here, or else passes the whole
     * request to mNext, or else returns null. Each call returns a newly allocated array, even for
     * uncompressed entries.
     */
    byte[] getResourceBytes(int type, int id) {
        int idx = findItemEntry(type, id);
        if (idx == 0) {
            // A missing next database surfaces as a NullPointerException, which is turned into
            // null.
            try {
                return mNext.getResourceBytes(type, id);
            }
            catch (NullPointerException ex) {
                return null;
            }
        }
        int[] toc = getToc();
        int size = toc[idx+SIZE];
        int offset = toc[idx+OFFSET];

        byte[] bytes;
        // For an uncompressed entry, the low 24 bits are the payload length and the payload is
        // read in one piece.
        if ((size & RSRC_COMPRESSED) == 0) {
            bytes = new byte[size & SIZE_MASK];
            getCacheBytes(bytes, offset, size & SIZE_MASK);
            return bytes;
        } else {
            // A compressed entry starts with an 8-byte prefix holding the compression type and the
            // inflated size. For example, a SIZE word of 0x01000108 has bit 24 set and a stored
            // length of 0x108 = 264, so 256 bytes of LZSS data follow the prefix and decode into a
            // size_c-byte array.
            bytes = new byte[8];
            getCacheBytes(bytes, offset, 8);

            int type_c = ByteArray.readInt(bytes, 0);
            int size_c = ByteArray.readInt(bytes, 4);

            // Type 0 is LZSS. Any other type ends with null, and mNext is not tried because this
            // database does own the entry.
            if (type_c == 0) {
                int esize = (size & SIZE_MASK) - 8;
                bytes = new byte[size_c];
                byte[] ebytes = new byte[esize];
                getCacheBytes(ebytes, offset + 8, esize);
                Lzss.decode(ebytes, esize, bytes);
                return bytes;
            } else {
                // unknown compression type
                return null;
            }
        }
    }

    /**
     * Counts RSRC_JAVA ids merged across the chain up to the system database, so an index may
     * refer to an entry held by a later rdb.
     */
    public int getJavaResourceCount() {
        int[] ids = getIds(RSRC_JAVA);
        return ids != null ? ids.length : 0;
    }

    public String getJavaResourceName(int index) {
        // Java resources are stored under ids 1 to count, so index 0 is id 1. The payload's first
        // four bytes hold the string id of the resource's path name.
        byte[] bytes = getResourceBytes(RSRC_JAVA, index + 1);
        if (bytes == null)
            return null;
        int id = ByteArray.readInt(bytes, 0);
        return getString(id);
    }

    public InputStream getJavaResourceAsStream(int index) {
        byte[] bytes = getResourceBytes(RSRC_JAVA, index + 1);
        if (bytes == null)
            return null;
        // Skips the leading name id, so the stream yields only the file content.
        return new ByteArrayInputStream(bytes, 4, bytes.length - 4);
    }

    /**
     * A leading slash is dropped, so "/a/b.txt" and "a/b.txt" find the same entry.
     */
    public InputStream findAbsoluteJavaResource(String res) {
        if (res.startsWith("/"))
            res = res.substring(1);
        
        // The name map is built once under this object's lock and is never refreshed. A capacity
        // of count*10/7 (70 names give 100 slots) keeps the fill under HashMap's default 0.75 load
        // factor, so the map does not rehash while filling.
        synchronized(this) {
            if (mJavaResourceNames == null) {
                // build the hash
                int count = getJavaResourceCount();
                mJavaResourceNames = new HashMap(count * 10 / 7);
                for (int i = 0; i < count; i++) {
                    String name = getJavaResourceName(i);
                    mJavaResourceNames.put(name, new Integer(i));
                }
            }
        }

        // An unknown name gives null, not an exception.
        Integer n = (Integer)mJavaResourceNames.get(res);
        return n == null ? null : getJavaResourceAsStream(n.intValue());
    }

    /**
     * Same two steps as getString: this rdb's decoded-bitmap cache first, then the next database.
     */
    public Bitmap getBitmap(int id) {
        Bitmap b = mCache.getBitmap(id);
        if (b == null) {
            try {
                b = mNext.getBitmap(id);
            }
            catch (NullPointerException ex) {
                b = null;
            }
        }
        return b;
    }

    /**
     * Animated bitmaps are not cached; each call decodes afresh from this rdb or falls through the
     * chain.
     */
    public AnimatedBitmap getAnimatedBitmap(int id, int concurrencyLimit) {
        AnimatedBitmap b = _getAnimatedBitmap(id, concurrencyLimit);
        if (b == null) {
            try {
                b = mNext.getAnimatedBitmap(id, concurrencyLimit);
            }
            catch (NullPointerException ex) {
                b = null;
            }
        }
        return b;
    }

    public static Bitmap getSysBitmap(int id) {
        return sSystemDB.getBitmap(id);
    }

    /**
     * Uses the 24-bit length directly and never inflates. A payload that ImageCodec cannot decode
     * gives null; otherwise the bitmap is passed through wrapAsResource with this database and id.
     */
    Bitmap _getBitmap(int id) {
        int idx = findItemEntry(RSRC_BITMAP, id);
        if (idx == 0) {
            return null;
        }
        int[] toc = getToc();
        int size = toc[idx+SIZE];
        byte[] buf = new byte[size&SIZE_MASK];
        getCacheBytes(buf, toc[idx+OFFSET], buf.length);
        
        Bitmap b = ImageCodec.decodeImage(buf);
	if (b == null)
	    return null;
        return b.wrapAsResource(this, id);
    }

    /**
     * Same raw read as _getBitmap, but the bytes go to AnimatedBitmap.create with the caller's
     * concurrencyLimit, and nothing is cached.
     */
    private AnimatedBitmap _getAnimatedBitmap(int id, int concurrencyLimit) {
        int idx = findItemEntry(RSRC_BITMAP, id);
        if (idx == 0) {
            return null;
        }
        int[] toc = getToc();
        int size = toc[idx+SIZE];
        byte[] buf = new byte[size&SIZE_MASK];
        getCacheBytes(buf, toc[idx+OFFSET], buf.length);
        
        return AnimatedBitmap.create(buf, concurrencyLimit);
    }

    /**
     * Payload is a count int, then for each image a length int and its encoded bytes. Because this
     * goes through getResourceBytes, it accepts compressed arrays, unlike the per-item readers
     * below; every image is decoded at once.
     */
    public Bitmap[] getBitmapArray(int id) {
        byte[] bytes = getResourceBytes(RSRC_BITMAP_ARRAY, id);
        if (bytes == null) {
            return mNext == null ? null : mNext.getBitmapArray(id);
        }
        int offset = 0;
        int count = ByteArray.readInt(bytes, offset);
        offset += 4;

        Bitmap[] b = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            int len = ByteArray.readInt(bytes, offset);
            offset += 4;
            byte[] ba = new byte[len];
            System.arraycopy(bytes, offset, ba, 0, len);
            b[i] = ImageCodec.decodeImage(ba);
            offset += len;
        }

        return b;
    }

    /**
     * Reads only the first four bytes straight from the page cache rather than the whole array,
     * which is why compressed entries are refused.
     */
    public int getBitmapArrayCount(int id) {
        int idx = findItemEntry(RSRC_BITMAP_ARRAY, id);
        if (idx == 0) {
            return mNext == null ? 0 : mNext.getBitmapArrayCount(id);
        }

        int[] toc = getToc();
        int size = toc[idx+SIZE];
        int offset = toc[idx+OFFSET];

        if ((size & RSRC_COMPRESSED) != 0) {
            throw new RuntimeException("getBitmapArrayCount "
                                       + "does not support compressed arrays.");
        }
        byte[] bytes = new byte[4];
        getCacheBytes(bytes, offset, bytes.length);
        return ByteArray.readInt(bytes, 0);
    }

    // XXX doesn't do compression yet.
    public Bitmap getBitmapFromArray(int id, int which) {
        // Fetches one image without loading the whole array by hopping from length to length
        // through the page cache. With lengths 100 and 50 starting at offset O, image 1's data
        // begins at O+4+4+100+4 = O+112.
        int idx = findItemEntry(RSRC_BITMAP_ARRAY, id);
        if (idx == 0) {
            return mNext == null ? null : mNext.getBitmapFromArray(id, which);
        }

        int[] toc = getToc();
        int size = toc[idx+SIZE];
        int offset = toc[idx+OFFSET];

        if ((size & RSRC_COMPRESSED) != 0) {
            throw new RuntimeException("getBitmapFromArray "
                                       + "does not support compressed arrays.");
        }

        byte[] bytes = new byte[4];
        getCacheBytes(bytes, offset, bytes.length);
        int count = ByteArray.readInt(bytes, 0);
        offset += 4;

        // An index at or past the count throws; a negative index matches no entry, and the loop
        // ends with null.
        if (which >= count) {
            throw new RuntimeException("No bitmap with index: " + which);
        }

        for (int i = 0; i < count; i++) {
            // The four-byte buffer that held the count is reused for each length.
            getCacheBytes(bytes, offset, bytes.length);
            int len = ByteArray.readInt(bytes, 0);
            offset += 4;
            if (i == which) {
                byte[] ba = new byte[len];
                getCacheBytes(ba, offset, len);
                return ImageCodec.decodeImage(ba);
            }
            offset += len;
        }
        return null;
    }

    public AnimatedBitmap getAnimatedBitmapFromArray(int id,
                                                     int which,
                                                     int concurrencyLimit)
    {
        // Same walk as getBitmapFromArray, but the chosen bytes go to AnimatedBitmap.create.
        int idx = findItemEntry(RSRC_BITMAP_ARRAY, id);
        if (idx == 0) {
            return mNext == null
                ? null
                : mNext.getAnimatedBitmapFromArray(id, which, concurrencyLimit);
        }

        int[] toc = getToc();
        int size = toc[idx+SIZE];
        int offset = toc[idx+OFFSET];

        if ((size & RSRC_COMPRESSED) != 0) {
            throw new RuntimeException("getAnimatedBitmapFromArray "
                                       + "does not support compressed arrays.");
        }

        byte[] bytes = new byte[4];
        getCacheBytes(bytes, offset, bytes.length);
        int count = ByteArray.readInt(bytes, 0);
        offset += 4;

        if (which >= count) {
            throw new RuntimeException("No animated bitmap with index: "
                                       + which);
        }

        for (int i = 0; i < count; i++) {
            getCacheBytes(bytes, offset, bytes.length);
            int len = ByteArray.readInt(bytes, 0);
            offset += 4;
            if (i == which) {
                byte[] ba = new byte[len];
                getCacheBytes(ba, offset, len);
                return AnimatedBitmap.create(ba, concurrencyLimit);
            }
            offset += len;
        }
        return null;
    }

    public static Bitmap[] getSysBitmapArray(int id) {
        return sSystemDB.getBitmapArray(id);
    }

    public static Bitmap getSysBitmapFromArray(int id, int which) {
        return sSystemDB.getBitmapFromArray(id, which);
    }

    public static int getSysBitmapArrayCount(int id) {
        return sSystemDB.getBitmapArrayCount(id);
    }

    public Menu getMenu(int id) {
        return getMenu(id, (Listener)null);
    }
    public Menu getMenu(int id, Listener listener) {
        return getMenu(id, listener, (Window)null);
    }
    /**
     * Creates a new menu from the menu resource.  If win is nonnull, then
     * it is used as the window holding this menu.  Note that if win is null,
     * then this menu is never attached to a window and will never receive
     * any UI-related events, such as becoming active or inactive.  This
     * is used to trivially share menus that are not contained in windows
     * (such as app root menus).
     */
    protected Menu getMenu(int id, Listener listener, Window win) {
	// Starts from an empty menu and fills it, so a missing resource still returns an empty Menu,
	// not null.
	Menu m = new Menu("", false);
	addToMenuFromResource(m, id, listener, win);
	return m;
    }
    /**
     * Adds the resource's items to an existing menu; a missing id leaves the menu unchanged.
     */
    public void addToMenuFromResource(BaseMenu m, int id, Listener listener, Window win) {
        byte[] bytes = getResourceBytes(RSRC_MENU, id);
        if (bytes != null) {
            MenuResourceDecoder mrd = new MenuResourceDecoder(this,bytes,listener,win);
            mrd.decodeMenu(m);
        }
    }
    /**
     * Adds a single item from a menu resource at the given position, using a decoder built without
     * a window.
     */
    public void addMenuItemFromResource(BaseMenu m, int resourceId, int itemId, int position, Object tag, Listener l) {
	byte[] bytes = getResourceBytes(RSRC_MENU, resourceId);
        if (bytes != null) {
            MenuResourceDecoder mrd = new MenuResourceDecoder(this,bytes,l,null);
            mrd.addMenuItemToMenu(m,itemId,position,tag);
        }
    }
    public AlertWindow getAlert(int id) {
        return getAlert(id, null);
    }
    public AlertWindow getAlert(int id, Listener listener) {
        return getAlert(id, listener, null);
    }
    /**
     * A missing alert gives null. Otherwise onDecoded runs after decoding, and the window getters
     * below follow the same decode-then-onDecoded order.
     */
    public AlertWindow getAlert(int id, Listener listener, Factory factory) {
        byte[] bytes = getResourceBytes(RSRC_ALERT, id);
        if (bytes == null) {
            return null;
        }
        AlertResourceDecoder ard = new AlertResourceDecoder(this, bytes, listener, factory);
        AlertWindow window = ard.decodeAlert();
        window.onDecoded();

        return window;
    }

    public static AlertWindow getSysAlert(int id) {
        return getSysAlert(id, null);    
    }

    public static AlertWindow getSysAlert(int id, Listener listener) {
        return sSystemDB.getAlert(id, listener);
    }

    public TextInputAlertWindow getTextInputAlert(int id, Listener listener) {
        return getTextInputAlert(id, listener, null);
    }

    public TextInputAlertWindow getTextInputAlert(int id, Listener listener,
                                                  Factory factory)
    {
        byte[] bytes = getResourceBytes(RSRC_TEXT_INPUT_ALERT, id);
        if (bytes == null) {
            return null;
        }
        AlertResourceDecoder ard = new AlertResourceDecoder(this, bytes, listener, factory);
        TextInputAlertWindow window = ard.decodeTextInputAlert();
        window.onDecoded();

        return window;
    }

    public static TextInputAlertWindow getSysTextInputAlert(int id, Listener listener) {
        return sSystemDB.getTextInputAlert(id, listener);
    }

    public ScreenWindow getScreen(int id) {
        return getScreen(id, null, (ScreenWindow)null, null);
    }

    public ScreenWindow getScreen(int id, Listener listener) {
        return getScreen(id, listener, (ScreenWindow)null, null);
    }

    public ScreenWindow getScreen(int id, Listener listener,
                                  ScreenWindow screen) {
        return getScreen(id, listener, screen, null);
    }

    public ScreenWindow getScreen(int id, Listener listener,
                                  Factory factory) {
        return getScreen(id, listener, (ScreenWindow)null, factory);
    }

    /**
     * The screen argument lets the decoder fill an existing ScreenWindow. The public overloads
     * pass null for whatever they omit.
     */
    private ScreenWindow getScreen(int id, Listener listener,
                                   ScreenWindow screen, Factory factory)
    {
        byte[] bytes = getResourceBytes(RSRC_SCREEN, id);
        if (bytes == null) {
            return null;
        }
        DialogResourceDecoder drd =
            new DialogResourceDecoder(screen, this, bytes, listener, factory);
        ScreenWindow window = drd.decodeScreen();
        window.onDecoded();
        return window;
    }

    public SplashScreen getSplashScreen(int id) {
        return getSplashScreen(id, (SplashScreen)null);
    }

    public SplashScreen getSplashScreen(int id, Factory factory) {
        byte[] bytes = getResourceBytes(RSRC_SPLASH_SCREEN, id);
        if (bytes == null) {
            return null;
        }
        DialogResourceDecoder drd =
            new DialogResourceDecoder((DialogWindow)null, this, bytes,
                                      (Listener)null, factory);
        SplashScreen splash = drd.decodeSplashScreen(null);
        splash.onDecoded();
        return splash;
    }

    /**
     * Passes old to decodeSplashScreen; the decoder constructor used in this overload takes no
     * Factory.
     */
    public SplashScreen getSplashScreen(int id, SplashScreen old) {
        byte[] bytes = getResourceBytes(RSRC_SPLASH_SCREEN, id);
        if (bytes == null) {
            return null;
        }
        DialogResourceDecoder drd =
            new DialogResourceDecoder((DialogWindow)null, this, bytes,
                                      (Listener)null);
        SplashScreen splash = drd.decodeSplashScreen(old);
        splash.onDecoded();
        return splash;
    }

    /**
     * Adds a dialog resource's contents to an existing container; no window is created and
     * onDecoded is not called.
     */
    public void addToContainerFromDialogResource(Container c, int id, Listener l) {
        byte[] bytes = getResourceBytes(RSRC_DIALOG, id);
	if (bytes != null) {
	    DialogResourceDecoder drd =
                new DialogResourceDecoder((DialogWindow)null, this, bytes, l);
	    drd.addToContainerFromDialogResource(c);
	}
    }

    public Container addToContainerFromContainerResource(Container c, int id, Listener l) {
	return addToContainerFromContainerResource(c, id, l, null);
    }

    /**
     * Returns whatever the decoder returns, or null when the container resource is missing.
     */
    public Container addToContainerFromContainerResource(Container c, int id, Listener l,
							 Factory f) {
        byte[] bytes = getResourceBytes(RSRC_CONTAINER, id);
	Container result = null;
	if (bytes != null) {
	    DialogResourceDecoder drd =
		new DialogResourceDecoder((DialogWindow)null, this, bytes, l, f);
	    result = drd.addToContainerFromContainerResource(c);
	}
	return result;
    }

    public static DialogWindow getSysDialog(int id) {
        return sSystemDB.getDialog(id, null);
    }

    public static DialogWindow getSysDialog(int id, Listener listener,
                                            DialogWindow dialog) 
    {
        return sSystemDB.getDialog(id, listener, dialog);
    }

    public static DialogWindow getSysDialog(int id, Listener listener) 
    {
        return sSystemDB.getDialog(id, listener, (DialogWindow)null);
    }

    public DialogWindow getDialog(int id) {
        return getDialog(id, null, (DialogWindow)null, null);
    }

    public DialogWindow getDialog(int id, Listener listener) {
        return getDialog(id, listener, (DialogWindow)null, null);
    }

    public DialogWindow getDialog(int id, Listener listener, DialogWindow dialog) 
    {
        return getDialog(id, listener, dialog, null);
    }

    public DialogWindow getDialog(int id, Listener listener, Factory factory) {
        return getDialog(id, listener, (DialogWindow)null, factory);
    }

    /**
     * Shared by every getDialog overload and the getSysDialog shortcuts; gives null when the
     * dialog is missing.
     */
    private DialogWindow getDialog(int id, Listener l, DialogWindow dialog, Factory factory)
    {
	DialogWindow result = null;
        byte[] bytes = getResourceBytes(RSRC_DIALOG, id);
	if (bytes != null) {
	    DialogResourceDecoder drd =
		new DialogResourceDecoder(dialog, this, bytes, l, factory);
	    result = drd.decodeDialog();
            result.onDecoded();
	}
	return result;
    }

    public static Tone[] getSysRingToneArray(int id) {
        return sSystemDB.getRingToneArray(id);
    }

    /**
     * Unlike most getters, a missing ring tone array throws.
     */
    public Tone[] getRingToneArray(int id) {
        byte[] bytes = getResourceBytes(RSRC_RINGTONE_ARRAY, id);
        if (bytes == null)
            throw new RuntimeException("Couldn't find ring tone array resource " + id);
        RingToneArrayResourceDecoder array = new RingToneArrayResourceDecoder(this, bytes);
        if (array != null) {
            return array.getRingToneArray();
        }
        else
            return null;
    }

    //
    // --------- IndividualResource API -----------
    //

    public Resource getResource(int type, int id) {
        Resource res;
        // Wraps the raw, already inflated bytes with their type and id; the entry is found through
        // the chain like any other.
        byte[] bytes = getResourceBytes(type, id);
        if (bytes == null) {
            return null;
        }
        res = new Resource(bytes, type, id);

        return res;
    }

    public static Resource getSysResource(int type, int id) {
        return sSystemDB.getResource(type, id);    
    }

    /**
     * The whole resource is read and inflated before the in-memory stream is created.
     */
    public InputStream getResourceStream(int type, int id) {
        byte[] bytes = getResourceBytes(type, id);
        if (bytes == null)
            return null;
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Merges the sorted id lists of this rdb and each following one, up to but not including the
     * system database, into one ascending list without duplicates. Returns null when none has the
     * type. When called on the system database itself, the walk runs to the end of its chain.
     */
    public int[] getIds(int type) {

        // Count up number of dbs, and set up index array.
        int totalDBs = 0;
        // This first pass only counts databases to size the arrays; breaking after the one whose
        // next is the system database keeps that database out.
        for (ResourceDatabase r = this; r != null; r = r.mNext) {
            totalDBs++;
            if (r.mNext == sSystemDB)
                break;
        }
        int[][] ids = new int[totalDBs][];
        int[] indices = new int[totalDBs];
        // Get all the ids for each db.
        int totalCount = 0;
        int count = 0;
        for (ResourceDatabase r = this; r != null; r = r.mNext) {
            // Empty or missing lists are skipped, so count may be less than totalDBs, and only the
            // first count rows are merged.
            int[] id = r.getIdsInternal(type);
            if (id != null && id.length != 0) {
                ids[count++] = id;
                totalCount += id.length;
            }
            if (r.mNext == sSystemDB)
                break;
        }
        // totalCount bounds the merged length, because duplicates can only shrink it.
        int[] a = new int[totalCount];

        // Now merge into one sorted array.
        int merged = 0;
        // Each pass of the merge picks the smallest head value, then advances every list whose
        // head equals it, which drops duplicates. For example, {1,4,7} and {4,5} merge to
        // {1,4,5,7}: the 4 is taken once and both heads move past it.
        while(true) {
            int minIndex = -1;
            for (int i = 0; i < count; i++) {
                if (indices[i] < ids[i].length 
                    && (minIndex < 0 
                        || ids[i][indices[i]] < ids[minIndex][indices[minIndex]])) {
                    minIndex = i;
                }
            }
            if (minIndex < 0)
                break;
            int minId = ids[minIndex][indices[minIndex]];
            for (int i = 0; i < count; i++) {
                if (indices[i] < ids[i].length && ids[i][indices[i]] == minId) {
                    indices[i]++;
                }
            }
            a[merged++] = minId;
        }

        // Resize array;
        if (merged == 0)
            return null;
        // Trims the result to the merged length.
        int[] b = new int[merged];
        System.arraycopy(a, 0, b, 0, merged);
        return b;
    }

    /**
     * Collects one type's ids from this rdb only, in stored order, which the layout keeps sorted.
     */
    private int[] getIdsInternal(int type) {
        int[] toc = getToc();
        int idx = 0;
        int len = toc.length;
        int count = 0;
        while (idx < len) {
            int rsrc = toc[idx];
            if (rsrc == type) {
                count = toc[idx+1];
                int[] ids = new int[count];
                idx += 2;
                for (int i = 0; i < count; i++) {
                    ids[i] = toc[idx];
                    idx += 3;
                }
                return ids;
            }
            // skip type, count and the (id, size, offset) entries
            idx += 2 + (toc[idx+1] * 3);
            count++;
        }
        return null;
    }

    public static int[] getSysIds(int type) {
        return sSystemDB.getIds(type);
    }

    /**
     * Entry fields are relative to the id's toc index: the id at +0, SIZE at +1 and OFFSET at +2.
     */
    static final int OFFSET = 2;
    static final int SIZE   = 1;
    /**
     * With 24 bits for the length, one resource is at most 16,777,215 bytes.
     */
    static final int SIZE_MASK = 0xFFFFFF; // 24 bits
    private static final int RSRC_COMPRESSED = 0x1000000; // bit 24

    // Binary search for the item within the chunk of the given type;
    // returns the toc index of the entry, or 0 if not found.
    int findItemEntry(int type, int item) {

        // Walks the toc chunk by chunk, skipping a non-matching chunk by 2 + COUNT*3 ints. A
        // result of 0 cannot be confused with a real entry, because any entry index is 2 or more.
        int idx = 0;
        int[] toc = getToc();
        int len = toc.length;
        int count = 0;
        while (idx < len) {
            int rsrc = toc[idx];
            if (rsrc == type) {
                // The bounds are exclusive: low starts at -1 and high at COUNT. For ids {5, 9, 12}
                // at idx 2, searching for 12: index 1 reads toc[5] = 9, so low becomes 1; index 2
                // reads toc[8] = 12 and returns 8, whose size is toc[9] and offset toc[10].
                int low = -1;
                int high = toc[idx+1];
                idx += 2;
                while (high - low > 1) {
                    int index = (high + low) / 2;
                    int current = toc[index*3+idx];
                    if (item == current) {

                        return index*3+idx;
                    }
                    if (item > current) {
                        low = index;
                    } else {
                        high = index;
                    }
                }
                // Only the first chunk of the type is searched. If the type has no chunk, the
                // outer loop ends with 0.
                return 0;
            }
            idx += 2 + (toc[idx+1] * 3);
            count++;
        }
        return 0;
    }

    /**
     * When the soft reference has been cleared, the header is reread for TOC_LEN and the whole
     * table is read again from byte 20, so a later call may return a different array.
     */
    int[] getToc() {
        int[] toc = (int[])mIndirect.mToc.get();
        if (toc == null) {
            int[] h = new int[HDR_TOC_COUNT+1];
            getInts(h, 0, h.length * 4);
            int sz = h[HDR_TOC_LEN];
            toc = new int[sz];
            getInts(toc, 20, sz * 4);
            mIndirect.mToc = new SoftReference(toc);
        }
        return toc;
    }

    //
    // --------- Cache --------
    //

    private static class ByteCache {
        /**
         * One cached page: its start position in the rdb and its bytes, linked to older pages.
         */
        ByteCache mNext;
        int mPage;
        byte[] mData;
    }

    /**
     * Read from the header once and kept in mIndirect.mSize; -1 means not yet read.
     */
    private int getRdbSize() {
        if (mIndirect.mSize < 0) {
            int[] h = new int[HDR_TOC_COUNT+1];
            getInts(h, 0, h.length * 4);
            mIndirect.mSize = h[HDR_SIZE];
        }
        return mIndirect.mSize;
    }

    /**
     * Returns the page starting at pos, where callers pass a multiple of PAGE. The whole list
     * hangs from a single SoftReference to its head, so when the collector clears it, every cached
     * page is lost at once.
     */
    private byte[] getByteCache(int pos) {
        ByteCache list;
        SoftReference ref = mIndirect.mByteCache;
        if (ref == null) {
            list = null;
        }
        else {
            list = (ByteCache) ref.get();
        }
        ByteCache l = list;
        while (l != null) {
            // Pages are matched by start position in a linear scan from the newest.
            if (l.mPage == pos) {
                return l.mData;
            }
            l = l.mNext;
        }
        // The last page is cut at the rdb size and can be shorter than PAGE; a 100,000-byte rdb
        // has a page at 65,536 that is 34,464 bytes long.
        int end = pos + PAGE;
        int size = getRdbSize();
        if (end > size) {
            end = size;
        }
        // A start past the end gives an empty page instead of a negative array size.
        if (end < pos) {
            System.err.println("backwards page " + pos + " end " + end);
            end = pos;
        }
        byte[] bytes = new byte[end-pos];
        getBytes(bytes, pos, bytes.length);
        ByteCache bc;
        bc = new ByteCache();
        bc.mPage = pos;
        bc.mData = bytes;
        // The new page goes in front and the head reference is replaced, so earlier pages stay
        // reachable through it.
        bc.mNext = list;
        mIndirect.mByteCache = new SoftReference(bc);
        return bytes;
    }

    // Reads through the page cache unless the range crosses a page
    // boundary; the result is in bytes.
    private void getCacheBytes(byte[] bytes, int offset, int count) {

        // A zero-length read returns before any page is touched.
        if (count == 0)
            return;

        // A range whose end falls in another page is read directly, bypassing the cache. Offset
        // 65,530 with count 10 goes to getBytes, and so does offset 65,526 with count 10, because
        // its end 65,536 divides to page 1.
        if (offset / PAGE != (offset+count) / PAGE) {
            getBytes(bytes, offset, count);
        }
        else {
            try {
                // Copies from the page starting at offset rounded down to PAGE, beginning at
                // offset%PAGE within it. Any failure, such as a page cut short by the rdb size, is
                // logged and the read is repeated directly.
                System.arraycopy(getByteCache(offset/PAGE*PAGE), offset%PAGE, bytes, 0, count);
            } catch (Throwable t) {
                System.out.println("failed cache retrieval " + offset + " " + count);
                t.printStackTrace();
                getBytes(bytes, offset, count);
            }
        }
    }

    /**
     * Inserts child right after this database, so child is consulted before whatever followed this
     * one.
     */
    void addChild(ResourceDatabase child) {
        child.mNext = mNext;
        mNext = child;
    }

    //
    //
    // localized
    //
    //

    //
    // Links the rdbs into locale fallback chains and returns the one
    // for the current locale.
    //
    final ResourceDatabase sort() {

        // sort into locale lists
        Hashtable exact_table = new Hashtable();
        // An rdb whose locale has a region, such as fr_CA, goes into exact_table; one without,
        // such as fr, goes into generic_table. Both tables are keyed by the full locale string, so
        // a later rdb with the same locale replaces an earlier one.
        Hashtable generic_table = new Hashtable();
	// Resource database of choice when the current locale can't be matched to
	// anything.
	ResourceDatabase skip_locale = null;

	// lastrdb lets the loop cut each link after stepping past it, so every rdb leaves the loop
	// with mNext null before being relinked.
	ResourceDatabase lastrdb = null;
        for (ResourceDatabase r = this; r != null; ) {
            // -1007 is the locale string id
            String locale_s = r._getString(ID_LOCALE);
            if (locale_s == null) {
                System.err.println("ResourceDatabase.sort(): rdb " + getAppName() + " has no ID_LOCALE");
		// An rdb with no locale string is kept as the last resort; if several lack one, the last
		// such rdb is kept.
		skip_locale = r;
            }
            else {
                String region = LocaleUtils.getRegionFromString(locale_s);
                if (region.equals("")) {
                    generic_table.put(locale_s, r);
                }
                else {
                    exact_table.put(locale_s, r);
                }
	        // Every localized rdb shares this one exact_table, which getLocaleString and
	        // getAvailableLocales read later.
	        r.mAllResources = exact_table;
            }
            lastrdb = r;
            r = r.mNext;
            lastrdb.mNext = null;
        }

        // 
        // set the last resource that all rdbs fall back on
        //
        ResourceDatabase baseDB = (ResourceDatabase)exact_table.get("en_US");
        // en_US is the base that every chain ends with, and it is followed by the system database;
        // without en_US, the system database takes its place.
        if (baseDB == null) {
            System.err.println("ResourceDatabase.sort(): " + getAppName() + ": no en_US locale");
            baseDB = sSystemDB;
        }
        else {
            baseDB.mNext = sSystemDB;
        }

        //
        // connect every generic rdb to the base
        //
        Enumeration genKeyE = generic_table.keys();
        // Each generic rdb falls back straight to the base.
        while(genKeyE.hasMoreElements()) {
            String lang = (String)genKeyE.nextElement();
            ResourceDatabase generic = (ResourceDatabase)generic_table.get(lang);
            generic.mNext = baseDB;
        }

        //
        // connect all the exacts to the generics
        //
        Enumeration e = exact_table.keys();
        while(e.hasMoreElements()) {
            String region = (String)e.nextElement();
            // en_US is skipped because its next was already set to the system database.
            if (region.equals("en_US"))
                continue;
            ResourceDatabase exact = (ResourceDatabase)exact_table.get(region);
            // An exact rdb falls back to the generic rdb for its language, or to the base when
            // there is none. With en_US, fr and fr_CA present, fr_CA goes to fr, fr to en_US, and
            // en_US to the system database.
            ResourceDatabase generic = (ResourceDatabase)generic_table.get(LocaleUtils.getLanguageFromString(region));
            if (generic == null) {
                exact.mNext = baseDB;
            }
            else {
                exact.mNext = generic;
	    }
        }

        // Choice for the current locale: an exact match; else en_US; else any exact rdb, in the
        // Hashtable's unspecified order; else a locale-less rdb, which is then linked to the
        // system database; else the system database alone. A generic rdb is never returned
        // directly.
        String locale = Settings.getLocale().toString();
        ResourceDatabase find = (ResourceDatabase)exact_table.get(locale);
        if (find != null)
            return find;
        if (baseDB != sSystemDB) {
            System.err.println(getAppName() + ": can't find " + locale + "; using en_US");
            return baseDB;
        }
        e = exact_table.elements();
        if (e.hasMoreElements()) {
            ResourceDatabase t = (ResourceDatabase)e.nextElement();
            System.err.println(getAppName() + ": can't find " + locale + "; using " + t.getString(ID_LOCALE));
            return t;
        }
	if (skip_locale != null) {
	    System.err.println(getAppName() + ": going ahead with no locale");
	    skip_locale.mNext = sSystemDB;
	    return skip_locale;
	}
        System.err.println(getAppName() + ": no usable resources");
        return sSystemDB;
    }

    /**
     * Reads with _getString, so the name comes from this rdb alone, bypassing the cache and the
     * chain; here it appears only in log messages.
     */
    private String getAppName() {
        // -1001 is the application name string id
        String s = _getString(ID_APP_NAME);
        return s == null ? "unknown application" : s;
    }

    //
    //
    // This gets a list of available localized strings.
    //
    //

    public static final String[] getAvailableLocales() {
        // Lists the locales in the system database's exact table, in Hashtable order, and leaves
        // out those named by Config.SECRET_LOCALES(). sort() must already have given the system
        // database its table.
        Vector v = new Vector();
        Enumeration e = sSystemDB.mAllResources.elements();
	String[] secretLocales = Config.SECRET_LOCALES();
        while(e.hasMoreElements())  {
            ResourceDatabase r = (ResourceDatabase)e.nextElement();
            String s = r._getString(ID_LOCALE);
            if (LocaleUtils.getRegionFromString(s) == "")
                continue;
	    boolean skip = false;
	    // Each locale is checked linearly against the excluded list.
	    for (int i=0; i<secretLocales.length; i++) {
		if (s.equals(secretLocales[i]))
		    skip = true;
	    }
	    if (skip)
		continue;
            v.addElement(s);
        }
        String[] ret = new String[v.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (String)v.elementAt(i);
        }
        return ret;
    }

    //
    // Looks up the string in the rdb registered for exactly this locale.
    // If there is no such rdb, return null. This allows picking locales
    // like en_US/en_GB to see the differences.
    //
    public final String getLocaleString(String locale, int id) {
        // Only rdbs for exact region locales are in this table, so a bare language such as "fr"
        // gives null. On a hit, an id missing from that rdb falls back along its normal chain.
        ResourceDatabase r = (ResourceDatabase)mAllResources.get(locale);
        if (r == null) {
            return null;
        }
        return r.getString(id);
    }

    public static final String getSysLocaleString(String locale, int id) {
        return sSystemDB.getLocaleString(locale, id);
    }

    /**
     * Page size of the byte cache, 65,536 bytes; every page starts at a multiple of it.
     */
    private static final int PAGE = 1024 * 64;

    /**
     * Per-rdb soft state: the table of contents, the head of the page list and the cached file
     * size.
     */
    private static class Indirect {
        SoftReference mToc;
        SoftReference mByteCache;
        int mSize = -1;
    }

    Indirect mIndirect = new Indirect();

    /**
     * Each cache entry is a SoftReference registered with the shared mReaperQueue, so once the
     * collector clears a value, the node is queued for the Reaper to unlink. A node also records
     * its id, the next node in its bucket and its owning Cache.
     */
    private abstract class CacheNode
        extends SoftReference
    {
        int id;
        CacheNode next;
        Cache cache;

        abstract CacheNode[] getBuckets();

        // drops the cleared nodes from this node's bucket
        void remove() {
            // Uses the same bucket formula as the lookups. Masking the sign bit keeps the index
            // non-negative: id -5 becomes 2,147,483,643, which lands in bucket 3 of 113, whereas
            // -5 % 113 is -5.
            int bucket = (id & 0x7fffffff) % cache.mBucketCount;
            CacheNode head = null;
            synchronized(cache) {
                CacheNode[] buckets = getBuckets();
                // A null table is logged and left alone.
                if (buckets == null) {
                    System.err.println("resource expired from empty cache!");
                    return;
                }
                // Rebuilds the whole bucket, dropping every cleared node and not only this one.
                // Survivors are pushed onto a new list, so their order is reversed.
                CacheNode node = buckets[bucket];
                while(node != null) {
                    Object o = node.get();
                    if (o == null) {
                        node = node.next;
                    }
                    else {
                        CacheNode t = node.next;
                        node.next = head;
                        head = node;
                        node = t;
                    }
                }
                buckets[bucket] = head;
            }
        }

        CacheNode(Object o, int id, CacheNode next, Cache cache) {
            super(o, mReaperQueue);
            this.id = id;
            this.cache = cache;
            this.next = next;
        }
    }

    /**
     * Directs remove() to the string table.
     */
    private class StringCacheNode
        extends CacheNode
    {
        CacheNode[] getBuckets() {
            return cache.mStringBuckets;
        }

        StringCacheNode(Object o, int id, CacheNode next, Cache cache) {
            super(o, id, next, cache);
        }

    }

    /**
     * Directs remove() to the bitmap table.
     */
    private class BitmapCacheNode
        extends CacheNode 
    {
        CacheNode[] getBuckets() {
            return cache.mBitmapBuckets;
        }

        BitmapCacheNode(Object o, int id, CacheNode next, Cache cache) {
            super(o, id, next, cache);
        }
    }

    /**
     * A single thread, started by its own constructor when mReaper is initialized, blocks on the
     * queue forever and prunes the bucket of each cleared node.
     */
    private static class Reaper
        extends Thread
    {
        Reaper() {
            super("CacheReaper");
            start();
        }

        public void run() {
            int count;
            for (count = 0;;) {
                try {
                    CacheNode node = (CacheNode)mReaperQueue.remove();
                    if (node != null) {
                        count++;
                        node.remove();
                    }
                } catch (Throwable t) {
                    System.err.println("[EXCEPTION REAPING]\n");
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by every database's caches, so one Reaper serves them all. It must exist before
     * mReaper starts, which the declaration order ensures.
     */
    private static ReferenceQueue mReaperQueue = new ReferenceQueue();
    private static Reaper mReaper = new Reaper();

    /**
     * The database at the end of every locale chain and the target of the static getSys* methods.
     */
    static ResourceDatabase sSystemDB;

    /**
     * Hash cache of decoded strings and bitmaps for one rdb. Each kind has its own bucket array,
     * allocated on the first store of that kind.
     */
    private class Cache {
        int mBucketCount;
        CacheNode[] mStringBuckets;
        CacheNode[] mBitmapBuckets;
        
        Cache(int bucketCount) {
            mBucketCount = bucketCount;
        }

        /**
         * Lookup and decoding both happen under the cache lock. A node whose value was cleared
         * ends the scan, and the string is decoded again; the new node goes in front of the stale
         * one, which the Reaper later removes.
         */
        String getString(int id) {
            int bucket = (id & 0x7fffffff) % mBucketCount;
            synchronized(this) {
                if (mStringBuckets != null) {
                    CacheNode node = mStringBuckets[bucket];
                    while(node != null) {
                        if (node.id == id) {
                            Object o = node.get();
                            if (o != null) {
                                return (String)o;
                            }
                            break;
                        }
                        node = node.next;
                    }
                }
                String s = _getString(id);
                if (s != null) {
                    if (mStringBuckets == null) {
                        mStringBuckets = new CacheNode[mBucketCount];
                    }
                    mStringBuckets[bucket] = new StringCacheNode(s, id, mStringBuckets[bucket], this);
                }
                return s;
            }
        }
        
        /**
         * Decoding runs outside the lock, so other lookups are not held up by it, and two threads
         * may decode the same id. The second check under the lock returns whichever bitmap was
         * stored first and drops the duplicate, so callers share one instance.
         */
        Bitmap getBitmap(int id) {
            int bucket = (id & 0x7fffffff) % mBucketCount;
            synchronized(this) {
                if (mBitmapBuckets != null) {
                    CacheNode node = mBitmapBuckets[bucket];
                    while(node != null) {
                        if (node.id == id) {
                            Object o = node.get();
                            if (o != null) {
                                return (Bitmap)o;
                            }
                            break;
                        }
                        node = node.next;
                    }
                }
            }
            Bitmap b = _getBitmap(id);
            if (b != null) {
                synchronized(this) {
                    if (mBitmapBuckets == null) {
                        mBitmapBuckets = new CacheNode[mBucketCount];
                    }
                    CacheNode node = mBitmapBuckets[bucket];
                    while(node != null) {
                        if (node.id == id) {
                            Object o = node.get();
                            if (o != null) {
                                return (Bitmap)o;
                            }
                            break;
                        }
                        node = node.next;
                    }
                    mBitmapBuckets[bucket] = new BitmapCacheNode(b, id, mBitmapBuckets[bucket], this);
                }
            }
            return b;
        }
    }

    public static ResourceDatabase getSystemResources() {
        return sSystemDB;
    }

    /**
     * 113 buckets per table; ids map into them by the masked modulus.
     */
    Cache mCache = new Cache(113);

    /**
     * The next database to consult on a miss; null at the end of a chain.
     */
    private ResourceDatabase mNext;
    /**
     * Set by sort() to the table of exact-locale rdbs shared across one sort.
     */
    private Hashtable mAllResources;
    /**
     * Path-to-index map for findAbsoluteJavaResource, built on first use.
     */
    private HashMap mJavaResourceNames;

    /**
     * Type codes matched against the TYPE word that opens each toc chunk.
     */
    public static final int RSRC_STRING = 1;
    public static final int RSRC_BITMAP = 2;
    public static final int RSRC_SOUND = 3;
    public static final int RSRC_SEQUENCE = 4;
    public static final int RSRC_INT = 5;
    public static final int RSRC_MENU = 7;
    public static final int RSRC_STRINGTABLE = 8;
    public static final int RSRC_ALERT = 9;
    public static final int RSRC_DIALOG = 10;
    public static final int RSRC_SCREEN = 11;
    public static final int RSRC_STRING_ARRAY = 12;
    public static final int RSRC_BITMAP_ARRAY = 13;
    public static final int RSRC_RINGTONE_ARRAY = 14;
    public static final int RSRC_TEXT_INPUT_ALERT = 15;
    public static final int RSRC_SPLASH_SCREEN = 16;
    public static final int RSRC_JAVA = 17;
    public static final int RSRC_CONTAINER = 18;
    public static final int RSRC_VIDEO = 19;

}
