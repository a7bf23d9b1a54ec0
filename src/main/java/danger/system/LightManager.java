/*
 * Controls the display backlight, the keyboard backlight and the send/end key light using user
 * preferences, an ambient light sensor, an inactivity timeout and hinge events. init() parses the
 * sensor range table and starts a Timer whose SensorListener passes each light reading through
 * detectedInRange and detectedInKeyboardRange; a range takes effect only after enough consecutive
 * readings, and then the contrast is recomputed. The public activate, deactivate, dim and undim
 * calls post events to the single LightManagerListener instead of touching hardware, and that
 * listener calls setBacklight or changes the contrast. Every change then runs backlightChanged,
 * which broadcasts EVENT_BACKLIGHT_CHANGED and refreshes the send/end and keyboard lights. All
 * state is static, and init() must run before any call that posts to sListener.
 */
package danger.system;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.app.Timer;
import danger.internal.StringResources;
import danger.lock.SystemLockManager;
import danger.ui.EventManager;
import danger.ui.Screen;
import danger.util.Logger;
import danger.util.MathUtils;

import java.util.StringTokenizer;
import java.util.Vector;

/*
    The light manager keeps track of:

      + The backlight.
      + The keyboard backlight.

    The backlight may be on or off, and it may be dimmed to its
    minimum contrast.

    When the light meter is in use, the backlight level follows the
    light meter, unless an outside entity has set the contrast value
    explicitly.  Otherwise, the backlight level is the user's screen
    contrast preference.

    The light meter reports a light level which falls into one of a
    number of ranges.  A range has to be detected for a number of
    consecutive sensor readings (its stability) before it takes effect.
    Every range has a factor, which is combined with the user's
    contrast setting:

      contrast = (userBacklightLevel * factor + 50) / 100

    The result is clamped to the hardware's contrast limits.  A result
    of zero turns the backlight off.

    The keyboard backlight is lit while the hinge is open and the
    backlight is on and not dimmed, unless the light meter reports
    enough ambient light.
*/

public class LightManager
{
    /**
     * Private, so no instance is created; every member is static.
     */
    private LightManager()
    {
    }
    
