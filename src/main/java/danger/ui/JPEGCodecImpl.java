package danger.ui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The abstract JPEG codec definition.
 */
public abstract class JPEGCodecImpl {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Fill a data array with JPEG compressed data that encodes the Bitmap.  The compressed data
     * length is returned.  If the data array is too small to hold all the data, a negative value
     * is returned as an error.
     * <p>
     * @return JPEG encoded data length, or less than 0 as an error.
     */
    abstract int encode(Bitmap src, byte[] dataBuf, int quality);
    /**
     * The other encode and decode overloads share the same data, flags and maxData parameters; the
     * stream forms report failure through IOException.
     */
    abstract int encode(Bitmap src, Bitmap mainBM, String text,
    					byte[] data, int quality);

    abstract Bitmap decode(byte[] data, int flags, int maxData);
    abstract int rotate(byte[] data, int flags, int maxData, byte[] outputBuf,
    							int degree);

    abstract Bitmap decode(byte[] data, int flags, int maxData,
                                        int width, int height, int scale);

    abstract Bitmap decodeThumbnail(byte[] data, int flags, int maxData,
                                    int width, int height);
    abstract int setThumbnail(byte[] src, int flags, int maxData, 
                          byte[] data, Bitmap thumbnail, int quality);
    abstract Date getDateTime(byte[] data, int flags, int maxData);
    abstract Rect getDimensions(byte[] data, int flags, int maxData);

    abstract void encode(Bitmap src, FileOutputStream outFstream, int quality) throws IOException;
    abstract void encode(Bitmap src, Bitmap mainBM, String text, FileOutputStream outFstream, int quality) throws IOException;

    abstract Bitmap decode(FileInputStream inFstream) throws IOException;
    abstract Bitmap decode(FileInputStream inFstream, int width, int height, 
    										int scale) throws IOException; 
    abstract Bitmap decodeThumbnail(FileInputStream inFstream, int width, int height) throws IOException;
    abstract void setThumbnail(FileInputStream inFstream, FileOutputStream outFstream, 
    							Bitmap newThumb, int quality) throws IOException;
    abstract void rotate(FileInputStream inFstream, FileOutputStream outFstream,
    						int degree) throws IOException;

    abstract Date getDateTime(FileInputStream inFstream) throws IOException;
    abstract Rect getDimensions(FileInputStream inFstream)throws IOException;

}
