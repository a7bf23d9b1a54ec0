package danger.internal;

import danger.system.Hardware;
import danger.system.Settings;
import danger.util.ZoneInfo;

/**
 * A time zone of the platform, known by a small int id that is saved in the settings and sent to
 * the service. The offsets and daylight saving rules come from the Java zone behind it. Offsets
 * are in seconds east of GMT; the times passed in are Unix times in milliseconds.
 *
 * Ids 12 to 37 are the fixed offsets GMT-12 to GMT+13, so 24 is GMT.
 */
public final class TimeZone
{
    private final static int FIRST_GMT_ID = 12;
    private final static int GMT_ID = 24;
    /**
     * 37 - 12 + 1 = 26 fixed zones, offsets -12 to +13 hours.
     */
    private final static int LAST_GMT_ID = 37;

    // The named zones, by id. The fixed GMT offsets are added between them.
    private final static int[] NAMED_IDS =
    {
        1, 2, 3, 4, 5, 6, 8, 10, 11,
        40, 43, 44, 50, 52, 55, 56, 58, 62, 77, 78, 79, 80
    };

    private final static String[] NAMED_JAVA_IDS =
    {
        "America/Halifax",          // 1   Atlantic
        "America/New_York",         // 2   Eastern
        "America/Chicago",          // 3   Central
        "America/Denver",           // 4   Mountain
        "America/Los_Angeles",      // 5   Pacific
        "America/Anchorage",        // 6   Alaska
        "America/Phoenix",          // 8   Arizona
        "Pacific/Honolulu",         // 10  Hawaii
        "Pacific/Pago_Pago",        // 11  Samoa
        "America/St_Johns",         // 40  Newfoundland
        "Europe/London",            // 43
        "Europe/Paris",             // 44  Central Europe
        "Asia/Tehran",              // 50
        "Asia/Kabul",               // 52
        "Asia/Kolkata",             // 55
        "Asia/Kathmandu",           // 56
        "Asia/Rangoon",             // 58
        "Australia/Adelaide",       // 62
        "Australia/Brisbane",       // 77
        "Australia/Lord_Howe",      // 78
        "America/Puerto_Rico",      // 79
        "Pacific/Chatham",          // 80
    };

    // All zones in id order; built by init()
    private static TimeZone[] sZones;
    private static TimeZone sDefault;
    private static boolean sRestored;

    private final int mID;
    private final java.util.TimeZone mJavaTimeZone;

    private TimeZone(int id, java.util.TimeZone javaTimeZone)
    {
        mID = id;
        mJavaTimeZone = javaTimeZone;
    }

    /**
     * Builds the table of zones. Every lookup calls this, so it only needs calling early to have
     * the zone rules loaded before they are first used.
     */
    public static synchronized void init()
    {
        if (sZones != null)
            return;

        // 22 named plus 26 fixed gives 48 slots, which holds only while no named id lies between
        // 12 and 37.
        TimeZone[] zones = new TimeZone[NAMED_IDS.length + LAST_GMT_ID - FIRST_GMT_ID + 1];
        int count = 0;
        int named = 0;
        // Ids are walked upward, so NAMED_IDS must stay sorted and in step with NAMED_JAVA_IDS.
        for (int id = 0; id <= NAMED_IDS[NAMED_IDS.length - 1]; id++)
        {
            String javaID = null;
            if (id >= FIRST_GMT_ID && id <= LAST_GMT_ID)
            {
                // The Etc zones count their sign the POSIX way, so Etc/GMT+8 is 8 hours west.
                int hours = id - GMT_ID;
                // For example, id 16 gives hours -8 and "Etc/GMT+8"; id 31 gives "Etc/GMT-7".
                javaID = (hours == 0) ? "GMT" : ("Etc/GMT" + ((hours < 0) ? "+" : "-") + Math.abs(hours));
            }
            else if (NAMED_IDS[named] == id)
            {
                javaID = NAMED_JAVA_IDS[named++];
            }
            if (javaID != null)
                zones[count++] = new TimeZone(id, ZoneInfo.getTimeZone(javaID));
        }
        // Published only once complete, so no lookup sees a partly filled table.
        sZones = zones;
    }

    public static int getCount()
    {
        init();
        return sZones.length;
    }

    public static TimeZone getTimeZoneAt(int index)
    {
        init();
        return sZones[index];
    }

    /** Returns the zone with the given id, or null when there is none. */
    public static TimeZone getTimeZone(int id)
    {
        init();
        for (int i = 0; i < sZones.length; i++)
        {
            if (sZones[i].mID == id)
                return sZones[i];
        }
        return null;
    }

