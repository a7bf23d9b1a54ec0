/*
 * Keeps a registry of small pending-event indicator bitmaps, grouped into three numbered types and
 * keyed by an app-qualified name, and tells registered listeners when the icons change or when a
 * stacked display should advance. Apps register icons and then make them visible. Each visibility
 * change recounts the visible icons for that type, resets the cycle position, and starts or stops
 * a shared repeating timer. Each timer tick bumps a global cycle counter, which views turn into a
 * per-type index through getCycleIndex. All shared static state is guarded by one lock, which is
 * the Cycler instance itself.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.util.SimpleWeakList;

import java.util.Iterator;
import java.util.LinkedHashMap;

final class PendingIconManager {
    /** Maximum indicator bitmap size for screen dimension type 1 */
    public static final int INDICATOR_ICON_WIDTH = 20;
    public static final int INDICATOR_ICON_HEIGHT = 11;
    
    /** Maximum indicator bitmap size for the other screen dimension types */
    private static final int INDICATOR_ICON_WIDTH_WQVGA = 30;
    private static final int INDICATOR_ICON_HEIGHT_WQVGA = 20;

    /**
     * Bit flags combined by getVisibleIndicatorState: 1 when any icon of any type is visible, with
     * 2 added when a visible icon also wants sound.
     */
    private static final int HAS_VISIBLE_INDICATOR = 1;
    private static final int HAS_VISIBLE_SOUND_INDICATOR = 1 << 1;

    /**
     * Zero means the limits are not chosen yet; the first size check fills both from the screen
     * dimension type, and they stay fixed after that.
     */
    private static int sMaxIndicatorWidth = 0;
    private static int sMaxIndicatorHeight = 0;

    /**
     * One registered icon: mKey is the full qualified key, and mApp is the app that was current at
     * registration, which deregisterAllIcons matches by identity.
     */
    private final static class Indicator {
        String mKey;
        Bitmap mIcon;
        Bitmap mIconInChooser;
        Application mApp;
        boolean mVisible;
        boolean mWithSound;

        Indicator(String key, Bitmap icon, Bitmap iconInChooser, Application app) {
            mKey = key;
            mIcon = icon;
            mIconInChooser = iconInChooser;
            mApp = app;
        }
    }

    /**
     * Sends the single event type held in sNotifyType to every registered listener; notifiers set
     * that field and call forEachAccept under the same lock, so a concurrent notification cannot
     * swap the type partway through a broadcast.
     */
    private static class PendingIconListeners extends SimpleWeakList {
        protected void accept(Object thing) {
            Listener l = (Listener)thing;
            new Event(l, sNotifyType).sendToTarget();
        }
    }

    private final static class Cycler extends Listener {
        Timer mTimer;

        Cycler() {
            // A repeating timer with period 1000 delivers its events back to this listener; it is
            // created once during static initialization and is only started or stopped afterwards.
            mTimer = new Timer(1000, /* repeating */true, this);
        }

        void start(boolean hasSound) {
            mTimer.start();
            if (hasSound) {
                // The pending ring follows the sound bit on every start, so making the last
                // sound-carrying icon silent stops the ring while the timer keeps cycling.
                NotificationManager.startPendingRing(1);
            } else {
                NotificationManager.stopPendingRing(1);
            }
        }

        void stop() {
            mTimer.stop();
            NotificationManager.stopPendingRing(1);
            // Resetting the counter makes the next cycle begin with the first visible icon.
            sCurrentStackedIndex = 0;
        }

        public boolean receiveEvent(Event event) {
            boolean gotIt = true;
            switch (event.type) {
                // timer tick
                case -26: {
                    synchronized (sLock) {
                        // The counter grows without bound; getCycleIndex reduces it modulo the
                        // visible count, so each tick moves a stacked view on to the next icon.
                        sCurrentStackedIndex++;
                        notifyBitmapFlashIndexChanged();
                    }
                    break;
                }
                default:
                    gotIt = false;
                    break;
            }
            return gotIt;
        }
    }

    private PendingIconManager() {}

    static void registerListener(Listener l) {
        synchronized (sLock) {
            sListeners.add(l);
        }
    }

    private static boolean isIndicatorIconValid(Bitmap bitmap) {
        synchronized (sLock) {
            // Example: with dimension type 1, a 25x11 bitmap fails because 25 exceeds 20, while on
            // other types it passes against the 30x20 limit.
            if (sMaxIndicatorWidth == 0) {
                if (Screen.getDimensionType() == 1) {
                    sMaxIndicatorWidth = INDICATOR_ICON_WIDTH;
                    sMaxIndicatorHeight = INDICATOR_ICON_HEIGHT;
                } else {
                    sMaxIndicatorWidth = INDICATOR_ICON_WIDTH_WQVGA;
                    sMaxIndicatorHeight = INDICATOR_ICON_HEIGHT_WQVGA;
                }
            }
        }
        if (bitmap.getWidth() > sMaxIndicatorWidth
          || bitmap.getHeight() > sMaxIndicatorHeight) {
            return false;
        }
        return true;
    }
    
    static void registerIcon(int type, String key, Bitmap icon, Bitmap iconInChooser) {
        synchronized (sLock) {
            // Qualified by the current app, so the same short key registered by two apps gives two
            // separate entries.
            String fullKey = constructFullKey(key);

            if (!isIndicatorIconValid(icon)) {
                throw new UIException("Bitmap size must be " 
                                      + INDICATOR_ICON_WIDTH + "x" + INDICATOR_ICON_HEIGHT
                                      + " or smaller.");
            }

            if (!isIndicatorIconValid(iconInChooser)) {
                throw new UIException("Bitmap size must be " 
                                      + INDICATOR_ICON_WIDTH + "x" + INDICATOR_ICON_HEIGHT
                                      + " or smaller.");
            }

            // Maps for each type are created on first use; type must be 0, 1 or 2, the length of
            // sIndicators.
            if (sIndicators[type] == null) {
                sIndicators[type] = new LinkedHashMap();
            }

            Object oldObject = sIndicators[type].get(fullKey);
            // Registering an existing key only swaps its bitmaps and notifies listeners; the entry
            // keeps its visibility, its sound flag and its owning app.
            if (oldObject != null) {
                changePendingIcon(type, key, icon, iconInChooser);
                return;
            }

            // New entries start hidden and without sound, so nothing is shown until setIconVisible
            // is called.
            Indicator ind = new Indicator(fullKey, icon, iconInChooser, Application.getCurrentApp());
            sIndicators[type].put(fullKey, ind);
        }
    }

    /* package */ static void deregisterAllIcons() {
        synchronized (sLock) {
            Application myApp = Application.getCurrentApp();

            // Remove every indicator registered by the current app, hiding visible ones first.
            for (int i = 0; i < 3; i++) {
                if (sIndicators[i] != null) {
                    Iterator<Indicator> iterator = sIndicators[i].values().iterator();
                    while (iterator.hasNext()) {
                        Indicator indicator = iterator.next();
                        if (indicator.mApp == myApp) {
                            if (indicator.mVisible) {
                                // Hiding first updates the visible count and the cycler while the
                                // entry still exists; setIconVisible only changes fields, so
                                // iteration can continue, and removal goes through the iterator.
                                setIconVisible(i, indicator.mKey, false, false);
                            }
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    static void setIconVisible(int type, String key, boolean visible, boolean hasSoundNotifications) {
        synchronized (sLock) {
            String fullKey = constructFullKey(key);

            Indicator indicator = (Indicator)sIndicators[type].get(fullKey);
            if (indicator == null) {
                throw new UIException("No such pending icon '" + fullKey + "'");
            }

            indicator.mVisible = visible;
            indicator.mWithSound = hasSoundNotifications;
            // The cached count sizes the array in getVisibleIcons and is the divisor in
            // getCycleIndex, so it must be refreshed on every visibility change.
            sVisibleIconCount[type] = computeVisibleIndicatorCount(type);
            sCurrentStackedIndex = 0;
            notifyIndicatorsChanged();

            // The timer runs while any type has a visible icon, not only this type.
            int state = getVisibleIndicatorState();
            if ((state & HAS_VISIBLE_INDICATOR) != 0) {
                sCycler.start((state & HAS_VISIBLE_SOUND_INDICATOR) != 0);
            } else {
                sCycler.stop();
            }
        }
    }

    public static void changePendingIcon(int type, String key, Bitmap icon, Bitmap iconInChooser) {
        synchronized (sLock) {
            String fullKey = constructFullKey(key);
            if (!isIndicatorIconValid(icon)) {
                throw new UIException("Bitmap size must be " 
                                      + INDICATOR_ICON_WIDTH + "x" + INDICATOR_ICON_HEIGHT
                                      + " or smaller.");
            }

            if (!isIndicatorIconValid(iconInChooser)) {
                throw new UIException("Bitmap size must be " 
                                      + INDICATOR_ICON_WIDTH + "x" + INDICATOR_ICON_HEIGHT
                                      + " or smaller.");
            }

            if (sIndicators[type] == null) {
                throw new UIException("No such pending icon '" + fullKey + "'");
            }

            Indicator indicator = (Indicator)sIndicators[type].get(fullKey);
            if (indicator == null) {
                throw new UIException("No such pending icon '" + fullKey + "'");
            }
            indicator.mIcon = icon;
            indicator.mIconInChooser = iconInChooser;
            // Only the bitmaps change, so visible counts and the cycle position stay as they were.
            notifyIndicatorsChanged();
        }
    }

    private static void notifyIndicatorsChanged() {
        synchronized (sLock) {
            // Listeners get -33867 for a change in icons or visibility and -33868 for a cycle
            // advance; PendingStatusView dispatches on these two values.
            sNotifyType = -33867;
            sListeners.forEachAccept();
        }
    }

    private static void notifyBitmapFlashIndexChanged() {
        synchronized (sLock) {
            sNotifyType = -33868;
            sListeners.forEachAccept();
        }
    }

    /**
     * Counts the entries whose mVisible flag is set; a type with no map counts as zero.
     */
    private static int computeVisibleIndicatorCount(int type) {
        synchronized (sLock) {
            if (sIndicators[type] == null) {
                return 0;
            } else {
                int count = 0;
                Iterator<Indicator> iterator = sIndicators[type].values().iterator();
                while (iterator.hasNext()) {
                    Indicator indicator = iterator.next();
                    if (indicator.mVisible) {
                        count++;
                    }
                }
                return count;
            }
        }
    }

    private static int getVisibleIndicatorState() {
        synchronized (sLock) {
            int state = 0;
            for (int i = 0; i < 3; i++) {
                if (sIndicators[i] != null) {
                    Iterator<Indicator> iterator = sIndicators[i].values().iterator();
                    while (iterator.hasNext()) {
                        Indicator indicator = iterator.next();
                        if (indicator.mVisible) {
                            state |= HAS_VISIBLE_INDICATOR;
                            // Stops scanning at the first visible icon with sound, since both bits
                            // are then set and the result is 3; otherwise the full scan yields 1
                            // or 0.
                            if (indicator.mWithSound) {
                                state |= HAS_VISIBLE_SOUND_INDICATOR;
                                return state;
                            }
                        }
                    }
                }
            }
            return state;
        }
    }

    /* package */ static Bitmap[] getVisibleIcons(int type, boolean inChooser) {
        synchronized (sLock) {
            // Returns null rather than an empty array when nothing is visible; the array follows
            // the map's insertion order, which is registration order.
            int count = sVisibleIconCount[type];

            if (count == 0) {
                return null;
            }
            Bitmap[] icons = new Bitmap[count];

            int index = 0;
            Iterator<Indicator> iterator = sIndicators[type].values().iterator();
            while (iterator.hasNext()) {
                Indicator indicator = iterator.next();
                if (indicator.mVisible) {
                    icons[index++] = inChooser ? indicator.mIconInChooser : indicator.mIcon;
                }
            }
            return icons;
        }
    }

    /* package */ static int getCycleIndex(int type) {
        synchronized (sLock) {
            // Example: after 7 ticks with 3 visible icons the index is 7 % 3 = 1; with none
            // visible it is 0, which avoids dividing by zero.
            return sVisibleIconCount[type] != 0
                    ? sCurrentStackedIndex % sVisibleIconCount[type]
                    : 0;
        }
    }

    static String constructFullKey(String key) {
        Application app = Application.getCurrentApp();
        // Keys that already contain a colon count as qualified and are returned unchanged, so
        // calling this twice is harmless. Example: key "mail" from an app whose bundle is named
        // "b" becomes "b:mail"; from the system app or the launcher, or with no current app, it
        // becomes "system:mail".
        if (key.indexOf(":") == -1) {
            if (app == null || app.getBundle() == Registrar.getSysAppBundle()
                    || app.getBundle() == Registrar.getLauncherBundle()) {
                key = "system:" + key;
            } else {
                key = app.getBundle().getName() + ":" + key;
            }
        }
        return key;
    }

    /**
     * Must be initialized before sLock, which refers to the same object; static fields are set in
     * textual order.
     */
    private static Cycler sCycler = new Cycler();

    private static final Object sLock = sCycler;

    /**
     * One insertion-ordered map per type, from full key to Indicator; each entry stays null until
     * the first registration for that type.
     */
    private static LinkedHashMap[] sIndicators = 
                new LinkedHashMap[3];
    private static int[] sVisibleIconCount = new int[3];
    private static int sCurrentStackedIndex = 0;

    private static PendingIconListeners sListeners = new PendingIconListeners();

    /**
     * Written just before each broadcast and read by PendingIconListeners.accept.
     */
    private static int sNotifyType;
}
