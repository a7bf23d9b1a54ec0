/*
 * Draws into a mutable Image through a pen made from its bitmap, and returns that same bitmap for
 * pixel reads.
 */
package javax.microedition.lcdui;

import danger.ui.Bitmap;

/**
 * Graphics drawing into a mutable Image.
 */
class ImageGraphics extends FastGraphicsImpl {

  private final Image mImage;

  ImageGraphics(Image image) {
    super(image.getDangerBitmap().createPen());
    mImage = image;
  }

  public Bitmap getDangerBitmap() {
    return mImage.getDangerBitmap();
  }

}