    /**
     * On hardware that is not readable with the backlight off, automatic backlight is forced on
     * before preferences are read. Power requests for the photo sensor and the backlight are taken
     * over from native code, and an extra backlight request is held for the send/end light.
     */
    static void init()
    {
        // init backlight state
        if(!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
            sBacklightAutoOn = true;

        // init event listener
        sListener = new LightManagerListener();

        // Kept until enableLightSensor(false) releases it and sets it to null.
        sLightSensorContraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.photo", "LightManager_<init>()");
        // Take over the native constraint on the backlight.  setBacklight(false)
        // releases it.
        sBacklightConstraintCookie = PowerManagement.requestModuleAndReleaseNative("drivers.backlight", "LightManager_<init>()");
        // updateSendEndBacklight releases this request when the send/end light should be off and
        // requests it again when the light should be on.
        sSendEndConstraintCookie = PowerManagement.requestModule("drivers.backlight", "LightManager_<init>()_SendEnd");

        Application.registerForEvent(sListener, EventType.EVENT_HINGE_CHANGED);

        //=====  light sensor ranges ==========
        if(!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
            return;

        // Format: "frequency;keyboardThreshold,keyboardStability;min,max,factor,stability;..."
        String sensorSensitivityString = Strings.get(StringResources.ID_BACKLIGHT_BEHAVIOR);
        // Tokens are separated by ';'. For example, "500;40,3;0,20,0,2;21,100,100,2" gives sensor
        // frequency 500, keyboard threshold 40 with stability 3, and two ranges.
        StringTokenizer stok = new StringTokenizer(sensorSensitivityString, ";");

        // Counts tokens: token 0 is the frequency, token 1 is the keyboard pair, and tokens 2 and
        // later are ranges.
        int lineNumber = 0;
        Vector vec2 = new Vector();

        while (stok.hasMoreTokens())
        {
            String                 tValue = stok.nextToken();
            if (lineNumber == 0)
                sSensorFrequency = Integer.parseInt(tValue);
            else if (lineNumber == 1)
            {
                // Both keyboard values are required; a missing one throws NoSuchElementException
                // and a non-number throws NumberFormatException, which ends init() at this point.
                StringTokenizer stok2 = new StringTokenizer(tValue, ",");
                sKeyboardThreshhold  = Integer.parseInt(stok2.nextToken());
                sKeyboardStability = Integer.parseInt(stok2.nextToken());
            }
            else {
                // Each range needs four values in the order min, max, factor, stability; any later
                // values in the token are ignored.
                StringTokenizer stok2 = new StringTokenizer(tValue, ",");
                int min = Integer.parseInt(stok2.nextToken());
                int max = Integer.parseInt(stok2.nextToken());
                int factor = Integer.parseInt(stok2.nextToken());
                int stability = Integer.parseInt(stok2.nextToken());
                vec2.add(new SensorRange(min, max, factor, stability));
            }

            lineNumber++;
        }

        // The two header tokens are not ranges; with the example string, 4 tokens give 2 ranges.
        sNumRanges = lineNumber -2;

        sSensorRanges = new SensorRange[sNumRanges];
        // Order is kept because SensorListener uses the first range that contains the level, so
        // earlier ranges win where ranges overlap.
        for (int i = 0; i < sNumRanges; ++i)
            sSensorRanges[i] = (SensorRange)vec2.elementAt(i);

        // The timer calls SensorListener, which reads the sensor only while sUseLightMeter is set.
        sSensorTimer = new Timer(sSensorFrequency, true, new SensorListener());
        sSensorTimer.start();
    }

    /**
     * Loads the backlight settings from the preferences.
     */

    static void usePreferencesSettings()
    {
        // import stored preferences
        sBacklightAutoOn            = automaticBacklight();
        // The preference holds seconds, but periodicPulse compares sBacklightDelay against
        // differences of its now argument in milliseconds.
        sBacklightDelay             = getBacklightDelay() *1000;

        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
            setUseLightMeter(Preferences.getBooleanValue("LTMR", true));

        // A dimmed backlight stays at minimum contrast; undimming later restores the user setting.
        if (!isBacklightDimmed())
            restoreBacklightToUserSetting();
    }

    /**
     * Synchronized on the class, the same lock enableLightSensor uses. The hardware is written
     * only when the computed state differs from the current one.
     */
    private static void updateKeyboardBacklight()
    {
        synchronized (LightManager.class)
        {
            int backlightState = 0;
            
            if (Hardware.isHingeOpen() && Hardware.isBacklightOn() && !isBacklightDimmed())
                backlightState = 2;
            // Keyboard range 1 means the light level is at or above sKeyboardThreshhold, so there
            // is enough ambient light and the keyboard light stays off.
            if (sUseLightMeter && sCurrentKeyboardRangeIndex == 1)
                backlightState = 0;
            if (backlightState != Hardware.getKeyboardBacklightState())
                Hardware.setKeyboardBacklightState(backlightState);
        }
    }

    /**
     * Debounces range changes. A new candidate starts at duration 1, and each repeated reading
     * adds 1 until the range's stability is reached. A reading in the current range returns early
     * without resetting the candidate. For example, with current range 0 and readings 1, 0, 1, the
     * candidate range 1 reaches duration 2.
     */
    private static void detectedInRange(int rangeNum)
    {
        if (rangeNum == sCurrentRangeIndex)
            return;
        if (rangeNum == sLastRangeIndex)
            sLastRangeDuration++;
        else {
            sLastRangeIndex       = rangeNum;
            sLastRangeDuration = 1;
        }
        
        SensorRange r = sSensorRanges[sLastRangeIndex];
        // With a stability of 0 or 1, a single reading is enough.
        if (sLastRangeDuration >= r.getStability()) {
            sCurrentRangeIndex = sLastRangeIndex;
            sCurrentFactor   = r.getFactor();
            // The factor is stored even while dimmed or while the meter is unused, so a later
            // restore uses the latest range.
            if (sUseLightMeter && !isBacklightDimmed())
            {
                updateBacklightUsingSensor();
            }
        }
    }

    /**
     * Same debounce as detectedInRange, but one stability value, sKeyboardStability, applies to
     * both keyboard ranges.
     */
    private static void detectedInKeyboardRange(int rangeNum)
    {
        if (rangeNum == sCurrentKeyboardRangeIndex)
            return;
        if (rangeNum == sLastKeyboardRangeIndex)
            sLastKeyboardRangeDuration++;
        else {
            sLastKeyboardRangeIndex       = rangeNum;
            sLastKeyboardRangeDuration = 1;
        }
        
        if (sLastKeyboardRangeDuration >= sKeyboardStability) {
            sCurrentKeyboardRangeIndex = sLastKeyboardRangeIndex;
            updateKeyboardBacklight();
        }
    }

    /**
     * The contrast is the user setting scaled by the factor, rounded and clamped. For example, a
     * setting of 81 with factor 50 gives (4050+50)/100 = 41.
     */
    private static void updateBacklightUsingSensor()
    {   
        // An explicitly set contrast is left alone.
        if (sUsingExplicitContrast)
            return;
        
        int contrastMin = Hardware.getContrastMin();
        int contrastMax = Hardware.getContrastMax();

        int userBacklightSetting    = Preferences.getScreenContrast();

        // 50 is added to round the calculation to the nearest integer, instead
        // of always rounding down.
        int contrastIndex   = ((userBacklightSetting * sCurrentFactor)+50)/100;
        
        // Only a positive factor is raised to the minimum. A factor of 0 gives 0, which turns the
        // backlight off.
        if (sCurrentFactor > 0 && contrastIndex < contrastMin)
            contrastIndex = contrastMin;
        else if (contrastIndex > contrastMax)
            contrastIndex = contrastMax;
              
        // Passing true clears sBacklightDeactivatedFromOutsideManager, so a later nonzero result
        // can turn the light back on.
        if (contrastIndex == 0)
        {
            if (Hardware.isBacklightOn())
                deactivateBacklight(true);
        }
        else {
            // If the backlight was switched off through the public deactivateBacklight, the sensor
            // does not switch it on again.
            if (!Hardware.isBacklightOn() && !isBacklightDeactivatedFromOutsideManager())
                activateBacklight();
            // Contrast is written and broadcast only when it changes, so repeated readings in the
            // same range cause no events.
            if (contrastIndex != Hardware.getContrast())
            {
                Hardware.setContrast(contrastIndex);
                backlightChanged();
            }
        }
    }

    /**
     * Does nothing on hardware without a light meter. The sensor's power request follows onOff
     * through enableLightSensor.
     */
    public static void setUseLightMeter(boolean onOff)
    {
        if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
            return;

        enableLightSensor(onOff);

        // Set before restoring, so restoreBacklightToUserSetting uses the plain preference when
        // the meter is turned off.
        sUseLightMeter = onOff;

        // Leaving the light meter: turn the backlight on and go back to
        // the user's contrast setting.
        if (!onOff)
        {
            if (!Hardware.isBacklightOn())
                activateBacklight();
    
            if (!isBacklightDimmed())
                restoreBacklightToUserSetting();

            // A factor of 100 leaves the user setting unchanged, and clearing it also lets
            // EVENT_ACTIVATE_BACKLIGHT turn the light on again. Index -1 makes the first stable
            // range after re-enabling count as a change.
            sCurrentFactor        = 100;
            sCurrentRangeIndex = -1;
            
        }
    }

    /**
     * The request is made only when none is held and released only when one is held, so repeated
     * calls with the same value do not stack requests.
     */
    private static void enableLightSensor(boolean enable)
    {
        synchronized (LightManager.class)
        {
            // turn it on, if we need to
            if (enable && sLightSensorContraintCookie == null)
                sLightSensorContraintCookie = PowerManagement.requestModule("drivers.photo", "LightMeterTestWindow_enableLightSensor");
    
            Hardware.enablePhotoDiode(enable);
    
            // turn it off, if we need to
            if (!enable && sLightSensorContraintCookie != null)
            {
                PowerManagement.releaseModule("drivers.photo", sLightSensorContraintCookie);
                sLightSensorContraintCookie = null;
            }
        }
    }

    /**
     * While true, periodicPulse does nothing, so the inactivity timeout never dims or turns off
     * the backlight.
     */
    public static void forceBacklightStayOn(boolean b)
    {
        sForceBacklightStayOn = b;
    }

    /**
     * Posts the event even when sAutoBacklightEnabled is false.
     */
    public static void activateBacklightForced()
    {
        sListener.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
    }

    public static boolean isAutoBacklightEnabled()
    {
        return sAutoBacklightEnabled;
    }
    
    /**
     * Enabling runs autoActivateBacklight right away.
     */
    public static void setAutoBacklightEnabled(boolean enabled)
    {
        sAutoBacklightEnabled = enabled; 
        if (enabled)
            autoActivateBacklight();
    }

    /**
     * Activates the backlight only while automatic backlight is
     * enabled; activateBacklightForced() does so regardless.
     */ 

    public static void activateBacklight()
    {
        if (sAutoBacklightEnabled)
            sListener.sendEvent(EVENT_ACTIVATE_BACKLIGHT);
    }
    
    /**
     * The public form marks the backlight as switched off from outside, which stops the sensor
     * path from turning it back on.
     */
    public static void deactivateBacklight()
    {
        deactivateBacklight(false);
    }
    
    /**
     * Only these two calls write sBacklightDeactivatedFromOutsideManager.
     */
    static void deactivateBacklight(boolean justMakingSureItStaysOff)
    {
        sListener.sendEvent(EVENT_DEACTIVATE_BACKLIGHT);
        
        sBacklightDeactivatedFromOutsideManager  = !justMakingSureItStaysOff;
    }
    
    static boolean isBacklightDeactivatedFromOutsideManager()
    {
        return sBacklightDeactivatedFromOutsideManager;
    }
    
    public static void dimBacklight()
    {
        sListener.sendEvent(EVENT_DIM_BACKLIGHT);
    }

    // Dims the backlight and turns it on, regardless of automatic backlight.
    
    public static void dimBacklightForced()
    {
        dimBacklight();
        activateBacklightForced();
    }
    
    /**
     * Ignored while automatic backlight is disabled.
     */
    public static void unDimBacklight()
    {
        if (sAutoBacklightEnabled)
            unDimBacklightForced();
    }
    
    public static void unDimBacklightForced()
    {
        sListener.sendEvent(EVENT_UNDIM_BACKLIGHT);
    }
    
    /**
     * Stores the preference and reapplies it; with the light meter on, the stored value is scaled
     * by the current factor.
     */
    public static void setContrast(int contrast)
    {
        Preferences.setScreenContrast(contrast);
        restoreBacklightToUserSetting();
    }
    
    // Sets the contrast without changing the user's preference.  Use
    // restoreContrast() to go back to the user's setting.
    public static void setContrastTemporarily(int contrast)
    {
        // While this flag is set, updateBacklightUsingSensor and restoreBacklightToUserSetting
        // return early, until restoreContrast clears it.
        sUsingExplicitContrast = true;
        Hardware.setContrast(contrast);
        backlightChanged();
    }
    
    public static void restoreContrast()
    {
        sUsingExplicitContrast = false;
        restoreBacklightToUserSetting();
    }

    // True only while the dim flag is set and the contrast is at its minimum.
    // The on/off state of the backlight is not taken into account.
    static boolean isBacklightDimmed()
    {
        return Hardware.getContrast() == Hardware.getContrastMin() && sBacklightIsDimmed;
    }
    
    /**
     * Uses the sensor formula when the light meter is on; otherwise it writes the preference
     * unchanged.
     */
    private static void restoreBacklightToUserSetting()
    {
        // An explicitly set contrast takes precedence over the user setting.
        if (sUsingExplicitContrast)
            return;

        if (sUseLightMeter)
        {
            updateBacklightUsingSensor();
        }
        else {
            Hardware.setContrast(Preferences.getScreenContrast());
            backlightChanged();
        }
    }

    /**
     * The send/end and keyboard lights are updated after the broadcast because both read the new
     * backlight and dim state.
     */
    private static void backlightChanged()
    {
        // Notify the widgets, drivers and windows.
        EventManager.processEvent(new Event(EventType.EVENT_BACKLIGHT_CHANGED));

        updateSendEndBacklight();

        updateKeyboardBacklight();
    }

    /**
     * While automatic backlight is on, toggling never turns the backlight off.
     */
    public static void toggleBacklight()
    {
        // If backlight is on and there's no automatic backlight...
        if (Hardware.isBacklightOn() && !sBacklightAutoOn)
            deactivateBacklight();

        // Else: the backlight was off, or automatic backlight is on.
        else 
            activateBacklight();
    }
    
    /**
     * Activates the backlight if automatic backlight is on (and undims
     * it on hardware without auto-backlight); otherwise only restarts
     * the inactivity timer.
     **/
    
    public static void autoActivateBacklight()
    {
        // A NullPointerException, such as one from sListener before init() has set it, is caught
        // and ignored.
        try
        {
            if (sBacklightAutoOn)
            {
                activateBacklight();
    
                if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
                    unDimBacklight();
            }
            else
                resetBacklightInactivity();
        }
        catch (NullPointerException e) {
        }
    }

    /**
     * Only hardware that is readable with the backlight off stores this choice; elsewhere the call
     * is ignored and automaticBacklight() stays true.
     */
    public static void automaticBacklight(boolean b)
    {
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
        {
            sBacklightAutoOn = b;
            Preferences.setBooleanValue("AUBK", b);
        }
    }

    public static boolean automaticBacklight()
    {
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
        {
            return Preferences.getBooleanValue("AUBK", true);
        }
        else
        {
            return true;
        }
    }

    /**
     * Does nothing while airplane mode is being toggled. The light is wanted while the phone is
     * off hook or ringing, or while the backlight is on, not dimmed, and the active window wants
     * the send button.
     */
    static void updateSendEndBacklight()
    {
        if (SysApp.sTogglingAirplaneMode)
            return;
        
        boolean desiredBacklightState    = Hardware.getPhoneInterface().isOffHookOrRinging() 
                                     || (Hardware.isBacklightOn() 
                                     && !sBacklightIsDimmed 
                                     && Screen.activeWindowWantsSendButton());
                         
        synchronized (sSendEndConstraintLock)
        {
            // The power request is taken before the light goes on and released only after it goes
            // off, under sSendEndConstraintLock.
            if (desiredBacklightState && sSendEndConstraintCookie == null)
                sSendEndConstraintCookie = PowerManagement.requestModule("drivers.backlight", "LM_UpdateSendEndBacklight");

            Hardware.setSendEndBacklight(desiredBacklightState);

            if (!desiredBacklightState && sSendEndConstraintCookie != null)
            {
                PowerManagement.releaseModule("drivers.backlight", sSendEndConstraintCookie);
                sSendEndConstraintCookie = null;
            }
        }
    }
    
    /**
     * Turning on takes the LCD constraint and enables phone polling on hardware unreadable without
     * backlight, then requests power before switching the light. Turning off does the reverse, in
     * reverse order. Both end with the same notifications as backlightChanged.
     */
    public static void setBacklight(boolean onOff)
    {
        if (onOff)
        {
            if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
            {
                SystemLockManager.setLCDConstraint("LightManager_ACTIVATE_BACKLIGHT"); 
                Hardware.getPhoneInterface().setPollDisabled(false);    
            }

            // The request taken over in init() is reused for the first activation.
            if (sBacklightConstraintCookie == null)
                sBacklightConstraintCookie = PowerManagement.requestModule("drivers.backlight", "LM_EVENT_ACTIVATE_BACKLIGHT");
            Hardware.setBacklight(true);
        }
        else
        {
            Hardware.setBacklight(false);

            if (sBacklightConstraintCookie != null)
            {
                PowerManagement.releaseModule("drivers.backlight", sBacklightConstraintCookie);
                sBacklightConstraintCookie = null;
            }
            
            if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
            {
                SystemLockManager.clearLCDConstraint();
                Hardware.getPhoneInterface().setPollDisabled(true);
            }
        }

        EventManager.processEvent(new Event(EventType.EVENT_BACKLIGHT_CHANGED));
        updateSendEndBacklight();
        
        updateKeyboardBacklight();
    }
    
    public static boolean isLCDOn()
    {
        return SystemLockManager.isLCDOn();
    }
    
    public static void setBacklightDelay(int delay)
    {
        // The clamped value is the one saved.
        Preferences.setBacklightDelay(setBacklightDelayTemporarily(delay));
    }

    // Returns the delay actually used, clamped to between 15 and 300 seconds.
    public static int setBacklightDelayTemporarily(int delay)
    {
        // For example, 10 becomes 15 and is stored as 15000 ms, and 600 becomes 300.
        delay = MathUtils.clamp(delay, 15, 300);
        sBacklightDelay = delay * 1000;  // in millis
        // The timeout restarts with the new delay.
        resetBacklightInactivity();
        return delay;
    }

    public static void restoreBacklightDelay()
    {
        // Reapplies the saved preference through the clamp without writing it back.
        setBacklightDelayTemporarily(getBacklightDelay());
    }
    
    public static int getBacklightDelay()
    {
        return Preferences.getBacklightDelay();
    }
    
    public static void resetBacklightInactivity()
    {
        // 0 makes the next periodicPulse record a fresh start time.
        sBacklightInactivityTimestamp = 0;
    }

    private static void assertBacklightState()
    {
    }

    // Dims or turns off the backlight once it has been inactive for the
    // backlight delay.  A timestamp of 0 means "restart the timer" and
    // -1 means "already timed out".
    static void periodicPulse(int now)
    {
        if (!sForceBacklightStayOn)
        {
            if (sBacklightInactivityTimestamp == 0)
            {
                // A real time of 0 or -1 is moved to 1 so it cannot be mistaken for a sentinel.
                if (now == 0 || now == -1)
                    now = 1;
                sBacklightInactivityTimestamp = now;
            }
            else if (sBacklightInactivityTimestamp != -1
                     && now - sBacklightInactivityTimestamp >= sBacklightDelay)
            {
                // Setting -1 makes the timeout fire only once until resetBacklightInactivity.
                sBacklightInactivityTimestamp = -1;
                // With delay 30000 and a start of 1000, a pulse at 31000 fires. Hardware
                // unreadable without backlight only dims while the phone is idle; in every other
                // case the backlight is turned off.
                if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF) && !Hardware.getPhoneInterface().isOffHookOrRinging())
                    dimBacklight();
                else
                    deactivateBacklight();
            }
        }
    }

