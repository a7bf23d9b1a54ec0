/*
 * Runs a device's USB controller by writing and reading sysctl keys under drivers.usb: identity
 * values and strings, whether enumeration is enabled, and the maximum power requested from the
 * host. init() starts a dispatcher thread with a USBListener, and processEvent() hands events to
 * that listener, which sends USB state changes through handleStateChanged() to the attach,
 * suspend, configure and other handlers. update() tears the bus down, picks which of the remote
 * and mass-storage interfaces to expose, derives a product ID from that choice and turns
 * enumeration back on. A timer armed when the bus is addressed drops the power request and
 * re-enumerates if configuration never arrives. All shared static state is guarded by the single
 * static lock.
 */
package danger.system.usb;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.app.Timer;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.PowerManagement;
import danger.system.Settings;
import danger.system.Sysctl;
import danger.util.Logger;

// a note on locking -- in order to keep things straight, we lock on the private
// static object lock, instead of using the methods as locks.  each method
// locks on lock and stays locked until success or failure.  once called,
// the return status of sysctl setters and getters are unimportant... just
// log errors and don't worry about them.

public class USBManager {

    // time to wait for the USB bus to be enumerated.
    private static final int ENUM_WAIT_TIMER = 999;
    /**
     * Delay handed to the enumeration Timer; the timer's id, ENUM_WAIT_TIMER, comes back in
     * event.data so the listener can tell this timer's events apart from other timer events.
     */
    private static final int ENUM_WAIT_TIME = 20000;
    /**
     * Power limits written to drivers.usb.power.maximum: the low one is used to retry a failed
     * enumeration, and the high one is restored on detach once an enumeration has succeeded.
     */
    private static final int MIN_POWER_LEVEL = 50;
    private static final int MAX_POWER_LEVEL = 250;
    /**
     * Length requested from Hardware.getUniqueID() for the serial string that _init() writes.
     */
    private static final int USB_SERIAL_NUMBER_LEN = 24;

    // power attribute bits
    private static final int UC_BUS_POWERED = 128;
    /**
     * Bit values meant to be or'd together for setPowerAttributes(); both bits together give 128 |
     * 64 = 192.
     */
    private static final int UC_SELF_POWERED = 64;

    /**
     * Shared by the manager and both nested classes; DebugServices can change its level at run
     * time.
     */
    static Logger log = new Logger("usb");
    /**
     * Java monitors are reentrant, so synchronized methods here can call each other while already
     * holding this lock without deadlocking.
     */
    static Object lock = new Object();

    /**
     * Non-null only after init() has run, so it doubles as the "initialised" flag that init() and
     * processEvent() test.
     */
    static private USBListener sListener;
    static private DebugServices sDebugServices;

    /**
     * Runs the Dispatcher that delivers events to sListener, so USB handlers run on this thread
     * and not on the caller's.
     */
    static private Thread sDispatcherThread;

    // set while the bus is suspended.  isAttachedToHost() tears the bus down
    // and returns false once it has been suspended longer than
    // SUSPEND_DELAY_MSECS.
    static private boolean sSuspended = false;

    // the time the bus was suspended
    static private long sSuspendStart = 0;
    /**
     * Milliseconds, since it is compared with a difference of System.currentTimeMillis() values:
     * 120000 ms is two minutes.
     */
    private static final long SUSPEND_DELAY_MSECS = 120000L;

    // the power management constraint cookie, used to keep the bus powered
    // as long as possible.
    private static String sPowerConstraintCookie;

    /**
     * Holds the pending timer only between the addressed event and either configuration, detach or
     * expiry; null when none is pending.
     */
    static private Timer sEnumTimer;       // to detect enum failure
    /**
     * True once the bus reached the configured state or the timer found a non-zero enum status;
     * handleDetach() reads it to decide whether to restore full power.
     */
    static private boolean sLastEnumSuccessful = false;

    /**
     * Private so the class is only used through its static members.
     */
    private USBManager() {}

