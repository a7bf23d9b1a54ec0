package danger.util;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.internal.LocaleResources;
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
        return getAppOrSysString(LocaleResources.ID_DECIMAL_SEPARATOR);
    }

    /**
     * Returns the character used to separate thousands in numbers; on the
     * US locale, for example, that is the comma character, ",".
     */
    public static final String getThousandsSeparator()
    {
        return getAppOrSysString(LocaleResources.ID_THOUSANDS_SEPARATOR);
    }

    /**
     * Returns an array of Strings containing full month names.
     */
    public static final String[] getLongMonths()
    {
        String[] longMonths = {
            getAppOrSysString(LocaleResources.ID_JANUARY),
            getAppOrSysString(LocaleResources.ID_FEBRUARY),
            getAppOrSysString(LocaleResources.ID_MARCH),
            getAppOrSysString(LocaleResources.ID_APRIL),
            getAppOrSysString(LocaleResources.ID_MAY),
            getAppOrSysString(LocaleResources.ID_JUNE),
            getAppOrSysString(LocaleResources.ID_JULY),
            getAppOrSysString(LocaleResources.ID_AUGUST),
            getAppOrSysString(LocaleResources.ID_SEPTEMBER),
            getAppOrSysString(LocaleResources.ID_OCTOBER),
            getAppOrSysString(LocaleResources.ID_NOVEMBER),
            getAppOrSysString(LocaleResources.ID_DECEMBER),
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
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_JANUARY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_FEBRUARY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_MARCH),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_APRIL),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_MAY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_JUNE),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_JULY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_AUGUST),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_SEPTEMBER),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_OCTOBER),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_NOVEMBER),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_DECEMBER),
        };
        return longMonths;
    }

    /**
     * Returns an array of Strings containing abbreviated month names.
     */
    public static final String[] getShortMonths()
    {
        String[] shortMonths = {
            getAppOrSysString(LocaleResources.ID_JANUARY_SHORT),
            getAppOrSysString(LocaleResources.ID_FEBRUARY_SHORT),
            getAppOrSysString(LocaleResources.ID_MARCH_SHORT),
            getAppOrSysString(LocaleResources.ID_APRIL_SHORT),
            getAppOrSysString(LocaleResources.ID_MAY_SHORT),
            getAppOrSysString(LocaleResources.ID_JUNE_SHORT),
            getAppOrSysString(LocaleResources.ID_JULY_SHORT),
            getAppOrSysString(LocaleResources.ID_AUGUST_SHORT),
            getAppOrSysString(LocaleResources.ID_SEPTEMBER_SHORT),
            getAppOrSysString(LocaleResources.ID_OCTOBER_SHORT),
            getAppOrSysString(LocaleResources.ID_NOVEMBER_SHORT),
            getAppOrSysString(LocaleResources.ID_DECEMBER_SHORT),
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
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_JANUARY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_FEBRUARY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_MARCH_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_APRIL_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_MAY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_JUNE_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_JULY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_AUGUST_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_SEPTEMBER_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_OCTOBER_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_NOVEMBER_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_DECEMBER_SHORT),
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
            getAppOrSysString(LocaleResources.ID_SUNDAY),
            getAppOrSysString(LocaleResources.ID_MONDAY),
            getAppOrSysString(LocaleResources.ID_TUESDAY),
            getAppOrSysString(LocaleResources.ID_WEDNESDAY),
            getAppOrSysString(LocaleResources.ID_THURSDAY),
            getAppOrSysString(LocaleResources.ID_FRIDAY),
            getAppOrSysString(LocaleResources.ID_SATURDAY),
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
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_SUNDAY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_MONDAY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_TUESDAY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_WEDNESDAY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_THURSDAY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_FRIDAY),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_SATURDAY),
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
            getAppOrSysString(LocaleResources.ID_SUNDAY_SHORT),
            getAppOrSysString(LocaleResources.ID_MONDAY_SHORT),
            getAppOrSysString(LocaleResources.ID_TUESDAY_SHORT),
            getAppOrSysString(LocaleResources.ID_WEDNESDAY_SHORT),
            getAppOrSysString(LocaleResources.ID_THURSDAY_SHORT),
            getAppOrSysString(LocaleResources.ID_FRIDAY_SHORT),
            getAppOrSysString(LocaleResources.ID_SATURDAY_SHORT),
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
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_SUNDAY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_MONDAY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_TUESDAY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_WEDNESDAY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_THURSDAY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_FRIDAY_SHORT),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_SATURDAY_SHORT),
        };
        return shortDays;
    }

    /**
     * Returns an array of Strings containing abbreviated AM and PM names.
     */
    public static final String[] getAMPM()
    {
        String[] amPm = {
            getAppOrSysString(LocaleResources.ID_AM),
            getAppOrSysString(LocaleResources.ID_PM),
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
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_AM),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_PM),
        };
        return amPm;
    }

    /**
     * Returns an array of Strings containing the BC and AD names.
     */
    public static final String[] getEras()
    {
        String[] eras = {
            getAppOrSysString(LocaleResources.ID_ERA_BEFORE1),
            getAppOrSysString(LocaleResources.ID_ERA_AFTER0),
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
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_ERA_BEFORE1),
            ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_ERA_AFTER0),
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
        int result = StringUtils.toInt(getAppOrSysString(LocaleResources.ID_FIRST_DAY_OF_WEEK));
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
        int result = StringUtils.toInt(ResourceDatabase.getSysLocaleString(localeString, LocaleResources.ID_FIRST_DAY_OF_WEEK));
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
        return getAppOrSysString(LocaleResources.ID_SHORT_4DIG_DATE);
    }

    /**
     * Returns a short form date format that may have only two digits for the
     * year.
     */
    public static final String getShortDateFormat()
    {
        return getAppOrSysString(LocaleResources.ID_SHORT_DATE);
    }

    /**
     * A more succinct form than {@link #getShortDateFormat()}, it omits the
     * year part.
     */
    public static final String getShortDateNoYearFormat()
    {
        return getAppOrSysString(LocaleResources.ID_SHORT_DATE_NO_YEAR);
    }

    /**
     * A format that is less abbreviated than the short date format.
     */
    public static final String getMediumDateFormat()
    {
        return getAppOrSysString(LocaleResources.ID_MEDIUM_DATE);
    }

    /**
     * A format that is less abbreviated than the medium date format.
     */
    public static final String getLongDateFormat()
    {
        return getAppOrSysString(LocaleResources.ID_LONG_DATE);
    }

    /**
     * The format that is the least abbreviated of all the date formats.
     */
    public static final String getFullDateFormat()
    {
        return getAppOrSysString(LocaleResources.ID_FULL_DATE);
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
                ? LocaleResources.ID_MINIMAL_TIME_12
                : LocaleResources.ID_MINIMAL_TIME_24;
            break;
          case SHORTER_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? LocaleResources.ID_SHORTER_TIME_12
                : LocaleResources.ID_SHORTER_TIME_24;
            break;
          case SHORT_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? LocaleResources.ID_SHORT_TIME_12
                : LocaleResources.ID_SHORT_TIME_24;
            break;
          case MEDIUM_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? LocaleResources.ID_MEDIUM_TIME_12
                : LocaleResources.ID_MEDIUM_TIME_24;
            break;
          case LONG_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? LocaleResources.ID_LONG_TIME_12
                : LocaleResources.ID_LONG_TIME_24;
            break;
          case FULL_TIME_FORMAT:
            which =
                (timeFormat == 12)
                ? LocaleResources.ID_FULL_TIME_12
                : LocaleResources.ID_FULL_TIME_24;
            break;
          // An unknown type is treated like the minimal format.
          default:
            which =
                (timeFormat == 12)
                ? LocaleResources.ID_MINIMAL_TIME_12
                : LocaleResources.ID_MINIMAL_TIME_24;
            break;
        }
        return getAppOrSysString(which);
    }

    /**
     * A format for the combination date and time.
     */
    public static final String getDateTimePattern()
    {
        return getAppOrSysString(LocaleResources.ID_DATE_TIME_PATTERN);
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
		 return Strings.get(LocaleResources.ID_SHIFT_GLYPH).charAt(0);
	 }
}
