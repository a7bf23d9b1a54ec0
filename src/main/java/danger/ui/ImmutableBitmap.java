package danger.ui;

/**
 * An "immutable" bitmap.  It shares the pixel data of a source bitmap;
 * the mutating methods throw a {@link UIException}.  Only the cache can
 * be changed, through the setCache() method, which stores it on the
 * source bitmap.
 *
 * The constructor copies the individual members of the source bitmap.
 */
public class ImmutableBitmap extends Bitmap {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    public ImmutableBitmap(Bitmap src) {
        // Fields are copied one by one rather than through setTo, which this class makes throw.
        // mPixels is shared with the source, so later changes to the source's pixels show through
        // here.
        mWidth = src.mWidth;
        mHeight = src.mHeight;
        mStride = src.mStride;
        mColorSpace = src.mColorSpace;
        mTransparentColor = src.mTransparentColor;
        mPixels = src.mPixels;
        mPaletteFlags = src.mPaletteFlags;
        mSrc = src;
    }

    public Pen createPen(int colorID, int size) {
        cantDoThat();
        return null;        // Make Java happy.
    }

    public final void setTo(Bitmap bm) {
        cantDoThat();
    }

    public final void copyScaled(Bitmap src) {
        cantDoThat();
    }

    public final boolean copyRotated(Bitmap src, int degree) {
        cantDoThat();
        return false;       // Make Java happy.
    }

    public void replaceColor(int oldColorIndex, int newColorIndex) {
        cantDoThat();
    }

    public void replacePaletteColor(int index, int color) {
        cantDoThat();
    }

    public void setTransparentColor(int color) {
        cantDoThat();
    }

    public void setTransparentColorRGB(int color) {
        cantDoThat();
    }

    /**
     * Refusing access to the raw pixels keeps callers from writing into the shared array.
     */
    public byte[] getPixels() {
        cantDoThat();
        return null;        // Make Java happy.
    }

    public void setPixels(byte[] pixels) {
        cantDoThat();
    }

    void copyFrom(Bitmap src) {
        throw new UIException("Bitmap is immutable.");
    }

    boolean isImmutable() {
        return true;
    }

    Object getCache() {
        return mSrc.mCache;
    }

    /**
     * The cache is stored on the source bitmap, so both bitmaps see the same cached data.
     */
    void setCache(Object cache) {
        mSrc.mCache = cache;
    }

    private static void cantDoThat() {
        throw new UIException("immutable bitmap");
    }

    private Bitmap mSrc;
}
