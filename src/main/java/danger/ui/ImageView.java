/*
 * Displays one bitmap, either held directly or named by a resource database and ID and fetched by
 * getImage on demand. setImage and the margin and frame setters call resize, which either fits the
 * view to the image plus padding or, with auto-scale on and a nonzero size, scales the image to
 * the view. The setSize override also rescales, so view size and image stay in step. paint places
 * the image by alignment, blends it when alpha is below 255, and draws the frame last.
 */
package danger.ui;

import danger.app.ResourceDatabase;

public class ImageView extends View {
  //////////////////////////////////////////////////////////////////////
  //
  // Data
  //
  //////////////////////////////////////////////////////////////////////

  private Bitmap mImage;
  /**
   * Any value other than 255 makes paint use the drawBitmap overload that takes an alpha.
   */
  private int mAlpha = 255;   // 255 means use regular non-transparent blt
  /**
   * When set, the image comes from this database under mImageID, and getImage looks it up on each
   * call while mImage is null.
   */
  private ResourceDatabase mImageRDB;
  private int mImageID;
  private int mMargin;
  private int mAlignment = ALIGN_CENTER;
  private int mFlags = FLAG_PRESERVE_ASPECT_RATIO;

  private final static int FRAME_THICKNESS = 2;

  private final static int FLAG_HAS_FRAME = 1;
  private final static int FLAG_AUTO_SCALE = 2;
  private final static int FLAG_PRESERVE_ASPECT_RATIO = 4;

  public final static int ALIGN_CENTER_LEFT = 0;
  public final static int ALIGN_CENTER_RIGHT = 1;
  public final static int ALIGN_BOTTOM_CENTER = 2;
  public final static int ALIGN_TOP_CENTER = 3;
  public final static int ALIGN_CENTER = 4;
  public final static int ALIGN_TOP_LEFT = 5;
  public final static int ALIGN_TOP_RIGHT = 6;
  public final static int ALIGN_BOTTOM_LEFT = 7;
  public final static int ALIGN_BOTTOM_RIGHT = 8;



  //////////////////////////////////////////////////////////////////////
  //
  // Methods
  //
  //////////////////////////////////////////////////////////////////////

  public ImageView() {
    this(null);
  }

  public ImageView(Bitmap image) {
    // The view starts at zero size, so the first resize always sizes it to the image.
    super(0, 0, 0, 0);
    setImage(image);
    setAcceptFocus(false);
  }

  public void setImage(Bitmap image) {
    setImage(image, true);
  }

  public void setImage(Bitmap image, boolean doResize) {
    // A resource bitmap is stored as database plus ID; setting the same resource again changes
    // nothing and does not resize.
    if (image instanceof Bitmap.FromResource) {
      Bitmap.FromResource resImage = (Bitmap.FromResource)image;
      ResourceDatabase rdb = resImage.getResourceDatabase();
      int id = resImage.getID();
      if (mImageRDB != rdb || mImageID != id) {
        mImageRDB = rdb;
        mImageID = id;
        mImage = null;
        if (doResize) {
          resize();
        }
      }
    }
    else if (mImage != image || mImageRDB != null) {
      mImage = image;
      mImageRDB = null;
      if (doResize) {
        resize();
      }
    }
  }

    /**
     Set the rendering alpha for the embedded image to a value between
     0 and 255.
     */
    public void setAlpha(int alpha)
    {
        mAlpha = alpha;
    }        
   
  public Bitmap getImage() {
    if (mImage != null) {
      return mImage;
    }
    if (mImageRDB != null) {
      Bitmap image = mImageRDB.getBitmap(mImageID);
      if (image == null) {
        // Falls back to the system bitmap with the same ID when the view's own database has none.
        image = ResourceDatabase.getSysBitmap(mImageID);
      }
      return image;
    }
    return null;
  }