    /**
     * Set by the dim event and cleared by the undim event; isBacklightDimmed also requires the
     * contrast to be at its minimum.
     */
    private static boolean sBacklightIsDimmed                                = false;

    /**
     * True after the public deactivateBacklight and false after the sensor turns the light off; it
     * decides whether the sensor may turn the light back on.
     */
    private static boolean sBacklightDeactivatedFromOutsideManager    = false;
    
    private static boolean sAutoBacklightEnabled                    	= true;

    /**
     * Power-management cookies; null means no request is currently held.
     */
    private static String sBacklightConstraintCookie;
    private static String sSendEndConstraintCookie;
    
    private static String sLightSensorContraintCookie;
    /**
     * Guards sSendEndConstraintCookie and the send/end light together.
     */
    private static Object sSendEndConstraintLock    = new Object();
    private static int sBacklightDelay;
    /**
     * 0 means restart the timer, -1 means the timeout has fired, and any other value is the start
     * time.
     */
    private static int sBacklightInactivityTimestamp    = 0;
    
    private static boolean sForceBacklightStayOn    = false;
    
    /**
     * True means any input activation turns the backlight on; false makes autoActivateBacklight
     * only restart the timer.
     */
    private static boolean sBacklightAutoOn;
    private static boolean sUseLightMeter;
    private static int sSensorFrequency;

