/*
 * Exposes package-private lcdui internals (an image's bitmap, a displayable's lock, the graphics
 * lock) through FastGraphics, and reads the clipped pen under the graphics lock.
 */
package javax.microedition.lcdui;

import danger.midlet.FastGraphics;
import danger.ui.Bitmap;
import danger.ui.Pen;

abstract class FastGraphicsImpl extends Graphics implements FastGraphics {

  /* package */ FastGraphicsImpl() {}
  /* package */ FastGraphicsImpl(Pen pen) {
    super(pen);
  }

  public Pen getClippedPen() {
    synchronized (GRAPHICS_LOCK) {
      return super.getClippedPen();
    }
  }

  public Bitmap getDangerBitmap(Image image) {
    return image.getDangerBitmap();
  }

  /**
   * Yields the owning Display's lock, or the current application when the displayable has no
   * Display yet.
   */
  public Object getDisplayLock(Displayable displayable) {
    return displayable.getDisplayLock();
  }

  public Object getGraphicsLock() {
    return GRAPHICS_LOCK;
  }

}
