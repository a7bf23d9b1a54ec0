package danger.ui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * <p>ImageCodec provides access to the built-in image codecs.</p>
 *
 * @see danger.ui.Bitmap
 * @see danger.ui.AnimatedBitmap
 */
public class ImageCodec {

    private ImageCodec() {
    }

    /**
        Decodes a WBMP file.  A monochrome ("1 bit deep") bitmap, of
        any dimensions.
        
        @param data Image data.
        @param bg Color used to fill the background.
        @param fg Color of pixels whose bit is 0.
        @return The bitmap instance, or null if the data is invalid.
        @see #decodePNG
    */
    public static Bitmap decodeWBMP(byte[] data, int bg, int fg)
    {
        try {
            int i = 0;
            // Any out-of-range read on short or malformed data throws. The exception is caught
            // below, and the method returns null.
            int data_length = data.length;
            
            // Want to do an unsigned comparison with each byte we get
            // in.  Need to compare to zero by ANDing with the MSB.
            int byte_comparison = (1 << 7);
            
            byte image_type = data[i++];
            byte header_types = data[i++];
            
            // Dimensions are multi-byte integers: 7 bits per byte,
            // high bit set on all bytes but the last.
            int width = data[i++];
            // WBMP dimensions are multi-byte integers. For example, the bytes 0x81 0x00 decode to
            // 128. Java bytes are signed, so a leading byte with the high bit set becomes
            // negative, and the AND with 0x80 still detects it.
            int temp_b = (width & byte_comparison);
            if (temp_b > 0) {
                width = width & 127;
                do {
                    width = width << 7;
                    temp_b = data[i++];
                    width = width | (temp_b & 127);
                } while ((temp_b & byte_comparison) > 0);
            }
            
            int height = data[i++];
            temp_b = (height & byte_comparison);
            
            if (temp_b > 0) {
                height = height & 127;
                do {
                    height = height << 7;
                    temp_b = data[i++];
                    height = height | (temp_b & 127);
                } while ((temp_b & byte_comparison) > 0);
            }
            
            // Each row is padded to whole bytes. For example, a width of 10 uses 2 bytes per row.
            int row_bytes = width / 8;
            
            if ((width % 8) > 0) {
                row_bytes++;
            }
            
            // Sanity check for input errors; no dimensions, or data advertising
            // more data than the array holds.
            if ((width <= 0) || (height <= 0)) {
                return null;
            }
            else if ((long) row_bytes * height > (long) (data_length - i)) {
                return null;
            }
            
            Bitmap newImage = new Bitmap(width, height);
            Pen pen = newImage.createPen(0,0);
            pen.setColor(bg);
            pen.fillRect(0, 0, width, height);
            pen.setColor(fg);
            
            int bit;
            
            // Here x is the row and y the column. Bits are read most significant first within each
            // byte, and only pixels with a 0 bit are painted in fg over the bg fill.
            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {
                    bit = data[i + (x * row_bytes) + (y / 8)] & (1 << 7 - (y % 8));
                    
                    if (bit == 0) {
                        pen.drawLine(y, x, y, x);
                    }
                }
            }
            
            return newImage;
        }
        catch (Exception e) {}
        return null;
    }
    
    //
    // GIF construction
    //
    private static GIFCodecImpl sGIFImpl;
    
    /** 
        Decodes GIF data into a non-animated bitmap.
    
        @param data A byte array with GIF data.
        @return A Bitmap instance.
     */
    public static Bitmap decodeGIF(byte[] data)
    {
        // The codec implementations are static and set only through the install methods. Until one
        // is installed, these calls throw NullPointerException.
        return sGIFImpl.decode(data, 0, data.length);
    }
    
    /** 
        Decodes GIF data into a non-animated bitmap.
    
        @param data A byte array with GIF data.
        @param offset Offset into the array at which the GIF image begins.
        @param length Length of the GIF image (in bytes).
        @return A Bitmap instance.
     */
    public static Bitmap decodeGIF(byte[] data, int offset, int length)
    {
        return sGIFImpl.decode(data, offset, length);
    }        
    
    
    /**
        Decodes a GIF file into an animated bitmap.
        
        @param data A byte array with GIF data.
        @return An AnimatedBitmap instance.
    */
    public static AnimatedBitmap decodeAnimatedGIF(byte[] data)
    {
        return sGIFImpl.decodeAnimation(data, 0, data.length);
    }
    
    /**
        Decode just the header of an animated GIF.
        
        @param dest AnimatedBitmap instance to initialize.
        @param data A byte array with GIF data.
    */
    public static void decodeAnimatedGIFHeader(AnimatedBitmap dest,byte[] data)
    {
	sGIFImpl.decodeAnimationHeader(dest, data, 0, data.length);
    }
    
    public static Bitmap decodeAnimatedGIFFrame(AnimatedBitmap fromstream) {
	return sGIFImpl.decodeAnimationFrame(fromstream);
    }
        
    /**
       Similar to decodeAnimatedGIF(byte[] data), but decodes only the
       given range of the array.
       
       @param data A byte array with GIF data.
       @param offset Offset into the array at which the GIF image begins.
       @param length Length of the GIF image (in bytes).
       @return An AnimatedBitmap instance.
    */
    public static AnimatedBitmap decodeAnimatedGIF(byte[] data, int offset, int length)
    {
        return sGIFImpl.decodeAnimation(data, offset, length);
    }
    
    /**
        Decodes a GIF file into the given animated bitmap.
        
        @param dest AnimatedBitmap instance to decode into.
        @param data A byte array with GIF data.
	*/
    public static void decodeAnimatedGIF(AnimatedBitmap dest, byte[] data)
    {
        sGIFImpl.decodeAnimation(dest,data,0,data.length);
    }

    /** 
        @param frameSource The animated bitmap the data belongs to.
        @param data A byte array with GIF data.
        @return The dimensions of the animation.
        
        @see Point */
    public static Point getAnimationDimensions(AnimatedBitmap frameSource, byte[] data)
    {
        return sGIFImpl.getDimensions(frameSource, data,0, data.length);
    }
    
    /** Convenience method */
    public static boolean isGIF(byte[] data) 
    {
        return isGIF(data, 0, data.length);
    }
    
    public static boolean isGIF(byte[] data, int idx, int len)
    {
        boolean r = false;
        // Reading stops at idx+5, so a length check of more than 6 is enough to stay in range.
        // This check matches both the 87a and 89a signatures.
        if (len > 6) {
            if ((data[idx+0] == 'G')  && 
                (data[idx+1] == 'I')  && 
                (data[idx+2] == 'F')  && 
                (data[idx+3] == '8')  && 
                ((data[idx+4] == '7') || 
                 (data[idx+4] == '9')) &&
                (data[idx+5] == 'a'))
                r = true;
        }
        return r;
    }
    
    //
    // JPEG construction
    //
    private static JPEGCodecImpl sJPEGImpl;

    public static int encodeJPEG(Bitmap orig, byte[] dest, int initialQuality)
    {
        return sJPEGImpl.encode(orig, 
                                dest, initialQuality);
    }
    

    public static int encodeJPEG(Bitmap image, Bitmap thumb, String imageDesc, byte[] dest, int initialQuality)
    {
        return sJPEGImpl.encode(image, thumb, imageDesc, dest, initialQuality);
    }
        
    public static Bitmap decodeJPEG(byte[] data)
    {
        return sJPEGImpl.decode(data, 0, data.length, 
                                Screen.getColorSpace(),
                                -1, -1);
    }
    
    public static Bitmap decodeJPEG(byte[] data, int idx, int len)
    {
        return sJPEGImpl.decode(data, idx, len,
                                Screen.getColorSpace(),
                                -1, -1);
    }
    
    public static Bitmap decodeJPEG(byte[] data, int idx, int len, int colorSpace, 
                                    int maxWidth, int maxHeight)
    {        
        return sJPEGImpl.decode(data, idx, len, colorSpace, maxWidth, maxHeight);
    }
    
    public static Bitmap decodeJPEGThumbnail(byte[] data, int xoff, int yoff, 
                                             int width, int height)
    {
        return sJPEGImpl.decodeThumbnail(data, xoff, yoff, width, height);
    }


    
    public static Date getJPEGDateTime(byte[] data)
    {
        return getJPEGDateTime(data, 0, data.length);
    }
    
    public static Date getJPEGDateTime(byte[] data, int idx, int len)
    {
        return sJPEGImpl.getDateTime(data, idx, len);
    }
        
    public static int rotateJPEG(byte[] origData, int origOffset, int with,byte[] dest, int degrees)
    {
        return sJPEGImpl.rotate(origData, origOffset, with, dest, degrees);
    }
    
    public static int setJPEGThumbnail(byte[] fullRes, int fullresOffset, 
                                       int totalBytes,byte[] dest, 
                                       Bitmap thumb, int xoff)
    {
        return sJPEGImpl.setThumbnail(fullRes, fullresOffset, totalBytes, dest, thumb, xoff);
    }
        
    public static boolean isJPEG(byte[] data) 
    {
        return isJPEG(data, 0, data.length);
    }
    
    public static boolean isJPEG(byte[] data, int idx, int len)
    {
        boolean r = false;
        // These are the JPEG SOI markers followed by either a JFIF APP0 segment or an Exif APP1
        // segment. Bytes 4-5 are the segment length and are not checked.
        if (len > 11) {
            if ( (data[idx+0] == (byte)0xff) && 
                (data[idx+1] == (byte)0xd8) && 
                (data[idx+2] == (byte)0xff) && 
                (data[idx+3] == (byte)0xe0) && 
                (data[idx+6] == (byte)'J') &&
                (data[idx+7] == (byte)'F') &&
                (data[idx+8] == (byte)'I') &&
                (data[idx+9] == (byte)'F') &&
                (data[idx+10] == (byte)0))                
                r = true;
            else if ( (data[idx+0] == (byte)0xff) && 
                      (data[idx+1] == (byte)0xd8) && 
                      (data[idx+2] == (byte)0xff) && 
                      (data[idx+3] == (byte)0xe1) && 
                      (data[idx+6] == (byte)'E') &&
                      (data[idx+7] == (byte)'x') &&
                      (data[idx+8] == (byte)'i') &&
                      (data[idx+9] == (byte)'f') &&
                      (data[idx+10] == (byte)0))       
                r = true;
        }
        return r;
    }
    
    public static Rect getJPEGDimensions(byte[] data)
    {
        return getJPEGDimensions(data, 0, data.length);
    }
    
    public static Rect getJPEGDimensions(byte[] data, int idx, int len)
    {
        return sJPEGImpl.getDimensions(data, idx, len);
    }
    
    // Stream-based variants:
    public static void encodeJPEG(Bitmap orig, FileOutputStream dest, 
                                  int initialQuality)
        throws IOException
    {
        sJPEGImpl.encode(orig, dest, initialQuality);
    }
    
   
    public static void encodeJPEG(Bitmap image, Bitmap thumb, String imageDesc, FileOutputStream dest, 
                                  int initialQuality)
        throws IOException
    {
        sJPEGImpl.encode(image, thumb, imageDesc, dest, initialQuality);
    }
    
    public static Bitmap decodeJPEG(FileInputStream file)
        throws IOException
    {
        return sJPEGImpl.decode(file,
                                Screen.getColorSpace(), -1, -1);
    }
    
    public static Bitmap decodeJPEG(FileInputStream file, 
                                    int pixelFormat, int maxRequestWidth, int maxRequestHeight)
    throws IOException
    {
        return sJPEGImpl.decode(file, pixelFormat, maxRequestWidth, maxRequestHeight);
    }

    public static Bitmap decodeJPEGThumbnail(FileInputStream file, 
                                             int maxWidth, int maxHeight)
        throws IOException
    {
        return sJPEGImpl.decodeThumbnail(file, maxWidth, maxHeight);
    }
    
    public static Date getJPEGDateTime(FileInputStream file)
        throws IOException
    {
        return sJPEGImpl.getDateTime(file);
    }
        
    public static void rotateJPEG(FileInputStream orig, FileOutputStream dest, int degrees)
        throws IOException
    {
        sJPEGImpl.rotate(orig, dest, degrees);
    }
    
    public static void setJPEGThumbnail(FileInputStream fin, FileOutputStream outFile, Bitmap thumb, int xoff)
        throws IOException
    {
        sJPEGImpl.setThumbnail(fin, outFile, thumb, xoff);
    }
        
    public static boolean isJPEG(InputStream stream)
        throws IOException
    {
        byte[] data = new byte[12];
        int bytesRead = stream.read(data);				
        // A single read may return fewer than 12 bytes even when more exist. In that case the
        // result is false, and the bytes read are consumed from the stream.
        return (bytesRead == 12) ? isJPEG(data,0,12) : false;			
        
    }
    
    public static Rect getJPEGDimensions(FileInputStream file)
        throws IOException
    {
        return sJPEGImpl.getDimensions(file);
    }
    
	
    //
    // PNG construction
    //
    private static PNGCodecImpl sPNGImpl;
    public static Bitmap decodePNG(byte[] data)
    {
        return sPNGImpl.decode(data,0,data.length);
    }
    
    public static Bitmap decodePNG(byte[] data, int idx, int len)
    {
        return sPNGImpl.decode(data,idx,len);
    }
    
    public static boolean isPNG(byte[] data) 
    {
        return isPNG(data, 0, data.length);
    }
    
    public static boolean isPNG(byte[] data, int idx, int len)
    {
        boolean r = false;
        
        // This is the fixed 8-byte PNG signature.
        if (len > 8) {
            if (
                (data[idx+0] == (byte)137)  && 
                (data[idx+1] == (byte)80)   && 
                (data[idx+2] == (byte)78)   && 
                (data[idx+3] == (byte)71)   && 
                (data[idx+4] == (byte)13)   && 
                (data[idx+5] == (byte)10)   &&
                (data[idx+6] == (byte)26)   && 
                (data[idx+7] == (byte)10)) {
                r = true;
            }
        }
        
        return r;
    }
    
    //
    // Generic decoding, falling back to WBMP for unrecognized data
    //
    public static Bitmap decodeImage(byte[] data)
    {
        return decodeImage(data, 0, data.length);
    }

    public static Bitmap decodeImage(byte[] data, int offset, int length)
    {
        // The formats are tried by signature. WBMP has no signature, so any other data is decoded
        // as WBMP, which can return null.
        if (isPNG(data, offset, length)) {
            return decodePNG(data, offset, length);
        }
        else if (isJPEG(data, offset, length)) {
            return decodeJPEG(data, offset, length);
        }
        else if (isGIF(data, offset, length)) {
            return decodeGIF(data, offset, length);
        }
        else {
            byte[] newData = data;
            // decodeWBMP reads from index 0 to the end of the array, so a subrange is copied into
            // an array of its own first.
            if ((offset > 0) || (length < data.length)) {
                newData = new byte[length];
                System.arraycopy(data, offset, newData, 0, length);
            }
            // The background is white and 0-bits are drawn in black.
            return decodeWBMP(newData, 0xffffff, 0);
        }
    }

    public static AnimatedBitmap decodeAnimatedBitmap(byte[] data, int offset)
    {
        return AnimatedBitmap.create(data, offset);
    }

    public static void installGIFImpl(GIFCodecImpl impl)
    {
	// Only the first installed implementation takes effect; later calls are ignored.
	if (sGIFImpl == null) sGIFImpl = impl;
    }

    public static void installJPEGImpl(JPEGCodecImpl impl)
    {
	if (sJPEGImpl == null) sJPEGImpl = impl;
    }

    public static void installPNGImpl(PNGCodecImpl impl)
    {
	if (sPNGImpl == null) sPNGImpl = impl;
    }
}
