package danger.internal;

/**
 * The LocaleResources interface is an internal interface which defines
 * the ids of all of the resources which are contained in a Locale.
 */
public interface LocaleResources
{
	/**
	 * Resource ids of a Locale, all negative and numbered downward from -2000. Each id must stay
	 * unique, because a lookup by id must find exactly one resource.
	 */
	public static final int ID_LOCALE_NAME = -2000;
	
	// days of the week
	public static final int ID_MONDAY = -2001;
	/**
	 * The weekday ids run consecutively from Monday, so weekday n (0 = Monday) is ID_MONDAY - n.
	 */
	public static final int ID_TUESDAY = -2002;
	public static final int ID_WEDNESDAY = -2003;
	public static final int ID_THURSDAY = -2004;
	public static final int ID_FRIDAY = -2005;
	public static final int ID_SATURDAY = -2006;
	public static final int ID_SUNDAY = -2007;
	
	// abbreviated days of the week
	public static final int ID_MONDAY_SHORT = -2008;
	/**
	 * Short weekday names follow the same consecutive order, starting at ID_MONDAY_SHORT.
	 */
	public static final int ID_TUESDAY_SHORT = -2009;
	public static final int ID_WEDNESDAY_SHORT = -2010;
	public static final int ID_THURSDAY_SHORT = -2011;
	public static final int ID_FRIDAY_SHORT = -2012;
	public static final int ID_SATURDAY_SHORT = -2013;
	public static final int ID_SUNDAY_SHORT = -2014;
	
	// months
	public static final int ID_JANUARY = -2015;
	/**
	 * Month ids are consecutive from January, so month m (0-based) is ID_JANUARY - m. For example,
	 * March is -2015 - 2 = -2017.
	 */
	public static final int ID_FEBRUARY = -2016;
	public static final int ID_MARCH = -2017;
	public static final int ID_APRIL = -2018;
	public static final int ID_MAY = -2019;
	public static final int ID_JUNE = -2020;
	public static final int ID_JULY = -2021;
	public static final int ID_AUGUST = -2022;
	public static final int ID_SEPTEMBER = -2023;
	public static final int ID_OCTOBER = -2024;
	public static final int ID_NOVEMBER = -2025;
	public static final int ID_DECEMBER = -2026;
	
	// abbreviated months
	public static final int ID_JANUARY_SHORT = -2027;
	/**
	 * Short month names follow the same order, so month m (0-based) is ID_JANUARY_SHORT - m.
	 */
	public static final int ID_FEBRUARY_SHORT = -2028;
	public static final int ID_MARCH_SHORT = -2029;
	public static final int ID_APRIL_SHORT = -2030;
	public static final int ID_MAY_SHORT = -2031;
	public static final int ID_JUNE_SHORT = -2032;
	public static final int ID_JULY_SHORT = -2033;
	public static final int ID_AUGUST_SHORT = -2034;
	public static final int ID_SEPTEMBER_SHORT = -2035;
	public static final int ID_OCTOBER_SHORT = -2036;
	public static final int ID_NOVEMBER_SHORT = -2037;
	public static final int ID_DECEMBER_SHORT = -2038;
	
	// AM & PM
	public static final int ID_AM = -2039;
	public static final int ID_PM = -2040;
	
	// era designators
	public static final int ID_ERA_BEFORE1 = -2041;
	public static final int ID_ERA_AFTER0 = -2042;
	
	// decimal & thousands separators
	public static final int ID_DECIMAL_SEPARATOR = -2043;
	public static final int ID_THOUSANDS_SEPARATOR = -2044;
	
	//Various use formats: times
	public static final int ID_SHORTER_TIME_12 = -2045;		// 12 hour short time (no time zone, no seconds)
	public static final int ID_MINIMAL_TIME_12 = -2046;		// 12 hour minimal time (hh:mm)
	
	//Various use formats: date formats
	public static final int ID_FULL_DATE = -2047;			// full date format
	public static final int ID_LONG_DATE = -2048;			// long date format
	public static final int ID_MEDIUM_DATE = -2049;		// medium date format
	public static final int ID_SHORT_DATE = -2050;			// short date format
	
	public static final int ID_DATE_TIME_PATTERN = -2051;		// if the date & time are separated by a string, this is the format of the string
	
	public static final int ID_MENU_CLOCK_PATTERN = -2052;		// format of the clock in the menu bar
	
	
	public static final int ID_FIRST_DAY_OF_WEEK = -2053; 
	
	/**
	 * The three date editor formats take consecutive ids for short, medium and long.
	 */
	public static final int ID_DATE_EDITOR_FORMAT_SHORT = -2054;
	public static final int ID_DATE_EDITOR_FORMAT_MEDIUM = -2055;
	public static final int ID_DATE_EDITOR_FORMAT_LONG = -2056;
	
	public static final int ID_SHORTER_TIME_24 = -2057;		// 24 hour short time (no time zone, no seconds)
	
	
	public static final int ID_SHORT_4DIG_DATE = -2058;			// a short date with a 4-digit year.
	
	public static final int ID_COMPONENTVERSION_DATE = -2059; // date format used for component versions
	
	// ordinal of a day in a month (first occurence of day, second occurence of day...)
	public static final int ID_ORDINAL_FIRST = -2060;
	/**
	 * Ordinals run consecutively from first to fourth, so the nth occurrence (1-based) is
	 * ID_ORDINAL_FIRST - (n - 1).
	 */
	public static final int ID_ORDINAL_SECOND = -2061;
	public static final int ID_ORDINAL_THIRD = -2062;
	public static final int ID_ORDINAL_FOURTH = -2063;
	
	public static final int ID_FULL_TIME_12 = -2064;		// 12 hour full time
	public static final int ID_LONG_TIME_12 = -2065;		// 12 hour long time (no time zone)
	public static final int ID_MEDIUM_TIME_12 = -2066;		// 12 hour medium time
	public static final int ID_SHORT_TIME_12 = -2067;		// 12 hour short time
	
	public static final int ID_FULL_TIME_24 = -2068;		// 24 hour full time
	public static final int ID_LONG_TIME_24 = -2069;		// 24 hour long time (no time zone)
	public static final int ID_MEDIUM_TIME_24 = -2070;		// 24 hour medium time
	public static final int ID_SHORT_TIME_24 = -2071;		// 24 hour short time
	public static final int ID_DEFAULT_TIME_FORMAT = -2072; // use either 12 or 24 hour time
	public static final int ID_MINIMAL_TIME_24 = -2073;		// 24 hour minimal time (HH:mm)
	
	//turning the french accent rules on or off 
	public static final int ID_FRENCH_ACCENTS = -2074;
	
	//sorting rules string
	public static final int ID_COLLATION = -2075;
	
	//phone book sorting rules string
	public static final int ID_PHONE_BOOK_COLLATION = -2076;
	
	/**
	 * New ids continue downward from the lowest one used, which here is -2078.
	 */
	public static final int ID_SHORT_DATE_NO_YEAR = -2077;
	
	public static final int ID_SHIFT_GLYPH = -2078;
}