    private static boolean sUsingExplicitContrast;
    
    // keyboard stuff
    private static int sKeyboardThreshhold;
    private static int sKeyboardStability;
    /**
     * -1 means no keyboard range yet, so the first stable reading always counts as a change.
     */
    private static int sLastKeyboardRangeIndex = -1;
    private static int sLastKeyboardRangeDuration;
    private static int sCurrentKeyboardRangeIndex = -1;
    
    private static Timer sSensorTimer; 
    
    /**
     * One light-level band, with inclusive bounds, its contrast factor and the number of
     * consecutive readings it needs.
     */
    static class SensorRange
    {
        public SensorRange(int min, int max, int factor, int stability)
        {
            mMin                    = min;
            mMax                 = max;
            mFactor              = factor;
            mStability        = stability;
        }
        
        public boolean isInRange(int index)
        {
            return index >= mMin && index <= mMax;
        }

        public final int getStability()    { return mStability;    }
        public final int getMin()                    { return mMin;                    }
        public final int getMax()                    { return mMax;                    }
        public final int getFactor()            { return mFactor;            }

        private void printRange(int range)
        {
        }

        private int mMin;    // lowest light level in this range
        private int mMax;    // highest light level in this range
        private int mFactor;    // percentage applied to the user's contrast setting
        private int mStability;    // how stable a range needs to be to take effect
    }

