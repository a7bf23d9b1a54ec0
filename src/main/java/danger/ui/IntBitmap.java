/*
 * Bitmap with one int per pixel in an int[], for colour spaces 773 and 774 only. The constructor
 * checks size and colour space, then adopts the caller's buffer or allocates one. getPoint and
 * setPoint address pixels at y * width + x, and setPoint blends partly transparent colours against
 * the current pixel read through getPoint. Pixel writes and transparent-colour changes clear the
 * cache.
 */
package danger.ui;

/**
 * A bitmap rendered with an array of ints.  Only the two 32-bit color
 * spaces are supported; the pixels are stored as ints.
 * <p>
 * Note: IntBitmaps may not have color palettes.
 */


public class IntBitmap extends Bitmap {


    ///////////////////////////////////////////////////////////////////////////
    //
    // Public Methods.
    //
    ///////////////////////////////////////////////////////////////////////////

    public IntBitmap(	int[] buffer,  int width, int height, 
			int colorSpace, int transparentColor, int paletteData)  {

        if (!ColorSpace.isValid(colorSpace)) {
            throw new IllegalArgumentException(
                "Invalid bitmap colorspace: " + colorSpace);
        }
        // OR of two ints is negative when either sign bit is set, so one test covers both.
        if ((width | height) < 0) {
            if (width < 0) {
                throw new IllegalArgumentException("width < 0");
            } else {
                throw new IllegalArgumentException("height < 0");
            }
        }

        mColorSpace = colorSpace;
        mWidth = width;
        mHeight = height;
        setTransparentColor(transparentColor);

	int size = mHeight;
        switch (mColorSpace) {
	  case 773: 
	  case 774: 
	    mStride = mWidth * 4;
            if (paletteData != 0) {
                throw new UIException("int[] bitmaps may not have palettes");
            }
            mPaletteFlags = 0;
	    // Stride is in bytes, so dividing by 4 counts ints: a 10x5 bitmap has stride 40 and needs
	    // 50 ints. A longer caller buffer is kept as given.
	    size = mStride * size / 4;
		if (buffer != null) {
			if (buffer.length < size) {
				throw new IllegalArgumentException("Bad bitmap array size");
			}
			mPixels = buffer;
		} else {
			mPixels = new int[size];
		}
	    break;
	  default:
            throw new IllegalArgumentException(
                "Unsupported int[] bitmap colorspace: " + mColorSpace);
	}
    }

    public IntBitmap(IntBitmap aBitmap) {
        setTo(aBitmap);
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    // Method.
    //
    ///////////////////////////////////////////////////////////////////////////


    public void setInts( int[] buff) {
        System.arraycopy(buff, 0, mPixels, 0, buff.length);
    }

    public int[] getInts() {
        return (int[]) mPixels;
    }



    public int getPoint(int x, int y) {
        int rgb;
	try {
                rgb = ((int[]) mPixels)[y * mWidth + x];
	} catch (Throwable th) {
		// Missing pixel array or point outside it.
	    return 0;
	}

	switch (mColorSpace) {
	    case 773:
		rgb &= 0xFFFFFF;
		// A stored pixel equal to the transparent colour comes back with alpha 0, any other with
		// alpha forced to 0xFF.
		return rgb == mTransparentColorXRGB ? rgb : rgb | 0xFF000000;
	    case 774:
		return rgb;
	    default:
		throw new IllegalArgumentException(
			    "Implement Me! getPoint(" + ColorSpace.getName(mColorSpace) + ")");
	}
    }


    void setPoint(int x, int y, int rgb, int drawFlags) {
	int alpha = rgb >>> 24;

	// Flag 8 turns a zero-alpha source into the transparent colour; flag 2 writes rgb unchanged;
	// otherwise alpha decides.
	if ((drawFlags & 8) != 0) {
	    if (alpha == 0) {
		rgb = mTransparentColorXRGB;
	    }
	} else if ((drawFlags & 2) == 0) {
	    if ((drawFlags & 0x10) != 0) {
                // scale alpha by the fraction in the top byte of the flags
                alpha *= (drawFlags >>> 24);
                // Approximates division by 255: alpha 128 times fraction 128 is 16384, and (16384
                // + 64 + 1) >> 8 = 64.
                alpha = (alpha + (alpha >> 8) + 1) >> 8;
	    }

            if (alpha == 0 ||
            	((drawFlags & 4) != 0
            		&& alpha != 0xFF)
                ) {
                return;
            }
            if (alpha != 0xFF) {
		int srcR = (rgb >> 16) & 0xFF;
		int srcG = (rgb >> 8) & 0xFF;
		int srcB = rgb & 0xFF;

		int dstRGB = getPoint(x, y);
		int dstR = (dstRGB >> 16) & 0xFF;
		int dstG = (dstRGB >> 8) & 0xFF;
		int dstB = dstRGB & 0xFF;

		int reverseAlpha = 0xFF - alpha;
		int red = srcR * alpha + dstR * reverseAlpha;
		int grn = srcG * alpha + dstG * reverseAlpha;
		int blu = srcB * alpha + dstB * reverseAlpha;

		// Same rounding per channel: srcR 255, dstR 0, alpha 128 gives 32640, plus 128 is 32768,
		// shifted to 128.
		red+= (red >> 8) + 1;
		grn+= (grn >> 8) + 1;
		blu+= (blu >> 8) + 1;

		rgb = 0xFF000000 | ((red >> 8) << 16) | ((grn >> 8) << 8)
							| (blu >> 8);
	    }
	}

        switch (mColorSpace) {
            case 773:
            case 774:
                ((int[]) mPixels)[y * mWidth + x] = rgb;
                setCache(null);
                return;

            default:
                throw new IllegalArgumentException(
		    "Implement Me! setPoint(" +
		    ColorSpace.getName(mColorSpace) + ")");
        }
    }

    public void setTransparentColor(int color) {
        mTransparentColor = color;
	// -1 stays -1, which matches no 24-bit masked pixel in getPoint.
	mTransparentColorXRGB = (color == -1) ? -1 : ((color & 0xFF00) << 8) | ((color & 0xFF0000) >> 8) | (color >>> 24);
        setCache(null);
    }

    private int mTransparentColorXRGB;
}
