/*
 * Wraps a short[] array of 16-bit pixels as a Bitmap and converts single pixels between each
 * supported colorspace's packed form and 32-bit ARGB. The constructor checks colorspace and size
 * and adopts or allocates the array, which sets the row stride later used for indexing. getPoint
 * unpacks a pixel to ARGB. setPoint optionally blends against that decoded value, repacks the
 * result, stores it and clears the cached paint through setCache(null). Every colorspace except
 * 265 and 521 is kept with its two bytes swapped, so both directions swap before decoding and
 * after encoding.
 */
package danger.ui;

/**
 * Supports direct manipulation of bitmap bits
 */
public class ShortBitmap extends Bitmap
{
    /**
     * Construct a new ShortBitmap.  The bits are defined by the pixels
     * array; if it is null, a new array is allocated.
     */
    public ShortBitmap(short[] pixels,
                       int width,
                       int height,
                       int colorspace,
                       int transparentColor,
                       int paletteFlags) {
        super();
        
        if (!ColorSpace.isValid(colorspace))
            throw new IllegalArgumentException("Invalid bitmap colorspace: " +
                                               colorspace);

        // Verify the dimensions.
        if ((width | height) < 0) {
            if (width < 0) {
                throw new IllegalArgumentException("width < 0");
            } else {
                throw new IllegalArgumentException("height < 0");
            }
        }

        mColorSpace = colorspace;
        mWidth = width;
        mHeight = height;
        mTransparentColor = transparentColor;

        int tmplength = mHeight;

        switch (mColorSpace) {
          // 16-bit colorspace formats
          case 9:
          case 265:
          case 521:
          case 776:
          case 777:
          case 780:
          case 781:
          case 782: {
            // The stride is in bytes, two per pixel; a width of 10 gives a stride of 20.
            mStride = mWidth * 2;
            if (paletteFlags != 0) {
                throw new UIException("short[] bitmaps may not have palettes");
            }
            mPaletteFlags = 0;
            // Dividing by two turns bytes back into shorts, so the length is width * height; for
            // example 20 * 4 / 2 = 40 shorts for a 10x4 bitmap.
            int length = (mStride * tmplength) / 2;
            if (pixels != null) {
                if (pixels.length < length) {
                    throw new IllegalArgumentException("Bad bitmap array size");
                }
                // A caller's array that is too long is kept as is, so the bitmap and the caller
                // share the same storage.
                mPixels = pixels;
            } else {
                mPixels = new short[length];
            }
            break;
          }

          default:
            throw new IllegalArgumentException("Unsupported bitmap colorspace: "
                                               + mColorSpace);
        }
    }

    /**
     * Construct with existing bitmap
     */
    public ShortBitmap(ShortBitmap b)
    {
        setTo(b);
    }

    /**
     * Get pixels of ShortBitmap
     */
    public short[] getShorts()
    {
        return (short[])mPixels;
    }

    /**
     * Set short array contents of mPixels
     */
    public void setShorts(short[] data)
    {
        // Copies data.length entries from index 0, so a shorter array updates only the leading
        // pixels, and a longer one makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(data, 0, mPixels, 0, data.length);
    }