    /**
     * Events other than timer events, and timer events while the light meter is off, go to
     * Listener.
     */
    static       class SensorListener extends Listener
    {
        public boolean receiveEvent(Event ev)
        {
            boolean rv = false;
            
            if (ev.type == EventType.EVENT_TIMER && sUseLightMeter)
            {
                int lightLevel = Hardware.getLightLevel();
                // With threshold 40, level 39 gives keyboard range 0 and level 40 gives range 1.
                detectedInKeyboardRange(lightLevel < sKeyboardThreshhold ? 0 : 1);
                // A level outside every range leaves the range state unchanged.
                for (int i = 0; i < sNumRanges; ++i)
                {
                    if (sSensorRanges[i].isInRange(lightLevel))
                    {
                        detectedInRange(i);
                        break;
                    }
                }
                
                rv = true;
            }
            else
                rv = super.receiveEvent(ev);
            
            return rv;
        }
    }

    private static int sNumRanges;
    private static SensorRange[] sSensorRanges;
    private static LightManagerListener sListener;
    /**
     * Candidate range and how many consecutive readings have matched it.
     */
    private static int sLastRangeIndex;
    private static int sLastRangeDuration;
    /**
     * -1 means no range has taken effect yet.
     */
    private static int sCurrentRangeIndex = -1;