    /**
     * Repeat calls do nothing, because the whole body is skipped once sListener is set. The
     * dispatcher thread is started before the listener is built, since the listener is bound to
     * that dispatcher and becomes its default listener.
     */
    public static void init() {
        synchronized (lock) {
            if (sListener == null) {
                log.info(">>> init USB management interface <<<");

                // create a dispatcher to handle all USB events on its own
                // thread.
                Dispatcher dispatcher = new Dispatcher();
                // The thread is named so it can be picked out in thread dumps and logs.
                sDispatcherThread = new Thread(dispatcher, "USBDispatcher");
                sDispatcherThread.start();

                // now finish constructing the listener...
                sListener = new USBListener(dispatcher);
                // Events without a more specific target on this dispatcher go to sListener, so
                // processEvent() and timer events both reach receiveEvent().
                dispatcher.setDefaultListener(sListener);

                // register for event layer events so we can bring the
                // interfaces up once they arrive.
                Application.registerForEvent(sListener, EventType.EVENT_LEAVING_KEY_GUARD);

                // hold a power constraint on the usb module, using the
                // request and release native version of setPowerConstraint().
                setPowerConstraint("USBManager_init", true);

                // and finish init...
                _init();
            }
        }
    }

    // resets the bus and sets the device ids and strings.
    private static void _init() {
        // tearDown() runs first so every identity value and string below is written while
        // enumeration is disabled. Each value comes from a Config option when that option is set,
        // otherwise from the literal default, and enumeration is left off here; it is turned back
        // on by update() or forceRemoteOnline().
        synchronized (lock) {
            // down -- leftover stuff
            log.debug("init USB state");
            tearDown();

            // init static stuff
            if (Config.optionIsSet("usb_vendor_id"))
                setVendorID(Config.getOptionValue("usb_vendor_id"));
            else
                setVendorID(3488);

            // Later overwritten by update(), which sets the product ID from whichever interfaces
            // end up enabled.
            if (Config.optionIsSet("usb_product_id"))
                setProductID(Config.getOptionValue("usb_product_id"));
            else
                setProductID(4102);

            if (Config.optionIsSet("usb_product_revision"))
                setProductRevision(Config.getOptionValue("usb_product_revision"));
            else
                setProductRevision(4096);

            if (Config.optionIsSet("usb_locale_id"))
                setStringLocale(Config.getOptionValue("usb_locale_id"));
            else
                setStringLocale(1033);

            if (Config.optionIsSet("usb_manufacturer_name"))
                setManufacturerString(
                        Config.getStringOptionValue("usb_manufacturer_name"));
            else
                setManufacturerString("Danger");

            if (Config.optionIsSet("usb_product_name"))
                setProductString(
                        Config.getStringOptionValue("usb_product_name"));
            else
                setProductString("hiptop");

            // The serial string always comes from the hardware unique ID; no Config option
            // overrides it.
            setSerialString(Hardware.getUniqueID(USB_SERIAL_NUMBER_LEN));

            // feature 24: sd card
            if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD))
                MassStorageInterface.init();
        }
    }

    /**
     * A new Timer object is stored each time, so stopEnumTimer() can only stop the most recently
     * started one.
     */
    private static void startEnumTimer() {
        synchronized (lock) {
            sEnumTimer = new Timer(ENUM_WAIT_TIME,
                    false, sListener, ENUM_WAIT_TIMER);
            sEnumTimer.start();
        }
    }

    /**
     * Nulling the field after stop() lets detach and configure both call this without stopping the
     * same timer twice.
     */
    private static void stopEnumTimer() {
        synchronized (lock) {
            if (sEnumTimer != null) {
                sEnumTimer.stop();
                sEnumTimer = null;
            }
        }
    }

    // if our timer that waits for enumeration to complete expires and the
    // bus has not enumerated, set the power maximum to MIN_POWER_LEVEL and
    // restart enumeration.
    private static void enumTimerFired() {
        // The timer has already fired, so clearing the field keeps a later stopEnumTimer() from
        // calling stop() on it.
        synchronized (lock) {
            sEnumTimer = null;      // null so it doesn't get stopped later

            // Only a status of exactly 0 counts as failure; a sysctl error makes getEnumStatus()
            // return -1, which takes the success branch. On failure enumeration is switched off
            // around the power change so the host sees a fresh device asking for only
            // MIN_POWER_LEVEL.
            if (USBManager.getEnumStatus() == 0) {
                sLastEnumSuccessful = false;
                setEnumEnabled(false);
                setPowerMaximum(MIN_POWER_LEVEL);
                setEnumEnabled(true);
            } else {
                sLastEnumSuccessful = true;
            }
        }
    }

    /**
     * Calls update() only when enumeration is off, so an attach while the bus is already up does
     * not tear it down and rebuild it.
     */
    private static void handleAttach() {
        log.info(">>> USB attached");
        synchronized (lock) {
            sSuspended = false;
            if (!isEnumEnabled())
                update();
        }
    }

    /**
     * Being addressed means enumeration has started; handleConfigure() or handleDetach() must
     * cancel this timer, otherwise enumTimerFired() runs after ENUM_WAIT_TIME.
     */
    private static void handleAddress() {
        log.info(">>> USB addressed");
        startEnumTimer();
    }

    /**
     * Clears the suspend flag so isAttachedToHost() stops counting toward the suspend timeout
     * after a detach.
     */
    private static void handleDetach() {
        log.info("<<< USB detached");
        synchronized (lock) {
            sSuspended = false;
            stopEnumTimer();

            // only set the power high again if we successfully enumerated.
            // if we were off at the low power level, slam it back to high
            // power again
            if (USBManager.getPowerMaximum() == MIN_POWER_LEVEL && sLastEnumSuccessful) {
                USBManager.setEnumEnabled(false);
                USBManager.setPowerMaximum(MAX_POWER_LEVEL);
                USBManager.setEnumEnabled(true);
            }
        }
    }

    private static void handleSuspend() {
        log.info("<<< USB suspended");
        synchronized (lock) {
            // A suspend is only recorded while the cable is still attached, so a suspend that
            // comes with a detach does not start the timeout used by isAttachedToHost().
            if (Hardware.isUSBAttached()) {
                sSuspended = true;
                sSuspendStart = System.currentTimeMillis();
            }
        }
    }

    /**
     * Like handleAttach(), rebuilds the bus only if enumeration has been turned off, for example
     * by isAttachedToHost() after a long suspend.
     */
    private static void handleResume() {
        log.info(">>> USB resumed");
        synchronized (lock) {
            sSuspended = false;
            if (!isEnumEnabled())
                update();
        }
    }

    private static void handleConfigure() {
        log.info(">>> USB configured");
        synchronized (lock) {
            // Configuration counts as success even at the reduced power level, which lets
            // handleDetach() return to MAX_POWER_LEVEL later.
            sLastEnumSuccessful = true;
            stopEnumTimer();
        }
    }

    /**
     * Order matters: the bus is torn down, the interfaces are chosen, the product ID is written
     * and the interfaces are enabled, all before enumeration is re-enabled, so the host only ever
     * sees the final combination.
     */
    public static void update() {
        synchronized (lock) {
            // down -- in case anybody is trigger happy
            tearDown();

            // additional debug logging
            log.debug("developer:            " + Config.DEVELOPER());
            log.debug("internal:             false");
            log.debug("usbdebug command:     " + Hardware.isRemoteEnabled());
            log.debug("remote_enabled:       " +
                    Settings.getBooleanValue("remote_enabled", true));
            log.debug("has sd card feature:  " +
                    HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD));
            log.debug("mass_storage_enabled: " +
                    Settings.getBooleanValue("mass_storage_enabled", true));

            // determine which interfaces to enable
            boolean remoteEnabled =
                    (Config.DEVELOPER() || Hardware.isRemoteEnabled()) &&
                    Settings.getBooleanValue("remote_enabled", true);
            boolean massStorageEnabled =
                    HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD) &&
                    Settings.getBooleanValue("mass_storage_enabled", true);

            // calculate product ID based on which interfaces we have enabled
            int productID = 0;

            // remote + mass storage
            if (massStorageEnabled && remoteEnabled) {
                // A configured mass-storage ID is used as it is when remote is also enabled;
                // without remote it is offset by 256 below.
                productID = Config.getOptionValue("usb_mass_product_id");
                if (productID == 0)
                    productID = 0x1002;
            // mass storage
            } else if (massStorageEnabled) {
                // Example: usb_mass_product_id set to 0x1002 gives 0x1002 + 256 = 0x1102 here, the
                // same value as the default used when the option reads 0.
                productID = Config.getOptionValue("usb_mass_product_id");
                if (productID == 0)
                    productID = 0x1102;
                else
                    productID += 256;
            // remote
            } else if (remoteEnabled) {
                productID = Config.getOptionValue("usb_remote_product_id");
                if (productID == 0)
                    productID = 0x1006;
            }
            // Written while enumeration is still off from tearDown(), so the host never enumerates
            // with a stale ID.
            setProductID(productID);

            // up and back to life..
            RemoteInterface.setEnabled(remoteEnabled);
            MassStorageInterface.setEnabled(massStorageEnabled);

            // finally, enable enumeration so everything takes effect..
            setEnumEnabled(true);
        }
    }

    /**
     * Skips the settings and capability checks that update() makes and leaves the product ID as it
     * was, so only the remote interface comes up.
     */
    public static void forceRemoteOnline() {
        synchronized (lock) {
            // don't check for the capabilities...
            tearDown();
            RemoteInterface.setEnabled(true);
            setEnumEnabled(true);
        }
    }

    /**
     * Enumeration is disabled before the interfaces go down, so the host is not enumerating while
     * they change. Mass storage is only touched on hardware with the SD card feature, matching
     * where _init() set it up.
     */
    private static void tearDown() {
        synchronized (lock) {
            // disable enumeration...
            setEnumEnabled(false);

            // turn down remote...
            RemoteInterface.setEnabled(false);

            // and mass storage...
            if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD))
                MassStorageInterface.setEnabled(false);
        }
    }

    /****
     *
     * handling events
     *
     ****/

    public static void processEvent(Event event) {
        // Events that arrive before init() are dropped silently instead of throwing.
        if (sListener == null) {
            return;
        }
        // Handing the event to the listener moves its handling onto the USBDispatcher thread.
        sListener.sendEvent(event);
    }

    static class USBListener extends Listener {
        public USBListener(Dispatcher dispatcher) {
            super(dispatcher);
        }

        /**
         * Only the enumeration timer's event is consumed here with true; everything else,
         * including handled state changes, also goes on to the base Listener.
         */
        public boolean receiveEvent(Event event) {
            switch (event.type) {
                case EventType.EVENT_LEAVING_KEY_GUARD: // registered event layer event
                    synchronized (lock) {
                        // Leaving the key guard brings the bus up only if it is currently down.
                        if (!isEnumEnabled())
                            update();
                    }
                    break;

                case -34767: // usb state changed
                    handleStateChanged(event);
                    break;

                case EventType.EVENT_TIMER: // timer (ENUM_WAIT_TIMER)
                    // Timer events with any other id are left for the base class.
                    if (event.data == ENUM_WAIT_TIMER) {
                        enumTimerFired();
                        return true; // consume
                    }
                    break;
            }
            return super.receiveEvent(event);
        }
    }

    private static void handleStateChanged(Event event) {
        // Codes not listed here are ignored. The bus handlers take the lock themselves, while the
        // interface handlers are called without it.
        switch (event.what) {
            case -32: // mass storage soft eject
                MassStorageInterface.handleSoftEjectEvent();
                break;

            case -31: // mass storage offline
                MassStorageInterface.handleOfflineEvent();
                break;

            case -30: // mass storage online
                MassStorageInterface.handleOnlineEvent();
                break;

            case -21: // remote offline
                RemoteInterface.handleOfflineEvent();
                break;

            case -20: // remote online
                RemoteInterface.handleOnlineEvent();
                break;

            case -15: // addressed
                handleAddress();
                break;

            case -14: // resumed
                handleResume();
                break;

            case -13: // suspended
                handleSuspend();
                break;

            case -12: // configured
                handleConfigure();
                break;

            case -11: // detached
                handleDetach();
                break;

            case -10: // attached
                handleAttach();
                break;
        }
    }

    /**
     * Has a side effect: once the bus has been suspended for more than SUSPEND_DELAY_MSECS, this
     * call tears it down and clears the flag. Example: suspended at time T, a call at T + 120001
     * ms tears down and returns false, while a call at T + 120000 ms still reports
     * Hardware.isUSBAttached(). A later resume or attach rebuilds the bus, because enumeration is
     * then off.
     */
    public static boolean isAttachedToHost() {
        synchronized (lock) {
            if (sSuspended &&
                    (System.currentTimeMillis() - sSuspendStart) > SUSPEND_DELAY_MSECS) {
                tearDown();
                sSuspended = false;
                return false;
            } else {
                return Hardware.isUSBAttached();
            }
        }
    }

    /****
     *
     * sysctl interface
     *
     ****/

    // enable/disable/querying

    public static void setEnumEnabled(boolean enabled) {
        // Each setter writes the key and then reads it back only for the debug log. Any
        // RuntimeException from either step is logged and swallowed, so callers never see a
        // failure.
        synchronized (lock) {
            log.debug((enabled ? "enabling" : "disabling") + " enumeration");
            try {
                String key = "drivers.usb.enum.enable";
                Sysctl.setBoolean(key, enabled);
                log.debug(" . " + key + ": " + Sysctl.getBoolean(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error updating enumeration state: " + ex.toString());
            }
        }
    }

    /**
     * A failed read reports false, which makes callers such as handleAttach() rebuild the bus
     * through update().
     */
    public static boolean isEnumEnabled() {
        synchronized (lock) {
            try {
                String key = "drivers.usb.enum.enable";
                return Sysctl.getBoolean(key);
            } catch (RuntimeException ex) {
                log.error("USBManager: error querying enumeration state: " + ex.toString());
                return false;
            }
        }
    }

    /**
     * Returns -1 on error, which enumTimerFired() treats as a success, not a failed enumeration.
     */
    public static long getEnumStatus() {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.enum.status");
            } catch (RuntimeException ex) {
                log.error("USBManager: error querying enumeration state: " + ex.toString());
                return -1;
            }
        }
    }

    public static void setVendorID(long vid) {
        synchronized (lock) {
            log.debug("setting vendor   ID to " + vid);
            try {
                String key = "drivers.usb.vendor_id";
                Sysctl.setLong(key, vid);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting vendor ID: " + ex.toString());
            }
        }
    }

    /**
     * Like the other numeric getters, returns 0 when the sysctl read fails.
     */
    public static long getVendorID() {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.vendor_id");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting vendor ID: " + ex.toString());
                return 0;
            }
        }
    }

    public static void setProductID(long pid) {
        synchronized (lock) {
            log.debug("setting product ID to " + pid);
            try {
                String key = "drivers.usb.product_id";
                Sysctl.setLong(key, pid);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting product ID: " + ex.toString());
            }
        }
    }

    public static long getProductID() {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.product_id");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting product ID: " + ex.toString());
                return 0;
            }
        }
    }

    public static void setProductRevision(long rev) {
        synchronized (lock) {
            log.debug("setting product revision to " + rev);
            try {
                String key = "drivers.usb.product_rev";
                Sysctl.setLong(key, rev);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting product revision: " + ex.toString());
            }
        }
    }

    public static long getProductRevision() {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.product_rev");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting product revision: " + ex.toString());
                return 0;
            }
        }
    }

    /**
     * Callers change this with enumeration switched off around the write, so the new limit is used
     * the next time the device enumerates.
     */
    public static void setPowerMaximum(long max) {
        synchronized (lock) {
            log.debug("setting maximum power to " + max);
            try {
                String key = "drivers.usb.power.maximum";
                Sysctl.setLong(key, max);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting maximum power: " + ex.toString());
            }
        }
    }

    /**
     * Returns 0 on failure, which never equals MIN_POWER_LEVEL, so handleDetach() then leaves the
     * power setting alone.
     */
    public static long getPowerMaximum() {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.power.maximum");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting maximum power" + ex.toString());
                return 0;
            }
        }
    }

    // an or'd combination of UC_BUS_POWERED and UC_SELF_POWERED
    public static void setPowerAttributes(long attributes) {
        synchronized (lock) {
            log.debug("setting power attributes to " + attributes);
            try {
                String key = "drivers.usb.power.attributes";
                Sysctl.setLong(key, attributes);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting power attributes: " + ex.toString());
            }
        }
    }

    public static long getPowerAttributes() {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.power.attributes");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting power attributes" + ex.toString());
                return 0;
            }
        }
    }

    public static void setStringLocale(long locale) {
        synchronized (lock) {
            log.debug("setting string locale to '" + locale + "'");
            try {
                String key = "drivers.usb.strings.locale";
                Sysctl.setLong(key, locale);
                log.debug(" . " + key + ": " + Sysctl.getLong(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting string locale: " + ex.toString());
            }
        }
    }

    /**
     * Unlike the other numeric getters, reports -1 instead of 0 when the read fails.
     */
    public static long getStringLocale() {
        synchronized (lock) {
            try {
                return Sysctl.getLong("drivers.usb.strings.locale");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting string locale: " + ex.toString());
                return -1;
            }
        }
    }

    /**
     * Strings are written and read as UCS-2 through Sysctl; the getters return null when a read
     * fails.
     */
    public static void setManufacturerString(String mfg) {
        synchronized (lock) {
            log.debug("setting mfg to '" + mfg + "'");
            try {
                String key = "drivers.usb.strings.mfg";
                Sysctl.setUCS2(key, mfg);
                log.debug(" . " + key + ": " + Sysctl.getUCS2(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting mfg string: " + ex.toString());
            }
        }
    }

    public static String getManufacturerString() {
        synchronized (lock) {
            try {
                return Sysctl.getUCS2("drivers.usb.strings.mfg");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting mfg string: " + ex.toString());
                return null;
            }
        }
    }

    public static void setProductString(String product) {
        synchronized (lock) {
            log.debug("setting product to '" + product + "'");
            try {
                String key = "drivers.usb.strings.product";
                Sysctl.setUCS2(key, product);
                log.debug(" . " + key + ": " + Sysctl.getUCS2(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting product string: " + ex.toString());
            }
        }
    }

    public static String getProductString() {
        synchronized (lock) {
            try {
                return Sysctl.getUCS2("drivers.usb.strings.product");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting product string: " + ex.toString());
                return null;
            }
        }
    }

    /**
     * The value comes from Hardware.getUniqueID() in _init() and is written to the debug log in
     * full.
     */
    public static void setSerialString(String serial) {
        synchronized (lock) {
            log.debug("setting serial number to '" + serial + "'");
            try {
                String key = "drivers.usb.strings.serial";
                Sysctl.setUCS2(key, serial);
                log.debug(" . " + key + ": " + Sysctl.getUCS2(key));
            } catch (RuntimeException ex) {
                log.error("USBManager: error setting serial string: " + ex.toString());
            }
        }
    }

    public static String getSerialString() {
        synchronized (lock) {
            try {
                return Sysctl.getUCS2("drivers.usb.strings.serial");
            } catch (RuntimeException ex) {
                log.error("USBManager: error getting serial string: " + ex.toString());
                return null;
            }
        }
    }

    /****
     *
     * power management
     *
     ****/

    // constraint off of the module for usb
    private static void setPowerConstraint(String reason) {
        setPowerConstraint(reason, false);
    }

    /**
     * The returned cookie replaces any earlier one, so clearPowerConstraint() can only release the
     * request made most recently. doNative chooses the request that also releases the native
     * constraint, which init() uses.
     */
    private static void setPowerConstraint(String reason, boolean doNative) {
        if (doNative) {
            sPowerConstraintCookie =
                PowerManagement.requestModuleAndReleaseNative(
                        "drivers.usb", reason + "_USB");
        } else {
            sPowerConstraintCookie =
                PowerManagement.requestModule("drivers.usb", reason + "_USB");
        }
    }

    // remove power constraint, allowing system to suspend when usb is detached
    private static void clearPowerConstraint() {
        // Passes whatever cookie was stored last; nothing is cleared after the release.
        PowerManagement.releaseModule("drivers.usb", sPowerConstraintCookie);
    }

    /****
     *
     * DEBUG ONLY
     *
     ****/

    static class DebugServices extends IPCDebugHandler {
        public DebugServices(Dispatcher dispatcher) {
            super("usb", dispatcher);
        }

        /**
         * Expects exactly one argument. A value that is not an integer makes Integer.parseInt
         * throw NumberFormatException.
         */
        public void ipcLogLevel(String[] args) {
            if (args.length != 1) {
                log.info("usage: send usb log-level <0-255>");
                return;
            }
            int level = Integer.parseInt(args[0]);
            log.info("setting debug log level to " + level);
            log.setLogLevel(level);
        }

        public void ipcDumpState(String[] args) {
            // Runs a sysctl command over the drivers.usb keys, which includes every key this class
            // reads and writes.
            Hardware.execCommand("sysctl -r " + "drivers.usb");
        }

        public void ipcRemoteEnabled(String[] args) {
            log.info("remote enabled: " + Hardware.isRemoteEnabled());
        }
    }
}
