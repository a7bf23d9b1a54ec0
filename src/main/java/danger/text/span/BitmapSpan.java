package danger.text.span;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreakerArguments;

/** A bitmap embedded in text, such as an icon.  Since
 * a Bitmap is likely to be taller than the
 * other characters around it, this span lets you position the bitmap relative to the text.
 * It can be centered, or placed above or below the chosen reference line.
 */
public class BitmapSpan implements MetricAffectingSpan, AtomicSpan, DrawnSpan {
  public BitmapSpan(Bitmap image, int alignment, int relativeTo) {
    // Resource bitmaps keep only the database and ID, so getBitmap fetches them again on every
    // call.
    if (image instanceof Bitmap.FromResource) {
      Bitmap.FromResource def = (Bitmap.FromResource)image;
      mDatabase = def.getResourceDatabase();
      mDatabaseResource = def.getID();
    } else {
      mBitmap = image;
    }
    mAlignment = alignment;
    mRelativeTo = relativeTo;
  }
  
  public Bitmap getBitmap() {
    if ( null != mDatabase ) {
      return mDatabase.getBitmap(mDatabaseResource);
    } else {
      return mBitmap;
    }
  }
  
  public int getAlignment() {
    return mAlignment;
  }
  public int getRelativeTo() {
    return mRelativeTo;
  }
  
  // The drawing offsets are relative to the baseline, and positive values move *downward*.
  // They are accumulated at double scale and halved when applied.
  
  public int drawText(Pen canvas, CharSequence text, int rangeStart, int rangeEnd,
                      int left, int top, int baseline, int bottom, Object[] spans) {
    // Only a Spanned text can say where this span starts; otherwise nothing is drawn and no width
    // is used.
    if (!(text instanceof Spanned)) return 0;

    Bitmap image = getBitmap();
    
    // Draw the image only if "we" start right here
    
    if (rangeStart != ((Spanned)text).getSpanStart(this)) return 0;

    // Offsets are kept at double scale so the body-center case, ascent minus descent over two,
    // stays exact until the single halving below.
    int imageTopInText = 0;  // Unchanged for RELATIVE_TO_BASELINE

    Font font = canvas.getFont();

    switch (mRelativeTo) {
      case RELATIVE_TO_ASCENT:
	// Ascent 10 gives -20 here, halved to 10 pixels above the baseline.
	imageTopInText -= font.getAscent() * 2;
	break;
      case RELATIVE_TO_BODY_CENTER:
	imageTopInText += -font.getAscent() + font.getDescent();
	break;
      case RELATIVE_TO_DESCENT:
	imageTopInText += font.getDescent() * 2;
	break;
      default:
	break;
    }
    
    switch (mAlignment) {
      case ALIGN_ABOVE:
	// With a 16-pixel image this adds -32, so the image's bottom sits on the reference line.
	imageTopInText -= image.getHeight() * 2;
	break;
      case ALIGN_CENTER:
	// Subtracts a single height, which is half an image at double scale, so the image straddles
	// the line.
	imageTopInText -= image.getHeight();
	break;
      default:
	break;
    }

    // Halve once to get back to pixels; halving each term separately would lose the odd parts.
    canvas.drawBitmap(left, (baseline + imageTopInText / 2), image);

    // The return value is the horizontal advance; we leave a bit of space between this
    // image and whatever follows it:
    return image.getWidth() + 1;
  }

  public int getWidth(Font canvas, CharSequence text, int rangeStart, int rangeEnd, Object[] spans) {
    if (!(text instanceof Spanned)) return 0;
    // Only the span's first range has width, so the image is counted once even when the span is
    // split.
    if (rangeStart != ((Spanned)text).getSpanStart(this)) return 0;

    Bitmap image = getBitmap();

    // We leave a bit of space between this image and whatever follows it:
    return image.getWidth() + 1;
  }

  public int getAdvance(Font canvas, CharSequence text, int rangeStart, int rangeEnd, Object[] spans) {
    return getWidth(canvas, text, rangeStart, rangeEnd, spans);
  }

  public int getVerticalDimensions(Font canvas, CharSequence text,
                                   int firstCh, int afterLast,
                                   Object[] spanObjects) {
    // Must repeat the positioning in drawText exactly, or the line height will not match where the
    // image is drawn.
    int imageTopInText = 0;  

    switch (mRelativeTo) {
      case RELATIVE_TO_ASCENT:
	imageTopInText -= canvas.getAscent() * 2;
	break;
      case RELATIVE_TO_BODY_CENTER:
	imageTopInText += -canvas.getAscent() + canvas.getDescent();
	break;
      case RELATIVE_TO_DESCENT:
	imageTopInText += canvas.getDescent() * 2;
	break;
      default:
	break;
    }

    Bitmap image = getBitmap();
    
    switch (mAlignment) {
      case ALIGN_ABOVE:
	imageTopInText -= image.getHeight() * 2;
	break;
      case ALIGN_CENTER:
	imageTopInText -= image.getHeight();
	break;
      default:
	break;
    }

    // The vertical metrics are relative to the baseline; report how far the image
    // extends above and below it:
    int leadingAbove = 0, leadingBelow = 0;
    // Example: top at -26 means 13 pixels above; a 16-pixel image then reaches 3 below.
    if (imageTopInText / 2 < 0) leadingAbove = -imageTopInText / 2;
    if (imageTopInText / 2 + image.getHeight() > 0)
      leadingBelow = imageTopInText / 2 + image.getHeight();
    // High 16 bits hold the total height, low 16 bits the part below the baseline; each must stay
    // under 65536.
    return ((leadingAbove + leadingBelow) << 16) | leadingBelow;
  }

  public boolean findLineBreakCandidate(Font canvas, int maxWidth, CharSequence text, int pos,
                                        LineBreakerArguments args, Object[] spanObjects) {
    Bitmap image = getBitmap();

    // We leave a bit of space between this image and whatever follows it:
    if (args.getWidthToLast() + image.getWidth() + 1 <= maxWidth) {
      // This position is not only a line breakable position, but it's a valid position to
      // record as the last extent:
      args.recordExaminedWidth(pos, args.getWidthToLast() + image.getWidth() + 1);
      args.recordWhy(LineBreakerArguments.WHY_OUT_OF_CHARACTERS);
      args.recordVisibleExamined(pos);
      return true;
    } else {
      // The image does not fit within the line width.
      return false;
    }	  
  }

  /** TYPE indicator -- only this class will match it. */
  public static final Class BITMAP_SPAN_TYPE = BitmapSpan.class;
	
  public static final int ALIGN_ABOVE = 0;
  public static final int ALIGN_CENTER = 1;
  public static final int ALIGN_BELOW = 2;
  public static final int RELATIVE_TO_ASCENT = 0;
  public static final int RELATIVE_TO_BASELINE = 1;
  public static final int RELATIVE_TO_DESCENT = 2;
  public static final int RELATIVE_TO_BODY_CENTER = 3;

  private int mAlignment;
  private int mRelativeTo;
  private Bitmap mBitmap;
  private ResourceDatabase mDatabase;
  private int mDatabaseResource;
}