    /**
     * Percentage applied to the user's contrast; 0 stops EVENT_ACTIVATE_BACKLIGHT from turning the
     * light on.
     */
    private static int sCurrentFactor = 100;

    
    /**
     * Carries out every backlight change that the public methods post as an event.
     */
    static class LightManagerListener extends Listener
    {
        public LightManagerListener()
        {
        }

        public boolean receiveEvent(Event ev)
        {
            boolean result = true;

            switch (ev.type)
            {
                case EventType.EVENT_HINGE_CHANGED:
                    updateKeyboardBacklight();
                    break;
                    
                case EVENT_ACTIVATE_BACKLIGHT:
                    // The timeout restarts even when the backlight is already on.
                    resetBacklightInactivity();
                    assertBacklightState();
                    if (!Hardware.isBacklightOn() && sCurrentFactor != 0)
                        setBacklight(true);
                    break;

                case EVENT_DEACTIVATE_BACKLIGHT:
                    assertBacklightState();
                    if (Hardware.isBacklightOn())
                        setBacklight(false);
                    break;
                    
                case EVENT_DIM_BACKLIGHT:
                {
                    // Ignored if the backlight is already at its minimum.
                    int currentBacklightLevel = Hardware.getContrast();
        
                    int min = Hardware.getContrastMin();
                    
                    // If the contrast is already at its minimum, the dim flag is not set.
                    if (currentBacklightLevel > min)
                    {
                        sBacklightIsDimmed = true;
                        Hardware.setContrast(min);
                        backlightChanged();
                    }
                    break;
                }
                
                case EVENT_UNDIM_BACKLIGHT:
                    // Undims only when the flag is set and the contrast is still at its minimum.
                    if (isBacklightDimmed())
                    {
                        sBacklightIsDimmed = false;
                        restoreBacklightToUserSetting();
                    }
                    break;

                default:
                    result = super.receiveEvent(ev);
                    break;
            }

            return result;
        }
    }

