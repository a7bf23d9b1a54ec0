/*
 * Picks one shared factory when the class loads, by reflectively instantiating
 * DirectGraphicsFactory; getDefaultFactory returns that instance, which builds graphics contexts
 * for display bitmaps and images.
 */
package javax.microedition.lcdui;

import danger.ui.Bitmap;

abstract class GraphicsFactory {

  private static final GraphicsFactory sFactory;

  static {
    GraphicsFactory factory;
    try {
      factory = (GraphicsFactory) Class.
        forName("javax.microedition.lcdui.DirectGraphicsFactory").
        newInstance();
    } catch (Exception e) {
      // Any exception from lookup, instantiation or the cast falls back to plain DisplayGraphics
      // and ImageGraphics.
      factory = new GraphicsFactory() {
          DisplayGraphics newDisplayGraphics(Bitmap bitmap) {
            return new DisplayGraphics(bitmap);
          }
          ImageGraphics newImageGraphics(Image image) {
            return new ImageGraphics(image);
          }
        };
    }
    sFactory = factory;
  }

  abstract DisplayGraphics newDisplayGraphics(Bitmap bitmap);

  abstract ImageGraphics newImageGraphics(Image image);

  static GraphicsFactory getDefaultFactory() {
    return sFactory;
  }

}