  public void paint(Pen p) {
    if ((mFlags & FLAG_HAS_FRAME) != 0 || mMargin > 0) {
      super.paint(p);
    }

    Bitmap image = getImage();
    if (image != null) {
      int frameSize = 0;
      if ((mFlags & FLAG_HAS_FRAME) != 0) {
        frameSize = FRAME_THICKNESS;
      }

      // Centred by default; each alignment below moves x, y or both to margin plus frame thickness
      // from an edge, e.g. view width 100, image 40, margin 3 and a frame give x = 100 - (3 + 2 +
      // 40) = 55 for ALIGN_CENTER_RIGHT.
      int x = (getWidth() - image.getWidth()) / 2;
      int y = (getHeight() - image.getHeight()) / 2;
      switch (mAlignment) {
        case ALIGN_CENTER_RIGHT:
          x = getWidth() - (mMargin + frameSize + image.getWidth());
          break;
        case ALIGN_CENTER_LEFT:
          x = mMargin + frameSize;
          break;
        case ALIGN_TOP_CENTER:
          y = mMargin + frameSize;
          break;
        case ALIGN_BOTTOM_CENTER:
          y = getHeight() - (mMargin + frameSize + image.getHeight());
          break;
        case ALIGN_CENTER:
          break;
        case ALIGN_TOP_LEFT:
          x = mMargin + frameSize;
          y = mMargin + frameSize;
          break;
        case ALIGN_TOP_RIGHT:
          x = getWidth() - (mMargin + frameSize + image.getWidth());
          y = mMargin + frameSize;          
          break;
        case ALIGN_BOTTOM_LEFT:
          x = mMargin + frameSize;
          y = getHeight() - (mMargin + frameSize + image.getHeight());
          break;
        case ALIGN_BOTTOM_RIGHT:
          x = getWidth() - (mMargin + frameSize + image.getWidth());
          y = getHeight() - (mMargin + frameSize + image.getHeight());
      }
      if (mAlpha == 255)
      {
            p.drawBitmap(x, y, image);
      }
      else
      {
            p.drawBitmap(x, y, image, mAlpha);
      }
    }

    if ((mFlags & FLAG_HAS_FRAME) != 0) {
      Rect b = getBounds();
      StyleManager.drawElement(5, p, this, b);
      RectCache.release(b);
    }
  }

  private void resize() {
    // Without auto-scale, or while the view has no size yet, the view takes the image size plus
    // padding: a 40x30 image with a frame and margin 3 gives 50x40.
    if ((mFlags & FLAG_AUTO_SCALE) == 0 || getWidth() <= 0 || getHeight() <= 0) {
      Bitmap image = getImage();
      if (image == null) {
        return;
      }
      int extra = getPadding();
      setSize(image.getWidth() + extra, image.getHeight() + extra);
    }
    else {
      scaleImage();
    }
  }

  public void setMargin(int margin) {
    mMargin = margin;
    resize();
  }

  public void setHasFrame(boolean hasFrame) {
    setFlag(FLAG_HAS_FRAME, hasFrame);
    resize();
  }

  public void setAutoScale(boolean autoScale, boolean preserveAspectRatio) {
    setFlag(FLAG_AUTO_SCALE, autoScale);
    setFlag(FLAG_PRESERVE_ASPECT_RATIO, preserveAspectRatio);
    // Calls scaleImage directly, so turning auto-scale off leaves the current size and image as
    // they are.
    scaleImage();
  }

  public void setAlignment(int alignment) {
    mAlignment = alignment;
  }


  //////////////////////////////////////////////////////////////////////
  //
  // Private stuff
  //
  //////////////////////////////////////////////////////////////////////

  private void scaleImage() {
    int width = 0;
    int height = 0;

    Bitmap image = getImage();

    if (image == null || (mFlags & FLAG_AUTO_SCALE) == 0) {
      return;
    }

    int extra = getPadding();
    width = getWidth() - extra;
    height = getHeight() - extra;

    if (image.getWidth() != width || image.getHeight() != height) {
      if ((mFlags & FLAG_PRESERVE_ASPECT_RATIO) != 0) {
        // Each candidate fits one full dimension; the one that overflows is dropped. A 200x100
        // image in 100x100 gives tryHeight 50 and tryWidth 200, so it is scaled to 100x50.
        int tryHeight = image.getHeight() * width / image.getWidth();
        int tryWidth = image.getWidth() * height / image.getHeight();
        if (tryHeight > height) {
          width = tryWidth;
        }
        else if (tryWidth > width) {
          height = tryHeight;
        }
        else {
          // Both fits match exactly, so the image is scaled to the full width and height.
        }
      }
      // The scaled copy replaces mImage, so later getImage calls and rescales start from it.
      mImage = image.scaleTo(width, height);
    }
  }

  private void setFlag(int flag, boolean on) {
    if (on) {
      mFlags |= flag;
    }
    else {
      mFlags &= ~flag;
    }
  }

  public void setSize(int width, int height) {
    super.setSize(width, height);
    scaleImage();
  }

  private int getPadding() {
    int extra = 0;
    if ((mFlags & FLAG_HAS_FRAME) != 0) {
      // Frame and margin are each counted twice, once per side.
      extra += 2 * FRAME_THICKNESS;
    }
    extra += 2 * mMargin;
    return extra;
  }
  
}
