package danger.system;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.audio.VolumeManager;
import danger.io.ATInterface;
import danger.io.Service;
import danger.system.phone.Phone;
import danger.ui.EventManager;
import danger.ui.WindowManager;
import danger.util.DEBUG;
import danger.util.NETDEBUG;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The <code>Hardware</code> class abstracts the underlying hardware.
 */
public class Hardware
{
    /**
     * Only the first call installs an implementation; later calls are ignored, so the
     * implementation cannot be replaced once set. Capability detection runs after the assignment
     * and only on that first call.
     */
    public static void installImpl(HardwareImpl impl)
    {
        if (Hardware.impl == null)
        {
            Hardware.impl = impl;

            System.err.println("*** Determining device capabilities ***");

            HardwareCapabilities.determineCapabilities();
        }
    }

    /**
     * The channel for receiving unsolicited AT commands.
     * @see #getATInterface
     */
    public static final int AT_CHANNEL_UNSOLICITED = 1;
    /**
     * The channel for sending AT commands to execute.
     * @see #getATInterface
     */
    public static final int AT_CHANNEL_COMMAND1 = 3;
    /**
     * The channel for sending AT commands to execute.
     * @see #getATInterface
     */
    public static final int AT_CHANNEL_COMMAND2 = 4;
    /**
     * The channel for sending AT commands to execute.
     * @see #getATInterface
     */
    public static final int AT_CHANNEL_COMMAND3 = 5;

    /** No micjack plugged in */
    public static final int MICJACK_NONE = 0;
    /** Headset with mic plugged in */
    public static final int MICJACK_HEADSET = 1;
    /** Camera cable with mic plugged in */
    public static final int MICJACK_CAMERA = 2;

    /**
     * The minimum keyboard repeat rate.
     * @see #setKeyRepeatRate
     * @see #getKeyRepeatRate
     * @see #getKeyRepeatRateMaximum
     */
    public static final int KEY_REPEAT_RATE_MIN = 2;
    /**
     * The maximum keyboard repeat rate.
     * @see #setKeyRepeatRate
     * @see #getKeyRepeatRate
     * @see #getKeyRepeatRateMinimum
     */
    public static final int KEY_REPEAT_RATE_MAX = 30;
    /**
     * The minimum keyboard repeat delay.
     * @see #setKeyRepeatDelay
     * @see #getKeyRepeatDelay
     * @see #getKeyRepeatDelayMaximum
     */
    public static final int KEY_REPEAT_DELAY_MIN = 1;
    /**
     * The maximum keyboard repeat delay.
     * @see #setKeyRepeatDelay
     * @see #getKeyRepeatDelay
     * @see #getKeyRepeatDelayMinimum
     */
    public static final int KEY_REPEAT_DELAY_MAX = 4;

    /**
     * Turn keyboard backlight on for alpha keys.
     * @see #setKeyboardBacklightState
     * @see #getKeyboardBacklightState
     */
    public static final int KB_BACKLIGHT_NOT_DIALPAD = 2;
    /**
     * Turn keyboard backlight on for numeric keys.
     * @see #setKeyboardBacklightState
     * @see #getKeyboardBacklightState
     */
    public static final int KB_BACKLIGHT_DIALPAD = 1;
    /**
     * Turn keyboard backlight on for alpha and numeric keys.
     * @see #setKeyboardBacklightState
     * @see #getKeyboardBacklightState
     */
    public static final int KB_BACKLIGHT_ALL = 3;

    /**
     * A general or unknown error.
     */
    public static final int COMMIT_GENERAL_ERROR = -1;
    /**
     * There is not enough space to hold the flash image.
     */
    public static final int COMMIT_INSUFFICIENT_SPACE = -2;
    /**
     * Permission denied.
     */
    public static final int COMMIT_PERMISSION_DENIED = -3;
    /**
     * An invalid file was encountered.
     */
    public static final int COMMIT_INVALID_FILE = -4;
    /**
     * The phone's battery is too low.
     */
    public static final int COMMIT_LOW_BATTERY = -5;

    /** LED identifiers. */
    public static final int LED_TRACKBALL = 0;
    /**
     * Shares id 0 with LED_TRACKBALL, so both names address the same led.
     */
    public static final int LED_DPAD = 0;

    /**
     * The mood leds take ids 1 to 4, clockwise from the top left.
     */
    public static final int LED_MOOD_TOP_LEFT = 1;
    public static final int LED_MOOD_TOP_RIGHT = 2;
    public static final int LED_MOOD_BOTTOM_RIGHT = 3;
    public static final int LED_MOOD_BOTTOM_LEFT = 4;
    
    /**
     * The minimum speed that the user can set the trackball to.
     *
     * @see #getTrackballHorizontalSpeed
     * @see #getTrackballVerticalSpeed
     * @see #setTrackballClicksAllowed
     */
    public static final int MIN_TRACKBALL_SPEED = 1;

    /**
     * The maximum speed that the user can set the trackball to.
     *
     * @see #getTrackballHorizontalSpeed
     * @see #getTrackballVerticalSpeed
     * @see #setTrackballClicksAllowed
     */
    public static final int MAX_TRACKBALL_SPEED = 8;

    /**
     * The default speed of the trackball.
     *
     * @see #getTrackballHorizontalSpeed
     * @see #getTrackballVerticalSpeed
     * @see #setTrackballClicksAllowed
     */
    public static final int DEFAULT_TRACKBALL_SPEED = 4;
    
    /**
     * A setting that controls whether the radio is enabled.
     */
    public static final String SETTING_RADIO_ENABLED = "radio_enabled";

    /** 
     * The system settings integer field used to store the radio version
     * information.
     */
    public static final String SETTING_RADIO_VERSION = "radio_version";

    /**
     * The <code>Hardware</code> class is static.  It cannot be instantiated.
     */
    private Hardware()
    {
    }

    /**
     * Routed through AudioManager rather than the installed implementation.
     */
    public static void vibrate(int milliseconds)
    {
        AudioManager.vibrate(milliseconds);
    }

    /**
     * Set the display scale factor.
     *
     * @param scale The desired display scale factor.
     *
     * @see #getDisplayScale
     * @see #setDisplayScaleStyle
     * @see #getDisplayScaleStyle
     * @see #setDisplayOffsets
     */
    public static void setDisplayScale(int scale)
    {
        impl.setDisplayScale(scale);
    }

    /**
     * Get the display scale factor.
     *
     * @return The current display scale factor.
     *
     * @see #setDisplayScale
     * @see #setDisplayScaleStyle
     * @see #getDisplayScaleStyle
     * @see #setDisplayOffsets
     */
    public static int getDisplayScale()
    {
        return impl.getDisplayScale();
    }

    /**
     * Set the display scaling style.
     *
     * @param style The desired display scaling style.
     *
     * @see #getDisplayScale
     * @see #setDisplayScale
     * @see #getDisplayScaleStyle
     * @see #setDisplayOffsets
     */
    public static void setDisplayScaleStyle(int style)
    {
        impl.setDisplayScaleStyle(style);
    }

