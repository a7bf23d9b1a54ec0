/*
 * Coordinates the device's system lock: keyguard, screen saver, privacy unlock and system sleep.
 * Most public entry points do not change state directly. They queue a typed event with an origin
 * code on SystemLockQueue. The current mode lives in a bit word that only the setInX methods and
 * clearSystemLockFlags write, and they are not called from within this class. Alongside that it
 * keeps the keyguard alert, registries of custom lock views with icons, cookie lists that veto
 * keyguard or sleep, power-module requests for five drivers, three beacon profiles, and timers
 * whose delays come from preferences. init() must run before the alarm and sleep-timer methods,
 * and diagnostic helpers gather state, log and queue into text.
 */
package danger.lock;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.Date;
import danger.net.HTTPConnection;
import danger.net.HiptopConnection;
import danger.system.BeaconProfile;
import danger.system.PowerManagement;
import danger.system.Preferences;
import danger.system.Security;
import danger.system.Settings;
import danger.system.Sysctl;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

public class SystemLockManager {
    /**
     * Ids handed to the two Timer objects built in init(), one for each timer.
     */
    public static final int TIMER_ENTER_KEY_GUARD = 1;
    public static final int TIMER_ENTER_SYSTEM_SLEEP = 2;

    // --===============================--
    // --     System lock state flags.  --
    // --===============================--

    // state flags - these will be or-ed together
    static final int IN_SYSTEM_LOCK     = 0x0001;
    /**
     * Each flag is a distinct bit, so the inX queries test one bit with a mask; the setters below
     * always pair IN_SYSTEM_LOCK with at most one of the others.
     */
    static final int IN_KEYGUARD        = 0x0002;
    static final int IN_SCREEN_SAVER    = 0x0004;
    static final int IN_PRIVACY_UNLOCK  = 0x0008;

    // --========================--
    // --     Custom views.      --
    // --========================--

    static Vector sKeyGuardViews = new Vector();
    static Vector sScreenSaverViews = new Vector();
    static Vector sPrivacyUnlockViews = new Vector();

    /**
     * Icons are keyed by the view's class name rather than by instance, so registered views of the
     * same class share one entry; each table is guarded by the monitor of its matching view
     * Vector.
     */
    static Hashtable sKeyGuardIcons = new Hashtable();
    static Hashtable sScreenSaverIcons = new Hashtable();
    static Hashtable sPrivacyUnlockIcons = new Hashtable();


    // --==========================--
    // --     Keyguard Holding.  --
    // --==========================--

    // Total milliseconds the button must be held to enter the keyguard, and
    // the largest gap between button events that still counts as holding.
    private static final int KEY_GUARD_KEY_HOLDING_INTERVAL = 600;
    /**
     * A gap of this size or more is not added to the running total, yet it does not clear the
     * total either.
     */
    private static final int KEY_GUARD_MAX_BUTTON_EVENT_DELTA = 900;
    /**
     * Zero means no press is being tracked; keyGuardButtonClear restores that state.
     */
    static int sKeyGuardButtonDownLastTimestamp;
    static int sKeyGuardButtonDownTotalDelta;

    // --==========================--
    // --     System-lock state.   --
    // --==========================--

    static int sSystemLockFlags;
    /**
     * Wall-clock milliseconds of the last mode change, written by stateChanged().
     */
    static long sStateChanged;
    /**
     * Set only in init(); a non-null value marks init() as done and supplies
     * getSystemLockBundle().
     */
    static Application sSystemLockApp;
    /**
     * Stored by setExitEvent or enterPrivacyUnlockFromAuthentication and handed back by
     * getExitEvent; this class itself never sends it.
     */
    static Event sExitEvent;
    /**
     * The timers and the alarm are created once in init(); every method that touches
     * sScreenSaverAlarm or sSystemSleepTimer depends on that.
     */
    static Timer sKeyGuardTimer;
    static Alarm sScreenSaverAlarm;
    static Timer sSystemSleepTimer;

    /**
     * sAlert is the built alert, and the four fields after it hold pending inputs; sAlertChanged
     * says those inputs have not yet been turned into sAlert. All six are accessed under
     * sAlertLock in the alert methods.
     */
    static KeyGuardAlert sAlert;
    static String sAlertTitle;
    static CharSequence sAlertMessage;
    static Bitmap sAlertBitmap;
    static int sAlertStyle;
    static boolean sAlertChanged;
    static Object sAlertLock = new Object();

    /**
     * Cookies returned by PowerManagement for each driver request, kept so the matching clear
     * method releases that same request.
     */
    static String sTrackballConstraintCookie;
    static String sKeyboardConstraintCookie;
    static String sLEDConstraintCookie;
    static String sLCDConstraintCookie;
    static String sVibrateConstraintCookie;

    /**
     * Lists of stamped cookie strings; any entry vetoes entering the keyguard or system sleep
     * respectively.
     */
    static Vector sKeyGuardConstraints = new Vector();
    static Vector sSystemSleepConstraints = new Vector();

    /**
     * Sized to three in init(), so the BEACON_PROFILE_ indices 0 to 2 are valid slots.
     */
    static Vector sBeaconProfiles = new Vector();

    // --===============================--
    // --     debug logging facility    --
    // --===============================--

    static Vector sDebugLog = new Vector();
    static final int MAX_DEBUG_LOG_ENTRIES = 1000;
    static int sMessageID;

    /**
     * Set and read only through setQueueEventHandled and queueEventHandled.
     */
    static boolean sQueueEventHandled;

    /**
     * Replaced through setDebugStream, which closes the previous stream unless it is System.out.
     */
    static PrintStream sDebugStream;

