package danger.internal.ring;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.RecordingPen;
import danger.ui.Rect;
import danger.ui.Style;

/**
 * Placeholder for an empty ring slot: it has no preview, label, icon or title, and paints a
 * centered theme bitmap or a plain oval.
 */
class EmptyItem extends Item {
    
    protected EmptyItem() {
        // Loads the theme bitmap now, since paint reads mEmptyBitmap and the superclass
        // constructor only calls onThemeChanged when it applies a theme.
        onThemeChanged();
    }

//=============================================
//
//                       Bitmap Cache
//
//=============================================

    
    @Override
    protected void onThemeChanged() {
        // Null when the theme has no such bitmap, which makes paint fall back to the filled oval.
        mEmptyBitmap = getTheme().getBitmap("ring-empty-oval");
    }

    Bitmap mEmptyBitmap;
    
//=============================================
//
//                   Specialized Behaviors
//
//=============================================
    
    /**
     * An empty ring does not need a preview.
     */
    public RecordingPen.Record getPreviewRecord(Style style) { 
        return null;
    }
    
    /**
     * An empty ring does not need a folder label.
     */
    @Override
    public CharSequence getFolderLabel() {
        return null;
    }
    
    /**
     * An empty ring item has no icon.
     */
    @Override
    public Bitmap getSmallIcon() {
        return null;
    }
    
    /**
     * An empty ring item has no icon.
     */
    @Override
    public Bitmap getLargeIcon() {
        return null;
    }
    
    /**
     * An empty ring item has no title.
     */
    @Override
    public CharSequence getPreviewTitle() {
        return null;
    }
    
//=============================================
//
//                 Paint
//
//=============================================
    
    public void paint(Pen pen, Style style, Rect r, int colorIndex, boolean empty, boolean centered, boolean reorder) {
        
        // Centers the bitmap in r with alpha 128, so a bitmap larger than r gets negative offsets
        // and overhangs it equally on each side.
        if (mEmptyBitmap != null) {
            // draw the bitmap
            pen.drawBitmap(r.left + (r.getWidth() - mEmptyBitmap.getWidth())/2, r.top+ (r.getHeight() - mEmptyBitmap.getHeight())/2, mEmptyBitmap, 128);
        } else {
            // color the empty fill oval
            pen.setColor(style.getColor(55));
            // Fallback oval inset 9 pixels on every side, so r must be wider and taller than 18
            // pixels to draw anything.
            pen.fillOval(r.left + 9, r.top + 9, r.right - 9, r.bottom - 9);
        }
    }
}