    /**
     * Get the display scaling style.
     *
     * @return The current display scaling style.
     *
     * @see #getDisplayScale
     * @see #setDisplayScale
     * @see #setDisplayScaleStyle
     * @see #setDisplayOffsets
     */
    public static int getDisplayScaleStyle()
    {
        return impl.getDisplayScaleStyle();
    }

    /**
     * Set the display offsets.
     *
     * @param x An integer value between 0 and {@link #getDisplayMaxXOffset}
     *          for the desired x display offset.
     * @param y An integer value between 0 and {@link #getDisplayMaxYOffset}
     *          for the desired y display offset.
     *
     * @see #getDisplayYOffset
     * @see #getDisplayXOffset
     */
    public static void setDisplayOffsets(int x, int y)
    {
        // Not range-checked here.
        impl.setDisplayOffsets(x, y);
    }

    /**
     * Get the display x offset.
     *
     * @return The current display x offset.
     *
     * @see #getDisplayYOffset
     * @see #setDisplayOffsets
     * @see #getDisplayMaxXOffset
     * @see #getDisplayMaxYOffset
     */
    public static int getDisplayXOffset()
    {
        return impl.getDisplayXOffset();
    }

    /**
     * Get the display y offset.
     *
     * @return The current display y offset.
     *
     * @see #getDisplayXOffset
     * @see #setDisplayOffsets
     * @see #getDisplayMaxXOffset
     * @see #getDisplayMaxYOffset
     */
    public static int getDisplayYOffset()
    {
        return impl.getDisplayYOffset();
    }

    /**
     * Get the maximum possible display x offset.
     *
     * @return The maximum possible display x offset.
     *
     * @see #getDisplayXOffset
     * @see #setDisplayOffsets
     * @see #getDisplayYOffset
     * @see #getDisplayMaxYOffset
     */
    public static int getDisplayMaxXOffset()
    {
        return impl.getDisplayMaxXOffset();
    }

    /**
     * Get the maximum possible display y offset.
     *
     * @return The maximum possible display y offset.
     *
     * @see #getDisplayXOffset
     * @see #setDisplayOffsets
     * @see #getDisplayYOffset
     * @see #getDisplayMaxXOffset
     */
    public static int getDisplayMaxYOffset()
    {
        return impl.getDisplayMaxYOffset();
    }

    /**
     * Turn the display backlight on or off.
     *
     * @param on Turn the backlight on?
     *
     * @see #isBacklightOn
     */
    public static void setBacklight(boolean on)
    {
        impl.setBacklight(on);
    }

    /**
     * Runs on its own thread. It toggles the backlight until the duration runs out or the
     * application stops being active, then leaves the backlight on.
     */
    private static class BacklightFlasher implements Runnable {
        /**
         * Taken when the object is created, so the duration counts from construction, not from
         * when run starts.
         */
        private long now = System.currentTimeMillis();
        /**
         * end is static and so shared by every flasher. Constructing a second flasher moves the
         * stop time of any flasher that is still running.
         */
        private static long end;
        /**
         * Starts false, so the first pass of the loop turns the backlight off.
         */
        private boolean state;

        private Application app;

        /**
         * Fixes the shared stop time at construction. The application is kept so each pass can
         * check whether it is still active.
         */
        public BacklightFlasher(int milliseconds, Application app) {
            this.app = app;
            end = now + milliseconds;
        }

        public void run() {
            boolean inactive = false;

            // Each pass toggles once and then sleeps about 200 ms, so 1000 ms gives roughly five
            // toggles. Activity is checked only after a pass, so at least one toggle happens
            // whenever the duration is positive.
            while (now < end && !inactive) {
                LightManager.setBacklight(state);
                state = !state;

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt does not stop the flashing. The loop goes on until the time or
                    // activity check ends it.
                    e.printStackTrace();
                }

                now = System.currentTimeMillis();
                // Checked after the sleep, so the loop can run up to about 200 ms after the
                // application becomes inactive.
                inactive = !WindowManager.isApplicationActive(app);                
            }