    /** Returns the fixed zone GMT+hours (hours from -12 to 13), or null outside that range. */
    public static TimeZone getTimeZoneFromGMTOffset(int hours)
    {
        // Hours -12 maps to id 12 and hours 13 to id 37.
        if (hours < FIRST_GMT_ID - GMT_ID || hours > LAST_GMT_ID - GMT_ID)
            return null;
        return getTimeZone(GMT_ID + hours);
    }

    /**
     * Returns the zone whose offset at the given time is quarterHours * 15 minutes, or null when
     * no zone has it. The named zones are preferred to the fixed GMT offsets, and among them the
     * lower id wins.
     *
     * @param time Unix time in milliseconds
     */
    public static TimeZone getTimeZoneFromQuarterHourGMTOffset(int quarterHours, long time)
    {
        init();
        // Quarter hours to seconds: 22 gives 22 * 15 * 60 = 19800, that is 5:30.
        int offset = quarterHours * 15 * 60;
        for (int pass = 0; pass < 2; pass++)
        {
            for (int i = 0; i < sZones.length; i++)
            {
                TimeZone tz = sZones[i];
                boolean fixed = (tz.mID >= FIRST_GMT_ID && tz.mID <= LAST_GMT_ID);
                // Pass 0 looks only at named zones, pass 1 only at the fixed GMT ones.
                if (fixed == (pass == 1) && tz.getOffset(time) == offset)
                    return tz;
            }
        }
        return null;
    }

    /**
     * Returns the zone of the table with the same Java zone ID, or else a zone with id 0 that
     * follows the given Java zone.
     */
    public static TimeZone newFromJavaTimeZone(java.util.TimeZone javaTimeZone)
    {
        init();
        String javaID = javaTimeZone.getID();
        for (int i = 0; i < sZones.length; i++)
        {
            if (sZones[i].mJavaTimeZone.getID().equals(javaID))
                return sZones[i];
        }
        // Id 0 is not in the table, so getTimeZone(0) never returns this zone.
        return new TimeZone(0, javaTimeZone);
    }

    /** The zone set with setDefault, or else the one of the Java default zone. */
    public static synchronized TimeZone getDefault()
    {
        // Taken once; a later change of the Java default zone is not followed unless setDefault is
        // called.
        if (sDefault == null)
            sDefault = newFromJavaTimeZone(java.util.TimeZone.getDefault());
        return sDefault;
    }

    /**
     * Makes the zone with the given id the default: it is saved in the settings and given to
     * Java and the hardware clock. An unknown id is ignored.
     */
    public static void setDefault(int id)
    {
        TimeZone tz = getTimeZone(id);
        if (tz == null)
            return;

        // Only the two fields are set under the lock; the settings, Java default and hardware
        // clock are updated after it.
        synchronized (TimeZone.class)
        {
            sDefault = tz;
            sRestored = true;
        }
        Settings.setIntValue(Settings.TIME_ZONE_ID, id);
        java.util.TimeZone.setDefault(tz.mJavaTimeZone);
        // The offset at this moment, daylight saving included, in seconds.
        Hardware.setTimeZoneOffset(tz.getOffset());
    }

    /**
     * Returns whether the default zone has been set since the last call, and clears that flag.
     */
    public static synchronized boolean hasBeenRestored()
    {
        // Read and cleared under one lock, so each setDefault is reported to one caller only.
        boolean restored = sRestored;
        sRestored = false;
        return restored;
    }

    public int getID()
    {
        return mID;
    }

    public String getDisplayName()
    {
        return mJavaTimeZone.getDisplayName();
    }

    /** The offset from GMT now, in seconds. */
    public int getOffset()
    {
        return getOffset(System.currentTimeMillis());
    }

    /**
     * The offset from GMT at the given time, in seconds.
     *
     * @param time Unix time in milliseconds
     */
    public int getOffset(long time)
    {
        // Java gives milliseconds: -18000000 becomes -18000 seconds.
        return mJavaTimeZone.getOffset(time) / 1000;
    }

    public boolean useDaylightTime()
    {
        return mJavaTimeZone.useDaylightTime();
    }

    /** @param time Unix time in milliseconds */
    public boolean inDaylightTime(long time)
    {
        return mJavaTimeZone.inDaylightTime(new java.util.Date(time));
    }

    public java.util.TimeZone getJavaTimeZone()
    {
        return mJavaTimeZone;
    }
}
