/*
 * Shows the activity icons reported by NotificationManager, either all in one row or one at a time
 * in a cycle. update() reads two icon arrays, a normal one and one for the chooser, plus the cycle
 * index. It then calls resize() to fit the view and notifies mChangedListener when the size or
 * icon count changes. Every width, count and paint step reads icons through getBitmaps(), so the
 * mInChooser flag picks the array for all of them. Until init() runs, sDefaultHeight stays 0 and
 * resize() gives a zero height.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.util.MathUtils;

public final class ActivityStatusView extends StatusView
{
	public static final int     LAYOUT_HORIZONTAL = 1;
	public static final int     LAYOUT_STACKED    = 2;

	private static final int    DEFAULT_WIDTH     = 15;

	private static int    sDefaultHeight;
	
	static void init() {
		if (Screen.getHeight() == 160)
			sDefaultHeight = 11;
		else
			sDefaultHeight = 13;
	}
	
	public ActivityStatusView(int layout, Listener changedListener) {
		// Out-of-range layouts are pulled into range; for example, 0 becomes LAYOUT_HORIZONTAL and
		// 5 becomes LAYOUT_STACKED.
		mLayout = MathUtils.clamp(layout, LAYOUT_HORIZONTAL, LAYOUT_STACKED);
		mChangedListener = changedListener;

		setAcceptFocus(false);
		NotificationManager.registerActivityIconListener(this);
		update();
		mOldBitmapCount = bitmapCount();
		setTransparent(true);
	}

	void setLayout(int layout) {
		mLayout = layout;
		update();
	}

	public void paint(Pen pen) {
		Bitmap[] bitmaps = getBitmaps();
		if (bitmaps == null) return;
		int width = getWidth();
		int height = getHeight();
		int x;
		switch (mLayout) {
		case LAYOUT_HORIZONTAL:
			x = 0;
			for (int i = 0; i < bitmaps.length; i++) {
				// Each icon is centred vertically; with a height of 13 and an icon 9 tall, y = 2.
				pen.drawBitmap(x, (height - bitmaps[i].getHeight()) / 2, bitmaps[i]);
				x += bitmaps[i].getWidth() + mSpacing;
			}
			break;

		case LAYOUT_STACKED:
		default:
			// Stacked mode draws only the icon at the cycle index, centred both ways, so that
			// index must lie inside the array from getBitmaps().
			Bitmap b = bitmaps[mCurrentBitmapIndex];
			pen.drawBitmap((width - b.getWidth()) / 2, (height - b.getHeight()) / 2, b);
			break;
		}
	}

	public boolean receiveEvent(Event evt) {
		switch (evt.type) {
		// One event type only moves the cycled icon; the other reloads icons and size through
		// update().
		case -33868:
			updateFlashBitmapIndex();
			break;
		case -33867:
			update();
			break;
		}
		return super.receiveEvent(evt);
	}

	private void resize() {
		int width, height = sDefaultHeight;

		switch (mLayout) {
		case LAYOUT_HORIZONTAL:
			int count = bitmapCount();
			if (count == 0)
				width = DEFAULT_WIDTH;
			else
				width = (getTotalBitmapWidth() + mSpacing * (count - 1));
			break;

		case LAYOUT_STACKED:
		default:
			width = getMaxBitmapWidth();
			break;
		}
		// When the size is unchanged there is no repaint and no event to the listener.
		if ((mWidth == width) && (mHeight == height))
			return;
		setSize(width, height);
		invalidate();

		if (mChangedListener != null)
			new Event(mChangedListener, -33967).sendToTarget();
	}

	private void update() {
		mBitmaps = NotificationManager.getVisibleActivityIcons(false);
		mBitmapsInChooser = NotificationManager.getVisibleActivityIcons(true);
		mCurrentBitmapIndex = NotificationManager.getActivityIconCycleIndex();
		// Resizing runs before the count check, so the listener sees the new size when the count
		// event arrives.
		resize();

		int count = bitmapCount();
		if ((count != mOldBitmapCount) && (mChangedListener != null))
			new Event(mChangedListener, -33968).sendToTarget();
		mOldBitmapCount = count;
	}

	private int getTotalBitmapWidth() {
		int width = 0;
		Bitmap[] bitmaps = getBitmaps();
		if (bitmaps == null) {
			return 0;
		} else {
			for (int i = 0; i < bitmaps.length; i++)
				width += bitmaps[i].getWidth();
		}
		return width;
	}
	
	private int getMaxBitmapWidth() {
		int maxWidth = 0;
		Bitmap[] bitmaps = getBitmaps();
		if (bitmaps == null) {
			return 0;
		} else {
			int bitmapWidth;
			for (int i = 0; i < bitmaps.length; i++) {
				bitmapWidth = bitmaps[i].getWidth();
				if (bitmapWidth > maxWidth)
					maxWidth = bitmapWidth;
			}
		}
		return maxWidth;
	}

	private void updateFlashBitmapIndex() {
		int cycledIndex = NotificationManager.getActivityIconCycleIndex();
		if (mCurrentBitmapIndex != cycledIndex) {
			mCurrentBitmapIndex = cycledIndex;
			// The view repaints only when the index really moved.
			invalidate();
		}
	}

	public int bitmapCount() {
		Bitmap[] bitmaps = getBitmaps();
		return bitmaps != null ? bitmaps.length : 0;
	}

	private Bitmap[] getBitmaps() {
		return mInChooser ? mBitmapsInChooser : mBitmaps;
	}

	public void setInChooser(boolean inChooser) {
		if (mInChooser == inChooser) return;
		mInChooser = inChooser;
		invalidate();
	}
	
	public void setSpacing(int spacing) 
	{
		if (mSpacing == spacing) return; // no change
		mSpacing = spacing;
		// Spacing changes the horizontal width, so the size is worked out again.
		resize();
	}
	
	private boolean    mInChooser  = false;

	private int        mLayout;
	private int        mSpacing    = 3;

	private Bitmap[]   mBitmaps;
	private Bitmap[]   mBitmapsInChooser;
	private int        mCurrentBitmapIndex;
	private int        mOldBitmapCount;
	private Listener   mChangedListener;

}
