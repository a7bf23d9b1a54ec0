package javax.microedition.lcdui;

import danger.ui.ColorSpace;
import danger.ui.IntBitmap;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * LCDUI drawing context over a Danger UI Pen. Translation is kept on the pen, and the clip rects
 * are kept in the translated coordinates.
 */
public class Graphics {

  // -------------------------------------------------------------------------
  // Constants
  // -------------------------------------------------------------------------

  /**
   * Horizontal central anchor point for text and image.
   *
   * @see #drawImage
   * @see #drawString
   */
  public static final int HCENTER = 1;

  /**
   * Vertical central anchor point for text and image.
   *
   * @see #drawImage
   * @see #drawRegion
   * @see #drawChar
   * @see #drawChars
   * @see #drawString
   * @see #drawSubstring
   */
  public static final int VCENTER = 2;

  /**
   * Left anchor point for text and image.
   *
   * @see #drawImage
   * @see #drawRegion
   * @see #drawChar
   * @see #drawChars
   * @see #drawString
   * @see #drawSubstring
   */
  public static final int LEFT = 4;

  /**
   * Right anchor point for text and image.
   *
   * @see #drawImage
   * @see #drawRegion
   * @see #drawChar
   * @see #drawChars
   * @see #drawString
   * @see #drawSubstring
   */
  public static final int RIGHT = 8;

  /**
   * Top anchor point for text and image.
   *
   * @see #drawImage
   * @see #drawRegion
   * @see #drawChar
   * @see #drawChars
   * @see #drawString
   * @see #drawSubstring
   */
  public static final int TOP = 16;

  /**
   * Bottom anchor point for text and image.
   *
   * @see #drawImage
   * @see #drawRegion
   * @see #drawChar
   * @see #drawChars
   * @see #drawString
   * @see #drawSubstring
   */
  public static final int BOTTOM = 32;

  /**
   * Baseline of text.
   *
   * @see #drawChar
   * @see #drawChars
   * @see #drawString
   * @see #drawSubstring
   */
  public static final int BASELINE = 64;

  /**
   * Solid pen stroke style.
   *
   * @see #setStrokeStyle
   */
  public static final int SOLID = 0;

  /**
   * Dotted pen stroke style.
   *
   * @see #setStrokeStyle
   */
  public static final int DOTTED = 1;

  // Transforms for drawRegion, the same values as the Sprite TRANS_ constants.
  static final int TRANS_NONE = 0;
  static final int TRANS_ROT90 = 5;
  static final int TRANS_ROT180 = 3;
  static final int TRANS_ROT270 = 6;
  static final int TRANS_MIRROR = 2;
  static final int TRANS_MIRROR_ROT90 = 7;
  static final int TRANS_MIRROR_ROT180 = 1;
  static final int TRANS_MIRROR_ROT270 = 4;


  /** Special combination. */
  private static final int TOP_LEFT = TOP + LEFT;

  /** Special combination. */
  private static final int BASELINE_LEFT = BASELINE + LEFT;

  /** Special combination. */
  private static final int VCENTER_LEFT = VCENTER + LEFT;

  /** Special combination. */
  private static final int BOTTOM_LEFT = BOTTOM + LEFT;

  /** Special combination. */
  private static final int TOP_HCENTER = TOP + HCENTER;

  /** Special combination. */
  private static final int BASELINE_HCENTER = BASELINE + HCENTER;

  /** Special combination. */
  private static final int VCENTER_HCENTER = VCENTER + HCENTER;

  /** Special combination. */
  private static final int BOTTOM_HCENTER = BOTTOM + HCENTER;

  /** Special combination. */
  private static final int TOP_RIGHT = TOP + RIGHT;

  /** Special combination. */
  private static final int BASELINE_RIGHT = BASELINE + RIGHT;

  /** Special combination. */
  private static final int VCENTER_RIGHT = VCENTER + RIGHT;

  /** Special combination. */
  private static final int BOTTOM_RIGHT = BOTTOM + RIGHT;


  // -------------------------------------------------------------------------
  // Instance variables
  // -------------------------------------------------------------------------

  /**
   * Lock for the graphics. This lock is acquired around many of the methods to
   * ensure that those methods are safely invoked from multiple threads.
   */
  final Object GRAPHICS_LOCK = new Object();

