/*
 * Shows a small status icon for memory-card state, chosen from flags that storage events and two
 * timers of its own update. The constructor fixes the size from the screen type, creates an
 * animation timer and a hide timer that post events back to this view, and registers for storage
 * activity and device events. receiveEvent updates the flags and then shows or hides the view.
 * paint centres the bitmap that getBitmap picks, with the icon variant set by the chooser and
 * alternate settings.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.storage.StorageManager;
import danger.system.Bitmaps;
import danger.system.usb.MassStorageInterface;
import danger.util.DEBUG;

public class MemoryCardStatusView extends StatusView
{

    private static final int ANIMATION_DELAY = 200;
    private static final int HIDE_DELAY = 3000;

    /**
     * Indices into each three-entry icon array; getIconIndex returns one of them.
     */
    private static final int OUTSIDE_CHOOSER = 0;
    private static final int INSIDE_CHOOSER = OUTSIDE_CHOOSER + 1;
    private static final int ALTERNATE = INSIDE_CHOOSER + 1;

    /**
     * Passed as timer data, so receiveEvent can tell which timer fired by comparing event.data.
     */
    private static final int ANIMATION_TIMER = -1;
    private static final int HIDE_TIMER = -2;

    private Timer mAnimationTimer;

    private Timer mHideTimer;

    /**
     * Flipped on every animation timer event and read only for the writing icon, so that icon is
     * drawn on alternate ticks and blank between them.
     */
    private boolean mCardShowing;
    private boolean mInserted;
    private boolean mRemoved;
    private boolean mWriting;
    /**
     * Seeded at construction so the published icon is correct before any publish event arrives.
     */
    private boolean mPublished;

    private static int[] sMemoryCardIcons = new int[3];
    private static int[] sMemoryCardInsertedIcons;
    private static int[] sMemoryCardEjectedIcons;
    private static int[] sMassStorageIcons;

    private boolean mInChooser;
    private boolean mUseAlternateIcons;

    static 
    {
        sMemoryCardIcons[OUTSIDE_CHOOSER] = -1287;
        sMemoryCardIcons[INSIDE_CHOOSER] = -1288;
        sMemoryCardIcons[ALTERNATE] = -1292;

        sMemoryCardInsertedIcons = new int[3];
        sMemoryCardInsertedIcons[OUTSIDE_CHOOSER] = 
            -1262;
        sMemoryCardInsertedIcons[INSIDE_CHOOSER] = 
            -1289;
        sMemoryCardInsertedIcons[ALTERNATE] = 
            -1293;

        sMemoryCardEjectedIcons = new int[3];
        sMemoryCardEjectedIcons[OUTSIDE_CHOOSER] = 
            -1290;
        sMemoryCardEjectedIcons[INSIDE_CHOOSER] = 
            -1291;
        sMemoryCardEjectedIcons[ALTERNATE] = 
            -1294;

        sMassStorageIcons = new int[3];
        sMassStorageIcons[OUTSIDE_CHOOSER] = -1285;
        sMassStorageIcons[INSIDE_CHOOSER] = -1286;
        // The mass-storage alternate entry reuses the inside-chooser icon.
        sMassStorageIcons[ALTERNATE] = -1286;
    }

    public MemoryCardStatusView() 
    {
        int width;
        int height;

        // Dimension type 1 gets a 16x10 frame; any other type gets 28x13.
        if (Screen.getDimensionType() == 1) {
            width = 16;
            height = 10;
        }
        else 
        {
            width = 28;
            height = 13;
        }
        // Calls super because this class's own setSize only logs, so the size can be set nowhere
        // else.
        super.setSize(width, height);

        setAcceptFocus(false);
        mAnimationTimer = new Timer(ANIMATION_DELAY, true, this, ANIMATION_TIMER);
        mHideTimer = new Timer(HIDE_DELAY, false, this, HIDE_TIMER);

        StorageManager.registerStorageActivityListener(this);
        StorageManager.registerStorageDeviceListener(this);
        mPublished = MassStorageInterface.isDevicePublished();
    }

    public void setUseAlternateIcons(boolean alternate) 
    {
        mUseAlternateIcons = alternate;
    }

    /**
     * The size setters only log and ignore the call, keeping the size the constructor chose.
     */
    public void setSize(int width, int height) 
    {
        DEBUG.p("ERROR: Cannot call setSize(width, height) on a MemoryCardStatusView!");
    }

    public void setWidth(int width) 
    {
        DEBUG.p("ERROR: Cannot call setWidth(width) on a MemoryCardStatusView!");
    }

    public void setHeight(int height) 
    {
        DEBUG.p("ERROR: Cannot call setHeight(height) on a MemoryCardStatusView!");
    }

    public void paint(Pen pen) 
    {
        Bitmap b = getBitmap();
        if (b != null) 
        {
            // Centres the bitmap in the view: for a view 28 wide and a bitmap 20 wide, x = (28 -
            // 20) / 2 = 4.
            pen.drawBitmap((getWidth() - b.getWidth()) / 2,
                            (getHeight() - b.getHeight()) / 2, b);
        }
    }

    /**
     * Checks the flags in priority order: inserted, then removed, then published, then writing. It
     * returns null when none apply, or when writing while mCardShowing is false, and paint then
     * draws nothing.
     */
    private Bitmap getBitmap() 
    {
        Bitmap b = null;
        if (mInserted) 
        {
            b = Bitmaps.get(sMemoryCardInsertedIcons[getIconIndex()]);
        } 
        else if (mRemoved) 
        {
            b = Bitmaps.get(sMemoryCardEjectedIcons[getIconIndex()]);
        } 
        else if (mPublished) 
        {
            b = Bitmaps.get(sMassStorageIcons[getIconIndex()]);
        } 
        else if (mWriting && mCardShowing) 
        {
            b = Bitmaps.get(sMemoryCardIcons[getIconIndex()]);
        }
        return b;
    }

    public boolean receiveEvent(Event event) 
    {
        boolean paintState = false;
        switch (event.type) 
        {
            // storage activity
            case -34370:
                // A what of -1 starts the blinking; any other value stops it and clears the
                // writing state.
                if (event.what == -1) 
                {
                    mAnimationTimer.start();
                    mWriting = true;
                } 
                else 
                {
                    mAnimationTimer.stop();
                    mWriting = false;
                }
                paintState = true;
                break;

            // storage device changes
            case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
                switch (event.what) 
                {
                    case EventType.WHAT_STORAGE_DEVICE_INSERTED:
                        // Restarts the hide countdown, so the inserted icon lasts HIDE_DELAY ms
                        // until the HIDE_TIMER event clears both flags.
                        mHideTimer.resetDelay(HIDE_DELAY); // show icon for a bit
                        mInserted = true;
                        mRemoved = false;
                        break;

                    case EventType.WHAT_STORAGE_DEVICE_REMOVED:
                        mHideTimer.resetDelay(HIDE_DELAY); // show icon for a bit
                        mRemoved = true;
                        mInserted = false;
                        break;

                    case EventType.WHAT_STORAGE_DEVICE_PUBLISHED:
                        mPublished = true;
                        break;

                    case EventType.WHAT_STORAGE_DEVICE_UNPUBLISHED:
                        mPublished = false;
                        break;
                }
                // Set for every device-state event, even one whose what matches none of the cases.
                paintState = true;
                break;

            // timers
            case EventType.EVENT_TIMER:
                if (event.data == ANIMATION_TIMER) 
                {
                    mCardShowing = !mCardShowing;
                } 
                else if (event.data == HIDE_TIMER) 
                {
                    mInserted = false;
                    mRemoved = false;
                }
                paintState = true;
        }
        // Visibility is recomputed after every event, including ones this view did not handle.
        if (!mInserted && !mRemoved && !mWriting && !mPublished) 
        {
            hide();
        } 
        else 
        {
            show();
        }
        // Events handled above return true without reaching StatusView; all others are passed to
        // super.
        return paintState || super.receiveEvent(event);
    }

    private int getIconIndex() 
    {
        if (mUseAlternateIcons) 
        {
            return ALTERNATE;
        }
        // The alternate setting overrides the chooser setting. Neither setter repaints, so a
        // change shows on the next paint.
        return mInChooser ? INSIDE_CHOOSER : OUTSIDE_CHOOSER;
    }

    public void setInChooser(boolean inChooser) 
    {
        mInChooser = inChooser;
    }
}
