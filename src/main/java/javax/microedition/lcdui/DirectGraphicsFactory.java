/*
 * Creates the Direct graphics variants and implements the extended drawing and pixel-reading
 * operations as static helpers that take the target Graphics or Bitmap. The pixel-drawing calls
 * first turn a manipulation code into a MIDP transform. They wrap the caller's array in a bitmap
 * of the matching color space, copying rows into a packed array when a transform applies or
 * scanlength is not positive, then transform the bitmap and draw it through the clipped pen under
 * GRAPHICS_LOCK. Shape calls set gc.mColor to the given ARGB color for a single pen call and
 * restore it afterwards. getPixels copies raw storage when the bitmap already holds the requested
 * format, and otherwise converts each pixel read through getPoint.
 */
package javax.microedition.lcdui;

import danger.ui.Bitmap;
import danger.ui.ColorSpace;
import danger.ui.IntBitmap;
import danger.ui.ShortBitmap;

/**
 * Graphics built through this factory are the Direct display and image subclasses, which is how
 * the static helpers below get their target.
 */
class DirectGraphicsFactory extends GraphicsFactory
{
  DisplayGraphics newDisplayGraphics(Bitmap bitmap)
  {
    return new DirectDisplayGraphics(bitmap);
  }

  ImageGraphics newImageGraphics(Image image)
  {
    return new DirectImageGraphics(image);
  }

  // DirectGraphics methods follow:

