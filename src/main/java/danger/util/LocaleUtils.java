package danger.util;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.system.Settings;
import danger.system.Strings;

/**
 * Code for manipulating locale-specific information.
 */
public class LocaleUtils
{
    /** This utility class cannot be instantiated. */
    private LocaleUtils() {
    }

    /**
     * Returns the character used for a decimal separator in numbers; on the
     * US locale, for example, that is the period character, ".".
     */
    public static final String getDecimalSeparator()
    {
        // A negative id names a shared resource string; the current app's resources get the first
        // chance to supply it.
        return getAppOrSysString(-2043);
    }

    /**
     * Returns the character used to separate thousands in numbers; on the
     * US locale, for example, that is the comma character, ",".
     */
    public static final String getThousandsSeparator()
    {
        return getAppOrSysString(-2044);
    }

    /**
     * Returns an array of Strings containing full month names.
     */
    public static final String[] getLongMonths()
    {
        String[] longMonths = {
            getAppOrSysString(-2015),
            getAppOrSysString(-2016),
            getAppOrSysString(-2017),
            getAppOrSysString(-2018),
            getAppOrSysString(-2019),
            getAppOrSysString(-2020),
            getAppOrSysString(-2021),
            getAppOrSysString(-2022),
            getAppOrSysString(-2023),
            getAppOrSysString(-2024),
            getAppOrSysString(-2025),
            getAppOrSysString(-2026),
        };
        return longMonths;
    }

    /**
     * Returns an array of Strings containing full month names of the
     * specified system locale.
     */
    public static final String[] getLongMonths(String localeString)
    {
        String[] longMonths = {
            ResourceDatabase.getSysLocaleString(localeString, -2015),
            ResourceDatabase.getSysLocaleString(localeString, -2016),
            ResourceDatabase.getSysLocaleString(localeString, -2017),
            ResourceDatabase.getSysLocaleString(localeString, -2018),
            ResourceDatabase.getSysLocaleString(localeString, -2019),
            ResourceDatabase.getSysLocaleString(localeString, -2020),
            ResourceDatabase.getSysLocaleString(localeString, -2021),
            ResourceDatabase.getSysLocaleString(localeString, -2022),
            ResourceDatabase.getSysLocaleString(localeString, -2023),
            ResourceDatabase.getSysLocaleString(localeString, -2024),
            ResourceDatabase.getSysLocaleString(localeString, -2025),
            ResourceDatabase.getSysLocaleString(localeString, -2026),
        };
        return longMonths;
    }

    /**
     * Returns an array of Strings containing abbreviated month names.
     */
    public static final String[] getShortMonths()
    {
        String[] shortMonths = {
            getAppOrSysString(-2027),
            getAppOrSysString(-2028),
            getAppOrSysString(-2029),
            getAppOrSysString(-2030),
            getAppOrSysString(-2031),
            getAppOrSysString(-2032),
            getAppOrSysString(-2033),
            getAppOrSysString(-2034),
            getAppOrSysString(-2035),
            getAppOrSysString(-2036),
            getAppOrSysString(-2037),
            getAppOrSysString(-2038),
        };
        return shortMonths;
    }

    /**
     * Returns an array of Strings containing abbreviated month names of the
     * specified system locale.
     */
    public static final String[] getShortMonths(String localeString)
    {
        String[] shortMonths = {
            ResourceDatabase.getSysLocaleString(localeString, -2027),
            ResourceDatabase.getSysLocaleString(localeString, -2028),
            ResourceDatabase.getSysLocaleString(localeString, -2029),
            ResourceDatabase.getSysLocaleString(localeString, -2030),
            ResourceDatabase.getSysLocaleString(localeString, -2031),
            ResourceDatabase.getSysLocaleString(localeString, -2032),
            ResourceDatabase.getSysLocaleString(localeString, -2033),
            ResourceDatabase.getSysLocaleString(localeString, -2034),
            ResourceDatabase.getSysLocaleString(localeString, -2035),
            ResourceDatabase.getSysLocaleString(localeString, -2036),
            ResourceDatabase.getSysLocaleString(localeString, -2037),
            ResourceDatabase.getSysLocaleString(localeString, -2038),
        };
        return shortMonths;
    }

    /**
     * Returns an array of Strings containing full day names.
     */
    public static final String[] getLongDays()
    {
        // The array starts at Sunday (-2007) and then runs -2001 through -2006, so index 0 is
        // Sunday no matter how the ids are numbered.
        String[] longDays = {
            getAppOrSysString(-2007),
            getAppOrSysString(-2001),
            getAppOrSysString(-2002),
            getAppOrSysString(-2003),
            getAppOrSysString(-2004),
            getAppOrSysString(-2005),
            getAppOrSysString(-2006),
        };
        return longDays;
    }