  /**
   * The current solid color for this graphics context (opaque alpha).
   */
  int mColor = 0xff000000;

  /**
   * The current font for this graphics context.
   */
  private Font mFont;

  /**
   * The current stroke style for this graphics context. Stored explicitly here
   * as well as on the underlying pen.
   */
  private int mStrokeStyle;

  /**
   * The Danger UI pen object used to draw. This pen has its color set before
   * drawing.
   */
  private Pen mDangerPen;

  /**
   * The original clip rect set on the pen, stored here as it may be modified.
   */
  private final Rect mOriginalClip = new Rect();

  /**
   * The current clip rect for this graphics context. If this differs from the
   * original clip, drawing uses a cloned pen clipped to it.
   */
  private final Rect mCurrentClip = new Rect();


  Graphics() {
    // Do nothing
  }

  Graphics(Pen pen) {
    setPen(pen);
  }

  void setPen(Pen pen) {
    mDangerPen = pen;
    mFont = Font.findFont(mDangerPen.getFont());
    pen.getClip(mOriginalClip);
    pen.getClip(mCurrentClip);
  }

  /**
   * Uses the shared pen while the clip is unchanged. Otherwise it uses a clone, so a narrowed clip
   * never changes the original pen. In both cases the current colour is applied just before
   * drawing.
   */
  Pen getClippedPen() {
    if (mOriginalClip.equals(mCurrentClip)) {
      mDangerPen.setColorAlpha(mColor);
      return mDangerPen;
    }
    Pen clippedPen = mDangerPen.clonePen();
    clippedPen.setClip(mCurrentClip.left, mCurrentClip.top,
                       mCurrentClip.right, mCurrentClip.bottom);
    clippedPen.setColorAlpha(mColor);
    return clippedPen;
  }

  // -------------------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------------------

  public void translate(int x, int y) {
    synchronized (GRAPHICS_LOCK) {
      mDangerPen.offset(x, y);
      // Moving the origin by (x, y) shifts existing clip rects by (-x, -y), so they stay on the
      // same screen pixels.
      mOriginalClip.translate(-x, -y);
      mCurrentClip.translate(-x, -y);
    }
  }

  public int getTranslateX() {
    synchronized (GRAPHICS_LOCK) {
      return mDangerPen.getLeft();
    }
  }

  public int getTranslateY() {
    synchronized (GRAPHICS_LOCK) {
      return mDangerPen.getTop();
    }
  }

  public int getColor() {
    synchronized (GRAPHICS_LOCK) {
      return mColor & 0xffffff;
    }
  }

  public int getRedComponent() {
    synchronized (GRAPHICS_LOCK) {
      return (mColor >> 16) & 0xff;
    }
  }

  public int getGreenComponent() {
    synchronized (GRAPHICS_LOCK) {
      return (mColor >> 8) & 0xff;
    }
  }

  public int getBlueComponent() {
    synchronized (GRAPHICS_LOCK) {
      return mColor & 0xff;
    }
  }

  public int getGrayScale() {
    synchronized (GRAPHICS_LOCK) {
      // Luma weights 77+150+29 = 256, in 16.16 fixed point with 32768 for rounding. For example,
      // pure white gives (256*255*256 + 32768) >> 16 = 255.
      return (77 * (((mColor >> 16) & 0xff) << 8) +
              150 * (((mColor >> 8) & 0xff) << 8) +
              29 * ((mColor & 0xff) << 8) +
              32768) >> 16;
    }
  }

  public void setColor(int red, int green, int blue) {
    // ORing the components shows at once whether any of them falls outside 0 to 255.
    if (((red | green | blue) & ~0xff) != 0) {
      throw new IllegalArgumentException("invalid rgb component");
    }

    synchronized (GRAPHICS_LOCK) {
      mColor = (0xff << 24) | (red << 16) | (green << 8) | blue;
    }
  }

  public void setColor(int rgb) {
    synchronized (GRAPHICS_LOCK) {
      // Any alpha bits in rgb are overwritten with opaque alpha. getColor masks them off again.
      mColor = 0xff000000 | rgb;
    }
  }

  public void setGrayScale(int gray) {
    if ((gray & ~0xff) != 0) {
      throw new IllegalArgumentException("invalid grayscale value");
    }

    synchronized (GRAPHICS_LOCK) {
      mColor = 0xff000000 | (gray << 16) | (gray << 8) | gray;
    }
  }