    private static final Logger log = new Logger("Light Manager");

    /**
     * Handles IPC debug commands sent to "light-manager".
     */
    static class LightManagerDebugHandler extends IPCDebugHandler
    {
        public LightManagerDebugHandler()
        {
            super("light-manager");
        }
        
        public void ipcDumpState(String[] args)
        {
            dumpState();
        }
        
        public void ipcShowRanges(String[] args)
        {
            showRanges();
        }
        
        public void ipcSetLogLevel(String[] args)
        {
            if (args.length != 1)
            {
                log.info("Usage:  send light-manager set-log-level <level>");
                return;
            }
            
            int level = Integer.parseInt(args[0]);

            log.setLogLevel(level);
            // The level is also stored in Settings so it persists.
            Settings.setIntValue("light_log_level", level);
        }
        
        public void ipcSetRange(String[] args)
        {
            if (args.length != 5)
            {
                log.info("Usage:  send light-manager set-range <index> <min> <max> <factor> <stability>");
                return;
            }
            
            int range            = Integer.parseInt(args[0]);
            int min            = Integer.parseInt(args[1]);
            int max         = Integer.parseInt(args[2]);
            int factor    = Integer.parseInt(args[3]);
            int stability    = Integer.parseInt(args[4]);
                        
            // Replaces an existing range, so the index must be below sNumRanges. The new range
            // applies from the next sensor reading.
            sSensorRanges[range] = new SensorRange(min, max, factor, stability);
            sSensorRanges[range].printRange(range);
        }
    }
    
    private static LightManagerDebugHandler sDebugHandler;
    
    private static void dumpState()
    {
    }

    private static void showRanges()
    {
    }
    
    /**
     * Event types posted to sListener by the public backlight methods and dispatched in its
     * switch.
     */
    private final static int EVENT_ACTIVATE_BACKLIGHT        = 1700;
    private final static int EVENT_DEACTIVATE_BACKLIGHT        = 1800;
    private final static int EVENT_DIM_BACKLIGHT        = 1810;
    private final static int EVENT_UNDIM_BACKLIGHT        = 1820;

    private final static boolean DEBUG_VERIFY_INVARIANTS = true;

}