    /**
     * Returns an array of Strings containing full day names of the
     * specified system locale.
     */
    public static final String[] getLongDays(String localeString)
    {
        String[] longDays = {
            ResourceDatabase.getSysLocaleString(localeString, -2007),
            ResourceDatabase.getSysLocaleString(localeString, -2001),
            ResourceDatabase.getSysLocaleString(localeString, -2002),
            ResourceDatabase.getSysLocaleString(localeString, -2003),
            ResourceDatabase.getSysLocaleString(localeString, -2004),
            ResourceDatabase.getSysLocaleString(localeString, -2005),
            ResourceDatabase.getSysLocaleString(localeString, -2006),
        };
        return longDays;
    }

    /**
     * Returns an array of Strings containing abbreviated day names.
     */
    public static final String[] getShortDays()
    {
        // Uses the same Sunday-first order as getLongDays, starting with id -2014.
        String[] shortDays = {
            getAppOrSysString(-2014),
            getAppOrSysString(-2008),
            getAppOrSysString(-2009),
            getAppOrSysString(-2010),
            getAppOrSysString(-2011),
            getAppOrSysString(-2012),
            getAppOrSysString(-2013),
        };
        return shortDays;
    }

    /**
     * Returns an array of Strings containing abbreviated day names of the
     * specified system locale.
     */
    public static final String[] getShortDays(String localeString)
    {
        String[] shortDays = {
            ResourceDatabase.getSysLocaleString(localeString, -2014),
            ResourceDatabase.getSysLocaleString(localeString, -2008),
            ResourceDatabase.getSysLocaleString(localeString, -2009),
            ResourceDatabase.getSysLocaleString(localeString, -2010),
            ResourceDatabase.getSysLocaleString(localeString, -2011),
            ResourceDatabase.getSysLocaleString(localeString, -2012),
            ResourceDatabase.getSysLocaleString(localeString, -2013),
        };
        return shortDays;
    }

    /**
     * Returns an array of Strings containing abbreviated AM and PM names.
     */
    public static final String[] getAMPM()
    {
        String[] amPm = {
            getAppOrSysString(-2039),
            getAppOrSysString(-2040),
        };
        return amPm;
    }

    /**
     * Returns an array of Strings containing abbreviated AM and PM names of
     * the specified system locale.
     */
    public static final String[] getAMPM(String localeString)
    {
        String[] amPm = {
            ResourceDatabase.getSysLocaleString(localeString, -2039),
            ResourceDatabase.getSysLocaleString(localeString, -2040),
        };
        return amPm;
    }

    /**
     * Returns an array of Strings containing the BC and AD names.
     */
    public static final String[] getEras()
    {
        String[] eras = {
            getAppOrSysString(-2041),
            getAppOrSysString(-2042),
        };
        return eras;
    }

    /**
     * Returns an array of Strings containing the BC and AD names of the
     * specified system locale.
     */
    public static final String[] getEras(String localeString)
    {
        String[] eras = {
            ResourceDatabase.getSysLocaleString(localeString, -2041),
            ResourceDatabase.getSysLocaleString(localeString, -2042),
        };
        return eras;
    }

    /**
     * Returns an int specifying the day of the week on which weeks begin
     * in the current locale.  The values returned by this method are
     * 1 (Sunday) or 2 (Monday); any other stored value yields 1.
     */
    public static final int getFirstDayOfWeek()
    {
        int result = StringUtils.toInt(getAppOrSysString(-2053));
        // A missing or unreadable value, which becomes something other than 1 or 2, falls back to
        // Sunday.
        if (result != 1 && result != 2) {
            result = 1;
        }
        return result;
    }

    /**
     * Returns an int specifying the day of the week on which weeks begin
     * in the specified system locale: 1 (Sunday) or 2 (Monday).
     */
    public static final int getFirstDayOfWeek(String localeString)
    {
        int result = StringUtils.toInt(ResourceDatabase.getSysLocaleString(localeString, -2053));
        if (result != 1 && result != 2) {
            result = 1;
        }
        return result;
    }

    /**
     * Returns a short form date format that is guaranteed to have four digits
     * for the year.
     */
    public static final String getShort4DigDateFormat()
    {
        return getAppOrSysString(-2058);
    }

    /**
     * Returns a short form date format that may have only two digits for the
     * year.
     */
    public static final String getShortDateFormat()
    {
        return getAppOrSysString(-2050);
    }

    /**
     * A more succinct form than {@link #getShortDateFormat()}, it omits the
     * year part.
     */
    public static final String getShortDateNoYearFormat()
    {
        return getAppOrSysString(-2077);
    }