  static void drawImage(Graphics gc, Image img, int x, int y, int anchor,
                        int manipulation) {
    // Draws the entire image as a region starting at (0,0); an unknown manipulation code throws
    // IllegalArgumentException before anything is drawn.
    gc.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                  manipulationToMidpTransform(manipulation), x, y, anchor);             
  }
  
  static void drawTriangle(Graphics gc, int x1, int y1, int x2, int y2,
                           int x3, int y3, int argbColor) {
    // The color is swapped and restored while the lock is held, so other code that draws under the
    // same lock never sees the temporary color; the finally block restores it even when the pen
    // throws.
    synchronized (gc.GRAPHICS_LOCK) {
		int oldColor = gc.mColor;
		try	{
			gc.mColor = argbColor;
			gc.getClippedPen().drawTriangle(x1, y1, x2, y2, x3, y3);
		} finally {
			gc.mColor = oldColor;
		}
	}
  }

  static void fillTriangle(Graphics gc, int x1, int y1, int x2, int y2,
                           int x3, int y3, int argbColor) {
    synchronized (gc.GRAPHICS_LOCK) {
		int oldColor = gc.mColor;
		try	{
			gc.mColor = argbColor;
			gc.getClippedPen().fillTriangle(x1, y1, x2, y2, x3, y3);
		} finally {
			gc.mColor = oldColor;
		}
	}
  }

  static void drawPolygon(Graphics gc, int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                          int nPoints, int argbColor) {
    // The pen takes whole arrays without offset or count, so exactly nPoints coordinates are
    // copied out first; ranges past either array's end make arraycopy throw before the lock is
    // taken.
    int[] tempXPoints = new int[nPoints];
    int[] tempYPoints = new int[nPoints];
    System.arraycopy(xPoints, xOffset, tempXPoints, 0, nPoints);
    System.arraycopy(yPoints, yOffset, tempYPoints, 0, nPoints);
    synchronized (gc.GRAPHICS_LOCK) {
		int oldColor = gc.mColor;
		try	{
			gc.mColor = argbColor;
			gc.getClippedPen().drawPoly(tempXPoints, tempYPoints);
		} finally {
			gc.mColor = oldColor;
		}
	}
  }

  /**
   * Same copy and color swap as drawPolygon, but the outline is filled.
   */
  static void fillPolygon(Graphics gc, int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                          int nPoints, int argbColor) {
    int[] tempXPoints = new int[nPoints];
    int[] tempYPoints = new int[nPoints];
    System.arraycopy(xPoints, xOffset, tempXPoints, 0, nPoints);
    System.arraycopy(yPoints, yOffset, tempYPoints, 0, nPoints);
    synchronized (gc.GRAPHICS_LOCK) {
		int oldColor = gc.mColor;
		try	{
			gc.mColor = argbColor;
			gc.getClippedPen().fillPoly(tempXPoints, tempYPoints);
		} finally {
			gc.mColor = oldColor;
		}
	}
  }

  static void drawPixels(Graphics gc, int[] intRGB, boolean processAlpha, int offset,
                         int scanlength, int x, int y, int width, int height,
                         int manipulation, int format) {
    if (intRGB == null) throw new NullPointerException("null pixel array");
    if ((width < 0) || (height < 0)) throw new IllegalArgumentException("negative width/height");
    // TYPE_INT_888_RGB / TYPE_INT_8888_ARGB
    if ((format != 888) && (format != 8888)) {
      throw new IllegalArgumentException("int pixel format required");
    }
    // The transform is resolved before the empty-area return, so an invalid manipulation throws
    // even when width or height is 0.
    int transform = manipulationToMidpTransform(manipulation);
    if ((width == 0) || (height == 0)) return;
    int xoffs, yoffs, xmax, ymax;
    // Without a transform and with a positive scanlength, the caller's array is drawn in place:
    // the whole array becomes the bitmap and only the requested sub-rectangle is drawn.
    if ((scanlength > 0) && (transform == Graphics.TRANS_NONE)) {
      // check for bounds
      yoffs = offset / scanlength;
      // Example: offset 25, scanlength 10 gives yoffs 2 and xoffs 5; with width 3 and height 4,
      // xmax is 8 and ymax is 6.
      xoffs = offset - (yoffs * scanlength);
      xmax = xoffs + width;
      ymax = yoffs + height;
      // The first term equals offset, so any negative offset throws; the second is one past the
      // last element read, (6-1)*10+8 = 58 in the example, which must not exceed the array length.
      if (((yoffs * scanlength) + xoffs < 0) || 
          (((ymax - 1) * scanlength) + xmax > intRGB.length)) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // The bitmap spans every full scanline in the array; trailing elements that do not fill a
      // whole row are left out.
      width = scanlength;
      height = intRGB.length / scanlength;
    } else {
      // copy to temp array
      int[] temp = new int[width * height];
      int pos = 0;
      // The loop variable only counts height rows; offset advances by scanlength each time, so a
      // negative scanlength reads rows bottom-up into the packed copy.
      ymax = y + height;
      for (int i = y; i < ymax; i++) {
        System.arraycopy(intRGB, offset, temp, pos, width);
        offset += scanlength;
        pos += width;
      }
      intRGB = temp;
      xoffs = yoffs = 0;
      xmax = width;
      ymax = height;
    }
    // color space 774 keeps the alpha channel, 773 ignores it
    Bitmap src = new IntBitmap(intRGB, width, height, (processAlpha) && (format == 8888) ? ColorSpace.RGB32_BGRA : ColorSpace.RGB32_BGRx, -1, 0);  
    // A manipulation is applied only to a copied region, so xoffs/yoffs are 0 and the whole
    // transformed bitmap, rotated or not, is drawn.
    src = transformBitmap(src, transform);
    // A 90 or 270 degree rotation swaps width and height, so the drawn bounds come from the
    // transformed bitmap.
    if (transform != Graphics.TRANS_NONE) { xmax = src.getWidth(); ymax = src.getHeight(); }
    synchronized (gc.GRAPHICS_LOCK) {
		// The bitmap region from (xoffs, yoffs) to (xmax, ymax) is placed with its corner at (x,
		// y).
		gc.getClippedPen().drawBitmap(x, y, src, xoffs, yoffs, xmax, ymax);
	}
  }
  
  static void drawPixels(Graphics gc, byte[] pixels, byte[] transparencyMask, int offset,
                         int scanlength, int x, int y, int width, int height,
                         int manipulation, int format) {
    if (pixels == null) throw new NullPointerException("null pixel array");
    if ((width < 0) || (height < 0)) throw new IllegalArgumentException("negative width/height");
    // Resolving the color space also validates the format: an unsupported code throws
    // IllegalArgumentException before the size checks.
    int colorSpace = byteFormatToColorSpace(format);
    int transform = manipulationToMidpTransform(manipulation);
    if ((width == 0) || (height == 0)) return;
    int xoffs, yoffs, xmax, ymax;
    // Same in-place or copy scheme as the int version, with offsets and lengths counted in array
    // elements.
    if ((scanlength > 0) && (transform == Graphics.TRANS_NONE)) {
      // check for bounds
      yoffs = offset / scanlength;
      xoffs = offset - (yoffs * scanlength);
      xmax = xoffs + width;
      ymax = yoffs + height;
      if (((yoffs * scanlength) + xoffs < 0) || 
          (((ymax - 1) * scanlength) + xmax > pixels.length)) {
        throw new ArrayIndexOutOfBoundsException();
      }
      width = scanlength;
      height = pixels.length / scanlength;
    } else {
      // copy to temp array
      byte[] temp = new byte[width * height];
      int pos = 0;
      ymax = y + height;
      for (int i = y; i < ymax; i++) {
        System.arraycopy(pixels, offset, temp, pos, width);
        offset += scanlength;
        pos += width;
      }
      pixels = temp;
      xoffs = yoffs = 0;
      xmax = width;
      ymax = height;
    }
    Bitmap src = new Bitmap(pixels, width, height, colorSpace, -1, 0);
    src = transformBitmap(src, transform);
    if (transform != Graphics.TRANS_NONE) { xmax = src.getWidth(); ymax = src.getHeight(); }
    synchronized (gc.GRAPHICS_LOCK) {
		gc.getClippedPen().drawBitmap(x, y, src, xoffs, yoffs, xmax, ymax);
	}
  }

  static void drawPixels(Graphics gc, short[] pixels, boolean transparency, int offset,
                         int scanlength, int x, int y, int width, int height,
                         int manipulation, int format) {
    if (pixels == null) throw new NullPointerException("null pixel array");
    if ((width < 0) || (height < 0)) throw new IllegalArgumentException("negative width/height");
    // The transparency flag matters only for 1555 and 4444; the other short formats map to one
    // color space either way.
    int colorSpace = shortFormatToColorSpace(format, transparency);
    int transform = manipulationToMidpTransform(manipulation);
    if ((width == 0) || (height == 0)) return;
    int xoffs, yoffs, xmax, ymax;
    if ((scanlength > 0) && (transform == Graphics.TRANS_NONE)) {
      // check for bounds
      yoffs = offset / scanlength;
      xoffs = offset - (yoffs * scanlength);
      xmax = xoffs + width;
      ymax = yoffs + height;
      if (((yoffs * scanlength) + xoffs < 0) || 
          (((ymax - 1) * scanlength) + xmax > pixels.length)) {
        throw new ArrayIndexOutOfBoundsException();
      }
      width = scanlength;
      height = pixels.length / scanlength;
    } else {
      // copy to temp array
      short[] temp = new short[width * height];
      int pos = 0;
      ymax = y + height;
      for (int i = y; i < ymax; i++) {
        System.arraycopy(pixels, offset, temp, pos, width);
        offset += scanlength;
        pos += width;
      }
      pixels = temp;
      xoffs = yoffs = 0;
      xmax = width;
      ymax = height;
    }
    // Like the other overloads, a transformed or copied region reaches this point as a packed
    // width-by-height array.
    Bitmap src = new ShortBitmap(pixels, width, height, colorSpace, -1, 0);  
    src = transformBitmap(src, transform);
    if (transform != Graphics.TRANS_NONE) { xmax = src.getWidth(); ymax = src.getHeight(); }
    synchronized (gc.GRAPHICS_LOCK) {
		gc.getClippedPen().drawBitmap(x, y, src, xoffs, yoffs, xmax, ymax);
	}
  }
  
  static void getPixels(Bitmap src, int[] intRGB, int offset, int scanlength,
                        int x, int y, int width, int height, int format) {
    if (intRGB == null) throw new NullPointerException("null pixel array");
    if ((x < 0) || (y < 0) || (width < 0) || (height < 0)) throw new IllegalArgumentException("negative x/y/width/height");
    // TYPE_INT_888_RGB / TYPE_INT_8888_ARGB
    if ((format != 888) && (format != 8888)) {
      throw new IllegalArgumentException("int pixel format required");
    }
    if ((width == 0) || (height == 0)) return;
    // IntBitmap exposes its int array, so rows can be block-copied instead of read one point at a
    // time.
    if (src instanceof IntBitmap) {
      int[] imgRgb = ((IntBitmap)src).getInts();
      int imgWidth = src.getWidth();
      // When the requested width, the image width and scanlength all agree, source and destination
      // rows are contiguous and one arraycopy moves every row.
      if ((width == imgWidth) && (imgWidth == scanlength)) {
        // fast copy path
        int len = width * height;
        System.arraycopy(imgRgb, y * width, intRGB, offset, len);
        // The BGRx layout carries no alpha, so the top byte is set to report every pixel as
        // opaque.
        if (src.getColorSpace() == ColorSpace.RGB32_BGRx) {
          // force alpha to 0xff
          for (int i = offset; i < offset + len; i++) {
            intRGB[i] |= 0xff000000;
          }
        }
      } else {
        // Starts at (x, y) in the image; each row then advances by the image width in the source
        // and by scanlength in the destination.
        int pos = y * imgWidth + x;
        for (int i = 0; i < height; i++) {
          System.arraycopy(imgRgb, pos, intRGB, offset, width);
          if (src.getColorSpace() == ColorSpace.RGB32_BGRx) {
            // force alpha to 0xff
            for (int j = offset; j < offset + width; j++) {
              intRGB[j] |= 0xff000000;
            }
          }
          offset += scanlength;
          pos += imgWidth;
        }
      }
    } else {
      // Generic path: one getPoint per pixel, skipping scanlength - width destination slots after
      // each row.
      int off = scanlength - width;
      int xmax = x + width;
      int ymax = y + height;
      for (int row = y; row < ymax; row++) {
        for (int col = x ; col < xmax; col++) {
          intRGB[offset++] = src.getPoint(col, row);
        }
        offset += off;
      }
    }
  }
  
  static void getPixels(Bitmap src, byte[] pixels, byte[] transparencyMask, int offset,
                        int scanlength, int x, int y, int width, int height, int format) {
    if (pixels == null) throw new NullPointerException("null pixel array");
    if ((x < 0) || (y < 0) || (width < 0) || (height < 0)) throw new IllegalArgumentException("negative x/y/width/height");
    if ((width == 0) || (height == 0)) return;
    // TYPE_BYTE_1_GRAY_VERTICAL
    if (format == -1) {
      throw new IllegalArgumentException("getPixels for TYPE_BYTE_1_GRAY_VERTICAL not supported");
    }
    // Direct copying happens only when the bitmap already stores this format and no mask is
    // wanted, since raw storage carries no separate mask.
    int imgWidth = src.getWidth();
    boolean directCopy = false;
    int shift = 0;  // Used in direct copy modes for converting to bytes
    // The color-space lookup is always evaluated, so it also rejects unsupported formats with
    // IllegalArgumentException.
    if ((src.getColorSpace() == byteFormatToColorSpace(format))
        && (transparencyMask == null)) {
			if ((format == 332) || (format == 8)) { // TYPE_BYTE_332_RGB / TYPE_BYTE_8_GRAY
				directCopy = true;
			} else {
				int mask;
				// shift is log2 of the pixels per byte (1-bit packs 8, so shift 3) and mask is
				// that count minus one.
				switch (format)	{
					case 1: // TYPE_BYTE_1_GRAY
						shift = 3;
						mask = 7;
						break;
					case 2: // TYPE_BYTE_2_GRAY
						shift = 2;
						mask = 3;
						break;
					case 4: // TYPE_BYTE_4_GRAY
						shift = 1;
						mask = 1;
						break;
					default:
						mask = 0;
						shift = 0;
						break;
				} // switch
				// Direct copying needs whole bytes: x, width, scanlength and the image width must
				// be multiples of the pixels per byte; for 1-bit, x 8 and width 16 qualify, but x
				// 4 does not.
				directCopy = ((x & mask) == 0) && ((width & mask) == 0) && 
				             ((scanlength & mask) == 0) && ((imgWidth & mask) == 0);
			}
    }
    if (directCopy) {
      byte[] imgData = src.getPixels();
      if ((width == imgWidth) && (imgWidth == scanlength)) {
        // fast copy path
        System.arraycopy(imgData, (y * width)>>shift, pixels, offset, (width * height)>>shift);
      } else {
        // Addition binds tighter than the shift, so the pixel index is converted to bytes as a
        // whole: 1-bit, image width 16, x 8, y 2 gives (32+8)>>3 = 5.
        int pos = (y * imgWidth) + x >> shift;
        int off = scanlength >> shift;
        int srcOff = imgWidth >> shift;
        int len = width >> shift;
        for (int i = 0; i < height; i++) {
          System.arraycopy(imgData, pos, pixels, offset, len);
          offset += off;
          pos += srcOff;
        }
      }
    } else {
      int xmax = x + width;
      int ymax = y + height;
      int pixPos = 0;
      // Bits per pixel for the row pitch: the 332 color format uses a whole byte, and each gray
      // format code equals its bit depth.
      int bits = (format == 332) ? 8 : format;
      int rowStart = offset;
      for (int row = y; row < ymax; row++) {
        for (int col = x ; col < xmax; col++) {
          // A new byte is cleared before pixels are ORed in, so old contents of the caller's array
          // never leak into packed bits.
          if (pixPos == 0) { // first pixel in new byte
            pixels[offset] = 0;
            if (transparencyMask != null) transparencyMask[offset] = 0;
          }
          int rgb = src.getPoint(col, row);
          if (format == 332) { // TYPE_BYTE_332_RGB
            // Keeps the top 3 red, 3 green and 2 blue bits; opaque white 0xFFFFFF yields
            // 0xE0|0x1C|0x03 = 0xFF.
            pixels[offset] = (byte)(
                ((rgb >> 16) & 0xE0) |
                ((rgb >> 11) & 0x1C) |
                ((rgb >> 6)  & 0x03));
            
            // always set alpha mask unless in 8 pixels-per-byte mode
            if (transparencyMask != null) transparencyMask[offset] = (byte)(rgb >>> 24);
            offset++;
          } else {
            int a = rgb >>> 24;
            int r = (rgb >> 16) & 0xff;
            int g = (rgb >> 8) & 0xff;
            int b = rgb & 0xff;
            int l;
            // Exact grays keep their level; other colors are weighted 30/59/11 with +50 for
            // rounding, so pure red 255 gives (7650+50)/100 = 77.
            if ((r == g) && (r == b)) {
              l = r;
            } else {
              l = (30 * r + 59 * g + 11 * b + 50) / 100;
            }
            switch (format) {
              case 8: { // TYPE_BYTE_8_GRAY
                pixels[offset] = (byte)l;
                // always set alpha mask unless in 8 pixels-per-byte mode
                if (transparencyMask != null) transparencyMask[offset] = (byte)a;
                offset++;
                break;
              }
  
              case 4: { // TYPE_BYTE_4_GRAY
                // The top 4 bits of luminance and alpha go to the high nibble first (pixPos 0),
                // then the low nibble (pixPos 4).
                pixels[offset] |= (byte)((l & 0xf0) >> pixPos);
                if (transparencyMask != null) transparencyMask[offset] |= (byte)((a & 0xf0) >> pixPos);
  
                pixPos += 4;
                if (pixPos == 8) { // next byte
                  pixPos = 0;
                  offset++;
                }
                break;
              }
              
              case 2: { // TYPE_BYTE_2_GRAY
                // The top 2 bits land at bit positions 7-6, 5-4, 3-2 and 1-0 as pixPos goes 0, 2,
                // 4, 6.
                pixels[offset] |= (byte)((l & 0xc0) >> pixPos);
                if (transparencyMask != null) transparencyMask[offset] |= (byte)((a & 0xc0) >> pixPos);
  
                pixPos += 2;
                if (pixPos == 8) { // next byte
                  pixPos = 0;
                  offset++;
                }
                break;
              }
              
              case 1: { // TYPE_BYTE_1_GRAY
                pixels[offset] |= (byte)((l & 0x80) >> pixPos);
                // In 1-bit mode a mask bit is set only for a fully opaque pixel, while the other
                // gray modes copy the top bits of alpha.
                if ((transparencyMask != null) && (a == 0xff)) {
                  transparencyMask[offset] |= (0x80 >> pixPos);
                }
  
                pixPos++;
                if (pixPos == 8) { // next byte
                  pixPos = 0;
                  offset++;
                }
                break;
              }
            }
          }
        }
        // Each row starts on a fresh byte; the row pitch is scanlength pixels rounded up to whole
        // bytes.
        pixPos = 0;
        // Example: scanlength 10 at 1 bit per pixel advances (10+7)>>3 = 2 bytes; at 4 bits it
        // advances 5 bytes.
        rowStart += (scanlength * bits + 7) >> 3;
        offset = rowStart;
      }
    }
  }

  static void getPixels(Bitmap src, short[] pixels, int offset, int scanlength,
                        int x, int y, int width, int height, int format) {
    if (pixels == null) throw new NullPointerException("null pixel array");
    if ((x < 0) || (y < 0) || (width < 0) || (height < 0)) throw new IllegalArgumentException("negative x/y/width/height");
    if ((width == 0) || (height == 0)) return;
    // The && stops early, so the compatibility check, which can throw for a bad format, runs only
    // for ShortBitmap sources.
    if ((src instanceof ShortBitmap) && (shortFormatCompatible(format, src))) {
      short[] imgShorts = ((ShortBitmap)src).getShorts();
      int imgWidth = src.getWidth();
      // Full-width rows with a matching scanlength are contiguous, so one arraycopy moves all
      // height rows.
      if ((width == imgWidth) && (imgWidth == scanlength)) {
        // fast copy path
        System.arraycopy(imgShorts, y * width, pixels, offset, width * height);
      } else {
        int pos = y * imgWidth + x;
        for (int i = 0; i < height; i++) {
          System.arraycopy(imgShorts, pos, pixels, offset, width);
          offset += scanlength;
          pos += imgWidth;
        }
      }
    } else {
      // Conversion path: each ARGB point is packed into the requested 16-bit layout, skipping
      // scanlength - width slots per row.
      int off = scanlength - width;
      int xmax = x + width;
      int ymax = y + height;
      for (int row = y; row < ymax; row++) {
        for (int col = x ; col < xmax; col++) {
			int argb = src.getPoint(col, row);
			switch (format) {
				case 555: // TYPE_USHORT_555_RGB
					pixels[offset] = (short) (((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x03e0) | ((argb >> 3)  & 0x001f));
					break;
				case 1555: // TYPE_USHORT_1555_ARGB
					pixels[offset] = (short) (((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x03e0) | ((argb >> 3)  & 0x001f));
					// The 1555 alpha bit is set only when the source alpha is exactly 0xff.
					if ((argb & 0xff000000) == 0xff000000) pixels[offset] |= 0x8000;
					break;
				case 565: // TYPE_USHORT_565_RGB
					// Example: 0xFF808080 packs to 0x8000 | 0x0400 | 0x0010 = 0x8410, the top 5, 6
					// and 5 bits of red, green and blue.
					pixels[offset] = (short) (((argb >> 8) & 0xf800) | ((argb >> 5) & 0x07e0) | ((argb >> 3)  & 0x001f));
					break;
				case 4444: // TYPE_USHORT_4444_ARGB
					pixels[offset] = (short) (((argb >> 16) & 0xf000) | ((argb >> 12) & 0x0f00) | ((argb >> 8)  & 0x00f0) | ((argb >> 4) & 0x000f));
					break;
				case 444: // TYPE_USHORT_444_RGB
					pixels[offset] = (short) (((argb >> 12) & 0x0f00) | ((argb >> 8)  & 0x00f0) | ((argb >> 4) & 0x000f));
					break;
				default:
					// An unknown format throws at the first pixel, before that pixel is stored.
					throw new IllegalArgumentException("short pixel format required");
			}
			offset++;
        }
        offset += off;
      }
    }
  }

  // Converts from DirectGraphics manip. constant to MIDP Graphics constant
  // (rotation in degrees combined with 8192 for horizontal and 16384 for vertical flip)
  private static int manipulationToMidpTransform(int manipulation) {
    // Codes add a rotation to 8192 (horizontal flip) and 16384 (vertical flip); 24756 is both
    // flips plus 180, which cancel out to no transform, and 16564 is a vertical flip plus 180,
    // which equals a horizontal mirror.
    switch (manipulation) {
      case 0:
      case 24756: return Graphics.TRANS_NONE;
      case 90:
      case 24846: return Graphics.TRANS_ROT270;
      case 180:
      case 24576: return Graphics.TRANS_ROT180;
      case 270:
      case 24666: return Graphics.TRANS_ROT90;
      case 8192:
      case 16564: return Graphics.TRANS_MIRROR;
      case 8282:
      case 16654: return Graphics.TRANS_MIRROR_ROT90;
      case 8372:
      case 16384: return Graphics.TRANS_MIRROR_ROT180;
      case 8462:
      case 16474: return Graphics.TRANS_MIRROR_ROT270;
    }
    // Any other sum, such as 360 or 8192+16384, is rejected.
    throw new IllegalArgumentException("invalid manipulation");
  }

  // Applies a MIDP transform to a Bitmap
  private static Bitmap transformBitmap(Bitmap src, int transform) {
    // Mirroring changes the bitmap in place, while rotateBy returns a new bitmap that replaces
    // src; mirrored cases mirror first, then rotate.
    switch (transform) {
      case Graphics.TRANS_NONE: break;
      case Graphics.TRANS_ROT90: src = src.rotateBy(90); break;
      case Graphics.TRANS_ROT180: src = src.rotateBy(180); break;
      case Graphics.TRANS_ROT270: src = src.rotateBy(270); break;
      case Graphics.TRANS_MIRROR: src.mirror(); break;
      case Graphics.TRANS_MIRROR_ROT90: src.mirror(); src = src.rotateBy(90); break;
      case Graphics.TRANS_MIRROR_ROT180: src.mirror(); src = src.rotateBy(180); break;
      case Graphics.TRANS_MIRROR_ROT270: src.mirror(); src = src.rotateBy(270); break;
      default: throw new IllegalArgumentException("invalid transform");
    }
    return src;
  }

  /**
   * Maps byte pixel format codes to color spaces and rejects all others.
   */
  private static int byteFormatToColorSpace(int format) {
		switch (format)	{
      case -1: return ColorSpace.GRAY1_VERTICAL;  // TYPE_BYTE_1_GRAY_VERTICAL
      case 1: return ColorSpace.GRAY1_PACKED;   // TYPE_BYTE_1_GRAY
      case 2: return ColorSpace.GRAY2;   // TYPE_BYTE_2_GRAY
      case 4: return ColorSpace.GRAY4;   // TYPE_BYTE_4_GRAY
      case 8: return ColorSpace.GRAY8;   // TYPE_BYTE_8_GRAY
      case 332: return ColorSpace.RGB8_RGB_332; // TYPE_BYTE_332_RGB
    }
    throw new IllegalArgumentException("byte pixel format required");
  }

  private static int shortFormatToColorSpace(int format, boolean processAlpha) {
		switch (format)	{
      case 555: return ColorSpace.RGB16_RGB_555;
      case 1555: return processAlpha ? ColorSpace.RGB16_ARGB_1555 : ColorSpace.RGB16_RGB_555;
      case 565: return ColorSpace.RGB16_RGB;
      case 4444: return processAlpha ? ColorSpace.RGB16_ARGB_4444 : ColorSpace.RGB16_RGB_444;
      case 444: return ColorSpace.RGB16_RGB_444;
    }
    throw new IllegalArgumentException("short pixel format required");
  }

  /**
   * True when the bitmap's stored shorts can be copied unchanged into the requested format; 555
   * also accepts a 1555 bitmap and 444 accepts a 4444 one.
   */
  private static boolean shortFormatCompatible(int format, Bitmap src) {
    int csp = src.getColorSpace();
    switch (format)	{
      case 555: return ((csp == ColorSpace.RGB16_RGB_555) || (csp == ColorSpace.RGB16_ARGB_1555));
      case 1555: return (csp == ColorSpace.RGB16_ARGB_1555);
      case 565: return (csp == ColorSpace.RGB16_RGB);
      case 4444: return (csp == ColorSpace.RGB16_ARGB_4444);
      case 444: return ((csp == ColorSpace.RGB16_RGB_444) || (csp == ColorSpace.RGB16_ARGB_4444));
    }
    throw new IllegalArgumentException("short pixel format required");
  }

}
