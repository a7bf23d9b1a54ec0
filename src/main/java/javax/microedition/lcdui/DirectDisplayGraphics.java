/*
 * Adds the Nokia DirectGraphics operations to the Graphics of a Canvas by forwarding each call to
 * a static method of DirectGraphicsFactory. Drawing calls pass this object as their target, so
 * they go through the pen that DisplayGraphics created over the Canvas bitmap. Pixel reads pass
 * the off-screen bitmap from getDangerBitmap instead, so they read the bitmap directly. The int,
 * byte and short array overloads each forward to the factory overload with the same parameter
 * types.
 */
package javax.microedition.lcdui;

import danger.ui.Bitmap;

/**
 * Graphics of a Canvas with the Nokia DirectGraphics operations, done by DirectGraphicsFactory.
 */
class DirectDisplayGraphics extends DisplayGraphics {

  /**
   * DisplayGraphics makes the pen from this bitmap and keeps the bitmap for getDangerBitmap, so
   * drawing and reading both use the same bitmap.
   */
  DirectDisplayGraphics(Bitmap bitmap) {
    super(bitmap);
  }

  public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
    // The manipulation value is passed to the factory unchanged, together with the image and its
    // anchor point.
    DirectGraphicsFactory.drawImage(this, img, x, y, anchor, manipulation);
  }

  public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
    DirectGraphicsFactory.drawTriangle(this, x1, y1, x2, y2, x3, y3, argbColor);
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
    DirectGraphicsFactory.fillTriangle(this, x1, y1, x2, y2, x3, y3, argbColor);
  }

  public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                          int nPoints, int argbColor) {
    // The x and y coordinates come from two separate arrays, each read from its own offset, and
    // nPoints vertices are taken from each array.
    DirectGraphicsFactory.drawPolygon(this, xPoints, xOffset, yPoints, yOffset, nPoints, argbColor);
  }

  public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                          int nPoints, int argbColor) {
    DirectGraphicsFactory.fillPolygon(this, xPoints, xOffset, yPoints, yOffset, nPoints, argbColor);
  }

  public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
                         int x, int y, int width, int height, int manipulation, int format) {
    // The pixels are passed to the factory unchanged, together with the offset, scanlength,
    // manipulation and format.
    DirectGraphicsFactory.drawPixels(this, pixels, transparency, offset, scanlength,
                                     x, y, width, height, manipulation, format);
  }

  public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
                         int x, int y, int width, int height, int manipulation, int format) {
    DirectGraphicsFactory.drawPixels(this, pixels, transparencyMask, offset, scanlength,
                                     x, y, width, height, manipulation, format);
  }

  public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                         int x, int y, int width, int height, int manipulation, int format) {
    DirectGraphicsFactory.drawPixels(this, pixels, transparency, offset, scanlength,
                                     x, y, width, height, manipulation, format);
  }

  public void getPixels(int[] pixels, int offset, int scanlength,
                        int x, int y, int width, int height, int format) {
    // The pixels are read from the Canvas bitmap rather than through the pen, so any Graphics
    // state is not passed along.
    DirectGraphicsFactory.getPixels(getDangerBitmap(), pixels, offset, scanlength,
                                    x, y, width, height, format);
  }

  public void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
                        int x, int y, int width, int height, int format) {
    DirectGraphicsFactory.getPixels(getDangerBitmap(), pixels, transparencyMask, offset, scanlength,
                                    x, y, width, height, format);
  }

  public void getPixels(short[] pixels, int offset, int scanlength,
                        int x, int y, int width, int height, int format) {
    DirectGraphicsFactory.getPixels(getDangerBitmap(), pixels, offset, scanlength,
                                    x, y, width, height, format);
  }

}
