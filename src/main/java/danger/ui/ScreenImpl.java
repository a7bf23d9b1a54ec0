package danger.ui;

// abstract class for an actual screen.
abstract class ScreenImpl
{
    /**
     * Sizes are fixed at construction; Screen reads them once in installScreen.
     */
    ScreenImpl(int width, int height, int physicalWidth, int physicalHeight)
    {
        mWidth = width;
        mHeight = height;
        mPhysicalWidth = physicalWidth;
        mPhysicalHeight = physicalHeight;
    }
    
    int getWidth()
    {
        return mWidth;
    }
    
    int getHeight()
    {
        return mHeight;
    }
    
    int getPhysicalWidth()
    {
        return mPhysicalWidth;
    }
    
    int getPhysicalHeight()
    {
        return mPhysicalHeight;
    }

    void off2On() {}

    void invalidate() {}

    abstract boolean isEventSenderThread();
    abstract void getScreenBitmap(Bitmap bm);
    /**
     * The base implementation returns null, so Screen.createFont returns null unless a platform
     * overrides it.
     */
    Font createFont(String fontName) { return null; }

    abstract Typeface createTypeface(String name);
    
    abstract Typeface createTypeface(byte[] fontData);
    
    // override this for each platform with a different optimized pen
    Pen createBitmapPen(Bitmap bm, int width, int height) { return null; }

    // override this for each platform with a different optimized pen
    Pen createPen(int width, int height) { return null; }
    
    private int mWidth;
    private int mHeight;
    private int mPhysicalWidth;
    private int mPhysicalHeight;
}
