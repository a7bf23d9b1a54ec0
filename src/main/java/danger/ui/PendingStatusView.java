package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.util.MathUtils;

/**
 * A small view for displaying icons that represent events that are pending for the user.
 * This view displays the visible pending icons from the NotificationManager.
 */
public final class PendingStatusView extends StatusView {

    public static final int LAYOUT_HORIZONTAL = 1;
    public static final int LAYOUT_STACKED = 2;

    private static final int DEFAULT_WIDTH = 15;
    
    public PendingStatusView(int type, int layout, Listener changedListener) {
        super();
        mType = type;
        // Out-of-range values are clamped to 1 or 2; setLayout does not clamp, and paint and
        // resize treat unknown values as stacked.
        mLayout = MathUtils.clamp(layout, LAYOUT_HORIZONTAL, LAYOUT_STACKED);
        mChangedListener = changedListener;
        setAcceptFocus(false);
        NotificationManager.registerPendingIconListener(this);
        update();
        // Recorded after update so the first later update reports a count change only against the
        // initial state.
        mOldBitmapCount = bitmapCount();
    }
    
    // sets the layout - will reset the size
    public void setLayout(int layout) {
        mLayout = layout;
        update();
    }
    
    public void paint(Pen pen) {
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        switch (mLayout) {
        case LAYOUT_HORIZONTAL: {
            // draw each bitmap centred vertically and starting at x=0
            int x = 0;
            for (int i = 0; i < bitmaps.length; i++) {
                pen.drawBitmap(x, (h - bitmaps[i].getHeight())/2, bitmaps[i]);
                x += bitmaps[i].getWidth() + mSpacing;
            }
        } break;
        default: {
            // draw the current bitmap, centred both horizontally and vertically
            Bitmap bitmap = bitmaps[mCurrentBitmapIndex];
            pen.drawBitmap((w - bitmap.getWidth())/2, (h - bitmap.getHeight())/2, bitmap);
            break;
        }
        }
    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
            case -33867: {
                update();
            } break;
            case -33868: {
                updateFlashBitmapIndex();
            } break;    
        }
        return super.receiveEvent(e);
    }

    // horizontal: sum of the widths and the spacing, or 15 when there are no bitmaps;
    // stacked: the maximum bitmap width
    private void resize() {
        // find area that all the icons fit into
        int width = DEFAULT_WIDTH;
        switch (mLayout) {
            case LAYOUT_HORIZONTAL: {
                int bitmaps = bitmapCount();
                if (bitmaps == 0) {
                    width = DEFAULT_WIDTH;
                } else {
                    // E.g. icons 10 and 12 wide with spacing 3 give (2 - 1) * 3 + 22 = 25.
                    width = (bitmaps - 1) * mSpacing + getTotalBitmapWidth();
                }
            } break;
            default:
            case LAYOUT_STACKED: {
                width = getMaxBitmapWidth(); break;
            }
        }
        // height matches the battery display
        int height = BatteryStatusView.getStandardHeight();
        
        // Skipping identical sizes avoids needless repaints and size-change events to the
        // listener.
        if (mWidth == width && mHeight == height) {
            return;
        }
        
        setSize(width, height);
        invalidate();
        if (mChangedListener != null) {
            // Size-changed event; -33968 in update instead signals that the icon count changed.
            new Event(mChangedListener, -33967).sendToTarget();
        }
    }

    private void update() {
        // sync up the icon(s) used
        mBitmaps = NotificationManager.getVisiblePendingIcons(mType, false);
        mBitmapsInChooser = NotificationManager.getVisiblePendingIcons(mType, true);
        mCurrentBitmapIndex = NotificationManager.getPendingIconCycleIndex(mType);
        resize();
        int bitmaps = bitmapCount();
        if (bitmaps !=  mOldBitmapCount) {
            if (mChangedListener != null) {
                new Event(mChangedListener, -33968).sendToTarget();
            }
        }
        mOldBitmapCount = bitmaps;
    }

    private int getTotalBitmapWidth() {
        // find the width of the bitmaps
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            width += bitmaps[i].getWidth();
        }
        return width;
    }

    private int getMaxBitmapWidth() {
        // find the maximum width of the bitmaps
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            int w = bitmaps[i].getWidth();
            if (w > width) {
                width = w;
            }
        }
        return width;
    }

    private void updateFlashBitmapIndex() {
        int index = NotificationManager.getPendingIconCycleIndex(mType);
        if (mCurrentBitmapIndex != index) {
            mCurrentBitmapIndex = index;
            invalidate();
        }
    }

    /**
     * Returns how many icons are being displayed
     * @return the number of displayed icons
     */
    public int bitmapCount() {
        Bitmap[] bitmaps = getBitmaps();
        return bitmaps == null ? 0 : bitmaps.length;
    }

    private Bitmap[] getBitmaps() {
        return mInChooser ? mBitmapsInChooser : mBitmaps;
    }
    
    /**
     * Only repaints; the size stays the one computed for the previously shown set.
     */
    public void setInChooser(boolean flag) {
        if (mInChooser == flag) {
            return;
        }
        mInChooser = flag;
        invalidate();
    }
    public void setSpacing(int spacing) {
        if (mSpacing == spacing) {
            return;
        }
        mSpacing = spacing;
        resize();
    }

    private boolean mInChooser = false;
    private Bitmap[] mBitmaps;
    private Bitmap[] mBitmapsInChooser;
    private int mType;
    private int mLayout;
    
    // horizontal layout spacing
    private int mSpacing = 3;
    
    // stacked layout specifics
    private int mCurrentBitmapIndex;
    private Listener mChangedListener;
    private int mOldBitmapCount;
}