            // The backlight ends up on whatever state the toggling stopped in. This also happens
            // when milliseconds is zero or negative and the loop never runs.
            LightManager.setBacklight(true);
        }
    }

    /**
     * Flash the display backlight for the specified duration, or until the
     * given application is no longer active. The backlight is left on
     * afterwards.
     *
     * @param milliseconds The duration of the flashing.
     * @param app The application whose activity keeps the flashing going.
     *
     * @see #setBacklight
     * @see #isBacklightOn
     */
    public static void flashBacklight(int milliseconds, Application app) {
        (new Thread(new BacklightFlasher(milliseconds, app))).start();
    }

    /**
     * Check the backlight.
     *
     * @return <code>true</code> if the display's backlight is on;
     *         <code>false</code> otherwise.
     *
     * @see #setBacklight
     */
    public static boolean isBacklightOn()
    {
        return impl.isBacklightOn();
    }

    /**
     * Set the keyboard backlight state.
     *
     * @param state The desired backlight state, such as:
     *                <ul>
     *                  <li>{@link #KB_BACKLIGHT_NOT_DIALPAD}</li>
     *                  <li>{@link #KB_BACKLIGHT_DIALPAD}</li>
     *                  <li>{@link #KB_BACKLIGHT_ALL}</li>
     *                </ul>
     *
     * @see #getKeyboardBacklightState
     */
    public static int setKeyboardBacklightState(int state)
    {
        return impl.setKeyboardBacklightState(state);
    }

    /**
     * Get the current state of the keyboard backlight.
     *
     * @return The current state of the keyboard backlight.
     *
     * @see #setKeyboardBacklightState
     */
    public static int getKeyboardBacklightState()
    {
        return impl.getKeyboardBacklightState();
    }

    /**
     * Set the send/end key backlight on or off. Ignored if the device has no
     * send/end keys.
     *
     * @param on Turn send/end key backlight on?
     *
     * @see #isSendEndBacklightOn
     */
    public static void setSendEndBacklight(boolean on)
    {
        // Does nothing when feature 4 is absent. isSendEndBacklightOn has no such check and always
        // asks the implementation.
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SEND_BUTTON))
        {
            impl.setSendEndBacklight(on);
        }
    }

    /**
     * Check the send/end key backlight state.
     *
     * @return <code>true</code> if the send/end key backlight is on;
     *         <code>false</code> otherwise.
     *
     * @see #setSendEndBacklight
     */
    public static boolean isSendEndBacklightOn()
    {
        return impl.isSendEndBacklightOn();
    }

    /**
     * Set the HSV color of a led.
     *
     * @param ledId    The id of the led to set. See the LED_* constants.
     * @param hue      The hue to set.
     * @param intValue The intValue to set.
     */
    public static void setLEDHSV(int ledId, int hue, int intValue)
    {
        impl.setLEDHSV(ledId, hue, intValue);
    }

    /**
     * Set the RGB color of a led.
     *
     * @param ledId    The id of the led to set. See the LED_* constants.
     */
    public static void setLEDRGB(int ledId, int red, int green)
    {
        impl.setLEDRGB(ledId, red, green);
    }

    /**
     * Set the power state of a led.
     *
     * @param ledId    The id of the led to set. See the LED_* constants.
     * @param on			 True to turn the led on, false to turn it off
     */
    public static void setLED(int ledId, boolean on)
    {
        impl.setLED(ledId, on);
    }

    /**
     * Set the RGB color of a led with a blinking indicator layered on top.
     *
     * @param ledId    The id of the led to set. See the LED_* constants.
     */
    public static void setFlashLEDRGB(int ledId, int red, int green)
    {
        impl.setFlashLEDRGB(ledId, red, green);
    }

    /**
     * Get the current date.
     *
     * @return The current date in seconds.
     *
     * @see #getSystemTime
     */
    public static int getDate()
    {
        return impl.getDate();
    }

    /**
     * Set the date. Negative values are treated as zero.
     *
     * @param time The time to set (in seconds).
     *
     * @see #getDate
     * @see #setDateSecure
     * @see #setTimeZoneOffset
     */
    public static void setDate(int time)
    {
        // Negative times are pinned to 0, which is 2000-01-01 UTC on the clock used by
        // fixTimeZoneOffset.
        if (time < 0)
            time = 0;

        impl.setDate(time);
        // The offset is recomputed for the new time before the change event goes out, so listeners
        // see the new date and offset together.
        fixTimeZoneOffset(time);

        EventManager.sendTimeChangedEvent();
    }

    /**
     * Set the date securely. Negative values are treated as zero.
     *
     * @param time The time to set (in seconds).
     *
     * @see #getDate
     * @see #setDate
     * @see #setTimeZoneOffset
     */
    public static void setDateSecure(int time)
    {
        if (time < 0)
            time = 0;

        impl.setDateSecure(time);
        // Same order as setDate: clamp, set, fix the offset, then notify.
        fixTimeZoneOffset(time);

        EventManager.sendTimeChangedEvent();
    }

    /**
     * Set the time zone offset.
     *
     * @param offset The time zone's offset (in seconds).
     *
     * @see #getDate
     * @see #setDate
     * @see #setDateSecure
     */
    public static void setTimeZoneOffset(int offset)
    {
        impl.setTimeZoneOffset(offset);
    }

    /**
     * Update the time zone offset to match the default time zone at the
     * given time.
     *
     * @param time The time in seconds since 2000-01-01 UTC.
     */
    static void fixTimeZoneOffset(int time)
    {
        // The time counts seconds from 2000-01-01 UTC, and 946684800 is the number of seconds from
        // 1970-01-01 UTC to that day, so time 0 gives 946684800000 ms, midnight on 2000-01-01. The
        // sum is formed in int before the multiply by 1000L widens it, so a time above 1200798847
        // wraps to a negative value.
        long millis = (time + 946684800) * 1000L;

        TimeZone defaultTz = TimeZone.getDefault();
        Date date = new Date(millis);

        Calendar calendar = Calendar.getInstance(defaultTz);
        calendar.setTime(date);
        // Both offsets are taken at the given time rather than at the present moment, so a date
        // set inside or outside daylight saving gets the offset that applies on that date.
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        int rawOffset = calendar.get(Calendar.ZONE_OFFSET);

        // Calendar reports both offsets in milliseconds, so the sum is divided down to seconds.
        // For a zone at UTC-8 with a one-hour DST shift in force this is (-28800000 + 3600000) /
        // 1000 = -25200.
        setTimeZoneOffset((dstOffset + rawOffset) / 1000);
    }

    /**
     * Get the current system time.
     *
     * @return The current system time in seconds.
     *
     * @see #getDate
     * @see #setDate
     */
    public static int getSystemTime()
    {
        return impl.getSystemTime();
    }

    /**
     * Get the current absolute system time.
     *
     * @return The current absolute time in seconds.
     *
     * @see #getDate
     * @see #getSystemTime
     * @see #setDate
     */
    public static int getAbsoluteTime()
    {
        return impl.getAbsoluteTime();
    }

    /**
     * Check the hinge's state.
     *
     * @return <code>true</code> if the hinge is open; <code>false</code>
     *         otherwise.
     */
    public static boolean isHingeOpen()
    {
        return impl.isHingeOpen();
    }

    /**
     * Get the hinge's rotation counter.
     *
     * @return The number of times the hinge was rotated.
     *
     * @see #setHingeRotationCount
     */
    public static int getHingeRotationCount()
    {
        return impl.getHingeRotationCount();
    }

    /**
     * Set the hinge's rotation count.
     *
     * @param count The value to set the hinge rotation count.
     *
     * @see #getHingeRotationCount
     */
    public static void setHingeRotationCount(int count)
    {
        impl.setHingeRotationCount(count);
    }

    /**
     * Is the battery door attached to the phone?
     *
     * @return <code>true</code> if the battery door is attached.
     *         <code>false</code> otherwise.
     */
    public static boolean isBatteryDoorAttached()
    {
        return impl.isBatteryDoorAttached();
    }

    /**
     * Install a charger parameter.
     *
     * @param name A unique string identifier for this parameter.
     * @param current The desired charger current.
     * @param usePin Is the pin in this string used?
     *
     * @see #serviceChargeFault
     */
    public static void installChargeParameter(String name, int current,
                                              boolean usePin)
    {
        impl.installChargeParameter(name, current, usePin);
    }

    /**
     * Direct the handling of charging faults.
     *
     * @param disable Should charging be disabled?
     * @param revert Should the charger parameters revert to the default
     *               values?
     * @param pin The charger's pin value.
     */
    public static int serviceChargeFault(boolean disable,
                                         boolean revert, byte[] pin)
    {
        return impl.serviceChargeFault(disable, revert, pin);
    }

    /**
     * Get the system's boot mode.
     *
     * @return The system's boot mode.
     */
    public static String getBootMode()
    {
        return impl.getBootMode();
    }

    /**
     * Get the system's boot count.
     *
     * @return The system's boot count.
     */
    public static int getBootCount()
    {
        return impl.getBootCount();
    }

    /**
     * Quit the running applications, shut down services and reboot the
     * system.
     */
    public static void reboot()
    {
        // Applications are quit before services shut down, and the hardware call comes last.
        // Unlike powerOff and enterLowBatteryMode, no shutdown time is recorded on this path.
        Registrar.quitApps(0);
        Service.shutdown(false, true);

        impl.reboot();
    }

    /**
     * Reset the device's display sleep timeout.
     *
     * @see #enterSleepMode
     * @see #enterKeyGuardMode
     * @see #wakeupFromSleep
     * @see #resetDeepSleepTimeout
     * @see #powerOff
     * @see #reboot
     * @see #enterLowBatteryMode
     */
    public static void resetSleepTimeout()
    {
        impl.resetSleepTimeout();
    }

    /**
     * Reset the deep sleep timeout.
     *
     * @see #enterSleepMode
     * @see #enterKeyGuardMode
     * @see #wakeupFromSleep
     * @see #resetSleepTimeout
     * @see #powerOff
     * @see #reboot
     * @see #enterLowBatteryMode
     */
    public static void resetDeepSleepTimeout(int sleepTime)
    {
        impl.resetDeepSleepTimeout(sleepTime);
    }

    /**
     * Enter sleep mode. The sleep is limited to the time until the next
     * alarm or the next server connection attempt, whichever comes first.
     *
     * @return <code>true</code> if sleep was skipped because a wakeup is
     *         already due; otherwise the result of the hardware
     *         implementation.
     * @see #enterKeyGuardMode
     * @see #wakeupFromSleep
     * @see #resetSleepTimeout
     * @see #resetDeepSleepTimeout
     * @see #powerOff
     * @see #reboot
     * @see #enterLowBatteryMode
     */
    public static boolean enterSleepMode()
    {
        // -1 means there is no pending wakeup time
        int wait = -1;
        // All three values are on the absolute-time clock. A negative value from either source
        // means that source has no pending wakeup.
        int now = Hardware.getAbsoluteTime();
        int nextMoclient = Alarm.getNextAlarmTime();
        int nextServerConn = Service.getExpBackoffWakeupTime();
        
        if (nextMoclient >= 0 || nextServerConn >= 0)
        {
            // The alarm is chosen only when it is strictly earlier. On a tie, or when only the
            // server time exists, the server branch runs. With now = 100, alarm = 130 and server =
            // 120, the wait is 20.
            if (nextMoclient >= 0 &&
                (nextServerConn < 0 || nextMoclient < nextServerConn))
            {
                wait = nextMoclient - now;
                DEBUG.p("### Hardware.EnterSleepMode: alarm wait = " + wait);
                // An alarm that is already due ends the call with true and no sleep. The alarm
                // itself is not fired here.
                if (wait <= 0)
                {
                    DEBUG.p("### Hardware.EnterSleepMode: abort,2 wait<=0");
                    return true;
                }
            }
            else
            {
                wait = nextServerConn - now;
                DEBUG.p("### Hardware.EnterSleepMode: nextConnTime=" + nextServerConn + ", conn wait=" + wait);
                if (wait <= 0)
                {
                    // A server wakeup that is already due is started before returning, so the
                    // skipped sleep does not also skip the connection attempt.
                    Service.wakeupFromExpBackoff(false); // wake up now!
                    DEBUG.p("### Hardware.EnterSleepMode: abort,1. wait<=0");
                    return true;
                }
            }
        }

        // wait is still -1 here when neither source has a pending time.
        return impl.enterSleepMode(wait);
    }

    /**
     * Enter key guard mode.
     *
     * @param triggerByPower Whether the trigger is the power key.
     * @see #enterSleepMode
     * @see #wakeupFromSleep
     * @see #resetSleepTimeout
     * @see #resetDeepSleepTimeout
     * @see #powerOff
     * @see #reboot
     * @see #enterLowBatteryMode
     */
    public static void enterKeyGuardMode(boolean triggerByPower)
    {
        impl.enterKeyGuardMode(triggerByPower);
    }

    /**
     * Wakeup from sleep mode.
     *
     * @see #enterSleepMode
     * @see #enterKeyGuardMode
     * @see #resetSleepTimeout
     * @see #resetDeepSleepTimeout
     * @see #powerOff
     * @see #reboot
     * @see #enterLowBatteryMode
     */
    public static void wakeupFromSleep()
    {
        impl.wakeupFromSleep();
    }

    /**
     * Request that the system power off. This method invokes the
     * powerOff(int, int, int, int) method with all its arguments set to zero.
     *
     * @see #enterSleepMode
     * @see #enterKeyGuardMode
     * @see #wakeupFromSleep
     * @see #resetSleepTimeout
     * @see #resetDeepSleepTimeout
     * @see #powerOff(int,int,int,int)
     * @see #reboot
     * @see #enterLowBatteryMode
     */
    public static void powerOff()
    {
        // With all four arguments zero, the quit, record and shutdown sequence is the same as in
        // the four-argument form.
        powerOff(0, 0, 0, 0);
    }

    /**
     * Request that the system power off. The running applications are quit,
     * the shutdown time is recorded and services are shut down before the
     * arguments are passed on to the hardware implementation.
     *
     * @see #enterSleepMode
     * @see #enterKeyGuardMode
     * @see #wakeupFromSleep
     * @see #resetSleepTimeout
     * @see #resetDeepSleepTimeout
     * @see #powerOff()
     * @see #reboot
     * @see #enterLowBatteryMode
     */
    public static void powerOff(int shutdownApps, int param2,
                                int param3, int param4)
    {
        Registrar.quitApps(1);
        // Recorded after the applications quit and before services shut down.
        Settings.setLastShutdownTime(new danger.internal.Date());
        // Only this path passes true as the first shutdown argument. reboot and
        // enterLowBatteryMode pass false.
        Service.shutdown(true, true);

        impl.powerOff(shutdownApps, param2, param3, param4);
    }

    /**
     * Enter low battery mode. This method is used to put the device into a
     * low power state because its battery level is low.
     *
     * @see #enterSleepMode
     * @see #enterKeyGuardMode
     * @see #wakeupFromSleep
     * @see #resetSleepTimeout
     * @see #resetDeepSleepTimeout
     * @see #powerOff
     * @see #powerOff(int,int,int,int)
     * @see #reboot
     */
    public static void enterLowBatteryMode()
    {
        // Same sequence as powerOff, but with a different quit code and false as the first
        // shutdown argument.
        Registrar.quitApps(4);
        Settings.setLastShutdownTime(new danger.internal.Date());
        Service.shutdown(false, true);
        impl.enterLowBatteryMode();
    }

    public static void disconnectBattery()
    {
        impl.disconnectBattery();
    }

    /**
     * Get the machine's light sensor level.
     *
     * @return The light level.
     * @throws UnsupportedHardwareException if the device has no light sensor.
     */
    public static int getLightLevel()
    {
        // Feature 29 must be present. Without it the call throws instead of reaching the
        // implementation, and enablePhotoDiode and useLightMeter use the same gate.
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
        {
            return impl.getLightLevel();
        }
        else
        {
            throw new UnsupportedHardwareException(
                "Device does not have a light sensor.");
        }
    }

    /**
     * Enable/disable the photo diode to support the light sensor.
     *
     * @param enable A flag indicating if the photo diode should be enabled?
     * @throws UnsupportedHardwareException if the device has no light sensor.
     */
    public static void enablePhotoDiode(boolean enable)
    {
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
        {
            impl.enablePhotoDiode(enable);
        }
        else
        {
            throw new UnsupportedHardwareException(
                "Device does not have a light sensor.");
        }
    }

    
    /**
     * Get the current display contrast.
     *
     * @return The current display contrast.
     */
    public static int getContrast()
    {
        return impl.getContrast();
    }

    /**
     * Configure the light meter use for backlight adjustment.
     *
     * @param enable
     */
    static void useLightMeter(boolean enable)
    {
        // The check comes before the call, so without feature 29 this throws for either argument.
        if(!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_LIGHT_METER))
        {
        	throw new UnsupportedHardwareException("Device does not have a light sensor.");
        }
        impl.useLightMeter(enable);
    }
    
    /**
     * Set the current display contrast.
     *
     * @param contrast The desired contrast (must be between
     *        {@link #getContrastMin()} and {@link #getContrastMax()}.
     */
    public static void setContrast(int contrast)
    {
        impl.setContrast(contrast);
    }

    /**
     * Get the minimum display contrast setting.
     *
     * @return Minimum contrast for display
     */
    public static int getContrastMin()
    {
        return impl.getContrastMin();
    }

    /**
     * Get the maximum display contrast setting.
     *
     * @return Maximum contrast for display.
     */
    public static int getContrastMax()
    {
        return impl.getContrastMax();
    }

    /**
     * Get the device's id.
     *
     * @return Device ID
     */
    public static String getDeviceID()
    {
        return impl.getDeviceID();
    }

    /**
     * Get the device's id type.
     *
     * @return The device ID type.
     *
     * @see #getDeviceID
     */
    public static String getDeviceIDType()
    {
        return impl.getDeviceIDType();
    }

    /**
     * Inform the kernel that the boot was successful.
     *
     * @see #lastBootState
     */
    public static void bootSuccess()
    {
        impl.bootSuccess();
    }

    /**
     * Get the last boot state.
     *
     * @return The state of the last boot.
     *
     * @see #bootSuccess
     */
    public static int lastBootState()
    {
        return impl.lastBootState();
    }

    /**
     * Get the unique interface to the radio interface.
     *
     * @return The <code>Phone</code> interface for this hardware.
     */
    public static Phone getPhoneInterface()
    {
        return impl.getPhoneInterface();
    }

    /**
     * Determine if SIM is present.
     *
     * @return <code>true</code> if the SIM is present; <code>false</code>
     *         otherwise.
     */
    public static boolean isSIMPresent()
    {
        return impl.isSIMPresent();
    }

    /**
     * Enable or disable radio. The new state is also stored in the
     * {@link #SETTING_RADIO_ENABLED} setting.
     *
     * @param on Enable radio if <code>true</code>, and disable
     *           radio if <code>false</code>.
     * @param persistent If <code>true</code> then the radio state will be
     *                   stored in flash.
     */
    public static void enableRadio(boolean on, boolean persistent)
    {
        // The cached PIN is cleared before the radio state changes, on both enable and disable.
        Authentication.resetCachedPIN();

        impl.enableRadio(on, persistent);
        // Written after the hardware call whether or not persistent is set, so the setting follows
        // the last request. If the hardware call throws, the setting keeps its old value.
        Settings.setIntValue(SETTING_RADIO_ENABLED, (on ? 1 : 0));
    }

    /**
     * Check the radio enable state.
     *
     * @return true if radio is enabled, false if disabled.
     */
    public static boolean isRadioEnabled()
    {
        return impl.isRadioEnabled();
    }

    /**
     * Check the health of the radio subsystem.
     *
     * @return <code>true</code> if the radio is broken in some way;
     *         <code>false</code> otherwise.
     */
    public static boolean isRadioBroken()
    {
        return impl.isRadioBroken();
    }

    /**
     * Inform the kernel whether Java believes we are attached to the network.
     *
     * @param attached <code>true</code> if Java believes that the phone is
     *                 attached; <code>false</code> otherwise.
     */
    public static void notifyRadioAttach(boolean attached)
    {
        impl.notifyRadioAttach(attached);
    }

    /**
     * Inform the kernel that a PDP context has been deactivated.
     *
     * @param cid The connection identifier of the PDP context that has been
     *            deactivated.
     */
    public static void notifyRadioPDPDeactivation(int cid)
    {
        impl.notifyRadioPDPDeactivation(cid);
    }

    /**
     * Set the keyboard repeat rate.
     *
     * @param rate The keyboard repeat rate.
     *
     * @see #getKeyRepeatRate
     * @see #getKeyRepeatRateMinimum
     * @see #getKeyRepeatRateMaximum
     * @see #KEY_REPEAT_RATE_MIN
     * @see #KEY_REPEAT_RATE_MAX
     */
    public static void setKeyRepeatRate(int rate)
    {
        // Passed through unchecked. Unlike the trackball setters, nothing clamps the rate here.
        impl.setKeyRepeatRate(rate);
    }

    /**
     * Get the keyboard repeat rate.
     *
     * @return The keyboard repeat rate.
     *
     * @see #setKeyRepeatRate
     * @see #getKeyRepeatRateMinimum
     * @see #getKeyRepeatRateMaximum
     * @see #KEY_REPEAT_RATE_MIN
     * @see #KEY_REPEAT_RATE_MAX
     */
    public static int getKeyRepeatRate()
    {
        return impl.getKeyRepeatRate();
    }

    /**
     * Get the minimum keyboard repeat rate.
     *
     * @return The minimum keyboard repeat rate. This currently has the value
     *         of two.
     *
     * @see #setKeyRepeatRate
     * @see #getKeyRepeatRate
     * @see #getKeyRepeatRateMaximum
     * @see #KEY_REPEAT_RATE_MIN
     * @see #KEY_REPEAT_RATE_MAX
     */
    public static final int getKeyRepeatRateMinimum()
    {
        // Returns the class constant, not a value from the implementation.
        return KEY_REPEAT_RATE_MIN;
    }

    /**
     * Get the maximum keyboard repeat rate.
     *
     * @return The maximum keyboard repeat rate. This currently has the value
     *         of thirty.
     *
     * @see #setKeyRepeatRate
     * @see #getKeyRepeatRate
     * @see #getKeyRepeatRateMinimum
     * @see #KEY_REPEAT_RATE_MIN
     * @see #KEY_REPEAT_RATE_MAX
     */
    public static final int getKeyRepeatRateMaximum()
    {
        return KEY_REPEAT_RATE_MAX;
    }

    /**
     * Get the minimum keyboard repeat delay.
     *
     * @return The minimum keyboard repeat delay. This currently has the
     *         value of one.
     *
     * @see #setKeyRepeatDelay
     * @see #getKeyRepeatDelay
     * @see #getKeyRepeatDelayMaximum
     * @see #KEY_REPEAT_DELAY_MIN
     * @see #KEY_REPEAT_DELAY_MAX
     */
    public static final int getKeyRepeatDelayMinimum()
    {
        return KEY_REPEAT_DELAY_MIN;
    }

    /**
     * Get the maximum keyboard repeat delay.
     *
     * @return The maximum keyboard repeat delay. This currently has the
     *         value of four.
     *
     * @see #setKeyRepeatDelay
     * @see #getKeyRepeatDelay
     * @see #getKeyRepeatDelayMinimum
     * @see #KEY_REPEAT_DELAY_MIN
     * @see #KEY_REPEAT_DELAY_MAX
     */
    public static final int getKeyRepeatDelayMaximum()
    {
        return KEY_REPEAT_DELAY_MAX;
    }

    /**
     * Set the keyboard repeat delay.
     *
     * @param delay The delay before repeats begin. This value is normally
     *              between {@link #KEY_REPEAT_DELAY_MIN} and {@link
     *              #KEY_REPEAT_DELAY_MAX}.
     *
     * @see #getKeyRepeatDelay
     * @see #getKeyRepeatDelayMinimum
     * @see #getKeyRepeatDelayMaximum
     * @see #KEY_REPEAT_DELAY_MIN
     * @see #KEY_REPEAT_DELAY_MAX
     * @see #setKeyRepeatRate
     * @see #getKeyRepeatRate
     */
    public static void setKeyRepeatDelay(int delay)
    {
        // Passed through unchecked, like the repeat rate.
        impl.setKeyRepeatDelay(delay);
    }

    /**
     * Get the keyboard repeat delay.
     *
     * @return The keyboard repeat delay.
     *
     * @see #setKeyRepeatDelay
     * @see #getKeyRepeatDelayMinimum
     * @see #getKeyRepeatDelayMaximum
     * @see #KEY_REPEAT_DELAY_MIN
     * @see #KEY_REPEAT_DELAY_MAX
     */
    public static int getKeyRepeatDelay()
    {
        return impl.getKeyRepeatDelay();
    }

    /**
     * Set the wheel acceleration.
     *
     * @param accel The desired wheel acceleration.
     *
     * @see #getWheelAcceleration
     */
    public static void setWheelAcceleration(int accel)
    {
        impl.setWheelAcceleration(accel);
    }

    /**
     * Get the wheel acceleration.
     *
     * @return The current wheel acceleration.
     *
     * @see #setWheelAcceleration
     */
    public static int getWheelAcceleration()
    {
        return impl.getWheelAcceleration();
    }

    /**
     * Set the trackball's vertical speed.
     *
     * @param speed The trackball's vertical speed (clamped to range 1-8).
     *
     * @see #setTrackballHorizontalSpeed
     * @see #getTrackballHorizontalSpeed
     * @see #getTrackballVerticalSpeed
     */
    public static void setTrackballVerticalSpeed(int speed)
    {
        // Clamping, storing and applying happen under one lock, so two concurrent setters cannot
        // leave the stored preference and the hardware at different speeds. Values outside 1..8
        // are pinned: 0 becomes 1 and 12 becomes 8.
        synchronized (sTrackballLock)
        {
            if (speed < MIN_TRACKBALL_SPEED)
                speed = MIN_TRACKBALL_SPEED;
            else if (speed > MAX_TRACKBALL_SPEED)
                speed = MAX_TRACKBALL_SPEED;

            // The preference is written before the hardware is told. The getters read only the
            // preference, never the hardware.
            Preferences.setIntValue("TRKV", speed);
            impl.setTrackballVerticalSpeed(speed);
        }
    }

    /**
     * Set the trackball's horizontal speed.
     *
     * @param speed The trackball's horizontal speed (clamped to range 1-8).
     *
     * @see #setTrackballVerticalSpeed
     * @see #getTrackballVerticalSpeed
     * @see #getTrackballHorizontalSpeed
     */
    public static void setTrackballHorizontalSpeed(int speed)
    {
        // Follows the same rules as setTrackballVerticalSpeed, under the same lock, with its own
        // preference key.
        synchronized (sTrackballLock)
        {
            if (speed < MIN_TRACKBALL_SPEED)
                speed = MIN_TRACKBALL_SPEED;
            else if (speed > MAX_TRACKBALL_SPEED)
                speed = MAX_TRACKBALL_SPEED;

            Preferences.setIntValue("TRKH", speed);
            impl.setTrackballHorizontalSpeed(speed);
        }
    }

    /**
     * Enable or disable the trackball's central button.
     *
     * @param on enable the trackball's central button ?
     *
     * @see #getTrackballClicksAllowed
     */
    public static void setTrackballClicksAllowed(boolean on)
    {
        synchronized(sTrackballLock)
        {
            // Stored under the trackball lock like the speeds. The mute flag passed below is the
            // inverse of on, so disallowing clicks mutes that volume channel.
            Preferences.setBooleanValue("TRCL", on);
            VolumeManager.setMute(9, !on);
        }
    }

    /**
     * Are trackball clicks allowed?
     *
     * @return <code>true</code> if the trackball's central button is enabled;
     *         <code>false</code> otherwise.
     *
     * @see #setTrackballClicksAllowed
     */
    public static boolean getTrackballClicksAllowed()
    {
        synchronized (sTrackballLock)
        {
            // Defaults to true when the preference has never been written.
            return Preferences.getBooleanValue("TRCL", true);
        }
    }

    /**
     * Get the trackball's horizontal speed.
     *
     * @return The trackball's horizontal speed, 4 if it has not been set.
     *
     * @see #setTrackballHorizontalSpeed
     * @see #getTrackballVerticalSpeed
     * @see #setTrackballVerticalSpeed
     */
    public static int getTrackballHorizontalSpeed()
    {
        synchronized (sTrackballLock)
        {
            // Reads the stored preference, not the hardware. It is 4 when never set, the same as
            // DEFAULT_TRACKBALL_SPEED.
            return Preferences.getIntValue("TRKH", 4);
        }
    }

    /**
     * Get the trackball's vertical speed.
     *
     * @return The trackball's vertical speed, 4 if it has not been set.
     *
     * @see #setTrackballVerticalSpeed
     * @see #getTrackballHorizontalSpeed
     * @see #setTrackballHorizontalSpeed
     */
    public static int getTrackballVerticalSpeed()
    {
        synchronized (sTrackballLock)
        {
            // Same source and default as getTrackballHorizontalSpeed.
            return Preferences.getIntValue("TRKV", 4);
        }
    }

    /**
     * Write a log message to the network debug display.
     *
     * @param whichDisplay The display which will show the message.
     * @param msg The message to display.
     */
    public static void writeNetLog(int whichDisplay, String msg)
    {
        impl.writeNetLog(whichDisplay, msg);
    }

    /**
     * Dump the TCP states.
     */
    public static void dumpTCPStates()
    {
        impl.dumpTCPStates();
    }

    /**
     * Get the <code>ATInterface</code> object which provides serial port
     * access to the radio module.
     *
     * @param channel The channel. This must be one of the following
     * values:
     *   <ul>
     *     <li>AT_CHANNEL_UNSOLICITED</li>
     *     <li>AT_CHANNEL_COMMAND1</li>
     *     <li>AT_CHANNEL_COMMAND2</li>
     *     <li>AT_CHANNEL_COMMAND3</li>
     *   </ul>
     *
     * @see ATInterface
     */
    public static ATInterface getATInterface(int channel) throws Exception
    {
        // The channel goes straight to the implementation without a check against the AT_CHANNEL_*
        // values.
        return impl.getATInterface(channel);
    }

    /**
     * Enable the detection of hook events on the external headset jack.
     *
     * @param enable A flag indicating if the external remote should be
     *               enabled?
     */
    public static void enableExternalHookDetect(boolean enable)
    {
        impl.enableExternalHookDetect(enable);
    }

    /**
     * Indicate the beginning of voice activity.
     */
    public static void beginVoiceActivity()
    {
        impl.beginVoiceActivity();
    }

    /**
     * Indicate the termination of voice activity.
     */
    public static void endVoiceActivity()
    {
        impl.endVoiceActivity();
    }

    /**
     * Indicate the beginning of Bluetooth phone audio activity.
     */
    public static void beginBTPhoneAudio()
    {
        impl.beginBTPhoneAudio();
    }

    /**
     * Indicate the termination of Bluetooth phone audio activity.
     */
    public static void endBTPhoneAudio()
    {
        impl.endBTPhoneAudio();
    }

    /**
     * Mute the CODEC Mic.
     *
     * @param doit A flag that says whether the microphone should be muted or
     *             not.
     */
    public static void muteCodecMic(boolean doit)
    {
        impl.muteCodecMic(doit);
    }

    /**
     * Mute the Trackball.
     * 
     * @param doit A flag that says whether the trackball should be muted or
     *             not.
     */
    public static void muteTrackball(boolean doit)
    {
        impl.muteTrackball(doit);
    }
    
    /**
     * Get the micjack type.
     *
     * @return {@link #MICJACK_NONE}, {@link #MICJACK_HEADSET} or
     *         {@link #MICJACK_CAMERA}
     */
    public static int getMicjackStatus()
    {
        return impl.getMicjackStatus();
    }

    /**
     * Is USB online?
     *
     * @return <code>true</code> if USB is online; <code>false</code>
     *         otherwise.
     */
    public static boolean isUSBOnline()
    {
        return impl.isUSBOnline();
    }

    /**
     * Is USB hardware attached?
     *
     * @return <code>true</code> if USB hardware is attached;
     *         <code>false</code> otherwise.
     */
    public static boolean isUSBAttached()
    {
        return impl.isUSBAttached();
    }

    /**
     * Query whether it is OK to flash.
     *
     * @return <code>true</code> if it is safe to write to the flash.
     */
    public static boolean isSafeToUpgrade()
    {
        return impl.isSafeToUpgrade();
    }

    /**
     * Enable or disable restarting when an external device is attached.
     *
     * @param enable A flag indicating whether the device should re-start.
     */
    public static void enableRestartOnX(boolean enable)
    {
        impl.enableRestartOnX(enable);
    }

    /**
     * Get the flash size.
     *
     * @return The amount of flash memory present.
     */
    public static int getFlashSize()
    {
        return impl.getFlashSize();
    }

    /**
     * Get the size of the RAM.
     *
     * @return The amount of RAM.
     */
    public static int getRAMSize()
    {
        return impl.getRAMSize();
    }

    /**
     * Get the reason for the last radio reset.
     *
     * @return The reason for the last radio reset as a string.
     */
    public static String getRadioResetReason()
    {
        return impl.getRadioResetReason();
    }

    /**
     * Set the ping timeout.
     *
     * @param timeout The desired timeout.
     *
     * @see #ping
     */
    public static void setPingTimeout(int timeout)
    {
        impl.setPingTimeout(timeout);
    }

    /**
     * Enable tracing and debugging at the microkernel level.
     *
     * @param cmd The command string to execute in the microkernel.
     * @param enable A flag indicating whether debugging should be enabled?
     */
    public static void debugEnableTracing(String cmd, boolean enable)
    {
        impl.debugEnableTracing(cmd, enable);
    }

    /**
     *  Loads a binary blob into the file system.
     *  Once in the file system, the data can be located via a call to
     *  {@link #findFile(int)}.
     *
     *  @param systemId Unique ID for the file.
     *  @param data Data to be loaded.
     */
    public static int loadFile(int systemId, byte data[])
    {
        return impl.loadFile(systemId, data);
    }

    /**
     *  Loads a binary blob into the file system.
     *  Once in the file system, the data can be located via a call to
     *  {@link #findFile(int)}.
     *
     *  @param systemId Unique ID for the file.
     *  @param data Data to be loaded.
     */
    public static int loadFile(int systemId, char data[])
    {
        return impl.loadFile(systemId, data);
    }

    /**
     *  Loads a binary blob into the file system.
     *  Once in the file system, the data can be located via a call to
     *  {@link #findFile(int)}.
     *
     *  @param systemId Unique ID for the file.
     *  @param data Data to be loaded.
     */
    public static int loadFile(int systemId, int data[])
    {
        return impl.loadFile(systemId, data);
    }

    /**
     *  Looks up a binary blob that was previously stored in the file system.
     *
     *  @param systemId Unique ID for the file.
     */
    public static int findFile(int systemId)
    {
        return impl.findFile(systemId);
    }

    /**
     * The lock for sPushBusy only, held briefly and never across a capture.
     */
    private static Object sPushLock = new Object();
    /**
     * Guarded by sPushLock. It is true from the moment a capture thread is created until that
     * thread's capture call returns.
     */
    private static boolean sPushBusy = false;

    static private class ScreenShotTaker implements Runnable {
        private String  mTitle;
        private int     mCornerColor;
        private int     mQuality;
        public ScreenShotTaker(String s, int cornerColor, int quality) {
            mTitle = s;
            mQuality = quality;
            mCornerColor = cornerColor;
        }
        public void run() {
            // The title is converted to bytes in the platform default charset. A null title throws
            // here, on the worker thread, not in takeScreenShot.
            try {
                impl.takeScreenShot(mTitle.getBytes(),mCornerColor,mQuality);
            } finally {
                // Allow the next screenshot to start
                synchronized (sPushLock) {
                  sPushBusy = false;
                }
            }
        }
    }

    /**
     * Take a screenshot of the current display.
     *
     * @param title status bar caption for shot.
     * @param cornerColor color to plot in corner of the display so user knows which phone is which
     * @param quality  image quality specifier.
     */
    public static void takeScreenShot(String title, int cornerColor, int quality) {

        // Only one screenshot may be in progress at a time; wait for the
        // previous one to finish before starting another thread.
        while (true) {
            synchronized (sPushLock) {
                if (!sPushBusy) {
                    Thread t = new Thread(new ScreenShotTaker(title,cornerColor,quality));
                    // The flag is set inside the same lock as the test, before the thread starts.
                    // Two callers therefore cannot both see it clear and start two capture
                    // threads.
                    sPushBusy = true;
                    t.start();
                    break;
                }
            }
            // Polls every 100 ms. An interrupt is swallowed and waiting continues, so the caller
            // returns only after its own capture thread has started.
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ioe) {}
        }
        // Returns without waiting for the capture to finish. The yield only gives the new thread a
        // chance to run.
        Thread.yield();
    }

    /**
     * Used only to serialize the direct syslog dumps below.
     */
    private static Object sDirectSyslogLock = new Object();

    /**
     * Dump the object statistics.
     *
     * @param mask A mask which indicates what type of statistics should be
     *             displayed to the syslog
     */
    public static void objStats(int mask) {
        // objStats and heapInfo share one lock, so their syslog dumps never run at the same time.
        synchronized(sDirectSyslogLock) {
            impl.objStats(mask);
        }
    }

    /**
     * Dump heap information to the device's syslog.
     */
    public static void heapInfo()
    {
        synchronized(sDirectSyslogLock) {
            impl.heapInfo();
        }
    }

    /**
     * Use reduced screen depth.
     *
     * @param b <code>true</code> to use the reduced screen depth.
     */
    public static void useReducedScreenDepth( boolean b ) {
        impl.useReducedScreenDepth( b );
    }

    /**
     * Query whether the screen is in reduced depth mode or not.
     *
     * @see #useReducedScreenDepth
     * @return <code>true</code> - reduced depth, <code>false</code> - managed depth.
     */
    public static boolean isInReducedScreenDepth() {
        return impl.isInReducedScreenDepth();
    }

    /**
     * Get the capability string with the specified key.
     *
     * @param key The capability that is being tested for.
     * @throws RuntimeException if the capability is unknown.
     */
    static String getCapability(String key)
    {
        String capValue = null;
        try
        {
            // An Error thrown by the implementation is treated like a missing value. Both cases
            // end in the RuntimeException below, which names the key.
            capValue = impl.getCapability(key);
        }
        catch (Error e)
        {
            // Swallow the exception.
        }
        
        if( capValue == null )
        {
            throw new RuntimeException( "Unknown capability '" + key + "'");
        }
        return capValue;
    }

    /**
     * Ping the specified host.
     *
     * @param host The host to ping.
     *
     * @see #setPingTimeout
     *
     * @return The ping result.
     */
    public static int ping(String host)
    {
        return impl.ping(host);
    }

    /**
     * Traceroute the path to the specified host.
     *
     * @param host The host to traceroute.
     *
     * @see #setPingTimeout
     */
    public static void traceroute(String host)
    {
        impl.traceroute(host);
    }

    /**
     * These natives are bound directly on this class and do not go through impl.
     */
    public static native int getEventLogSize();
    public static native int readEventLog(byte[] data);
    public static native void clearEventLog();
    public static native void markEventLog(int flag);

    public static void hackResetRadio(final String reason)
    {
        NETDEBUG.p("Java Layer Resetting Radio: " + reason);
        // The reason is only logged, after the message prefix. The implementation receives no
        // argument.
        impl.hackResetRadio();
    }

    /**
     * Notify the lower level that a GPRS MAC error that has occurred.
     */
    public static void notifyGprsMacError()
    {
        impl.notifyGprsMacError();
    }

    /**
     * Notify the lower level that a slot allocation error that has occurred.
     */
    public static void notifySlotAllocationError()
    {
        impl.notifySlotAllocationError();
    }

    /**
     * Let's the HW know the start of a period of activity.
     */
    public static void startBusy()
    {
        impl.startBusy();
    }
    
    /**
     * Let's the HW know the end of a period of activity.
     */
    public static void stopBusy()
    {
        impl.stopBusy();
    }

    /**
     * Attempts to cancel any outstanding modem passthrough mode.
     */
    public static void cancelModemPassthroughMode()
    {
        impl.cancelModemPassthroughMode();
    }

    /**
     * Install system packages through the hardware implementation.
     */
    private static int installSystemPackage(byte[][] pkgs, int len,
                                            int[] pkgDestinations,
                                            String pkgIds, String mode) {

        // Both public overloads end here after building the destination array.
        return impl.installSystemPackage(pkgs, len, pkgDestinations, pkgIds, mode);
    }

    public static int installSystemPackage(byte[] pkgs, String pkgIds, String type) {
        // The single package is wrapped so it can take the array path.
        byte[][] pkgArray = new byte[1][];
        // Two destination slots for the single package. With a count of 0 this matches the other
        // overload's formula: (1 - 0) * 2 = 2.
        int[] pkgDestinations = new int[2];
        pkgArray[0] = pkgs;
        return installSystemPackage(pkgArray, 0, pkgDestinations, pkgIds, type);
    }

    public static int installSystemPackage(byte[][] pkgs, int pkgCount, String pkgIds, String type) {
       // Two destination slots are allocated for each package from pkgCount to the end of the
       // array, so 5 packages with pkgCount 2 give 6 ints. A pkgCount larger than pkgs.length
       // makes the size negative and throws NegativeArraySizeException, and a null pkgs throws
       // NullPointerException.
       int[] pkgDestinations = new int[(pkgs.length-pkgCount)*2];
       return installSystemPackage(pkgs,pkgCount,pkgDestinations,pkgIds,type);
    }

    public static int removeBundleFromFlash(Bundle app) {
        return impl.removeBundleFromFlash(app);
    }

    public static int saveBundleToFlash(Bundle app) {
        return impl.saveBundleToFlash(app);
    }

    public static boolean isBundleSavedToFlash(Bundle app) {
        return impl.isBundleSavedToFlash(app);
    }

    /**
     * Send an IRXModem file.
     *
     * @param chunk The chunk of data to send.
     */
    public static void sendIRXmodem(byte[] chunk) throws IOException {
        impl.sendIRXmodem(chunk);
    }

    /**
     * Recv an IRXModem file.
     *
     * @param chunk The buffer to use when receiving the data.
     */
    public static int recvIRXmodem(byte[] chunk) throws IOException {
        return impl.recvIRXmodem(chunk);
    }

    /**
     * Get the hardware version number.
     *
     * @return The hardware's version number.
     */
    public static int getHardwareVersion() {
        return impl.getHardwareVersion();
    }

    /**
     * Native like the event-log methods, so impl is not involved.
     */
    public native static void execCommand(String cmd);
    public native static void _crash(String msg);

    /**
     * The body is empty, so the reset flag has no effect.
     */
    public static final void removeConfigOverrides(boolean reset) {
    }

    public static final boolean configOverrideLock() {
        return false;
    }

    /**
     * Crash requests are ignored; this method does nothing.
     * 
     * @param msg The crash error message.
     */
    public static void crash(String msg) {
    }
    
    /**
     * Always false, whatever the keys are doing.
     */
    public static final boolean isAnyButtonDown() {
        return false;
    }

    public static final String getUniqueID(int length) {
        // Returns the first length characters of a fixed 64-character pattern, so every call with
        // the same length gives the same string. A length above 64 or below 0 throws
        // StringIndexOutOfBoundsException.
        return ("0123456789ABCDEF0123456789ABCDEF"+
                "0123456789ABCDEF0123456789ABCDEF").substring(0,length);
    }

    public static final boolean isRemoteEnabled() {
        return false;
    }

    /**
     * Null until installImpl runs. Every method that delegates to it throws NullPointerException
     * before then.
     */
    private static HardwareImpl impl;

    /**
     * Guards the trackball preferences together with the hardware calls that apply them.
     */
    private static Object sTrackballLock = new Object();
}