    /**
     * A format that is less abbreviated than the short date format.
     */
    public static final String getMediumDateFormat()
    {
        return getAppOrSysString(-2049);
    }

    /**
     * A format that is less abbreviated than the medium date format.
     */
    public static final String getLongDateFormat()
    {
        return getAppOrSysString(-2048);
    }

    /**
     * The format that is the least abbreviated of all the date formats.
     */
    public static final String getFullDateFormat()
    {
        return getAppOrSysString(-2047);
    }

    /**
     * The most minimal format for time.
     */
    public static final String getMinimalTimeFormat()
    {
        return getTimeFormat(MINIMAL_TIME_FORMAT);
    }

    /**
     * A format for time slightly longer than the minimal one.
     */
    public static final String getShorterTimeFormat()
    {
        return getTimeFormat(SHORTER_TIME_FORMAT);
    }

    /**
     * The short format for time.
     */
    public static final String getShortTimeFormat()
    {
        return getTimeFormat(SHORT_TIME_FORMAT);
    }

    /**
     * The medium format for time.
     */
    public static final String getMediumTimeFormat()
    {
        return getTimeFormat(MEDIUM_TIME_FORMAT);
    }

    /**
     * The long format for time.
     */
    public static final String getLongTimeFormat()
    {
        return getTimeFormat(LONG_TIME_FORMAT);
    }

    /**
     * The full format for time.
     */
    public static final String getFullTimeFormat()
    {
        return getTimeFormat(FULL_TIME_FORMAT);
    }

    // Picks the 12- or 24-hour resource depending on the user's setting.
    private static final String getTimeFormat(int type)
    {
        // Only the value 12 chooses the 12-hour resources; any other setting chooses the 24-hour
        // ones.
        int timeFormat = Settings.getTimeFormat();
        int which;
        switch (type) {
          case MINIMAL_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? -2046
                : -2073;
            break;
          case SHORTER_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? -2045
                : -2057;
            break;
          case SHORT_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? -2067
                : -2071;
            break;
          case MEDIUM_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? -2066
                : -2070;
            break;
          case LONG_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? -2065
                : -2069;
            break;
          case FULL_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? -2064
                : -2068;
            break;
          // An unknown type is treated like the minimal format.
          default:
            which =
                (timeFormat == 12)
                ? -2046
                : -2073;
            break;
        }
        return getAppOrSysString(which);
    }

    /**
     * A format for the combination date and time.
     */
    public static final String getDateTimePattern()
    {
        return getAppOrSysString(-2051);
    }

    /**
     * Returns a string representing the language code for the
     * specified locale string.  The locale string is 5 characters
     * long where the first two are = the language code and the second
     * pair of 2 letters is the region.
     */
    public static final String getLanguageFromString(String localeString)
    {
        // Throws if the string is shorter than 2 characters; for example "en_US" gives "en".
        return localeString.substring(0, 2);
    }

    /**
     * Returns a string representing the region for the specified
     * locale string.  The locale string is 5 characters long
     * where the first two are = the language code and the second
     * pair of 2 letters is the region.
     */
    public static final String getRegionFromString(String localeString)
    {
        // Position 2 is taken to be a separator, so "en_US" gives "US".
        if (localeString.length() >= 5)
        {
            return localeString.substring(3, 5);
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns a string representing the variant for this locale.  This
     * corresponds to anything after the fifth character of the string.
     */
    public static final String getVariantFromString(String localeString)
    {
        if (localeString.length() > 5)
        {
            // For example "en_US_POSIX" gives "_POSIX", separator included.
            return localeString.substring(5);
        }
        else
        {
            return "";
        }
    }

    /**
     * Falls back to the system resources when no app is current, so the method still works outside
     * an app.
     */
    private static final String getAppOrSysString(int resid)
    {
        Application app = Application.getCurrentApp();
        return
            (app != null)
            ? app.getResources().getString(resid)
            : ResourceDatabase.getSysString(resid);
    }


    private final static int MINIMAL_TIME_FORMAT = 0;
    private final static int SHORTER_TIME_FORMAT = 1;
    private final static int SHORT_TIME_FORMAT   = 2;
    private final static int MEDIUM_TIME_FORMAT  = 3;
    private final static int LONG_TIME_FORMAT    = 4;
    private final static int FULL_TIME_FORMAT    = 5;
	
	/**
	 * Returns an char representing the symbol used on the onscreen QWERTY
	 * keyboard for the Shift key.
	*/	
	 public static final char getShiftGlyph()
	 {
		 // Assumes the resource string is not empty; charAt(0) throws otherwise.
		 return Strings.get(-2078).charAt(0);
	 }
}
