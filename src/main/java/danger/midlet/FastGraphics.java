/*
 * Declares how graphics code obtains a clipped Pen, platform Bitmaps, and lock objects.
 */
package danger.midlet;

import danger.ui.Bitmap;
import danger.ui.Pen;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public interface FastGraphics
{
    Pen getClippedPen();

    Bitmap getDangerBitmap(Image img);
    Bitmap getDangerBitmap();

    Object getDisplayLock(Displayable d);
    Object getGraphicsLock();
}