    /**
     * Get the ARGB color for a specific pixel location
     *
     * @param x     x value of location to get color for
     * @param y     y value of location to get color for
     *
     * @return      the ARGB value for the specified location
     */
    @Override
    public int getPoint(int x, int y)
    {
        int pixel;
        try {
            // Masking with 0xffff drops the sign extension of the short. An index outside the
            // array, or a null array, is caught below and reported as a color of 0.
            pixel = ((short[])mPixels)[y * mWidth + x] & 0xffff;
        } catch (Throwable t) {
            return 0;
        }

        switch (mColorSpace) {
          case 265: {
                // 565 format, blue in the high bits
                int c = pixel == mTransparentColor
                        ? 0
                        : 0xff000000;
                c |= ((pixel & 0xf800) >> 8)
                    | ((pixel & 0x07e0) << 5)
                    | ((pixel & 0x001f) << 19);
                // Copies the top bits of each widened channel into its empty low bits so that full
                // intensity reaches 255; for 0xffff, 0xfff8fcf8 gains 0x070007 and 0x300 and
                // becomes 0xffffffff.
                c |= (c & 0x00e000e0) >> 5
                     | (c & 0x0000c000) >> 6;
                return c;
              }

          case 521: {
                // 565 format
                int c = pixel == mTransparentColor
                        ? 0
                        : 0xff000000;
                c |= ((pixel & 0xf800) << 8)
                    | ((pixel & 0x07e0) << 5)
                    | ((pixel & 0x001f) <<  3);
                c |= (c & 0x00e000e0) >> 5
                     | (c & 0x0000c000) >> 6;
                return c;
              }

          case 9: {
                // 565 format, bytes swapped
                pixel = ((pixel & 0xff00) >> 8) | ((pixel & 0x00ff) << 8);
                int c = pixel == mTransparentColor
                        ? 0
                        : 0xff000000;
                c |= ((pixel & 0xf800) << 8)
                    | ((pixel & 0x07e0) << 5)
                    | ((pixel & 0x001f) <<  3);
                c |= (c & 0x00e000e0) >> 5
                     | (c & 0x0000c000) >> 6;
                return c;
              }

          case 777: {
                // 565 format, blue in the high bits, bytes swapped
                pixel = ((pixel & 0xff00) >> 8) | ((pixel & 0x00ff) << 8);
                int c = pixel == mTransparentColor
                        ? 0
                        : 0xff000000;
                c |= ((pixel & 0xf800) >> 8)
                    | ((pixel & 0x07e0) << 5)
                    | ((pixel & 0x001f) << 19);
                c |= (c & 0x00e000e0) >> 5
                     | (c & 0x0000c000) >> 6;
                return c;
              }

          case 776: {
                // 444 format
                pixel = ((pixel & 0xff00) >> 8) | ((pixel & 0x00ff) << 8);
                // Only the low 12 bits carry color; the top nibble is cleared so it cannot affect
                // the transparent-color comparison.
                pixel &= 0x0fff;
                int a = pixel == mTransparentColor
                        ? 0
                        : 0xff000000;
                int c = ((pixel & 0x0f00) << 8)
                    | ((pixel & 0x00f0) << 4)
                    | (pixel & 0x000f);
                // Shifting c by 4 and ORing it back duplicates each nibble into a full byte, so
                // 0xf becomes 0xff.
                return a | c | (c << 4);
              }

          case 780: {
                // 4444 format
                pixel = ((pixel & 0xff00) >> 8) | ((pixel & 0x00ff) << 8);
                // The fourth nibble goes to the alpha byte, and this format has no
                // transparent-color test.
                int c = ((pixel & 0xf000) << 12)
                    | ((pixel & 0x0f00) << 8)
                    | ((pixel & 0x00f0) << 4)
                    | (pixel & 0x000f);
                return c | (c << 4);
              }

          case 781: {
                // 555 format
                pixel = ((pixel & 0xff00) >> 8) | ((pixel & 0x00ff) << 8);
                pixel &= 0x7fff;
                int a = pixel == mTransparentColor
                        ? 0
                        : 0xff000000;
                int c = ((pixel & 0x7c00) << 9)
                    | ((pixel & 0x03e0) << 6)
                    | ((pixel & 0x001f) << 3);
                // Masking with 0xe0e0e0 and shifting right by 5 copies each channel's top three
                // bits into its low three, so a 5-bit 0x1f becomes 0xff.
                return a | c | ((c & 0xe0e0e0) >> 5);
              }

          case 782: {
                // 1555 format
                pixel = ((pixel & 0xff00) >> 8) | ((pixel & 0x00ff) << 8);
                // Alpha depends only on the top bit, so mTransparentColor plays no part in this
                // format.
                int a = (pixel & 0x8000) == 0
                        ? 0
                        : 0xff000000;
                int c = ((pixel & 0x7c00) << 9)
                    | ((pixel & 0x03e0) << 6)
                    | ((pixel & 0x001f) << 3);
                return a | c | ((c & 0xe0e0e0) >> 5);
              }

          default:
            // Don't have code to handle this yet
            throw new IllegalArgumentException("Implement Me! getPoint("
                                               + ColorSpace.getName(mColorSpace)
                                               + ")");
        }
    }

