package javax.microedition.lcdui;

import danger.ui.ImageView;
import danger.ui.View;

/**
 * An Item showing an Image, with a text for devices that cannot show it.
 */
public class ImageItem extends Item {

  private final ImageView mView = new ImageView();
  private final int mAppearanceMode;
  private Image mImage;
  private String mAltText;

  public ImageItem(String label, Image img, int layout, String altText) {
    this(label, img, layout, altText, PLAIN);
  }

  public ImageItem(String label, Image image, int layout, String altText, int appearanceMode) {
    // Checked first, so a bad mode throws before any state is set.
    if (appearanceMode != PLAIN && appearanceMode != HYPERLINK && appearanceMode != BUTTON)
      throw new IllegalArgumentException("invalid appearance mode");
    mAppearanceMode = appearanceMode;
    setImage(image);
    setLayout(layout);
    setLabel(label);
    setAltText(altText);
  }

  public Image getImage() {
    synchronized (getDisplayLock()) {
      return mImage;
    }
  }

  /**
   * The image is returned to callers as given; a mutable one is shown as the copy taken now.
   */
  public void setImage(Image img) {
    synchronized (getDisplayLock()) {
      mImage = img;
      // Image.createImage copies only mutable images. Calling setImage again with the same image
      // refreshes the shown copy.
      mView.setImage(img != null ? Image.createImage(img).getDangerBitmap() : null);
      itemLayoutChanged();
    }
  }

  public String getAltText() {
    synchronized (getDisplayLock()) {
      return mAltText;
    }
  }

  public void setAltText(String text) {
    synchronized (getDisplayLock()) {
      // The view never shows the alt text, so no relayout is asked for.
      mAltText = text;
    }
  }

  public int getAppearanceMode() {
    // Fixed at construction, so no lock is needed.
    return mAppearanceMode;
  }

  // /// impl methods

  View getDangerView() {
    return mView;
  }
}
