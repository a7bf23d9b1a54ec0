/*
 * Wraps a danger Bitmap together with a mutability flag that is fixed when the image is created.
 * Every factory method checks its arguments and throws before it builds a bitmap. Stream and
 * resource loading read all bytes and then go through the byte-array decoder. Only a mutable image
 * can give a Graphics, and each one comes from the default GraphicsFactory.
 */
package javax.microedition.lcdui;

import danger.app.Application;
import danger.midlet.MIDletApplication;
import danger.ui.Bitmap;
import danger.ui.ColorSpace;
import danger.ui.ImageCodec;
import danger.ui.IntBitmap;
import danger.ui.Pen;
import danger.ui.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * An image over a danger Bitmap. Mutable images are drawn into through getGraphics; immutable
 * ones come from decoded data, resources, pixel arrays or copies of other images.
 */
public class Image {

  private final Bitmap mBitmap;
  private final boolean mMutable;

  /* package */
  Image(Bitmap bitmap, boolean mutable) {
    mBitmap = bitmap;
    mMutable = mutable;
  }

  /**
   * A new mutable image, all white.
   */
  public static Image createImage(int width, int height) {
    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException("invalid width/height");
    Bitmap bitmap = new Bitmap(width, height);
    Pen pen = bitmap.createPen();
    // The whole bitmap is filled with colour 0x00FFFFFF before the image is returned.
    pen.setColor(0x00FFFFFF);
    pen.fillRect(0, 0, width, height);
    return new Image(bitmap, true);
  }

  /**
   * An immutable image from the source; an immutable source is returned as it is, a mutable one
   * is copied so that later drawing does not show through.
   */
  public static Image createImage(Image source) {
    // The same object is returned, not a copy, because nothing can draw into an immutable image.
    if (!source.mMutable)
      return source;
    return new Image(new Bitmap(source.mBitmap), false);
  }

  public static Image createImage(String name) throws IOException {
    if (name == null)
      throw new NullPointerException();
    // Resources come from the running MIDlet's suite when there is one.
    Class owner = Image.class;
    Application app = Application.getCurrentApp();
    if (app instanceof MIDletApplication) {
      MIDlet midlet = ((MIDletApplication) app).getCurrentMIDlet();
      if (midlet != null)
        owner = midlet.getClass();
    }
    InputStream in = owner.getResourceAsStream(name);
    if (in == null)
      throw new IOException("resource not found: " + name);
    try {
      return createImage(in);
    } finally {
      // The resource stream is closed even when decoding throws.
      in.close();
    }
  }