    // --=================--
    // --     Queue.      --
    // --=================--

    // Values for Event.type

    // System lock events
    public static final int EVENT_ENTER_KEYGUARD = 1;
    /**
     * Type values 1 to 9 are the cases getEventTypeString names; any other type prints as unknown.
     */
    public static final int EVENT_ENTER_SCREEN_SAVER = 2;
    public static final int EVENT_ENTER_PRIVACY_UNLOCK = 3;
    public static final int EVENT_ENTER_SYSTEM_SLEEP = 4;
    public static final int EVENT_EXIT_SYSTEM_LOCK = 5;

    // Event values for updating state.
    public static final int EVENT_UPDATE_KEYGUARD_ALERT = 6;
    public static final int EVENT_UPDATE_SELECTED_KEYGUARD_VIEW = 7;
    public static final int EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW = 8;
    public static final int EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW = 9;

    // Values for Event.what

    // Out-of-system-lock events
    public static final int WHAT_FROM_USER = 1;
    public static final int WHAT_FROM_TIMER = 2;  // this event means that a timer triggered us
    public static final int WHAT_FROM_MENU = 3;
    public static final int WHAT_FROM_CUSTOMER_CARE = 4;

    // System lock mode events
    public static final int WHAT_FROM_KEYGUARD = 5;
    /**
     * What values 1 to 14 are mapped to names by getEventWhatString.
     */
    public static final int WHAT_FROM_SCREEN_SAVER = 6;
    public static final int WHAT_FROM_PRIVACY_UNLOCK = 7;

    // System lock events
    public static final int WHAT_FROM_PHONE = 8;
    public static final int WHAT_FROM_AUTHENTICATION = 9;
    public static final int WHAT_FROM_NOTIFICATION_MANAGER = 10;
    public static final int WHAT_FROM_KEY_PRESS = 11; // this event means that a key was pressed to show a phone number
    public static final int WHAT_FROM_APPLICATION = 12;
    public static final int WHAT_FROM_BLUETOOTH = 13;

    // special debug event
    public static final int WHAT_FROM_DEBUG = 14;

    // --=============--
    // --     API.    --
    // --=============--

    public static final int BEACON_PROFILE_NORMAL = 0;
    /**
     * Indices into sBeaconProfiles; init() fills all three.
     */
    public static final int BEACON_PROFILE_PENDING = 1;
    public static final int BEACON_PROFILE_LOW_BATTERY = 2;

    public static void init() {
        DEBUG.p("*** init system lock ***");
        // This guard makes repeat calls do nothing, because sSystemLockApp is assigned only inside
        // it.
        if (sSystemLockApp == null) {
            // Both timers start with a zero delay and one of the TIMER_ ids; resetKeyGuardTimer
            // and resetSystemSleepTimer later give them delays from preferences.
            sKeyGuardTimer = new Timer(0, false, null, TIMER_ENTER_KEY_GUARD, null);
            sSystemSleepTimer = new Timer(0, false, null, TIMER_ENTER_SYSTEM_SLEEP, null);
            sScreenSaverAlarm = new Alarm(0);
            // The app that runs init() becomes the system-lock app and is registered as the
            // system-lock provider.
            sSystemLockApp = Application.getCurrentApp();
            Registrar.registerProvider("system-lock", sSystemLockApp, 0);

            // turn on everything
            setLCDConstraint("SystemLockManager_init", true);
            setLEDConstraint("SystemLockManager_init", true);
            setTrackballConstraint("SystemLockManager_init", true);
            setKeyboardConstraint("SystemLockManager_init", true);
            setVibrateConstraint("SystemLockManager_init", true);

            // setSize must come first, because setBeaconProfile silently ignores any index at or
            // beyond the current size, which starts at zero.
            sBeaconProfiles.setSize(3);
            setBeaconProfile(BEACON_PROFILE_NORMAL, new BeaconProfile(0, 60, 0, 20, 2000));
            setBeaconProfile(BEACON_PROFILE_PENDING, new BeaconProfile(0, 0, 150, 25, 1500));
            setBeaconProfile(BEACON_PROFILE_LOW_BATTERY, new BeaconProfile(160, 0, 0, 30, 1500));

            // The queue is started last, after the timers, driver requests and profiles are in
            // place.
            SystemLockQueue.init();
        }
    }

