package danger.ui;

/**
 * Decoding entry points for still and animated images; offset and length select the image bytes
 * within the array.
 */
public abstract class GIFCodecImpl {
    
    /* These are the bitmap methods */
    
    abstract Bitmap decode(byte[] pData, int iOffset, int iLength);

    /* These are the AnimatedBitmap methods */
    
    abstract AnimatedBitmap decodeAnimation(byte[] pData, int iOffset, int iLength);

    abstract Point getDimensions(AnimatedBitmap sb, byte[] pData, int iOffset, int iLength);
    
    abstract void decodeAnimation(AnimatedBitmap sb, byte[] pData, int iOffset, int iLength);
    
    abstract void decodeAnimationHeader(AnimatedBitmap sb, byte[] pData, int iOffset, int iLength);
    
    /* Decodes the next frame of the animation. */
    abstract Bitmap decodeAnimationFrame(AnimatedBitmap sb);


}
