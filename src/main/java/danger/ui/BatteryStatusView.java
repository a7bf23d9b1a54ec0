package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.system.BatteryMonitor;
import danger.system.Bitmaps;
import danger.util.DEBUG;

/**
 * Displays the "battery" icons on the main view.
 * <p>
 * The battery icon has 3 layers:
 * <ol>
 * <li> the battery <em>fault</em> can be shown regardless of battery charging.
 * <li> the base <em>frame</em> of the battery.
 * <li> the <em>low</em> battery icon, or the <em>charging</em> bars.
 * </ol>
 */
public class BatteryStatusView extends StatusView {

    /** Create a new <code>BatteryStatusView</code>.
     * Starts the shared animation timer and determines the standard size
     * on first use, and registers for battery state and sleep screen events. */
    public BatteryStatusView() {
        synchronized (BatteryStatusView.class) {
            if (sTimer == null) {
                // One timer is shared by all instances and ticks every second, so the animation
                // state it drives is static and advances at the same pace in every view.
                sTimer = new Timer(ANIMATION_DELAY,
                        true, new BatteryStatusViewListener());
                sTimer.start();
                // The standard size is taken from the chooser frame bitmap once, and every
                // instance after that uses that cached size.
                Bitmap bm = Bitmaps.get(sBatteryFrameIcons[INSIDE_CHOOSER]);
                sStandardHeight = bm.getHeight();
                sStandardWidth = bm.getWidth();
            }
        }
        // The call goes through super because this class's own setSize only logs and changes
        // nothing.
        super.setSize(sStandardWidth, sStandardHeight);
        setAcceptFocus(false);
        setStyleColor(18, 0x6C7BBD);
        Application.registerForEvent(this, EventType.EVENT_BATTERY_STATE_CHANGED);
        EventManager.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
        EventManager.registerForEvent(this, EventType.EVENT_LEAVING_KEY_GUARD);
    }

    /**
     * The size is fixed at the standard frame size, so resize requests are logged and ignored.
     */
    public void setSize(int width, int height) {
        DEBUG.p("ERROR: Cannot call setSize(width, height) on a BatteryStatusView!");
    }

    public void setWidth(int width) {
        DEBUG.p("ERROR: Cannot call setWidth(width) on a BatteryStatusView!");
    }

    public void setHeight(int height) {
        DEBUG.p("ERROR: Cannot call setHeight(height) on a BatteryStatusView!");
    }

    /** Renders the <code>Pen</code> that represents the battery
     * status at the current status icon size. */
    public void paint(Pen pen) {
        try {

            // Draw the battery bars.  The number of bars depends upon the charge level.
            // If the battery is full or charging, special bars are drawn.

            // If the battery is faulted, draw the fault icon and return.
            // Otherwise, draw the frame and then the "content" of the battery.

            if (sShowBatteryFaultIcon) {
                drawBatteryFaultIcon(pen);
            } else {
                drawBatteryFrame(pen);

                if (BatteryMonitor.isBatteryFull()) {
                    drawBatteryBars(pen, MAX_BATTERY_BARS);
                } else if (BatteryMonitor.isBatteryCharging()) {
                    drawBatteryBars(pen, sChargingBarCount);
                    pen.drawBitmap(1, 0, Bitmaps.get(sBatteryChargingIcons[getIconIndex()]));
                } else if (BatteryMonitor.isBatteryDischarging() ||
                           BatteryMonitor.isTrickleCharging()) {

                    // Draw the appropriate number of "normal" bars.

                    int bars = (BatteryMonitor.getBatteryLevel() + 100) / 200;

                    if (bars < MIN_BATTERY_BARS) bars = MIN_BATTERY_BARS;
                    if (bars > MAX_BATTERY_BARS) bars = MAX_BATTERY_BARS;

                    drawBatteryBars(pen, bars);

                } else if (BatteryMonitor.isBatteryLow() && sShowBatteryLowIcon) {
                    // Draw the "battery low" icon.
                    pen.drawBitmap(
                        (getWidth() - Bitmaps.get(sBatteryLowIcons[getIconIndex()]).getWidth()) / 2,
                        0,
                        Bitmaps.get(sBatteryLowIcons[getIconIndex()]));
                }
            }
        } catch (Exception e){ e.printStackTrace(); }
    }

    /** Processes the events of interest to the battery status icon and
     * passes up all other events. */
    public boolean receiveEvent(Event ev) {
        switch (ev.type) {
        case EventType.EVENT_BATTERY_STATE_CHANGED:
            invalidate();
            return true;
        case EventType.EVENT_ENTERING_KEY_GUARD:
            mInSleepScreen = true;
            return true;
        case EventType.EVENT_LEAVING_KEY_GUARD:
            mInSleepScreen = false;
            return true;
        }
        return super.receiveEvent(ev);
    } 