  public int getDisplayColor(int color) {
    // In colour mode, each channel's top bits are kept and copied into its low bits. Red and blue
    // keep 5 bits and green keeps 6.
    if(danger.ui.Screen.isColor()) {
      // RGB888 reduced to RGB565 precision
      return (color & 0x00f800f8) | ((color & 0x00e000e0) >> 5)
              | ((color & 0x0000fc00) | ((color & 0x0000c000) >> 6));
    } else {
      // The weights are 1:2:1, divided by 64, which gives gray levels 0 to 15. That level is
      // copied into all six nibbles, so 15 becomes 0xffffff.
      int gray = (((color & 0xff0000) >> 16) +
                 2*((color & 0x00ff00) >> 8) + 
                 (color & 0x0000ff)) / 64;
      return (gray<<20) | (gray<<16) | (gray << 12)
        | (gray << 8) | (gray << 4) | gray;
    }
  }

  public Font getFont() {
    synchronized (GRAPHICS_LOCK) {
      return mFont;
    }
  }

  public void setStrokeStyle(int style) {
    if (style != SOLID && style != DOTTED) {
      throw new IllegalArgumentException("invalid stroke style");
    }
    synchronized (GRAPHICS_LOCK) {
      mStrokeStyle = style;
      mDangerPen.setDashed(style == DOTTED);
    }
  }

  public int getStrokeStyle() {
    synchronized (GRAPHICS_LOCK) {
      return mStrokeStyle;
    }
  }

  public void setFont(Font font) {
    if (font == null) {
      font = Font.getDefaultFont();
    }
    synchronized (GRAPHICS_LOCK) {
      mFont = font;
      mDangerPen.setFont(mFont.getDangerFont());
    }
  }

  public int getClipX() {
    synchronized (GRAPHICS_LOCK) {
      return mCurrentClip.left;
    }
  }

  public int getClipY() {
    synchronized (GRAPHICS_LOCK) {
      return mCurrentClip.top;
    }
  }

  public int getClipWidth() {
    synchronized (GRAPHICS_LOCK) {
      return mCurrentClip.getWidth();
    }
  }

  public int getClipHeight() {
    synchronized (GRAPHICS_LOCK) {
      return mCurrentClip.getHeight();
    }
  }

  public void clipRect(int x, int y, int w, int h) {
    synchronized (GRAPHICS_LOCK) {
      Rect clip = new Rect(x, y, x + w, y + h);
      // clipRect can only shrink the current clip.
      mCurrentClip.intersection(clip, mCurrentClip);
    }
  }

  public void setClip(int x, int y, int w, int h) {
    synchronized (GRAPHICS_LOCK) {
      Rect clip = new Rect(x, y, x + w, y + h);
      // setClip is measured against the original pen clip, so it can widen the clip again, but
      // never beyond that original clip.
      mOriginalClip.intersection(clip, mCurrentClip);
    }
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    synchronized (GRAPHICS_LOCK) {
      getClippedPen().drawLine(x1, y1, x2, y2);
    }
  }

  public void fillRect(int x, int y, int width, int height) {
    if (width > 0 && height > 0) {
      synchronized (GRAPHICS_LOCK) {
        getClippedPen().fillRect(x, y, x + width, y + height);
      }
    }
  }

  public void drawRect(int x, int y, int width, int height) {
    if (width >= 0 && height >= 0) {
      synchronized (GRAPHICS_LOCK) {
        // The pen's rectangle edges are exclusive. Adding 1 makes the outline cover width+1 by
        // height+1 pixels, as LCDUI requires.
        getClippedPen().drawRect(x, y, x + width + 1, y + height + 1);
      }
    }
  }

  public void drawRoundRect(int x, int y, int width, int height,
                            int arcWidth, int arcHeight) {
    synchronized (GRAPHICS_LOCK) {
      // LCDUI gives the full arc diameter, and the pen takes a radius, hence the halving.
      getClippedPen().drawRoundRect(x, y, x + width, y + height,
                                    arcWidth >> 1, arcHeight >> 1);
    }
  }

  public void fillRoundRect(int x, int y, int width, int height,
                            int arcWidth, int arcHeight) {
    synchronized (GRAPHICS_LOCK) {
      getClippedPen().fillRoundRect(x, y, x + width, y + height,
                                    arcWidth >> 1, arcHeight >> 1);
    }
  }