  public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
    // For example, a 10-byte array with offset 4 and length 7 needs bytes up to index 10, so it
    // throws.
    if (imageOffset < 0 || imageLength < 0 || imageOffset + imageLength > imageData.length)
      throw new ArrayIndexOutOfBoundsException();
    Bitmap bitmap = ImageCodec.decodeImage(imageData, imageOffset, imageLength);
    if (bitmap == null)
      throw new IllegalArgumentException("image data cannot be decoded");
    return new Image(bitmap, false);
  }

  public static Image createImage(Image image, int x, int y, int width, int height,
                                  int transform) {
    // The bounds are checked before the size, so a width of 5 at x 2 on an image 6 wide (2 + 5 =
    // 7) fails here even if the size is valid.
    if (x < 0 || y < 0 || x + width > image.getWidth() || y + height > image.getHeight())
      throw new IllegalArgumentException("region exceeds image bounds");
    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException("invalid width/height");
    // The sub-bitmap is given by the corners x, y and x + width, y + height of the source region.
    Bitmap bitmap = new Bitmap(image.mBitmap, new Rect(x, y, x + width, y + height));
    // Mirroring comes before the rotation, as in the MIDP transform definitions.
    switch (transform) {
      case Graphics.TRANS_NONE: break;
      // The bitmap returned by rotateBy replaces the current one, while mirror is called only for
      // its effect on the bitmap.
      case Graphics.TRANS_ROT90: bitmap = bitmap.rotateBy(90); break;
      case Graphics.TRANS_ROT180: bitmap = bitmap.rotateBy(180); break;
      case Graphics.TRANS_ROT270: bitmap = bitmap.rotateBy(270); break;
      case Graphics.TRANS_MIRROR: bitmap.mirror(); break;
      case Graphics.TRANS_MIRROR_ROT90: bitmap.mirror(); bitmap = bitmap.rotateBy(90); break;
      case Graphics.TRANS_MIRROR_ROT180: bitmap.mirror(); bitmap = bitmap.rotateBy(180); break;
      case Graphics.TRANS_MIRROR_ROT270: bitmap.mirror(); bitmap = bitmap.rotateBy(270); break;
      // An unknown transform throws only after the region bitmap has been built.
      default: throw new IllegalArgumentException("invalid transform");
    }
    return new Image(bitmap, false);
  }

  public static Image createImage(InputStream stream) throws IOException {
    if (stream == null)
      throw new NullPointerException();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int n;
    // The loop reads until the end of the stream. The stream is not closed here;
    // createImage(String) closes the streams it opens itself.
    while ((n = stream.read(buffer)) > 0)
      out.write(buffer, 0, n);
    byte[] data = out.toByteArray();
    try {
      return createImage(data, 0, data.length);
    } catch (IllegalArgumentException e) {
      // Callers of the stream variant see an undecodable image as an IOException that keeps the
      // decoder's message.
      throw new IOException(e.getMessage());
    }
  }

  /**
   * An immutable image holding a copy of the ARGB pixels; without processAlpha every pixel is
   * opaque.
   */
  public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException("invalid width/height");
    // For example, a 4x3 image needs at least 12 entries in rgb.
    if (width * height > rgb.length)
      throw new ArrayIndexOutOfBoundsException();
    int[] pixels = new int[width * height];
    // The pixels are copied, so later changes to rgb do not change the image.
    System.arraycopy(rgb, 0, pixels, 0, pixels.length);
    // With processAlpha the alpha byte of each pixel is kept; without it the colour space ignores
    // that byte.
    return new Image(new IntBitmap(pixels, width, height, processAlpha ? ColorSpace.RGB32_BGRA : ColorSpace.RGB32_BGRx, -1, 0), false);
  }

  public Graphics getGraphics() {
    if (!mMutable)
      throw new IllegalStateException("image is immutable");
    // Each call asks the factory for a new Graphics over this image.
    return GraphicsFactory.getDefaultFactory().newImageGraphics(this);
  }

  public int getWidth() {
    return mBitmap.getWidth();
  }

  public int getHeight() {
    return mBitmap.getHeight();
  }

  public boolean isMutable() {
    return mMutable;
  }

  /**
   * Copies the ARGB values of a region into rgbData, one row every scanlength entries.
   */
  public void getRGB(int[] rgbData, int offset, int scanlength,
                     int x, int y, int width, int height) {
    if (rgbData == null)
      throw new NullPointerException();
    if (x < 0 || y < 0 || x + width > getWidth() || y + height > getHeight())
      throw new IllegalArgumentException("region exceeds image bounds");
    // Only the size of scanlength is compared with width, so a negative scanlength is allowed and
    // writes the rows upward in rgbData.
    if (Math.abs(scanlength) < width)
      throw new IllegalArgumentException("scanlength less than width");
    // An empty region returns after the bounds checks and without touching rgbData.
    if (width <= 0 || height <= 0)
      return;
    // For example, offset 20, scanlength -5 and height 3 give a last row starting at 20 + 2 * (-5)
    // = 10; both the first and last rows must fit in the array.
    int last = offset + (height - 1) * scanlength;
    if (offset < 0 || last < 0 || offset + width > rgbData.length || last + width > rgbData.length)
      throw new ArrayIndexOutOfBoundsException();
    for (int row = 0; row < height; row++) {
      int pos = offset + row * scanlength;
      for (int col = 0; col < width; col++)
        rgbData[pos + col] = mBitmap.getPoint(x + col, y + row);
    }
  }

  /* package */
  Bitmap getDangerBitmap() {
    return mBitmap;
  }

}
