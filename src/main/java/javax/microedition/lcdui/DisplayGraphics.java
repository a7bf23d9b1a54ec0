package javax.microedition.lcdui;

import danger.ui.Bitmap;

/**
 * Graphics of a Canvas, drawing into its off-screen bitmap. The Canvas sets the bitmap's pen
 * again before each paint.
 */
class DisplayGraphics extends FastGraphicsImpl {

  private final Bitmap mBitmap;

  DisplayGraphics(Bitmap bitmap) {
    // The pen draws into this bitmap. The bitmap is kept for pixel reads.
    super(bitmap.createPen());
    mBitmap = bitmap;
  }

  public Bitmap getDangerBitmap() {
    return mBitmap;
  }

}