  public void fillArc(int x, int y, int width, int height,
                      int startAngle, int arcAngle) {
    synchronized (GRAPHICS_LOCK) {
      Pen clippedPen = getClippedPen();
      // A full 0 to 360 sweep is drawn as an oval rather than an arc.
      if (startAngle == 0 && arcAngle == 360) {
        clippedPen.fillOval(x, y, x + width, y + height);
      } else {
        clippedPen.fillArc(x, y, x + width, y + height, startAngle, arcAngle);
      }
    }
  }

  public void drawArc(int x, int y, int width, int height,
                      int startAngle, int arcAngle) {
    synchronized (GRAPHICS_LOCK) {
      Pen clippedPen = getClippedPen();
      if (startAngle == 0 && arcAngle == 360) {
        clippedPen.drawOval(x, y, x + width, y + height);
      } else {
        clippedPen.drawArc(x, y, x + width, y + height, startAngle, arcAngle);
      }
    }
  }

  public void drawString(String str, int x, int y, int anchor) {
    drawChars(str.toCharArray(), 0, str.length(), x, y, anchor);
  }

  public void drawSubstring(String str, int offset, int len,
                            int x, int y, int anchor) {
    if (offset < 0 || len < 0 || (offset + len) > str.length()) {
      throw new StringIndexOutOfBoundsException("invalid offset/length");
    }
    if (len == 0) {
      return;
    }
    // Extra range checks, reached only when len > 0, after the combined bound above has already
    // passed.
    if (offset >= str.length() || len > str.length()) {
      throw new StringIndexOutOfBoundsException("invalid offset/length");
    }
    drawChars(str.toCharArray(), offset, len, x, y, anchor);
  }

  public void drawChar(char character, int x, int y, int anchor) {
    drawChars(new char[] { character }, 0, 1, x, y, anchor);
  }

  public void drawChars(char[] data, int offset, int length,
                        int x, int y, int anchor) {
    if (offset < 0 || length < 0 || (offset + length) > data.length) {
      throw new ArrayIndexOutOfBoundsException("invalid offset/length");
    }
    if (length == 0) {
      return;
    }
    if (offset >= data.length || length > data.length) {
      throw new ArrayIndexOutOfBoundsException("invalid offset/length");
    }

    switch (anchor) {
      case 0: // An anchor of 0 is treated as TOP | LEFT.
        anchor = TOP_LEFT;
        break;
      case 17 /*TOP_HCENTER*/:
      case 20 /*TOP_LEFT*/:
      case 24 /*TOP_RIGHT*/:
      case 33 /*BOTTOM_HCENTER*/:
      case 36 /*BOTTOM_LEFT*/:
      case 40 /*BOTTOM_RIGHT*/:
      case 65 /*BASELINE_HCENTER*/:
      case 68 /*BASELINE_LEFT*/:
      case 72 /*BASELINE_RIGHT*/:
        break; // These are the only anchors allowed for text.
      default:
        throw new IllegalArgumentException("invalid text anchor");
    }

    synchronized (GRAPHICS_LOCK) {
      // The pen draws text at its baseline, so a TOP anchor moves y down by the ascent and a
      // BOTTOM anchor moves it up by the descent.
      if ((anchor & TOP) != 0) {
        y += mDangerPen.getFont().getAscent();
      } else if ((anchor & BOTTOM) != 0) {
        y -= mDangerPen.getFont().getDescent();
      }

      if ((anchor & HCENTER) != 0) {
        x -= mDangerPen.getFont().getWidth(data, offset, length) / 2;
      } else if ((anchor & RIGHT) != 0) {
        x -= mDangerPen.getFont().getWidth(data, offset, length);
      }

      getClippedPen().drawText(x, y, data, offset, length);
    }
  }

