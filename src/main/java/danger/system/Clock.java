/*
 * Keeps one cached, formatted time string and sends an event to the registered listeners whenever
 * it is rebuilt. getTimeString builds the string lazily on first use, while update rebuilds it,
 * notifies listeners and resyncs the time zone offset when the hour changes. Both take sLock,
 * which also guards listener registration.
 */
package danger.system;

import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.util.LocaleUtils;
import danger.util.SimpleWeakList;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 * Keeps the formatted time string and notifies registered listeners
 * on every update.
 */
public class Clock {

    private Clock()
    {
    }

    /**
     * Register a listener to receive the time change events.
     */
    public static void RegisterListener(Listener list)
    {
        synchronized(sLock) {
            Clock.sListeners.add(list);
        }
    }

    public static String getTimeString()
    {
        if (Clock.sTimeString == null) {
            synchronized(Clock.sLock) {
                // The second check under the lock lets only the first of several racing callers
                // build the string; later ones see it already set.
                if (Clock.sTimeString == null) {
                    updateTimeString();
                }
            }
        }
        return Clock.sTimeString;
    }

    public static void update()
    {
        synchronized(Clock.sLock) {
            updateTimeString();
            Clock.sListeners.forEachAccept();

            int secs = Hardware.getDate();

            /* If the hour changed, resync the time zone offset correction. */
            int hour = secs / 60 / 60;
            if (hour != Clock.sOldHour) {
                Hardware.fixTimeZoneOffset(secs);
            }

            Clock.sOldHour = hour;
        }
    }

    private static void updateTimeString()
    {
        int id = LocaleResources.ID_MENU_CLOCK_PATTERN;
        String format = StringFormat.withFormat(
                ResourceDatabase.getSysString(id),
                LocaleUtils.getShortTimeFormat());
        Date date;
        synchronized(Clock.sDateLock) {
            date = new Date();
        }
        Clock.sTimeString = DateFormat.withFormat(format, date);
    }

    public static void setTrackMinutes(boolean trackMinutes)
    {
        /* Does nothing. */
    }

    private static Object sLock = new Object();

    private static Object sDateLock = new Object();

    private static ClockListeners sListeners = new ClockListeners();

    private static class ClockListeners extends SimpleWeakList {

        @Override
        protected void accept(Object obj)
        {
            ((Listener)obj).sendEvent(-33667);
        }
    }

    private static String sTimeString;

    private static int sOldHour;
}