    /** Called by {@link BatteryStatusViewListener} on each timer tick.
     * Decides whether the fault icon needs to be shown,
     * advances the charging icons, and blinks the low battery icon. */
    protected static void update() {

        // The previous fault state is saved so a repaint is sent only when the fault flag changes,
        // and that tick skips the charging or low-battery step.
        boolean batteryFailingToCharge = sShowBatteryFaultIcon;
        sShowBatteryFaultIcon = BatteryMonitor.isBatteryFailingToCharge();

        if (sShowBatteryFaultIcon != batteryFailingToCharge) {
            invalidateAll();
        } else if (BatteryMonitor.isBatteryCharging()) {
            // The charging animation counts 2, 3, 4, 5 and then back to 2, so at least two bars
            // always show while charging.
            sChargingBarCount++;
            if (sChargingBarCount > MAX_BATTERY_BARS) {
                // Wrap around to restart the charging animation.
                sChargingBarCount = MIN_BATTERY_BARS + 1;
            }
            invalidateAll();

        } else if (BatteryMonitor.isBatteryLow()) {
            // Toggling on each tick makes the low icon blink at twice the timer delay, shown for
            // one second and hidden for the next.
            sShowBatteryLowIcon = !sShowBatteryLowIcon;
            invalidateAll();
        }
    }

    /** Sends a broadcast message using EventManager that notifies
     * that the visual representation of the battery has changed. */
    private static void invalidateAll() {
        // The repaint is broadcast rather than sent to each instance, because update is static and
        // keeps no list of views.
        EventManager.sendBatteryStateChangedEvent();
    }

    /** Renders the "fault" icon.  The "fault" is shown regardless of whether
     * the battery is charging. */
    private void drawBatteryFaultIcon(Pen pen) {
        Bitmap bm = Bitmaps.get(sBatteryFaultIcons[getIconIndex()]);
        pen.drawBitmap(0, getHeight() - bm.getHeight(), bm);
    }

    /** Renders the battery frame. */
    private void drawBatteryFrame(Pen pen) {
        Bitmap bm = Bitmaps.get(sBatteryFrameIcons[getIconIndex()]);
        pen.drawBitmap(0, getHeight() - bm.getHeight(), bm);
    }

    /** Renders how many "bars" are charged on the given Pen. */
    private void drawBatteryBars(Pen pen, int bars) {
        
        // Wider icons get larger insets and thicker bars than the smaller icon.
        int print_x = (getWidth() > 24) ?  5 : 4;
        int print_r = (getWidth() > 24) ?  6 : 4;
        int print_y = (getHeight() > 11) ? 4 : 3;

        // In the chooser, don't clear the background.

        if (mInChooser == false) {
            pen.setColor(0xFFFFFF);
            pen.fillRect(print_x, print_y, getWidth() - print_r, getHeight() - print_y);
        }

        pen.setColor(mStyle.getColor(mInChooser ? 116 : 115));

        // Bars run across the width, so bar_h is the horizontal step and bar_w is the vertical
        // extent; an 11-pixel-high icon always uses 5.
        int bar_w = (getHeight() == 11) ? 5 : getHeight() - print_y * 2;
        int bar_h = (getWidth() > 24) ? 3 : 2;

        for (int i = 0; i < bars; i++) {
            // The last two arguments are used as far coordinates, not as a width and height, and
            // each bar advances by its thickness plus a one-pixel gap.
            pen.fillRect(print_x, print_y, print_x + bar_h, print_y + bar_w);
            print_x = print_x + bar_h + 1;
        }
    }

    /** Return the index into <code>BatteryStatusView.sBatteryFrameIcons</code>
     * of the <code>Bitmap</code> that represents the current frame that
     * should be drawn.  If this <code>BatteryStatusView</code> is in the
     * chooser, return <code>1</code>. */
    private int getIconIndex() {
        // Index 0 is the normal image and index 1 is the chooser image in each icon pair.
        return mInChooser ? INSIDE_CHOOSER : OUTSIDE_CHOOSER;
    }

    /** Called by the chooser to inform us whether we are in the chooser. */
    public void setInChooser(boolean inChooser) {
        mInChooser = inChooser;
    }

    /** Return <code>BatteryStatusView.sStandardHeight</code>, the
     * default height of the battery icon. */
    static int getStandardHeight() { return sStandardHeight; }

    private static final int
        OUTSIDE_CHOOSER = 0,
        INSIDE_CHOOSER = 1,
        MIN_BATTERY_BARS = 1,
        MAX_BATTERY_BARS = 5,
        ANIMATION_DELAY = 1000;

    private static int[]
            sBatteryFrameIcons = { -1106, -1107 },
            sBatteryChargingIcons = { -1112, -1113 },
            sBatteryLowIcons = { -1114, -1115 },
            sBatteryFaultIcons =  { -1108, -1109 };

    private static Timer sTimer;

    private static int sStandardWidth, sStandardHeight;
    private static int sChargingBarCount;

    private static boolean 
        sShowBatteryLowIcon,
        sShowBatteryFaultIcon;

    /** True if this <code>BatteryStatusView</code> is in the
     * chooser, to use an inverted set of images. */
    private boolean mInChooser, mInSleepScreen;

}