    /**
     * Each entry point only queues an event: the type says which mode to enter or leave and the
     * what code records who asked, so no state changes until the queue handles it.
     */
    public static void enterKeyGuardFromHoldingDone() { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_USER); }
    public static void enterKeyGuardFromTimer() { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_TIMER); }
    public static void enterKeyGuardFromMenu() { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_MENU); }
    public static void enterKeyGuardFromCustomerCare() { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_CUSTOMER_CARE); }
    /**
     * isControl travels as the event's extra int, 1 for true and 0 for false.
     */
    public static void enterKeyGuardFromScreenSaver(boolean isControl) { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_SCREEN_SAVER, isControl ? 1 : 0); }
    public static void enterKeyGuardFromPhone() { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_PHONE); }
    public static void enterKeyGuardFromNotificationManager() { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_NOTIFICATION_MANAGER); }
    public static void enterKeyGuardFromBluetooth(){ SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_BLUETOOTH); }
    public static void enterKeyGuardFromDebug() { SystemLockQueue.addEvent(EVENT_ENTER_KEYGUARD, WHAT_FROM_DEBUG); }

    public static void enterScreenSaverFromTimer() { SystemLockQueue.addEvent(EVENT_ENTER_SCREEN_SAVER, WHAT_FROM_TIMER); }
    public static void enterScreenSaverFromDebug() { SystemLockQueue.addEvent(EVENT_ENTER_SCREEN_SAVER, WHAT_FROM_DEBUG); }

    public static void enterPrivacyUnlockFromAuthentication(Event exitEvent) {
        // The exit event is stored before queuing, so it is already in place by the time the
        // queued event is processed.
        sExitEvent = exitEvent;
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_AUTHENTICATION);
    }
    public static void enterPrivacyUnlockFromKeyGuard() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_KEYGUARD);
    }
    public static void enterPrivacyUnlockFromScreenSaver() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_SCREEN_SAVER);
    }
    public static void enterPrivacyUnlockFromPhone() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_PHONE);
    }
    /**
     * The cookie string rides along as the event's extra argument.
     */
    public static void enterPrivacyUnlockFromApplication(String cookie){ SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_APPLICATION, cookie); }
    public static void enterPrivacyUnlockFromDebug() {
        SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_DEBUG);
    }

    /**
     * The exit entry points differ only in their what code; the application form also carries a
     * message string.
     */
    public static void exitSystemLockFromKeyGuard() { SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_KEYGUARD); }
    public static void exitSystemLockFromScreenSaver() { SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_SCREEN_SAVER); }
    public static void exitSystemLockFromPrivacyUnlock() { SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_PRIVACY_UNLOCK); }
    public static void exitSystemLockFromApplication(String msg) { SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_APPLICATION, msg); }
    public static void exitSystemLockFromDebug() { SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_DEBUG); }

    public static void showNumberInPhone(int phoneNumber) {
        // Queued as an exit with WHAT_FROM_KEY_PRESS, carrying the number as the event's extra
        // int.
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_KEY_PRESS, phoneNumber);
    }

    // Leave the system lock, going through privacy unlock first when security is enabled.
    public static void showIncomingCall() {
        // When the keyguard or screen saver shows and security is on, a privacy-unlock event is
        // queued ahead of the exit so they are handled in that order; otherwise only the exit is
        // queued, which includes the case of already being in privacy unlock.
        if (inKeyGuardOrScreenSaver()) {
            if (Security.isSecurityEnabled()) {
                SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_NOTIFICATION_MANAGER);
            }
        }
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_NOTIFICATION_MANAGER);
    }

    // Leave the system lock, going through privacy unlock first when security is enabled.
    public static void showEventAlert() {
        // Same two-step queuing as showIncomingCall.
        if (inKeyGuardOrScreenSaver()) {
            if (Security.isSecurityEnabled()) {
                SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_NOTIFICATION_MANAGER);
            }
        }
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_NOTIFICATION_MANAGER);
    }

    // show a bluetooth alert.
    public static void showBluetoothAlert() {
        // Same two-step queuing as showIncomingCall, also tagged as coming from the notification
        // manager.
        if (inKeyGuardOrScreenSaver()) {
            if (Security.isSecurityEnabled()) {
                SystemLockQueue.addEvent(EVENT_ENTER_PRIVACY_UNLOCK, WHAT_FROM_NOTIFICATION_MANAGER);
            }
        }
        SystemLockQueue.addEvent(EVENT_EXIT_SYSTEM_LOCK, WHAT_FROM_NOTIFICATION_MANAGER);
    }

    public static void enterSystemSleep() {
        // Uses the one-argument addEvent, so no what code is supplied.
        SystemLockQueue.addEvent(EVENT_ENTER_SYSTEM_SLEEP);
    }

    public static void updateAlert(String title, CharSequence message, Bitmap bitmap, int style) {
        // Only stores the inputs and marks them changed; getAlert builds the KeyGuardAlert later,
        // so a burst of updates produces a single object.
        synchronized (sAlertLock) {
            debug("update alert: " + title);
            sAlertTitle = title;
            sAlertMessage = message;
            sAlertBitmap = bitmap;
            sAlertStyle = style;
            sAlertChanged = true;
            requestUpdateAlert();
        }
    }

    public static void removeAlert() {
        synchronized (sAlertLock) {
            // Clearing sAlertChanged as well keeps getAlert from rebuilding an alert out of the
            // stale stored fields.
            sAlert = null;
            sAlertChanged = false;
            requestUpdateAlert();
        }
    }

    private static void requestUpdateAlert() {
        synchronized (sAlertLock) {
            // Both events go through the same queue, so the keyguard entry is queued and handled
            // before the alert update.
            if (inScreenSaver()) {
                // Leave the screen saver so the alert shows in the keyguard.
                enterKeyGuardFromScreenSaver(false);
            }

            SystemLockQueue.addEvent(EVENT_UPDATE_KEYGUARD_ALERT, WHAT_FROM_NOTIFICATION_MANAGER);
        }
    }

    public static KeyGuardAlert getAlert() {
        synchronized (sAlertLock) {
            // The alert is built lazily and only after updateAlert; otherwise the same instance is
            // returned, or null after removeAlert.
            if (sAlertChanged) {
                sAlert = new KeyGuardAlert(sAlertTitle, sAlertMessage, sAlertBitmap, sAlertStyle);
                sAlertChanged = false;
            }
            return sAlert;
        }
    }

    public static boolean isAnythingPending() {
        boolean anyAlert = false;
        synchronized (sAlertLock) {
            // An alert counts as pending even when it has been updated but not yet built.
            anyAlert = sAlert != null || sAlertChanged;
        }
        // Any non-null icon array counts as pending, including an empty one.
        Bitmap[] icons = NotificationManager.getVisiblePendingIcons(0, false);
        return (anyAlert || icons != null);
    }

    // Returns true once the button has been held long enough to enter the keyguard.
    public static boolean keyGuardButtonDown(int t) {
        // The first event only records its timestamp.
        if (sKeyGuardButtonDownLastTimestamp == 0) {
            // The running total is reset here, so each new press starts from zero.
            sKeyGuardButtonDownLastTimestamp = t;
            sKeyGuardButtonDownTotalDelta = 0;
        } else {
            // Worked example: calls at t = 1000, 1300 and 1600 give deltas of 300 and 300; the
            // total reaches 600 on the third call, which queues the keyguard event and returns
            // true.
            int delta = t - sKeyGuardButtonDownLastTimestamp;
            sKeyGuardButtonDownLastTimestamp = t;

            // only events close enough together count as holding
            if (delta < KEY_GUARD_MAX_BUTTON_EVENT_DELTA) {
                // A gap of 900 or more, for example 1000 to 2000, moves the timestamp forward but
                // neither adds to the total nor clears it.
                sKeyGuardButtonDownTotalDelta += delta;
                // After a true result the timestamp is kept, so later close events keep adding,
                // queue the event again and return true until keyGuardButtonClear runs.
                if (sKeyGuardButtonDownTotalDelta >= KEY_GUARD_KEY_HOLDING_INTERVAL) {
                    enterKeyGuardFromHoldingDone();
                    return true;
                }
            }
        }
        return false;
    }

    // Clear the keyguard button holding state.
    public static void keyGuardButtonClear() {
        // Only the timestamp is cleared; the next keyGuardButtonDown sees zero, treats itself as
        // the first event and resets the total. A genuine timestamp of 0 is treated the same way.
        sKeyGuardButtonDownLastTimestamp = 0;
    }

    // Returns true if any constraint keeps us from entering the keyguard.
    public static boolean isKeyGuardConstrained() {
        // Any stamped cookie vetoes the keyguard; the loop only logs which cookies hold the veto.
        if (sKeyGuardConstraints.size() > 0) {
            debug("keyguard constrained");
            for (int i = 0; i < sKeyGuardConstraints.size(); i++) {
                debug("    cookie: " + sKeyGuardConstraints.elementAt(i));
            }
            return true;
        }
        return false;
    }

    // Returns true if any constraint keeps us from entering system sleep.
    public static boolean isSystemSleepConstrained() {
        // Same rule as the keyguard check: one remaining cookie is enough to block sleep.
        if (sSystemSleepConstraints.size() > 0) {
            debug("system sleep constrained");
            for (int i = 0; i < sSystemSleepConstraints.size(); i++) {
                debug("    cookie: " + sSystemSleepConstraints.elementAt(i));
            }
            return true;
        }
        return false;
    }

    public static void setInKeyGuard() {
        // The entering event is sent only when the flags are zero, so it fires on the move from
        // unlocked into any lock mode, not on a switch between modes.
        if (sSystemLockFlags == 0) {
            sendEnteringSystemLockEvent();
        }
        // Plain assignment replaces any earlier mode bit; going from keyguard to screen saver, for
        // example, leaves only IN_SYSTEM_LOCK and IN_SCREEN_SAVER set.
        sSystemLockFlags = IN_SYSTEM_LOCK | IN_KEYGUARD;
        stateChanged();
    }

    public static void setInScreenSaver() {
        if (sSystemLockFlags == 0) {
            sendEnteringSystemLockEvent();
        }
        sSystemLockFlags = IN_SYSTEM_LOCK | IN_SCREEN_SAVER;
        stateChanged();
    }

    public static void setInPrivacyUnlock() {
        if (sSystemLockFlags == 0) {
            sendEnteringSystemLockEvent();
        }
        sSystemLockFlags = IN_SYSTEM_LOCK | IN_PRIVACY_UNLOCK;
        stateChanged();
    }

    public static void setInSystemLock() {
        if (sSystemLockFlags == 0) {
            sendEnteringSystemLockEvent();
        }
        // Leaves the device locked with no mode bit, so inKeyGuard, inScreenSaver and
        // inPrivacyUnlock all return false while inSystemLock returns true.
        sSystemLockFlags = IN_SYSTEM_LOCK;
        stateChanged();
    }

    public static void clearSystemLockFlags() {
        // The leaving event is sent on every call, even when the flags are already zero.
        sendLeavingSystemLockEvent();
        sSystemLockFlags = 0;
        stateChanged();
    }

    // records the millisecond timestamp of the last state change
    private static void stateChanged() {
        sStateChanged = System.currentTimeMillis();
    }

    private static long sinceLastChange() {
        return System.currentTimeMillis() - sStateChanged;
    }

    public static boolean inSystemLock() {
        // The flags only ever hold bits up to 0x000F, so a masked result is positive exactly when
        // the bit is set.
        return ((sSystemLockFlags & IN_SYSTEM_LOCK) > 0);
    }

    public static boolean inPrivacyLockedSystemLock() {
        // True only while locked with device security enabled; either condition alone gives false.
        return inSystemLock() && Security.isSecurityEnabled();
    }

    public static boolean inKeyGuard() {
        return ((sSystemLockFlags & IN_KEYGUARD) > 0);
    }

    public static boolean inScreenSaver() {
        return ((sSystemLockFlags & IN_SCREEN_SAVER) > 0);
    }

    public static boolean inKeyGuardOrScreenSaver() {
        return (inKeyGuard() || inScreenSaver());
    }

    public static boolean inPrivacyUnlock() {
        return ((sSystemLockFlags & IN_PRIVACY_UNLOCK) > 0);
    }

    // TIMERS
    public static void resetKeyGuardTimer() {
        // Only reset while neither the keyguard nor the screen saver is showing.
        if (!inKeyGuardOrScreenSaver()) {
            // The null check lets setKeyGuardDelay run before init(). While the keyguard or screen
            // saver shows, a new delay waits until the next reset outside those modes.
            if (sKeyGuardTimer != null) sKeyGuardTimer.resetDelay(getKeyGuardDelay());
        }
    }

    public static void stopKeyGuardTimer() {
        // Requires init() to have created the timer.
        sKeyGuardTimer.stop();
    }

    public static void resetScreenSaverAlarm(int alarmTime) {
        // Sets the wake time first and then activates, which re-arms the alarm even after
        // stopScreenSaverAlarm.
        sScreenSaverAlarm.resetWake(alarmTime);
        sScreenSaverAlarm.activate();
    }

    public static void stopScreenSaverAlarm() {
        sScreenSaverAlarm.deactivate();
    }

    public static void resetSystemSleepTimer() {
        // The delay is read from preferences on each call, so a changed value takes effect at the
        // next reset; requires init().
        sSystemSleepTimer.resetDelay(getSystemSleepDelay());
    }

    public static void stopSystemSleepTimer() {
        sSystemSleepTimer.stop();
    }

    public static void setExitEvent(Event exitEvent) {
        // A null event is allowed and clears the stored exit event; only non-null events are
        // logged.
        if (exitEvent != null) {
            debug("setting exit event - listener: " + exitEvent.target + " type: " + exitEvent.type + " what: " + exitEvent.what + " data: " + exitEvent.data);
        }
        sExitEvent = exitEvent;
    }

    public static Event getExitEvent() {
        return sExitEvent;
    }

    public static Event getCurrentEvent() {
        return SystemLockQueue.getCurrentEvent();
    }

    private static void sendEnteringSystemLockEvent() {
        // These two helpers are the only places that report lock entry and exit to EventManager;
        // the state setters decide when each is called.
        EventManager.sendEnteringKeyGuardEvent();
    }

    private static void sendLeavingSystemLockEvent() {
        EventManager.sendLeavingKeyGuardEvent();
    }

    /**
     * adds a cookie to our KeyGuard constraints and returns it.
     * The cookie is stamped with the current time.
     */
    public static String addKeyGuardConstraint(String keyguardCookie) {
        // The caller must keep the returned string, because removal matches it with equals and the
        // plain input removes nothing. Example: input camera becomes camera. followed by the
        // current milliseconds.
        String cookie = keyguardCookie + '.' + System.currentTimeMillis();
        sKeyGuardConstraints.addElement(cookie);
        return cookie;
    }
    
    public static void removeKeyGuardConstraint(String cookie) {
        // Removes only the first equal entry; two adds with the same base in the same millisecond
        // give equal strings and need two removes.
        sKeyGuardConstraints.removeElement(cookie);
    }

    /**
     * adds a cookie to our SystemSleep constraints and returns it.
     * The cookie is stamped with the current time.
     */
    public static String addSystemSleepConstraint(String cookie) {
        // Same stamping as addKeyGuardConstraint; the stamped value is what
        // removeSystemSleepConstraint expects.
        cookie = cookie + '.' + System.currentTimeMillis();
        sSystemSleepConstraints.addElement(cookie);
        return cookie;
    }

    public static void removeSystemSleepConstraint(String cookie) {
        sSystemSleepConstraints.removeElement(cookie);
    }

    public static void setLCDConstraint(String cookie) {
        setLCDConstraint(cookie, false);
    }

    public static void setLCDConstraint(String cookie, boolean override) {
        // The class lock makes the check and the assignment one step; while a cookie is held,
        // further requests are ignored until clearLCDConstraint runs.
        synchronized (SystemLockManager.class) {
            if (sLCDConstraintCookie != null) return;
            // With override the request goes through requestModuleAndReleaseNative, the form
            // init() uses for all five drivers, and otherwise through requestModule; the request
            // name gets the suffix _LCD.
            if (override) {
                sLCDConstraintCookie =
                    PowerManagement.requestModuleAndReleaseNative("drivers.lcd", cookie + "_LCD");
            } else {
                sLCDConstraintCookie =
                    PowerManagement.requestModule("drivers.lcd", cookie + "_LCD");
            }
        }
    }

    public static void clearLCDConstraint() {
        synchronized (SystemLockManager.class) {
            if (sLCDConstraintCookie != null) {
                // Nulling the cookie after release is what lets the next setLCDConstraint take
                // effect and makes isLCDOn return false.
                PowerManagement.releaseModule("drivers.lcd", sLCDConstraintCookie);
                sLCDConstraintCookie = null;
            }
        }
    }

    public static boolean isLCDOn() {
        synchronized (SystemLockManager.class) {
            // Reports whether an LCD request cookie is currently held by this class.
            return sLCDConstraintCookie != null;
        }
    }

    public static void setLEDConstraint(String cookie) {
        setLEDConstraint(cookie, false);
    }

    /**
     * Unlike the LCD variant there is no lock and no held-cookie check, so each call stores the
     * newest cookie; the request name gets the suffix _LED.
     */
    public static void setLEDConstraint(String cookie, boolean override) {
        if (override) {
            sLEDConstraintCookie =
                PowerManagement.requestModuleAndReleaseNative("drivers.leds", cookie + "_LED");
        } else {
            sLEDConstraintCookie =
                PowerManagement.requestModule("drivers.leds", cookie + "_LED");
        }
    }

    public static void clearLEDConstraint() {
        PowerManagement.releaseModule("drivers.leds", sLEDConstraintCookie);
    }

    public static void setTrackballConstraint(String cookie) {
        setTrackballConstraint(cookie, false);
    }

    /**
     * Same pattern as the LED methods, with the suffix _TB.
     */
    public static void setTrackballConstraint(String cookie, boolean override) {
        if (override) {
            sTrackballConstraintCookie =
                PowerManagement.requestModuleAndReleaseNative("drivers.trackball", cookie + "_TB");
        } else {
            sTrackballConstraintCookie =
                PowerManagement.requestModule("drivers.trackball", cookie + "_TB");
        }
    }

    public static void clearTrackballConstraint() {
        PowerManagement.releaseModule("drivers.trackball", sTrackballConstraintCookie);
    }

    public static void setKeyboardConstraint(String cookie) {
        setKeyboardConstraint(cookie, false);
    }

    /**
     * Same pattern as the LED methods, with the suffix _KB.
     */
    public static void setKeyboardConstraint(String cookie, boolean override ) {
        if (override) {
            sKeyboardConstraintCookie =
                PowerManagement.requestModuleAndReleaseNative("drivers.keyboard", cookie + "_KB");
        } else {
            sKeyboardConstraintCookie =
                PowerManagement.requestModule("drivers.keyboard", cookie + "_KB");
        }
    }

    public static void clearKeyboardConstraint() {
        PowerManagement.releaseModule("drivers.keyboard", sKeyboardConstraintCookie);
    }

    public static void setVibrateConstraint(String cookie) {
        setVibrateConstraint(cookie, false);
    }

    /**
     * Same pattern as the LED methods, with the suffix _VIBRATE.
     */
    public static void setVibrateConstraint(String cookie, boolean override) {
        if (override) {
            sVibrateConstraintCookie =
                PowerManagement.requestModuleAndReleaseNative("drivers.vibrator", cookie + "_VIBRATE");
        } else {
            sVibrateConstraintCookie =
                PowerManagement.requestModule("drivers.vibrator", cookie + "_VIBRATE");
        }
    }

    public static void clearVibrateConstraint() {
        PowerManagement.releaseModule("drivers.vibrator", sVibrateConstraintCookie);
    }

    public static void registerKeyGuardView(CustomKeyGuardView view, Bitmap icon) {
        // The view Vector's monitor also guards the icon table; a null icon still registers the
        // view but leaves it out of getKeyGuardViewClassNames.
        synchronized (sKeyGuardViews) {
          String className = view.getClass().getName();
          sKeyGuardViews.addElement(view);
          if (icon != null) sKeyGuardIcons.put(className, icon);
        }
        // Runs after the lock is released and only queues an event to reselect the keyguard view.
        updateSelectedKeyGuardView();
    }
  
    public static void unregisterKeyGuardView(CustomKeyGuardView view) {
        synchronized (sKeyGuardViews) {
          String className = view.getClass().getName();
          // The icon is removed by class name, which also drops it for any other registered view
          // of the same class.
          sKeyGuardViews.remove(view);
          sKeyGuardIcons.remove(className);
        }
        updateSelectedKeyGuardView();
    }

    public static void registerScreenSaverView(CustomScreenSaverView view, Bitmap icon) {
        synchronized (sScreenSaverViews) {
          String className = view.getClass().getName();
          // Unlike keyguard registration, this queues no selection update.
          sScreenSaverViews.addElement(view);
          if (icon != null) sScreenSaverIcons.put(className, icon);
        }
    }

    public static void registerPrivacyUnlockView(CustomPrivacyUnlockView view, Bitmap icon) {
        synchronized (sPrivacyUnlockViews) {
          String className = view.getClass().getName();
          sPrivacyUnlockViews.addElement(view);
          if (icon != null) sPrivacyUnlockIcons.put(className, icon);
        }
    }

    public static void updateSelectedKeyGuardView() {
        // The second argument fills the event's what field with a bare number rather than a named
        // WHAT_ constant.
        SystemLockQueue.addEvent(EVENT_UPDATE_SELECTED_KEYGUARD_VIEW, 0);
    }

    public static void updateSelectedScreenSaverView() {
        SystemLockQueue.addEvent(EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW, 1);
    }

    public static void updateSelectedPrivacyUnlockView() {
        SystemLockQueue.addEvent(EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW, 1);
    }

    public static CustomKeyGuardView getKeyGuardView(String customViewName) {
        synchronized (sKeyGuardViews) {
            // Linear search by fully qualified class name; the first registered match wins, and
            // null means no match.
            for (int i = 0; i < sKeyGuardViews.size(); i++) {
                CustomKeyGuardView customView = (CustomKeyGuardView)sKeyGuardViews.elementAt(i);
                String className = customView.getClass().getName();
                if (className.equals(customViewName)) {
                    return customView;
                }
            }
        }
        return null;
    }

    public static CustomScreenSaverView getScreenSaverView(String customViewName) {
        synchronized (sScreenSaverViews) {
            for (int i = 0; i < sScreenSaverViews.size(); i++) {
                CustomScreenSaverView customView = (CustomScreenSaverView)sScreenSaverViews.elementAt(i);
                String className = customView.getClass().getName();
                if (className.equals(customViewName)) {
                    return customView;
                }
            }
        }
        return null;
    }

    public static CustomPrivacyUnlockView getPrivacyUnlockView(String customViewName) {
        synchronized (sPrivacyUnlockViews) {
            for (int i = 0; i < sPrivacyUnlockViews.size(); i++) {
                CustomPrivacyUnlockView customView = (CustomPrivacyUnlockView)sPrivacyUnlockViews.elementAt(i);
                String className = customView.getClass().getName();
                if (className.equals(customViewName)) {
                    return customView;
                }
            }
        }
        return null;
    }

    public static Vector getKeyGuardViewClassNames() {
        synchronized (sKeyGuardViews) {
          Vector v = new Vector();
          // Views registered without an icon are skipped, so the result can be shorter than the
          // registry.
          for (int i = 0; i < sKeyGuardViews.size(); i++) {
              Object view = sKeyGuardViews.elementAt(i);
 
              String className = view.getClass().getName();
              if (sKeyGuardIcons.get(className) != null) {
                  v.addElement(className);
              }
          }
          return v;
        }
    }

    public static Vector getScreenSaverViewClassNames() {
        synchronized (sScreenSaverViews) {
          Vector v = new Vector();
          for (int i = 0; i < sScreenSaverViews.size(); i++) {
              Object view = sScreenSaverViews.elementAt(i);
 
              String className = view.getClass().getName();
              if (sScreenSaverIcons.get(className) != null) {
                  v.addElement(className);
              }
          }
          return v;
        }
    }

    public static Vector getPrivacyUnlockViewClassNames() {
        synchronized (sPrivacyUnlockViews) {
          Vector v = new Vector();
          for (int i = 0; i < sPrivacyUnlockViews.size(); i++) {
              Object view = sPrivacyUnlockViews.elementAt(i);
 
              String className = view.getClass().getName();
              if (sPrivacyUnlockIcons.get(className) != null) {
                  v.addElement(className);
              }
          }
          return v;
        }
    }

    public static Bitmap getKeyGuardViewIcon(String className) {
        synchronized (sKeyGuardViews) {
           // The icon lookup takes the same monitor that registration uses.
           return (Bitmap) sKeyGuardIcons.get(className);
        }
    }

    public static Bitmap getScreenSaverViewIcon(String className) {
        synchronized (sScreenSaverViews) {
           return (Bitmap) sScreenSaverIcons.get(className);
        }
    }

    public static Bitmap getPrivacyUnlockViewIcon(String className) {
        synchronized (sPrivacyUnlockViews) {
           return (Bitmap) sPrivacyUnlockIcons.get(className);
        }
    }

    public static int getKeyGuardDelay() {
        return Preferences.getKeyGuardDelay();
    }

    public static void setKeyGuardDelay(int delay) {
        Preferences.setKeyGuardDelay(delay);
        // Resetting right away applies the new delay to a running countdown, unless the keyguard
        // or screen saver already shows.
        resetKeyGuardTimer();
    }

    public static int getScreenSaverPrimaryDelay() {
        // A Settings value wins when present; -1 is the not-set marker that falls back to
        // preferences, so a stored -1 cannot be told apart from absence.
        int delay = Settings.getIntValue("screen_saver_timeout", -1);
        if (delay == -1) {
            delay = Preferences.getPrimaryScreenSaverDelay();
        }
        return delay;
    }

    public static int getScreenSaverSecondaryDelay() {
        int delay = Settings.getIntValue("screen_saver_secondary_timeout", -1);
        if (delay == -1) {
            delay = Preferences.getSecondaryScreenSaverDelay();
        }
        return delay;
    }

    public static int getSystemSleepDelay() {
        // Read from a short preferences key with 2000 as the default; dumpState labels this value
        // in milliseconds.
        return Preferences.getIntValue("SLDL", 2000);
    }

    public static void setSystemSleepDelay(int delay) {
        Preferences.setIntValue("SLDL", delay);
        // Re-arms the sleep timer at once with the new delay; requires init().
        resetSystemSleepTimer();
    }

    public static Bundle getSystemLockBundle() {
        // Null until init() has run.
        if (sSystemLockApp == null) return null;
        return sSystemLockApp.getBundle();
    }

    public static BeaconProfile getBeaconProfile(int which) {
        // Indices 0 to 2 are valid after init(); larger ones give null, and a negative index makes
        // Vector throw.
        if (which >= sBeaconProfiles.size()) return null;
        return (BeaconProfile)sBeaconProfiles.elementAt(which);
    }

    public static void setBeaconProfile(int which, BeaconProfile profile) {
        // Out-of-range indices are ignored rather than growing the list.
        if (which >= sBeaconProfiles.size()) return;
        sBeaconProfiles.setElementAt(profile, which);
    }

    // System-lock internal
    public static void disableTrackballClicks() {
        debug("disable trackball clicks");
        // Writes a sysctl flag only; the trackball's power request is left as it is.
        Sysctl.setBoolean("drivers.trackball.click", false);
    }

    public static void enableTrackballClicks() {
        debug("enable trackball clicks");
        Sysctl.setBoolean("drivers.trackball.click", true);
    }

    public static void setQueueEventHandled(boolean handled) {
        sQueueEventHandled = handled;
    }

    public static boolean queueEventHandled() {
        return sQueueEventHandled;
    }

    public static void debug(String msg) {
    }

    private static String getTimestampString(Date date) {
        return DateFormat.withFormat("M/d H:mm:ss", date);
    }

    public static void setDebugStream(PrintStream stream) {
        // The old stream is closed unless it is System.out, so callers must stop writing to a
        // stream once they replace it.
        if (sDebugStream != null && sDebugStream != System.out) sDebugStream.close();
        sDebugStream = stream;
    }

    public static void dumpLog(PrintStream out) {
        out.println("--START KEYGUARD LOG------------------------------------------------------");
        // Entries are cast to String, so anything added to sDebugLog must be a String.
        for (int i = 0; i < sDebugLog.size(); i++) {
            out.println((String) sDebugLog.elementAt(i));
        }
        out.println("--STOP KEYGUARD LOG-------------------------------------------------------");
    }

    public static void clearLog() {
        sDebugLog.clear();
    }

    public static void dumpQueue(PrintStream out) {
        SystemLockQueue.dumpQueue(out);
    }

    public static void dumpState(PrintStream out) {
         out.print("SLM: current state:");
         if (inSystemLock()) {
             out.print(" SYSTEM LOCKED: ");
             if (inKeyGuard()) out.print(" KEYGUARD");
             if (inScreenSaver()) out.print(" SCREEN SAVER");
             if (inPrivacyUnlock()) out.print(" PRIVACY UNLOCK");
         } else {
             out.print(" NONE");
         }
         out.println();
         out.print("SLM: current alert:");
         // sAlert is read here without sAlertLock, so the printed title can lag a concurrent
         // update.
         if (sAlert == null) {
            out.print(" NONE");
         } else {
            out.print(" " + sAlert.getTitle());
         }
         out.println();
         // Units in these labels follow the sources: keyguard and sleep delays in milliseconds,
         // screen saver delays in seconds.
         out.println("SLM: keyguard delay: " + getKeyGuardDelay() + " msecs");
         out.println("SLM: screen-saver primary delay: " + getScreenSaverPrimaryDelay() + " secs");
         out.println("SLM: screen-saver secondary delay: " + getScreenSaverSecondaryDelay() + " secs");
         out.println("SLM: system-sleep delay: " + getSystemSleepDelay() + " msecs");
    }

    public static String getDebugOutput() {
        // State, log and queue are written in that order into one buffer; new String decodes it
        // with the platform default charset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream pw = new PrintStream(out);
        dumpState(pw);
        dumpLog(pw);
        dumpQueue(pw);
        pw.close();
        return new String(out.toByteArray());
    }

    private static String getEventTypeString(Event event) {
        // Type values outside 1 to 9 fall through to the unknown label.
        switch (event.type) {
            case EVENT_ENTER_KEYGUARD:
                return "EVENT_ENTER_KEYGUARD";
            case EVENT_ENTER_SCREEN_SAVER:
                return "EVENT_ENTER_SCREEN_SAVER";
            case EVENT_ENTER_PRIVACY_UNLOCK:
                return "EVENT_ENTER_PRIVACY_UNLOCK";
            case EVENT_ENTER_SYSTEM_SLEEP:
                return "EVENT_ENTER_SYSTEM_SLEEP";
            case EVENT_EXIT_SYSTEM_LOCK:
                return "EVENT_EXIT_SYSTEM_LOCK";
            case EVENT_UPDATE_KEYGUARD_ALERT:
                return "EVENT_UPDATE_KEYGUARD_ALERT";
            case EVENT_UPDATE_SELECTED_KEYGUARD_VIEW:
                return "EVENT_UPDATE_SELECTED_KEYGUARD_VIEW";
            case EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW:
                return "EVENT_UPDATE_SELECTED_SCREEN_SAVER_VIEW";
            case EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW:
                return "EVENT_UPDATE_SELECTED_PRIVACY_UNLOCK_VIEW";
        }
        return "UNKNOWN EVENT TYPE";
    }

    private static String getEventWhatString(Event event) {
        // What values outside 1 to 14 fall through to the unknown label.
        switch (event.what) {
            case WHAT_FROM_USER:
                return "WHAT_FROM_USER";
            case WHAT_FROM_TIMER:
                return "WHAT_FROM_TIMER";
            case WHAT_FROM_MENU:
                return "WHAT_FROM_MENU";
            case WHAT_FROM_CUSTOMER_CARE:
                return "WHAT_FROM_CUSTOMER_CARE";
            case WHAT_FROM_KEYGUARD:
                return "WHAT_FROM_KEYGUARD";
            case WHAT_FROM_SCREEN_SAVER:
                return "WHAT_FROM_SCREEN_SAVER";
            case WHAT_FROM_PRIVACY_UNLOCK:
                return "WHAT_FROM_PRIVACY_UNLOCK";
            case WHAT_FROM_PHONE:
                return "WHAT_FROM_PHONE";
            case WHAT_FROM_AUTHENTICATION:
                return "WHAT_FROM_AUTHENTICATION";
            case WHAT_FROM_NOTIFICATION_MANAGER:
                return "WHAT_FROM_NOTIFICATION_MANAGER";
            case WHAT_FROM_KEY_PRESS:
                return "WHAT_FROM_KEY_PRESS";
            case WHAT_FROM_APPLICATION:
                return "WHAT_FROM_APPLICATION";
            case WHAT_FROM_BLUETOOTH:
                return "WHAT_FROM_BLUETOOTH";
            case WHAT_FROM_DEBUG:
                return "WHAT_FROM_DEBUG";
        }
        return "UNKNOWN WHAT";
    }

    public static String getEventString(Event event) {
        // For example, an event queued by enterKeyGuardFromTimer prints as EVENT_ENTER_KEYGUARD,
        // WHAT_FROM_TIMER.
        return getEventTypeString(event) + ", " + getEventWhatString(event);
    }

    public static void sendTalkback() {
        // Posts a form body with two fields, output holding getDebugOutput() and user holding the
        // account name, each encoded with the one-argument URLEncoder.encode, which uses the
        // platform default encoding.
        HTTPConnection.post("http://talkback.example/site/talkback/post",
            "Content-Type: application/x-www-form-urlencoded",
            ("output=" + URLEncoder.encode(getDebugOutput()) + 
                "&user=" + URLEncoder.encode(HiptopConnection.getUserName())).getBytes(),
            (short)0, 0);
        DEBUG.p("sent debug log to talkback server");
    }

}
