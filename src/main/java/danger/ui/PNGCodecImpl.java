package danger.ui;

public abstract class PNGCodecImpl
{
    /** Returns the number of pixel bytes needed, or a value <= 0 on failure. */
    abstract int allocate(byte[] png, int pos, int length, Bitmap results);

    abstract void decode(byte[] png, int pos, int length, Bitmap results);

    Bitmap decode(byte[] png, int pos, int length)
    {
        Bitmap results = new Bitmap();
        // The subclass first reports the pixel buffer size; the buffer is made here and then
        // filled by decode.
        int size = allocate(png, pos, length, results);
        
        // A size of zero or less means the header could not be read, and null is returned with no
        // buffer made.
        if (size <= 0) {
            return null;
        }
        results.mPixels = new byte[size];
        decode(png, pos, length, results);
        
        return results;
    }    
}