  public void drawImage(Image image, int x, int y, int anchor) {
    drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
               0, x, y, anchor);
  }

  public void drawRegion(Image image, int x, int y, int width, int height,
                         int transform, int xDest, int yDest, int anchor) {
    // This path creates and draws a transformed copy before the null and bounds checks below run
    // for the original image.
    if (transform != 0) {
      // A transformed region is drawn from a new, already transformed image.
      Image temp = Image.createImage(image, x, y, width, height, transform);
      drawImage(temp, xDest, yDest, anchor);
      return;
    }

    if (image == null) {
      throw new NullPointerException();
    }

    switch (anchor) {
      case 0: // An anchor of 0 is treated as TOP | LEFT.
        anchor = TOP_LEFT;
        break;
      case 3 /*VCENTER_HCENTER*/:
      case 6 /*VCENTER_LEFT*/:
      case 10 /*VCENTER_RIGHT*/:
      case 17 /*TOP_HCENTER*/:
      case 20 /*TOP_LEFT*/:
      case 24 /*TOP_RIGHT*/:
      case 33 /*BOTTOM_HCENTER*/:
      case 36 /*BOTTOM_LEFT*/:
      case 40 /*BOTTOM_RIGHT*/:
        break; // These are the only anchors allowed for images.
      default:
        throw new IllegalArgumentException("invalid image anchor");
    }

    // The source region must lie inside the image. An empty region returns without drawing, once
    // the anchor and origin are validated.
    if ((x < 0 || y < 0)) {
      throw new IllegalArgumentException("invalid x/y");
    }
    if (width <= 0 || height <= 0) {
      return;
    }
    if ((x + width > image.getWidth())
        || (y + height > image.getHeight())) {
      throw new IllegalArgumentException("invalid width/height");
    }

    synchronized (GRAPHICS_LOCK) {
      if ((anchor & VCENTER) != 0) {
        yDest -= height / 2;
      } else if ((anchor & BOTTOM) != 0) {
        yDest -= height;
      }
      if ((anchor & HCENTER) != 0) {
        xDest -= width / 2;
      } else if ((anchor & RIGHT) != 0) {
        xDest -= width;
      }
      getClippedPen().drawBitmap(xDest, yDest,
                                 image.getDangerBitmap(),
                                 x, y, x + width, y + height);
    }
  }

  /**
   * Stub for Danger UI.
   */
  public void copyArea(int x_src, int y_src, int width, int height,
                       int x_dest, int y_dest, int anchor) {
  }

  public void fillTriangle(int xf, int yf, int xs, int ys, int xt, int yt) {
    synchronized (GRAPHICS_LOCK) {
      getClippedPen().fillTriangle(xf, yf, xs, ys, xt, yt);
    }
  }

  public void drawRGB(int[] rgbData, int offset, int scanLength,
                      int x, int y, int width, int height,
                      boolean processAlpha) {
    if (rgbData == null) {
      throw new NullPointerException("null pixel array");
    }
    if (width <= 0 || height <= 0) {
      return;
    }

    int xOffset, yOffset, xEnd, yEnd;
    // When scanLength is not positive, rows are copied into a packed width*height buffer. Each row
    // moves offset by scanLength, so a zero scanLength repeats the same row.
    if (scanLength <= 0) {
      int[] tempRgbData = new int[width * height];
      int curPos = 0;

      for (int rowOffset = y, e = y + height;
           rowOffset < e; rowOffset++) {
        System.arraycopy(rgbData, offset, tempRgbData, curPos, width);
        offset += scanLength;
        curPos += width;
      }

      rgbData = tempRgbData;
      xOffset = yOffset = 0;
      xEnd = width;
      yEnd = height;
    } else {
      // The offset is split into a source row and column. For example, offset 25 with scanLength
      // 10 gives row 2, column 5.
      yOffset = offset / scanLength;
      xOffset = offset - yOffset * scanLength;
      xEnd = xOffset + width;
      yEnd = yOffset + height;

      if (((yOffset * scanLength + xOffset) < 0)
          || (((yEnd - 1) * scanLength + xEnd) > rgbData.length)) {
        throw new ArrayIndexOutOfBoundsException();
      }
      // The bitmap spans the whole array at scanLength per row. Only the region from (xOffset,
      // yOffset) to (xEnd, yEnd) is drawn.
      width = scanLength;
      height = rgbData.length / scanLength;
    }

    IntBitmap bitmap = new IntBitmap
      (rgbData, width, height,
       processAlpha ? ColorSpace.RGB32_BGRA : ColorSpace.RGB32_BGRx,
       -1,
       0);

    synchronized (GRAPHICS_LOCK) {
      getClippedPen().drawBitmap(x, y, bitmap, xOffset, yOffset, xEnd, yEnd);
    }
  }

}