    /**
     * Set individual pixel
     *
     * For internal Bitmap use only
     *
     * @hide
     */
    @Override
    void setPoint(int x, int y, int color, int drawFlags)
    {
        short[] data = (short[])mPixels;

        // The offset counts shorts, one per pixel, so each row is mWidth entries long.
        int offset = y * mWidth + x;
        int c = color >>> 24;
        int transparency = 255;

        // With flag 0x08, a fully transparent color writes the transparent pixel and returns at
        // once. Any other alpha skips blending entirely and is encoded as given below.
        if ((drawFlags & 0x08) != 0) {
            if (c == 0) {
                if (mColorSpace == 265 || mColorSpace == 521) {
                    data[offset] = (short)mTransparentColor;
                } else {
                    // Every format except 265 and 521 is stored with swapped bytes here.
                    data[offset] =
                        (short)(((mTransparentColor & 0xff00) >> 8) |
                                ((mTransparentColor & 0xff) << 8));
                }
                // The cached paint must be dropped on this early-return path as well, or it would
                // keep showing the old pixel.
                setCache(null);         // cancel cached paint
                return;
            }
        } else if ((drawFlags & 0x02) == 0) {
            if ((drawFlags & 0x10) != 0) {
                // Flag 0x10 scales the source alpha by the top byte of drawFlags.
                c *= (drawFlags >>> 24);
                // This approximates dividing by 255 with shifts; with alpha 255 and a factor of
                // 128, c is 32640, and (32640 + 127 + 1) >> 8 gives 128.
                c = (c + (c >> 8) + 1) >> 8;
            }
            // A fully transparent result draws nothing, and flag 0x04 lets only fully opaque
            // colors through.
            if (c == 0 || (drawFlags & 0x04) != 0 && c != 255) {
                return;
            }
            if (c != 255) {
                int newRed = (color >> 16) & 0xff;
                int newGreen = (color >> 8) & 0xff;
                int newBlue = color & 0xff;

                // The current pixel is read back through getPoint, so it is decoded from this
                // bitmap's own format before mixing.
                color = getPoint(x, y);

                int oldRed = (color >> 16) & 0xff;
                int oldGreen = (color >> 8) & 0xff;
                int oldBlue = color & 0xff;

                color = 255 - c;

                // Each channel is new * alpha + old * (255 - alpha), divided by about 255 with the
                // same rounding trick; the blended color is always opaque.
                oldRed = newRed * c + oldRed * color;
                oldRed = (oldRed + (oldRed >> 8) + 1) >> 8;
                oldGreen = newGreen * c + oldGreen * color;
                oldGreen = (oldGreen + (oldGreen >> 8) + 1) >> 8;
                oldBlue = newBlue * c + oldBlue * color;
                oldBlue = (oldBlue + (oldBlue >> 8) + 1) >> 8;
                color = (255 << 24) | (oldRed << 16) | (oldGreen << 8) | oldBlue;
            }
        }

        // Byte swapping is on by default; only 521 and 265 turn it off before falling through to
        // the shared 565 packing.
        boolean swapBytes = true;

        switch (mColorSpace) {
          case 521:
            swapBytes = false;

            // FALLTHROUGH

          case 9:
            // Keeps the top 5, 6 and 5 bits of red, green and blue; for example 0xffff8000 packs
            // to 0xfc00.
            c = ((color >> 8) & 0xf800) |
                ((color >> 5) & 0x07e0) |
                ((color >> 3) & 0x001f);
            break;

          case 265:
            swapBytes = false;

            // FALLTHROUGH

          case 777:
            // Same packing as above but with the channels reversed, so blue goes to the high bits
            // and red to the low bits.
            c = ((color << 8) & 0xf800) |
                ((color >> 5) & 0x07e0) |
                ((color >> 19) & 0x001f);
            break;

          case 776:
            // Keeps the top nibble of each channel, and the unused top nibble stays zero.
            c = ((color >> 12) & 0x0f00) |
                ((color >> 8) & 0x00f0) |
                ((color >> 4) & 0x000f);
            break;

          case 780:
            c = ((color >> 16) & 0xf000) |
                ((color >> 12) & 0x0f00) |
                ((color >> 8) & 0x00f0) |
                ((color >> 4) & 0x000f);
            break;

          case 781:
            c = ((color >> 9) & 0x7c00) |
                ((color >> 6) & 0x03e0) |
                ((color >> 3) & 0x001f);
            break;

          case 782:
            // The top bit marks an opaque pixel
            c = ((color >>> 24) == 255 ? 0x8000 : 0) |
                ((color >> 9) & 0x7c00) |
                ((color >> 6) & 0x03e0) |
                ((color >> 3) & 0x001f);
            break;

          default:
            // Don't know how to create this color space yet...
            throw new IllegalArgumentException("Implement Me! setPoint(" +
                                               ColorSpace.getName(mColorSpace) +
                                               ")");
        }

        // The swap mirrors the one getPoint undoes, so a written pixel reads back the same.
        if (swapBytes) {
            // Pixel is big endian: big byte, then small byte.
            c = ((c & 0xff00) >> 8) | (c & 0xff) << 8;
        }

        data[offset] = (short)c;

        setCache(null);         // cancel cached paint
    }
}
